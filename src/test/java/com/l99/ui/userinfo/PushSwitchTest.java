/*
 * Turns the message settings' do-not-disturb switch on and confirms the warning dialog. It then
 * waits until the server's push settings report receive_flag false and the switch is checked. A
 * second click must bring the flag back to true with the switch unchecked.
 */
package com.l99.ui.userinfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.ui.personal.SettingsLogoutAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings → messages: do-not-disturb on (after the warning) stops pushes on the server; off turns them back on. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest extends UiTest {

    @Test
    public void doNotDisturbSwitch() throws Exception {
        signUp();
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.layout_message).performClick();
        idle();
        CompoundButton dnd = act.findViewById(R.id.new_msg);
        long t = SystemClock.uptimeMillis();
        dnd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0)); // the user's finger
        dnd.performClick();
        clickInDialog(R.id.confirm);
        // The server is polled first and the switch state after, so both must settle before the
        // switch is turned off.
        until(() -> !receives());
        until(dnd::isChecked);
        dnd.performClick();
        until(PushSwitchTest::receives);
        assertFalse(dnd.isChecked());
    }

    /**
     * Reads the flag with a blocking call. An IOException becomes an AssertionError carrying it,
     * so a network failure fails the test with its cause.
     */
    private static boolean receives() {
        try {
            return ApiClient.getInstance().fetchMsgPushSettings().execute().body().data.receive_flag;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
