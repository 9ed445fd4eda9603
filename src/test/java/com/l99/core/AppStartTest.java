/*
 * Covers the first screens and the connectivity receiver under paused looper mode, using the open,
 * idleUntil and app helpers of CoreTestBase. The start test opens WelcomActivity with no saved
 * user and waits until the splash image view has a controller. It then advances three simulated
 * seconds and expects Login as the next started screen. The network test registers an EventBus
 * subscriber, marks both Wi-Fi and mobile as disconnected, broadcasts a connectivity change and
 * expects exactly one NoNetworkEvent.
 */
package com.l99.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.Servers;
import com.l99.WelcomActivity;
import com.l99.bedchat.R;
import com.l99.im_mqtt.MqImConn;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.ui.login.Login;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start (DoveboxApp, the splash from the backend, Login) and the network receiver. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest extends CoreTestBase {
    @Test
    public void start_showsTheServersSplash_thenLoginWithoutSavedUser() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DoveboxApp);
        // The Login expectation below is for this case, with no saved user.
        assertNull(app().getCurrentUser());
        Activity welcome = open(WelcomActivity.class, null);
        SimpleDraweeView splash = welcome.findViewById(R.id.iv_ad_pic);
        // Waits until the splash view has been given an image controller, before any time is
        // advanced.
        idleUntil(() -> splash.getController() != null);
        // In paused mode, messages delayed by up to three simulated seconds run here; without this
        // no next activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Login.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    public static class NetworkSubscriber {
        /**
         * Both event types land in one list in arrival order, so a stray WifiConnectedEvent would
         * also be counted.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(NetworkChangeReceiver.NoNetworkEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onEvent(NetworkChangeReceiver.WifiConnectedEvent event) {
            events.add(event);
        }
    }

    @Test
    public void networkChanges_reachTheSubscribers() {
        NetworkSubscriber subscriber = new NetworkSubscriber();
        EventBus.getDefault().register(subscriber);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both set to DISCONNECTED, so the receiver sees no network of either
        // kind.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper and runs only when it is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering before the asserts keeps the subscriber off the shared default bus even
        // when an assertion fails.
        EventBus.getDefault().unregister(subscriber);
        // Exactly one event is expected: no duplicate and no Wi-Fi event.
        assertEquals(1, subscriber.events.size());
        assertTrue(subscriber.events.get(0) instanceof NetworkChangeReceiver.NoNetworkEvent);
    }
}
