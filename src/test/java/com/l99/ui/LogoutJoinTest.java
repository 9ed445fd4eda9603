package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.NYXUser;
import com.l99.notify.LogoutEvent;
import com.l99.ui.login.Login;
import com.l99.ui.personal.SettingsLogoutAct;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings → logout: the session ends and the app goes back to Login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJoinTest {

    @Test
    public void logoutEndsSessionAndOpensLogin() {
        NYXUser user = new NYXUser();
        user.account_id = 42;
        DoveboxApp.getInstance().setCurrentUser(user);
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();

        EventBus.getDefault().post(new LogoutEvent()); // what the confirm dialog of SettingsLogoutFragment posts

        assertNull(DoveboxApp.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
