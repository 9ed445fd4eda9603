package com.l99.ui.userinfo;

import static org.junit.Assert.assertTrue;

import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.personal.SettingsLogoutAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings → about: the app's version, and the update check answers that there is no newer version. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest extends UiTest {

    @Test
    public void aboutChecksForUpdate() throws Exception {
        signUp();
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.id_settings_about_bed).performClick();
        idle();
        assertTrue(((android.widget.TextView) act.findViewById(R.id.version)).getText().toString().endsWith(" 1.0")); // the manifest's versionName
        act.findViewById(R.id.check_update).performClick();
        until(() -> "已经是最新版本!".equals(toast()));
    }
}
