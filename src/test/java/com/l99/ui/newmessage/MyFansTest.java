/*
 * Checks under Robolectric that once a second account follows the first, the first account's space
 * leads, through its fans count, to the new-fans screen showing the follower's name.
 */
package com.l99.ui.newmessage;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.ui.UiTest;
import com.l99.ui.userdomain.activity.CSUserSpaceAct;
import com.l99.ui.userdomain.activity.NewFansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My fans: from my profile's new-fans entry, the list shows who follows me. */
@RunWith(RobolectricTestRunner.class)
public class MyFansTest extends UiTest {

    @Test
    public void fansListShowsFollower() throws Exception {
        NYXUser me = signUp(), fan = signUp();
        // This follow is issued after the fan's sign-up, so it is the fan following me; the
        // current user is set to me only afterwards.
        ApiClient.getInstance().follow(String.valueOf(me.account_id)).execute();
        com.l99.DoveboxApp.getInstance().setCurrentUser(me);
        CSUserSpaceAct space = open(CSUserSpaceAct.class, a -> Navigator.openUserSpace(a, me.account_id));
        space.findViewById(R.id.fans_number).performClick();
        NewFansActivity fans = next(space, NewFansActivity.class);
        // The fans list fills in after the screen opens, so the name is waited for rather than
        // asserted at once.
        until(() -> shown(fans.getWindow().getDecorView(), fan.name));
    }
}
