package com.l99.ui.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.l99.bedutils.Navigator;
import com.l99.ui.UiTest;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mall shows the YouZan shop page of the link in its web view. */
@RunWith(RobolectricTestRunner.class)
public class MallTest extends UiTest {

    @Test
    public void mallOpensShopLinkInWebView() throws Exception {
        signUp();
        String link = System.getProperty("l99.backend") + "shop/goods.html";
        YouZanMallActivity mall = open(YouZanMallActivity.class, from -> Navigator.openMallWithLink(from, false, false, link));
        YouzanBrowser browser = find(mall.getWindow().getDecorView(), YouzanBrowser.class);
        assertEquals(link, shadowOf(browser).getLastLoadedUrl());
    }

    /** The me tab's mall opens the shop page the app's config names, on this machine's backend. */
    @Test
    public void meTabMallLoadsTheConfiguredShop() throws Exception {
        signUp();
        String shop = System.getProperty("l99.backend") + "mall/index.html";
        until(() -> shop.equals(com.l99.prefs.SpHelper.getString(com.l99.bedutils.PrefKeys.youzanUrl, ""))); // the config, fetched at start
        com.l99.ui.index.HomePageTabsActivity main = mainScreen(com.l99.ui.index.HomePageTabsActivity.TAB_ME);
        main.findViewById(com.l99.bedchat.R.id.layout_mall).performClick();
        YouZanMallActivity mall = next(main, YouZanMallActivity.class);
        YouzanBrowser browser = find(mall.getWindow().getDecorView(), YouzanBrowser.class);
        assertEquals(shop, shadowOf(browser).getLastLoadedUrl());
        assertNull(find((android.view.View) browser.getParent(), com.l99.widget.HeaderBackTopView.class)); // the screen's one header is the activity's
    }
}
