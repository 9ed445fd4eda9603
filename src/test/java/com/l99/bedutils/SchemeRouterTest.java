/*
 * Checks how app links turn into activity starts. Links reach SchemeRouter.routeUrl directly from
 * a plain Activity, through the JsBridge inside CSActivityAct's web view, and through a click on
 * an advert item. Each test reads the intent that was started from the shadow of the activity that
 * started it, then compares the target class and its extras. @Before installs a minimal current
 * user with account 7 and a bare Activity as the launching context; register and signIn come from
 * ImTestBase.
 */
package com.l99.bedutils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedutils.webview.JsBridge;
import com.l99.dashboard.activity.DashboardContent;
import com.l99.dashboard.adapter.ViewItemDashAdvert;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.im_mqtt.ImTestBase;
import com.l99.im_mqtt.chatting.MqChattingActivity;
import com.l99.im_mqtt.sticker.ImStickerShopActivity;
import com.l99.im_mqtt.sticker.MyStickerSettingActivity;
import com.l99.im_mqtt.teammanage.MqGroupManagerAct;
import com.l99.tryst.TrystDetailActivity;
import com.l99.ui.login.Login;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.personal.CSActivityAct;
import com.l99.ui.personal.SettingsLogoutAct;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** App links open their screens, from a web page's JsBridge as from a feed item. */
public class SchemeRouterTest extends ImTestBase {
    private Activity activity;

    @Before
    public void user() {
        // Only account_id is set; that is enough for the routes that need a signed-in user, and
        // signedOutLinksAskToSignIn clears it again.
        NYXUser user = new NYXUser();
        user.account_id = 7;
        DoveboxApp.getInstance().setCurrentUser(user);
        // The plain Activity class has no layout; it only serves as a context whose started
        // intents are recorded.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent next() {
        // Each call removes the intent it returns; if the route started nothing the result is
        // null, and the getComponent() calls in the tests then throw NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webPageBridgeOpensAProfile() {
        Intent page = new Intent(activity, CSActivityAct.class).putExtra("url", "https://h5.example/page");
        Activity web = Robolectric.buildActivity(CSActivityAct.class, page).setup().get();
        // base_webview is a container, and the WebView is expected as its first child.
        ViewGroup x5 = web.findViewById(com.l99.bedchat.R.id.base_webview);
        // The bridge is the object the screen registered on the WebView under the JavaScript name
        // "native".
        JsBridge bridge = (JsBridge) shadowOf((WebView) x5.getChildAt(0)).getJavascriptInterface("native");
        // skip is called directly, as page script would call it, so the started intent is recorded
        // on web rather than on activity.
        bridge.skip("chuangshang://userspace?accountid=42");
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals(CSUserSpaceAct.class.getName(), intent.getComponent().getClassName());
        // The accountid query value 42 must arrive as the long extra account_id.
        assertEquals(42L, intent.getLongExtra("account_id", 0));
    }

    @Test
    public void feedItemLinkOpensThePost() {
        Dashboard.AdvertsBean advert = new Dashboard.AdvertsBean();
        advert.type = 3;
        // The link ends with a space, and the test still expects id 5 to be read from it.
        advert.link = "chuangshang://dashboard?id=5 ";
        ViewItemDashAdvert item = new ViewItemDashAdvert(activity);
        item.bindAdvert(advert);
        // The item's click handling sits on its first child, so the click goes there.
        item.getChildAt(0).performClick();
        Intent intent = next();
        assertEquals(DashboardContent.class.getName(), intent.getComponent().getClassName());
        assertEquals(5L, intent.getLongExtra("dashboard_id", 0));
    }

    @Test
    public void appLinksOpenTheirScreens() {
        // Each row pairs a link with the class name of the screen it must open.
        String[][] links = {
                {"chuangshang://recharge/longbi/", RechargeActivity.class.getName()},
                {"chuangshang://vipcenter/", VIPCenterAct.class.getName()},
                {"chuangshang://teaminfo?cid=5", MqGroupManagerAct.class.getName()},
                {"chuangshang://meetinfo?orderid=9", TrystDetailActivity.class.getName()},
                {"chuangshang://emojisshop", ImStickerShopActivity.class.getName()},
                {"chuangshang://myemojis", MyStickerSettingActivity.class.getName()},
                {"chuangshang://setmessage", SettingsLogoutAct.class.getName()},
        };
        for (String[] link : links) {
            SchemeRouter.routeUrl(activity, link[0]);
            // The link is the assertion message, so a failure names the link that went wrong.
            assertEquals(link[0], link[1], next().getComponent().getClassName());
        }
    }

    /** A recharge link may end with its type, or have nothing after the path. */
    @Test
    public void rechargeLinkEndingWithItsTypeOpens() {
        // Both forms are routed, and a single recorded intent is read and must be the recharge
        // screen.
        SchemeRouter.routeUrl(activity, "chuangshang://recharge");
        SchemeRouter.routeUrl(activity, "chuangshang://recharge/longbi");
        assertEquals(RechargeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void chatLinkOpensTheChat() throws Exception {
        com.l99.im_mqtt.MqImConn.logout(app); // the stand-in user 7 leaves IM first, as on a real logout
        // signIn(register()) makes a freshly registered user the current one, so the chat target
        // below is a different account.
        signIn(register());
        NYXUser other = register();
        // The peer's account id travels in the query and must come back inside the NYXUser extra
        // "user".
        SchemeRouter.routeUrl(activity, "chuangshang://privatechat?accountid=" + other.account_id + "&name=Ann");
        Intent intent = next();
        assertEquals(MqChattingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(other.account_id, ((NYXUser) intent.getSerializableExtra("user")).account_id);
    }

    @Test
    public void otherUrlsOpenTheWebScreen() {
        // A URL outside the app's scheme is handed unchanged to the web screen as its url extra.
        SchemeRouter.routeUrl(activity, "https://h5.example/page");
        Intent intent = next();
        assertEquals(CSActivityAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://h5.example/page", intent.getStringExtra("url"));
    }

    @Test
    public void signedOutLinksAskToSignIn() {
        // With no current user, a link that needs an account opens Login instead of the profile.
        DoveboxApp.getInstance().setCurrentUser(null);
        SchemeRouter.routeUrl(activity, "chuangshang://userspace?accountid=42");
        assertEquals(Login.class.getName(), next().getComponent().getClassName());
    }
}
