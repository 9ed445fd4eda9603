/*
 * Robolectric tests, with the main looper paused so delayed work runs only when a test moves the
 * clock, of how a signed-in user reaches HomePageTabsActivity and gets the IM session. Each test
 * sets a user with signIn on top of CoreTestBase's signed-out start and opens screens through
 * open, so they are destroyed afterwards. The splash is either driven past its delay by
 * fromWelcome or read at once for a notification launch; the IM test binds a locally created
 * MQTTService and polls its binder until it reports a connection.
 */
package com.l99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;

import com.calmeto.mqttsdk.MQTTAdapter;
import com.calmeto.mqttsdk.core.MQTTService;
import com.l99.DoveboxApp;
import com.l99.Servers;
import com.l99.WelcomActivity;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.im_mqtt.MqImConn;
import com.l99.notify.IdHolder;
import com.l99.ui.index.HomePageTabsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen and the IM session a signed-in user gets, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainTabsTest extends CoreTestBase {
    /**
     * Every field is derived from id, for example 31 gives long_no 1031, name "user31" and
     * password "pw31"; the user becomes the app's current user before any screen opens.
     */
    private static NYXUser signIn(long id) {
        NYXUser user = new NYXUser();
        user.account_id = id;
        user.long_no = 1000 + id;
        user.name = "user" + id;
        user.password = "pw" + id;
        app().setCurrentUser(user);
        return user;
    }

    /** Launches the splash and returns what it opens after its 3 s. */
    private Intent fromWelcome(Intent launch) {
        Activity welcome = open(WelcomActivity.class, launch);
        // With the paused looper the splash's delayed start runs only once the clock moves; 4 s
        // clears its 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Null when the splash started nothing, which makes the callers' getComponent() throw.
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void savedUser_reachesTheTabs_andEachTabOpens() {
        signIn(31);
        Intent next = fromWelcome(new Intent());
        assertEquals(HomePageTabsActivity.class.getName(), next.getComponent().getClassName());
        HomePageTabsActivity tabs = open(HomePageTabsActivity.class, next);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        for (int i = 0; i < 5; i++) {
            tabs.selectTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
            // page is found without reaching into the adapter.
            Fragment page = tabs.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            assertTrue("tab " + i, page != null && page.isAdded() && page.getView() != null);
        }
    }

    @Test
    public void notification_opensTheMessagesTab() {
        signIn(32);
        Intent launch = new Intent().putExtra("from", "notification").putExtra("type", 91).putExtra("follow", 2);
        Activity welcome = open(WelcomActivity.class, launch);
        // Read without idling: this launch is expected to start the next screen during setup, not
        // after the splash delay.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("follower_num", 0));
        HomePageTabsActivity tabs = open(HomePageTabsActivity.class, next);
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        assertEquals(HomePageTabsActivity.TAB_MESSAGE, pager.getCurrentItem());
        // Checked right after the post with no looper idle; the tab screen is still alive, since
        // CoreTestBase destroys it only after the test.
        EventBus.getDefault().post(new IdHolder(5));
        assertEquals(HomePageTabsActivity.TAB_NEARBY, pager.getCurrentItem());
    }

    @Test
    public void notificationOfTheDefaultType_reachesTheTabs() {
        signIn(34);
        Intent next = fromWelcome(new Intent().putExtra("from", "notification"));
        assertEquals(HomePageTabsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInUser_bringsUpTheImConnection() throws Exception {
        Context context = app();
        Intent bind = new Intent(context, MQTTService.class);
        ServiceController<MQTTService> service = Robolectric.buildService(MQTTService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        // Any bindService for this component from the app now gets this binder, so the activity
        // talks to the service created above.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(context, MQTTService.class), binder);
        signIn(33);
        open(HomePageTabsActivity.class, null);
        // For a binder from the same process asInterface returns the local stub, so isConnected
        // reads the service directly.
        MQTTAdapter connection = MQTTAdapter.Stub.asInterface(binder);
        idleUntil(() -> {
            try {
                return connection.isConnected();
            } catch (RemoteException e) {
                return false;
            }
        });
        // Logged out and destroyed so no connection is left open for the next test.
        MqImConn.logout(context);
        service.destroy();
    }
}
