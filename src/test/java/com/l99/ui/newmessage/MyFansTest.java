package com.l99.ui.newmessage;

import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.prefs.ActivityNav;
import com.l99.ui.UiTest;
import com.l99.ui.userdomain.activity.NewFansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My fans: the list shows who follows me. */
@RunWith(RobolectricTestRunner.class)
public class MyFansTest extends UiTest {

    @Test
    public void fansListShowsFollower() throws Exception {
        NYXUser me = signUp(), fan = signUp();
        ApiClient.getInstance().follow(String.valueOf(me.account_id)).execute();
        com.l99.DoveboxApp.getInstance().setCurrentUser(me);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putLong("new_fans", 1); // as my profile's fans count opens it
        NewFansActivity fans = open(NewFansActivity.class, a -> ActivityNav.startActivity(a, NewFansActivity.class, bundle, 0, 0));
        until(() -> shown(fans.getWindow().getDecorView(), fan.name));
    }
}
