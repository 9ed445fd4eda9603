package com.l99.ui.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.RechargeTipsDialogFragment;
import com.l99.ui.UiTest;
import com.l99.ui.post.activity.PublishBroadcastActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hall's publish screen: a normal broadcast is paid and sent; a pinned one, beyond the balance, opens the recharge tips. */
@RunWith(RobolectricTestRunner.class)
public class PublishBroadcastTest extends UiTest {

    private static PublishBroadcastActivity write(String text) {
        PublishBroadcastActivity act = open(PublishBroadcastActivity.class, a -> SchemeRouter.routeUrl(a, "chuangshang://hallpublish"));
        EditText edit = act.findViewById(R.id.post_content);
        until(edit::isEnabled); // the prices' answer unlocks the editor
        edit.setText(text);
        return act;
    }

    @Test
    public void normalSentPinnedUnpaid() throws Exception {
        signUp();
        PublishBroadcastActivity normal = write("周末一起去爬山");
        clickText(normal.getWindow().getDecorView(), "发布");
        until(normal::isFinishing);
        assertEquals("发布成功", toast());

        Thread.sleep(600); // a second send within 0.5 s counts as a repeated tap
        PublishBroadcastActivity pinned = write("置顶：周末一起去爬山");
        pinned.findViewById(R.id.swither).performClick();
        clickText(pinned.getWindow().getDecorView(), "发布");
        until(() -> pinned.getFragmentManager().findFragmentByTag("RechargeTipsDialogFragment") instanceof RechargeTipsDialogFragment);
        assertFalse(pinned.isFinishing());
    }

    /** The audio tab swaps the editor for the recorder (a send in progress blocks the switch). */
    @Test
    public void audioTabShowsTheRecorder() throws Exception {
        signUp();
        PublishBroadcastActivity act = write("");
        act.findViewById(R.id.audioTab).performClick();
        assertEquals(android.view.View.VISIBLE, act.findViewById(R.id.audio_bg).getVisibility());
        assertFalse(act.findViewById(R.id.post_content).isEnabled());
    }

    /** A voice take stops only after its 3 seconds: a tap after 2 seconds of recording keeps recording, one after 3 ends it. */
    @Test
    public void voiceTakeNeedsThreeSeconds() throws Exception {
        signUp();
        PublishBroadcastActivity act = write("");
        act.findViewById(R.id.audioTab).performClick();
        android.view.View button = act.findViewById(R.id.img_bg);
        button.performClick(); // starts recording
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        button.performClick(); // too short: goes on
        assertEquals(android.view.View.GONE, act.findViewById(R.id.audio_play).getVisibility());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        button.performClick(); // 3 seconds: the take is done
        assertEquals(android.view.View.VISIBLE, act.findViewById(R.id.audio_play).getVisibility());
    }
}
