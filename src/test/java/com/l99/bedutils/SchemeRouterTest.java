package com.l99.bedutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedutils.webview.JsBridge;
import com.l99.ui.login.Login;
import com.l99.ui.personal.CSActivityAct;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App links open their screens, from a web page's JsBridge as from a feed item. */
@RunWith(RobolectricTestRunner.class)
public class SchemeRouterTest {
    private Activity activity;

    @Before
    public void signIn() {
        NYXUser user = new NYXUser();
        user.account_id = 7;
        DoveboxApp.getInstance().setCurrentUser(user);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webPageLinkOpensAProfile() {
        new JsBridge(activity).skip("chuangshang://userspace?accountid=42");
        Intent intent = next();
        assertEquals(CSUserSpaceAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(42L, intent.getLongExtra("account_id", 0));
    }

    @Test
    public void feedLinkOpensTheVipCenter() {
        SchemeRouter.routeUrl(activity, "chuangshang://vipcenter/");
        assertEquals(VIPCenterAct.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void otherUrlsOpenTheWebScreen() {
        SchemeRouter.routeUrl(activity, "https://h5.example/page");
        Intent intent = next();
        assertEquals(CSActivityAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://h5.example/page", intent.getStringExtra("url"));
    }

    @Test
    public void signedOutLinksAskToSignIn() {
        DoveboxApp.getInstance().setCurrentUser(null);
        SchemeRouter.routeUrl(activity, "chuangshang://userspace?accountid=42");
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
    }
}
