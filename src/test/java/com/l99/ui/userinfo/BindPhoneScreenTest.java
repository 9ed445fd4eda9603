/*
 * Walks from the me tab through settings to the bound-phone screen and checks that it shows the
 * signed-up number. It then changes the number through the dialog: request a code, wait for the
 * sent toast, enter a code and complete. Finally it polls until the screen shows the new number.
 * Expected texts are built from the same phone_num_pattern resource the screen uses, so only the
 * number itself is compared.
 */
package com.l99.ui.userinfo;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.diyview.ViewBindPhone;
import com.l99.ui.UiTest;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.personal.SettingsLogoutAct;
import com.l99.ui.userinfo.activity.BindPhoneActivity;
import com.l99.widget.HeaderBackTopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' phone number row opens the bound-phone screen: it shows my number, and the new one after a change. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneScreenTest extends UiTest {

    @Test
    public void showsNumberAndItsChange() throws Exception {
        NYXUser me = signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_ME);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewpager);
        // The me tab's fragment is found by the pager-adapter tag "android:switcher:<pager
        // id>:<item id>", with TAB_ME as the item id.
        View meTab = main.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + HomePageTabsActivity.TAB_ME).getView();
        ((HeaderBackTopView) meTab.findViewById(R.id.id_top)).getOptionTextView().performClick(); // the me tab's settings
        SettingsLogoutAct settings = next(main, SettingsLogoutAct.class);
        find(settings.getWindow().getDecorView(), ViewBindPhone.class).getChildAt(0).performClick(); // the phone number row
        BindPhoneActivity act = next(settings, BindPhoneActivity.class);
        TextView number = act.findViewById(R.id.number);
        assertEquals(act.getString(R.string.phone_num_pattern, me.mobile_phone), number.getText().toString());
        act.findViewById(R.id.change_num).performClick();
        idle();
        // The idle() before this lets the dialog fragment's show run, so the fragment can be found
        // by its tag.
        View dialog = ((DialogFragment) act.getFragmentManager().findFragmentByTag("BindPhoneDialogFragment")).getView();
        String phone = newPhone();
        type(dialog, R.id.phone_number_et, phone);
        dialog.findViewById(R.id.repeat_tv).performClick();
        until(() -> "验证码已发送请注意查收".equals(toast()));
        type(dialog, R.id.text_center_ver, "123456");
        dialog.findViewById(R.id.complete).performClick();
        // number is the same TextView that was read before the change, so this poll sees the
        // screen update in place.
        until(() -> number.getText().toString().equals(act.getString(R.string.phone_num_pattern, phone)));
    }
}
