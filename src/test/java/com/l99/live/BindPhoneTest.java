/*
 * Tests binding a phone number through BindPhoneDialogFragment, then changing it, and the two ways
 * a bind is refused. Each flow shows the dialog on a plain host activity, enters a number, asks
 * for a code, waits for the code-sent toast, enters a code and taps complete. The refusals check
 * that a number matching the current one is rejected and that a wrong code leaves the stored
 * number as it was.
 */
package com.l99.live;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.dialog_frag.BindPhoneDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Bind a phone with the code the server sends, then change it to another number the same way. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Test
    public void bindThenChange() {
        LiveJobs.signUp("13800000109");
        // Clearing the number makes the first pass a fresh bind, which gives the bind toast
        // instead of the change toast.
        DoveboxApp.getInstance().getCurrentUser().mobile_phone = null;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        withCode(host, "13900000001");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000001", DoveboxApp.getInstance().getCurrentUser().mobile_phone);

        // Binding a second number over the first is reported as a change.
        withCode(host, "13900000002");
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesTheSameNumberAndAWrongCode() {
        LiveJobs.signUp("13800000113");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFragmentHelper.showFragment(host.getFragmentManager(), BindPhoneDialogFragment.class);
        View root = LiveJobs.shown(host, BindPhoneDialogFragment.class).getView();
        ((EditText) root.findViewById(R.id.phone_number_et)).setText("13800000113");
        root.findViewById(R.id.repeat_tv).performClick();
        // This toast is checked at once with no waitFor, so the same-number check happens before
        // any request is sent.
        assertEquals("该手机号与当前绑定的手机号相同", ShadowToast.getTextOfLatestToast());

        ((EditText) root.findViewById(R.id.phone_number_et)).setText("13900000003");
        root.findViewById(R.id.repeat_tv).performClick();
        LiveJobs.waitFor(() -> "验证码已发送请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) root.findViewById(R.id.text_center_ver)).setText("000000");
        // The code 000000 is rejected, unlike the 123456 that withCode sends.
        root.findViewById(R.id.complete).performClick();
        LiveJobs.waitFor(() -> "验证码错误或者已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000113", DoveboxApp.getInstance().getCurrentUser().mobile_phone);
    }

    /**
     * Shows the dialog, requests a code for phone, sends 123456 and waits until the dialog is
     * gone, found by its class's simple name as its tag.
     */
    private static void withCode(Activity host, String phone) {
        DialogFragmentHelper.showFragment(host.getFragmentManager(), BindPhoneDialogFragment.class);
        View root = LiveJobs.shown(host, BindPhoneDialogFragment.class).getView();
        ((EditText) root.findViewById(R.id.phone_number_et)).setText(phone);
        root.findViewById(R.id.repeat_tv).performClick();
        LiveJobs.waitFor(() -> "验证码已发送请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) root.findViewById(R.id.text_center_ver)).setText("123456");
        root.findViewById(R.id.complete).performClick();
        LiveJobs.waitFor(() -> host.getFragmentManager().findFragmentByTag("BindPhoneDialogFragment") == null);
    }
}
