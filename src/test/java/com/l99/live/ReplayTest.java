/*
 * Tests the replay list and the replay viewer. Of the two replays returned, only the one with a
 * video stays in the list; tapping it opens CSLiveOverLogViewer, whose room hides the chat action
 * and opens the replay menu from its more button.
 */
package com.l99.live;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.l99.bedchat.R;
import com.l99.dialog_frag.LiveOverLogOperationDialogFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The replay list keeps only replays that have a video; one plays in the room without chat, with its menu. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    @Test
    public void listDropsReplaysWithoutVideoAndPlaysOne() {
        LiveJobs.signUp("13800000103");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CSLiveOverLogListAct.start(host, "小雨", 1000001);
        CSLiveOverLogListAct list = LiveJobs.next(host, CSLiveOverLogListAct.class);
        // The list's RecyclerView is the first child of id_content.
        RecyclerView items = (RecyclerView) ((android.view.ViewGroup) list.findViewById(R.id.id_content)).getChildAt(0);
        LiveJobs.waitFor(() -> items.getAdapter().getItemCount() == 1); // of the two replays sent
        // Robolectric does not lay out the list, so it is measured and laid out here to create the
        // row views that withText walks.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        assertNotNull(LiveJobs.withText(items, "昨晚"));
        assertEquals(null, LiveJobs.withText(items, "无回放"));

        ((View) LiveJobs.withText(items, "昨晚").getParent()).performClick();
        CSLiveOverLogViewer viewer = LiveJobs.next(list, CSLiveOverLogViewer.class);
        View room = viewer.findViewById(R.id.charroom_view);
        // A replay has no chat, so the room's chat action is gone.
        assertEquals(View.GONE, room.findViewById(R.id.action_chat).getVisibility());
        room.findViewById(R.id.action_more).performClick();
        assertNotNull(LiveJobs.shown(viewer, LiveOverLogOperationDialogFrag.class));
    }
}
