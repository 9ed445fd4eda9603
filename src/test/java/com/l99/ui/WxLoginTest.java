package com.l99.ui;

import static org.junit.Assert.assertEquals;

import com.l99.bedchat.R;
import com.l99.ui.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat login from the login screen: no WeChat app here, so the user is told and not signed in. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {

    @Test
    public void weChatLoginAnswersNotInstalled() {
        Login act = Robolectric.buildActivity(Login.class).setup().get();
        act.findViewById(R.id.wx_login).performClick();
        assertEquals(act.getString(R.string.no_weixin_tip), ShadowToast.getTextOfLatestToast());
    }
}
