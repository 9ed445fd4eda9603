package com.l99.live;

import android.Manifest;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.live.push.CSLiveShowStreamingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start a live show: the last live's title and cover come back, start opens streaming with its room; ending it shows its summary and closes. */
@RunWith(RobolectricTestRunner.class)
public class StartLiveTest {

    @Test
    public void startButtonOpensStreamingWithItsChatRoom() {
        LiveJobs.signUp("13800000101");
        shadowOf((Application) DoveboxApp.appContext).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CSStartLiveAct start = Robolectric.buildActivity(CSStartLiveAct.class).setup().get();
        EditText title = ((com.l99.widget.EditTextWrapper) start.findViewById(com.l99.R.id.title)).getEditTextView();
        LiveJobs.waitFor(() -> "晚安电台".equals(title.getText().toString()));
        // the title's colours were a blank parse that ended the screen
        assertNotEquals(0, title.getCurrentTextColor());

        start.findViewById(R.id.start_live).performClick();
        LiveJobs.waitFor(start::isFinishing);
        CSLiveShowStreamingActivity streaming = LiveJobs.next(start, CSLiveShowStreamingActivity.class);
        assertSame(streaming.findViewById(R.id.liveShowChatRoomView), AppSessionState.getInstance().getChatRoomView());
        assertEquals("7001", ((com.l99.api.nyx.data.LiveInfoResponse.Live) streaming.getIntent().getSerializableExtra("stream_json_str")).im_id);

        // ending it: "是的" to the prompt, then the live's summary, whose button closes the screen
        streaming.findViewById(R.id.liveShowChatRoomView).findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        LiveJobs.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.point)).getText().toString().startsWith("您的积分"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        assertTrue(streaming.isFinishing());
    }
}
