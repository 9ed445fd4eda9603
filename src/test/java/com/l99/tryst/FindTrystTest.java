package com.l99.tryst;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.tryst.findtryst.FindTrystFilterAct;
import com.l99.ui.UiTest;
import com.l99.ui.index.HomePageTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The find-people tab's tryst page lists others' trysts; its filter (here: men) narrows them. */
@RunWith(RobolectricTestRunner.class)
public class FindTrystTest extends UiTest {

    @Test
    public void othersTrystsShowAndTheFilterNarrowsThem() throws Exception {
        publish(0, "女区");
        publish(1, "男区");
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_NEARBY);
        idle();
        View root = main.getWindow().getDecorView();
        assertTrue(clickText(root, "约会"));
        until(() -> shown(root, "北京女区")); // the first of the list
        assertTrue(clickText(main.findViewById(R.id.filter), "筛选")); // the tryst page's (the nearby page beside it has one too)
        FindTrystFilterAct filter = next(main, FindTrystFilterAct.class);
        clickText(filter.getWindow().getDecorView(), "男生"); // a radio button: no click listener of its own
        filter.findViewById(R.id.sure).performClick();
        until(() -> shown(root, "北京男区") && !shown(root, "北京女区"));
    }

    /** A user of this gender publishes a tryst in this district, as CSPublishMyTrystAct sends it. */
    private static void publish(int gender, String district) throws Exception {
        String phone = newPhone();
        DoveboxApp.getInstance().setCurrentUser(ApiClient.getInstance().registerAccount(phone, "CN", "u" + phone.substring(7),
                "pw" + phone, gender, "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body().data.user);
        assertTrue(ApiClient.getInstance().submitTryst(1, "2030-01-01 20:00:00", 2, "北京", "北京", district,
                2, 1, 2, -1, 1).execute().body().isSuccess());
    }
}
