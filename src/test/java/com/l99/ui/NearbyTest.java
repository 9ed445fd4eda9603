package com.l99.ui;

import com.l99.ui.index.HomePageTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's nearby tab lists the users the server finds near me. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest extends UiTest {

    @Test
    public void nearbyTabListsUsers() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen();
        main.selectTab(HomePageTabsActivity.TAB_NEARBY);
        until(() -> shown(main.getWindow().getDecorView(), "阿杰"));
    }
}
