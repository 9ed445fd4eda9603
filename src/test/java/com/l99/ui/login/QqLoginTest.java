package com.l99.ui.login;

import static org.junit.Assert.assertEquals;

import com.l99.bedchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** QQ login from the login screen: no QQ app here, so the user is told sign-in failed. */
@RunWith(RobolectricTestRunner.class)
public class QqLoginTest {

    @Test
    public void qqLoginAnswersNotSignedIn() {
        Login act = Robolectric.buildActivity(Login.class).setup().get();
        act.findViewById(R.id.qq_login).performClick();
        assertEquals(act.getString(R.string.third_login_failed), ShadowToast.getTextOfLatestToast());
    }
}
