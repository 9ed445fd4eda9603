/*
 * Drives the phone-and-password sign-in through Robolectric activities against the backend's seed
 * accounts. The first test goes from Login into LoginSecond and expects it to finish with
 * RESULT_OK and the current user to be the seed user. It then hands that result back to Login and
 * expects the main screen. The second test expects a bad password to leave LoginSecond open with
 * the server's error message.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.login.Login;
import com.l99.ui.login.LoginSecond;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login → "log in" → LoginSecond with phone and password → back to Login → main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends UiTest {

    @Test
    public void passwordLoginLandsOnMainScreen() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.lead_btn).performClick();
        LoginSecond second = next(login, LoginSecond.class);
        type(second, R.id.phone_register_num, "13800000002");
        type(second, R.id.password_num, "meet0002");
        second.findViewById(R.id.next).performClick();
        until(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("阿杰", DoveboxApp.getInstance().getCurrentUser().name);

        // Robolectric records the for-result start Login made; feeding that intent back with
        // RESULT_OK is what lets Login go on to HomePageTabsActivity.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(next(login, HomePageTabsActivity.class).findViewById(R.id.viewpager) != null);
    }

    @Test
    public void wrongPasswordStaysWithTheServersMessage() {
        LoginSecond second = Robolectric.buildActivity(LoginSecond.class).setup().get();
        type(second, R.id.phone_register_num, "13800000001");
        type(second, R.id.password_num, "wrong");
        second.findViewById(R.id.next).performClick();
        until(() -> dialogMessage().equals("帐号或密码错误"));
        assertTrue(!second.isFinishing());
    }
}
