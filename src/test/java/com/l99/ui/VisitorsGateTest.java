/*
 * Signs up a non-VIP account and opens the main screen on the me tab. The test checks that none of
 * the new-item dots is shown and opens "who saw me", which must start CommonAccessListAct. In that
 * list, the become-VIP button must start VIPCenterAct.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.l99.bedchat.R;
import com.l99.ui.index.HomePageTabsActivity;
import com.l99.ui.personal.CommonAccessListAct;
import com.l99.ui.personal.PersonalTest;
import com.l99.ui.personal.VIPCenterAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Who saw me" on the me tab (nothing new: no red dots): a non-VIP gets the teaser, which leads to the VIP centre. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsGateTest extends UiTest {

    @Test
    public void visitorsAreBehindTheVipGate() throws Exception {
        signUp();
        HomePageTabsActivity main = mainScreen(HomePageTabsActivity.TAB_ME);
        // For a new account each dot (friend messages, today's gift and new visitors) must be
        // hidden.
        for (int dot : new int[] {R.id.friend_msg_tip, R.id.gift_today, R.id.iv_new_access}) assertFalse(main.findViewById(dot).isShown());
        PersonalTest.tap(main.findViewById(R.id.layout_looked_me), main.findViewById(R.id.tv_looked_me));
        // next fails unless the tap started CommonAccessListAct, and it builds that activity from
        // the started intent.
        CommonAccessListAct teaser = next(main, CommonAccessListAct.class);
        teaser.findViewById(R.id.tv_tobe_vip).performClick();
        assertEquals(VIPCenterAct.class.getName(), shadowOf(teaser).getNextStartedActivity().getComponent().getClassName());
    }
}
