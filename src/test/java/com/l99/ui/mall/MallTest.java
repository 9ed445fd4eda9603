package com.l99.ui.mall;

import static org.junit.Assert.assertEquals;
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
}
