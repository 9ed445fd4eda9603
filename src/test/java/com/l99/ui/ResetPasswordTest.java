/*
 * Drives the forgot-password flow end to end on a freshly registered account. The test opens
 * LoginSecond, follows its forgot-password link into FindPasswordActivity and asks for an SMS code
 * for the account's phone. It then enters a code and moves on to the new-password step, sets the
 * new password and confirms the success dialog. It finally checks that the screen closes with
 * RESULT_OK and that an API login with the new password succeeds.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.ui.login.FindPasswordActivity;
import com.l99.ui.login.LoginSecond;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** LoginSecond → "forgot password": SMS code for the phone, then a new password that logs in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends UiTest {

    @Test
    public void resetWithSmsCode() throws Exception {
        // signUp registers a phone number not used before in this run and makes that account the
        // current user.
        String phone = signUp().mobile_phone;
        LoginSecond login = Robolectric.buildActivity(LoginSecond.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        // next asserts that the last started intent targets FindPasswordActivity, then builds that
        // activity with the intent.
        FindPasswordActivity act = next(login, FindPasswordActivity.class);
        idle();
        type(act, R.id.edit_phone_txt, phone);
        act.findViewById(R.id.vertification_authcode).performClick();
        // The code request is answered over HTTP on the main looper, so until keeps pumping it
        // until a showing dialog's message contains the phone.
        until(() -> dialogMessage().contains(phone));
        ShadowDialog.getLatestDialog().dismiss();
        type(act, R.id.edit_authcode, "123456");
        act.findViewById(R.id.next_step_btn).performClick();
        // The password fields are looked up only after the code step is accepted, so the test
        // waits until they can be found.
        until(() -> act.findViewById(R.id.edit_psw_txt) != null);
        type(act, R.id.edit_psw_txt, "newpass99");
        type(act, R.id.edit_regetition_psw, "newpass99");
        act.findViewById(R.id.next_step_btn_two).performClick();
        until(() -> dialogMessage().equals(act.getString(R.string.msg_password_change_ok)));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // This login goes straight through ApiClient, not the screen, so it passes only if the
        // server accepts the new password.
        assertTrue(ApiClient.getInstance().login("CN", phone, "newpass99", false).execute().body().isSuccess());
    }
}
