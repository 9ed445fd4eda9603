package com.l99.live;

import android.content.Intent;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.javabean.BeanLiveShowOverLogList;
import com.l99.bedchat.R;
import com.l99.dialog_frag.LiveOverLogOperationDialogFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A replay plays in the room in replay mode (no chat), and its owner gets the replay's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {

    @Test
    public void replayViewerHasNoChatAndOffersTheMenu() {
        LiveJobs.signUp("13800000103");
        BeanLiveShowOverLogList.DataEntity.OverLogsEntity log = new BeanLiveShowOverLogList.DataEntity.OverLogsEntity();
        log.id = 55;
        log.user_id = DoveboxApp.getInstance().getCurrentUser().account_id;
        log.live_url = "http://localhost/replay/55.m3u8";
        Intent intent = new Intent(DoveboxApp.appContext, CSLiveOverLogViewer.class).putExtra("entity", log);
        CSLiveOverLogViewer viewer = Robolectric.buildActivity(CSLiveOverLogViewer.class, intent).setup().get();

        View room = viewer.findViewById(R.id.charroom_view);
        assertEquals(View.GONE, room.findViewById(R.id.action_chat).getVisibility());
        room.findViewById(R.id.action_more).performClick();
        assertNotNull(LiveJobs.shown(viewer, LiveOverLogOperationDialogFrag.class));
    }
}
