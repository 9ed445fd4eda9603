/*
 * Two accounts are signed up, and the second sends the first a gift through the API. The nearby
 * tab's 排行 page must then list the receiver on the board shown first, and the sender once the rich
 * board's button is tapped.
 */
package com.l99.ui.index;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.ui.UiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The find-people tab's rank page: the charm board lists who received gifts, the wealth board who sent them. */
@RunWith(RobolectricTestRunner.class)
public class RankTest extends UiTest {

    @Test
    public void rankPageListsGiftReceiver() throws Exception {
        NYXUser star = signUp();
        NYXUser sender = signUp();
        // The gift is sent while the sender, the last account signed up, is still the current
        // user, so it goes from sender to star.
        assertTrue(ApiClient.getInstance().sendGift(1, false, star.account_id, 99).execute().body().isSuccess());
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_NEARBY);
        idle();
        View root = main.getWindow().getDecorView();
        assertTrue(clickText(root, "排行"));
        // The board loads from the backend after the tap, so the test polls for the receiver's
        // name instead of checking it once.
        until(() -> shown(root, star.name));
        root.findViewById(com.l99.bedchat.R.id.rbtn_rich).performClick();
        until(() -> shown(root, sender.name));
    }
}
