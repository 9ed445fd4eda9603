/*
 * Plays a game live in this activity. onCreate and onNewIntent both go through handleIntent, which
 * reads the stream path, user and live from the intent, passes them to GameLiveWatchView and joins
 * the room group. The floating player is stopped on create, because this screen now shows the
 * stream. Playback follows the lifecycle, starting on resume and pausing on pause. The landscape
 * flag, set by the view's full-screen callback, makes back return to portrait before it can leave.
 */
package com.l99.live;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.dovebox.common.data.dao.User;
import com.l99.live.widget.GameLiveWatchView;
import com.l99.liveshow.LiveShowChatPresenter;
import com.l99.prefs.SpHelper;
import com.calmeto.mqttsdk.core.MQTTAgent;

/**
 * Watching a game (screen) live, which LiveNavigator opens for every screen_type but 0: the
 * stream with danmaku, gifts and the input panel in GameLiveWatchView, in portrait or full-screen
 * landscape. It joins the room's group on start and leaves it on exit, handing the stream to the
 * floating player when that is on.
 */
public class GameLiveWatchActivity extends Activity implements GameLiveWatchView.OrientationCallback {

    private GameLiveWatchView watchView;
    private String videoPath;
    private User user;
    private LiveInfoResponse.Live live;
    private boolean landscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake while the stream plays. The flag is added to the window before
        // the content view is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_live_watch);
        watchView = (GameLiveWatchView) findViewById(R.id.game_live_watch_view);
        watchView.setOritationCallBack(this);
        LiveFloatManager.stopFloat();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent sent to the running activity replaces the stream, user and live, and joins
        // the room again.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        videoPath = intent.getStringExtra("videoPath");
        user = (User) intent.getSerializableExtra("user");
        live = (LiveInfoResponse.Live) intent.getSerializableExtra("live");
        // The title is set only when a live came with the intent. User and path are passed on even
        // when they are null.
        if (live != null) {
            watchView.setLiveTitle(live.title);
        }
        watchView.setLiveUser(user);
        watchView.setPlayUrl(videoPath);
        joinRoom();
    }

    private void joinRoom() {
        // The room id comes from the session state, not the intent. Without a room id or a current
        // user, nothing is joined.
        String roomId = AppSessionState.getInstance().getLiveGroupId();
        NYXUser self = DoveboxApp.getInstance().getCurrentUser();
        if (roomId == null || self == null) {
            return;
        }
        try {
            // The group id is kept as a string and parsed here. A non-numeric id is logged and the
            // join is skipped.
            MQTTAgent.getInstance().joinGroup(Integer.parseInt(roomId), self.vip_flag, 0,
                    String.valueOf(self.account_id), null, String.valueOf(self.photo_path));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFullscreen() {
        landscape = true;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        watchView.startPlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        watchView.pausePlayer();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait and the activity stays open. A second back
        // then takes the normal path.
        if (landscape) {
            // full screen first goes back to portrait
            landscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            watchView.setPortraitMode();
            return;
        }
        // The floating player is used when its setting (true by default) is on and the app may
        // draw overlays; before Android 6.0 that needs no runtime check. Otherwise the room is
        // left. Either way the activity finishes.
        if (SpHelper.getBoolean("live_float_toggle", true)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            LiveFloatManager.startFloat(videoPath, user, live, true);
        } else {
            LiveShowChatPresenter.leaveRoom();
        }
        finish();
    }
}
