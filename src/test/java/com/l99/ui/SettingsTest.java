/*
 * Exercises the settings screen against a fresh account for each test. The first test changes the
 * password, clears the cache, logs out to Login and signs back in with the new password. The
 * second changes the password to one with a trailing space and signs in with it. The third
 * blacklists another account through the API and removes it from the blacklist screen. The fourth
 * fills the cache directory past its budget and checks which files survive when settings opens.
 */
package com.l99.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.ui.login.Login;
import com.l99.ui.login.LoginSecond;
import com.l99.ui.personal.SettingsLogoutAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings: change password, clear the cache, log out to Login and sign in with the new password; the blacklist and taking one off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends UiTest {

    @Test
    public void changePasswordClearCacheAndLogout() throws Exception {
        NYXUser me = signUp();
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.id_settings_change_passwd).performClick();
        idle();
        // Before layout both edges are 0, so this comparison becomes true only once the form has
        // been laid out.
        until(() -> act.findViewById(R.id.set_password).getTop() > act.findViewById(R.id.set_again_password).getBottom()); // the form's button, below its fields
        // signUp registered the account with "pw" plus its phone, so that is the old password.
        type(act, R.id.set_old_password, "pw" + me.mobile_phone);
        type(act, R.id.set_new_password, "changed88");
        type(act, R.id.set_again_password, "changed88");
        act.findViewById(R.id.set_password).performClick();
        until(() -> act.getString(R.string.password_success).equals(toast()));
        assertTrue(ApiClient.getInstance().fetchAccountInfo().execute().body().isSuccess()); // signed with the password the app keeps

        // A new settings screen is built after the main screen, and the later steps run on that
        // screen, not on the one used for the password change.
        mainScreen();
        SettingsLogoutAct settings = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        settings.findViewById(R.id.id_settings_clear_cache).performClick();
        until(() -> settings.getString(R.string.clearcache_success).equals(toast()));
        // After clearing, the size label must read exactly "0.0M".
        assertEquals("0.0M", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());
        settings.findViewById(R.id.id_settings_exit).performClick();
        // clickInDialog also idles the main looper, so the logout has run before the checks below.
        clickInDialog(R.id.confirm);
        // Logging out must leave no current user and start Login as the next activity.
        assertNull(DoveboxApp.getInstance().getCurrentUser());
        assertEquals(Login.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        LoginSecond second = Robolectric.buildActivity(LoginSecond.class).setup().get(); // signing in again, with the new one
        type(second, R.id.phone_register_num, me.mobile_phone);
        type(second, R.id.password_num, "changed88");
        second.findViewById(R.id.next).performClick();
        until(second::isFinishing);
        // The account signed in must be the one created at the top, found by its account_id.
        assertEquals(me.account_id, DoveboxApp.getInstance().getCurrentUser().account_id);
    }

    /** A new password typed with a trailing space: the sign-in, which trims what is typed, takes it as typed again. */
    @Test
    public void changedPasswordWithTrailingSpaceSignsIn() throws Exception {
        NYXUser me = signUp();
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.id_settings_change_passwd).performClick();
        idle();
        type(act, R.id.set_old_password, "pw" + me.mobile_phone);
        type(act, R.id.set_new_password, "changed88 ");
        type(act, R.id.set_again_password, "changed88 ");
        act.findViewById(R.id.set_password).performClick();
        until(() -> act.getString(R.string.password_success).equals(toast()));

        LoginSecond second = Robolectric.buildActivity(LoginSecond.class).setup().get();
        type(second, R.id.phone_register_num, me.mobile_phone);
        // The same text, with its trailing space, is typed here as was set in the form.
        type(second, R.id.password_num, "changed88 ");
        second.findViewById(R.id.next).performClick();
        until(second::isFinishing);
        assertEquals(me.account_id, DoveboxApp.getInstance().getCurrentUser().account_id);
    }

    @Test
    public void blacklistShowsAndCancels() throws Exception {
        // The first account is the one to blacklist; the second signUp replaces it as current
        // user, so the second account does the blacklisting.
        NYXUser other = signUp();
        signUp();
        assertTrue(ApiClient.getInstance().addToBlacklist("" + other.account_id).execute().body().isSuccess());
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.id_settings_black_list).performClick();
        // The row may not exist until the list loads, so null is checked before the text is read.
        until(() -> act.findViewById(R.id.tv_blacklist_name) != null
                && other.name.equals(((TextView) act.findViewById(R.id.tv_blacklist_name)).getText().toString()));
        act.findViewById(R.id.fl_blacklist_delete).performClick();
        until(() -> act.getString(R.string.cancel_black_success).equals(toast()));
        // Once the removal succeeds, the row must disappear from the list.
        until(() -> act.findViewById(R.id.tv_blacklist_name) == null);
    }

    /** An image cache over its 50 MB budget, as Settings measures it: the newest image is kept and the oldest deleted. */
    @Test
    public void cacheOverBudgetKeepsTheNewestImages() throws Exception {
        signUp();
        java.lang.reflect.Field kept = com.l99.image2.CacheType.class.getDeclaredField("dir");
        kept.setAccessible(true);
        // The static field is set to null, so the cache directory is looked up again for this
        // test's app.
        kept.set(null, null); // it keeps the first app's cache dir: each test has its own
        java.io.File dir = org.robolectric.RuntimeEnvironment.getApplication().getCacheDir();
        java.io.File oldest = new java.io.File(dir, "oldest.img"), newest = new java.io.File(dir, "newest.img");
        for (java.io.File f : new java.io.File[]{oldest, newest}) {
            try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(f, "rw")) {
                // Each file is 60 MB, so either one alone is over the 50 MB budget, and together
                // they come to 120 MB.
                r.setLength(60L * 1024 * 1024);
            }
        }
        // The timestamps are one day back and one hour ahead, so the age order of the two files
        // cannot tie.
        oldest.setLastModified(System.currentTimeMillis() - 86400000L);
        newest.setLastModified(System.currentTimeMillis() + 3600000L);
        // Only building the settings screen runs here, so the size check and the trimming happen
        // during its setup.
        Robolectric.buildActivity(SettingsLogoutAct.class).setup();
        assertTrue(newest.exists());
        assertFalse(oldest.exists());
    }
}
