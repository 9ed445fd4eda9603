/*
 * Opens the skin screen, moves its pager to the second page and taps apply, then checks that the
 * app style became 1. The test runs on its own and does not sign up any user.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.l99.bedchat.R;
import com.l99.bedutils.ui.ScreenUtils;
import com.l99.ui.index.CSSettingThemeStyleAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The skin screen lists the app styles and applies the one shown. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStyleTest {

    @Test
    public void switchesToTheSecondStyle() {
        CSSettingThemeStyleAct act = Robolectric.buildActivity(CSSettingThemeStyleAct.class).setup().get();
        ((ViewPager) act.findViewById(R.id.themeViewPager)).setCurrentItem(1);
        // Apply takes the page the pager shows, here index 1.
        act.findViewById(R.id.settingBtn).performClick();
        assertEquals(1, ScreenUtils.getAppStyle());
    }
}
