package com.l99.live;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.l99.DoveboxApp;
import com.l99.Servers;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.dovebox.common.data.dto.Response;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the live, post and tryst jobs: a signed-up user, waiting, following starts. */
public final class LiveJobs {

    /** Signs up against the backend stand-in as RegisterSettingFragment does. */
    public static NYXUser signUp(String phone) {
        try {
            Servers.start();
            Response r = ApiClient.getInstance().registerAccount(phone, "CN", "u" + phone, "pw" + phone, 1,
                    "avatar/a.png", "1990-01-01", "39.9", "116.4", "北京").execute().body();
            assertTrue(r.isSuccess());
            DoveboxApp.getInstance().setCurrentUser(r.data.user);
            return r.data.user;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(Condition condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (condition.holds()) return;
                Thread.sleep(30);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertTrue(intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The dialog (or other fragment) shown under its class's simple name, as DialogFragmentHelper does. */
    public static Fragment shown(Activity act, Class<?> cls) {
        idle();
        return act.getFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    /** The first view under root showing exactly this text (header buttons have no id of their own). */
    public static android.view.View withText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private LiveJobs() {
    }
}
