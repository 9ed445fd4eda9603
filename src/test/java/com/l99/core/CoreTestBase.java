package com.l99.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.l99.DoveboxApp;
import com.l99.Servers;
import com.l99.im_mqtt.MqImConn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the core tests share: the stand-ins, a signed-out start, the screens a test opened. */
abstract class CoreTestBase {
    @BeforeClass
    public static void servers() throws Exception {
        Servers.start();
    }

    private final List<ActivityController<?>> started = new ArrayList<>();

    /** SpHelper and the IM store outlive a test's app: start each test signed out. */
    @Before
    public void signedOut() {
        MqImConn.logout(app());
        app().clearCurrentUser();
        app().sessionActive = false;
    }

    /** Ends the screens a test opened, so the next test starts with none (isActive, EventBus). */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static DoveboxApp app() {
        return (DoveboxApp) RuntimeEnvironment.getApplication();
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

}
