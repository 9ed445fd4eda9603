package com.l99.ui.userinfo;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.ui.UiTest;
import com.l99.ui.userinfo.activity.BindPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bound-phone screen shows my number and shows the new one after a change. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneScreenTest extends UiTest {

    @Test
    public void showsNumberAndItsChange() throws Exception {
        NYXUser me = signUp();
        BindPhoneActivity act = open(BindPhoneActivity.class, SchemeRouter::openBindPhone);
        TextView number = act.findViewById(R.id.number);
        assertEquals(act.getString(R.string.phone_num_pattern, me.mobile_phone), number.getText().toString());
        act.findViewById(R.id.change_num).performClick();
        idle();
        View dialog = ((DialogFragment) act.getFragmentManager().findFragmentByTag("BindPhoneDialogFragment")).getView();
        String phone = newPhone();
        type(dialog, R.id.phone_number_et, phone);
        dialog.findViewById(R.id.repeat_tv).performClick();
        until(() -> "验证码已发送请注意查收".equals(toast()));
        type(dialog, R.id.text_center_ver, "123456");
        dialog.findViewById(R.id.complete).performClick();
        until(() -> number.getText().toString().equals(act.getString(R.string.phone_num_pattern, phone)));
    }
}
