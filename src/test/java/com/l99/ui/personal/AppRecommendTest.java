/*
 * Checks under Robolectric that the me tab's app recommendation row opens the web page screen
 * titled "应用推荐".
 */
package com.l99.ui.personal;

import static org.junit.Assert.assertTrue;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.index.HomePageTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab's app recommendation row opens the web page in its recommended-apps mode. */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendTest extends UiTest {

    @Test
    public void appRecommendRowOpensRecommendedApps() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_ME);
        main.findViewById(R.id.layout_app_recommend).performClick();
        WebViewInfoActivity page = next(main, WebViewInfoActivity.class);
        // The title shows without waiting: it is checked right after the screen is started.
        assertTrue(shown(page.getWindow().getDecorView(), "应用推荐"));
    }
}
