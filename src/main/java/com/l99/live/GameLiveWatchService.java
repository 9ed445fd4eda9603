/*
 * Runs the floating player as a started service. onCreate adds a small overlay window at the top
 * right; onStartCommand reads the stream, user, live and landscape flag and starts playing;
 * onDestroy releases the player and removes the window. One set of layout params is shared by
 * creation, the landscape swap and the drag listener, and each pushes its changes to the window
 * manager. A tap reopens a watch screen with the same extras, while the close button leaves the
 * room instead. Both paths stop the float and the service.
 */
package com.l99.live;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.l99.DoveboxApp;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dovebox.common.data.dao.User;
import com.l99.live.play.CSLiveShowWatchView;
import com.l99.live.play.PLMediaPlayerActivity;
import com.l99.liveshow.LiveShowChatPresenter;

/**
 * The floating player LiveFloatManager starts when a viewer leaves a live: a small window over
 * other apps that keeps playing the stream. A tap opens the live again (the game live screen in
 * landscape mode); the close button ends it and leaves the room.
 */
public class GameLiveWatchService extends Service implements View.OnClickListener {

    private WindowManager windowManager;
    private View floatView;
    private CSLiveShowWatchView watchView;
    /**
     * Kept so later moves and resizes update the same window. Because of the right/top gravity, x
     * and y are offsets from the right and top edges.
     */
    private WindowManager.LayoutParams params;

    private String videoPath;
    private User user;
    private LiveInfoResponse.Live live;
    private boolean landscape;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the application, so the overlay is not tied to any activity's lifetime.
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        floatView = LayoutInflater.from(getApplication()).inflate(R.layout.live_float_window, null, false);
        watchView = (CSLiveShowWatchView) floatView.findViewById(R.id.watcher_view);
        floatView.findViewById(R.id.close).setOnClickListener(this);
        floatView.setOnClickListener(this);
        floatView.setOnTouchListener(new DragListener());

        params = new WindowManager.LayoutParams();
        // From Android 8.0 overlays must use the application-overlay type; older versions use the
        // system-alert type.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to whatever window is underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        // A 120 by 200 dp window, 80 dp below the top. x stays 0, which puts it flush with the
        // right edge.
        params.width = CommonUtils.dpToPx(120);
        params.height = CommonUtils.dpToPx(200);
        params.y = CommonUtils.dpToPx(80);
        windowManager.addView(floatView, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to play. Not sticky means the system won't recreate the
        // service after killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        videoPath = intent.getStringExtra("videoPath");
        user = (User) intent.getSerializableExtra("user");
        live = (LiveInfoResponse.Live) intent.getSerializableExtra("live");
        landscape = intent.getBooleanExtra("isLandscape", false);
        // Swaps width and height for a landscape stream, so 120 by 200 dp becomes 200 by 120 dp,
        // then pushes the new size to the window.
        if (landscape) {
            // a landscape stream fits the window turned on its side
            int w = params.width;
            params.width = params.height;
            params.height = w;
            windowManager.updateViewLayout(floatView, params);
        }
        watchView.play(videoPath);
        return START_NOT_STICKY;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            LiveShowChatPresenter.leaveRoom();
            LiveFloatManager.stopFloat();
            stopSelf();
            return;
        }
        // Landscape goes to the game live activity, anything else to the media player activity.
        // The new-task flag is needed because a service has no task of its own.
        Intent intent = new Intent(DoveboxApp.appContext, landscape ? GameLiveWatchActivity.class : PLMediaPlayerActivity.class);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("user", user);
        intent.putExtra("live", live);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        LiveFloatManager.stopFloat();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        watchView.destroy();
        // A view added through the window manager stays on screen until removed, so it is taken
        // off here before the service goes away.
        windowManager.removeView(floatView);
        super.onDestroy();
    }

    /** Moves the window with the finger; a touch that barely moves stays a click. */
    private class DragListener implements View.OnTouchListener {
        private float downX, downY;
        private int startX, startY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // Records where the finger and the window started, so each move sets the
                    // position from the total travel rather than adding up small steps.
                    startX = params.x;
                    startY = params.y;
                    // Returns false so the touch also reaches the click listener.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // x counts leftward from the right edge, so moving right lowers it. From x
                    // 100, a 30 px move right gives 70, while y simply follows the finger down.
                    params.x = startX - (int) (event.getRawX() - downX);
                    params.y = startY + (int) (event.getRawY() - downY);
                    windowManager.updateViewLayout(floatView, params);
                    return false;
                case MotionEvent.ACTION_UP:
                    // A release more than 10 px from the down point on either axis consumes the
                    // event so no click fires. A 12 px drag is consumed; a 6 px wobble still
                    // clicks.
                    return Math.abs(event.getRawX() - downX) > 10 || Math.abs(event.getRawY() - downY) > 10;
                default:
                    return false;
            }
        }
    }
}
