/*
 * Runs the anchor's side of a live show. It reads a Live from the intent and parses its
 * live_stream JSON. In game mode it pushes the screen through LiveStreamHelper; otherwise it hands
 * the options to the camera recorder view. Either way the chat room view runs in anchor mode.
 * Lifecycle callbacks pause and resume the recorder, and in game mode they move the push into
 * GameLiveService while the app is in the background. Stopping goes through requestLiveInfo, which
 * calls offlineLive, stops capture and shows a summary, and onDestroy releases the EventBus
 * registration, the room, the stream source and the chat view.
 */
package com.l99.live.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.bedutils.screen.ScreenUtils;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.data.dao.User;
import com.l99.prefs.SpHelper;
import com.l99.im_mqtt.utils.EasyUtils;
import com.l99.interfaces.ConfirmListener2;
import com.l99.live.GameLiveService;
import com.l99.liveshow.LiveShowChatPresenter;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.videocall.CallAcceptEvent;
import com.l99.widget.ToastUtil;
import com.qiniu.pili.droid.streaming.ScreenStreamingManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CSLiveShowStreamingActivity extends Activity implements LiveShowChatRoomView.ChatRoomListener{
    /**
     * Created once in initViews and reused by requestLiveInfo, which shows it before the offline
     * request and dismisses it on every reply path.
     */
    Dialog progressDialog;

    /**
     * Stays null when the live_stream text can't be parsed or the Live extra is absent, and
     * onCreate then finishes instead of starting either push path.
     */
    protected JSONObject streamJson;
    private CSLiveShowRecorderView recorderView;
    private LiveInfoResponse.Live live;
    private Context context;
    LiveShowChatRoomView chatRoomView;
    private FragmentManager fragmentManager;
    /**
     * Only assigned in game mode, so it is null in camera mode; that is why stopCapture and
     * onDestroy check it.
     */
    private ScreenStreamingManager streamingManager;
    private boolean isGameLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        isGameLive = getIntent().getBooleanExtra("isGameLive", false); //游戏直播直接录屏
        fragmentManager = getFragmentManager();
        // The guard avoids registering twice if this instance is already subscribed.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//状态栏
        // requestWindowFeature must run before setContentView, or the platform throws, so the
        // window setup comes ahead of the layout.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_streaming);

        ScreenUtils.setup(this);
        // If this extra is missing, reading live.live_stream throws a NullPointerException, which
        // the catch below also absorbs, leaving streamJson null.
        live = (LiveInfoResponse.Live) getIntent().getSerializableExtra("stream_json_str");
        try {
            streamJson = new JSONObject(live.live_stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initViews must come before the mode branch because it assigns recorderView and
        // chatRoomView, which the branch uses.
        initViews();

        // Game mode hides the camera recorder and streams the screen in portrait. Passing a null
        // callback means streaming state changes are only logged.
        if (isGameLive) {
            chatRoomView.enableGameLiveMode();
            recorderView.setVisibility(View.GONE);
            if (streamJson != null) {
                //竖屏
                streamingManager = LiveStreamHelper.startStreaming(streamJson, this, null);
            } else
                this.finish();
        } else {
            if(streamJson != null){
                recorderView.setRecorderOptions(streamJson);
                recorderView.setRecorderWorkMode(this);
            }else
                this.finish();
        }

        // On a connected non-WIFI network the stop-confirm dialog is shown instead of the
        // first-run guide, so the guide waits for a later launch because its flag stays true.
        if (NetworkUtils.isNetworkConnected() && !NetworkUtils.getNetworkType().equalsIgnoreCase("WIFI"))
            showConfirmDialog("您正在使用流量上网,将持续消耗流量,确定要停止直播吗？");
        else
            showFirstRecordGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the camera recorder has a preview to pause and resume; the screen push keeps
        // running across these callbacks.
        if (!isGameLive)
            recorderView.resumeStreaming();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isGameLive)
            recorderView.pauseStreaming();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the foreground stops the background service, so only one side drives the
        // screen push at a time.
        if (isGameLive && isAppOnForeground()) {
            stopService(new Intent(this, GameLiveService.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the whole app leaves the foreground, the service is started with the same Live. It
        // is marked portrait, matching the size LiveStreamHelper picks for this activity.
        if (isGameLive && !isAppOnForeground()) {
            Intent serviceIntent = new Intent(this, GameLiveService.class);
            serviceIntent.putExtra("stream_json_str", live);
            serviceIntent.putExtra("isLandOrientation", false);
            startService(serviceIntent);
        }
    }

    private boolean isAppOnForeground() {
        return EasyUtils.isAppOnForeground(DoveboxApp.getInstance());
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog("确定要停止直播吗？");
    }

    /**
     * Every caller routes both buttons to StopLiveClickListener, which only acts on the positive
     * one; the isFinishing check keeps a dialog from opening over a closing activity.
     */
    private void showConfirmDialog(String msg) {
        if (isFinishing())
            return;

        DialogHelper.showConfirmCancelDialog(this, null, msg, null, null,
                new StopLiveClickListener());
    }

    private void showFirstRecordGuide() {
        if (isFinishing())
            return;
        // The preference defaults to true and is cleared before the tip shows, so the tip appears
        // only until that flag has been written once.
        if (SpHelper.getBoolean("first_record_live", true)) {
            SpHelper.putBoolean("first_record_live", false);
            DialogHelper.showFirstEnterLiveTip(this, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the register in onCreate. The in-live-room flag undoes the true set in initViews.
        EventBus.getDefault().unregister(this);
        AppSessionState.getInstance().setInLiveRoom(false);
        LiveShowChatPresenter.leaveRoom();
        // Resetting the shared picture flag lets the next startStreaming begin its toggle from the
        // not-picture state.
        if (isGameLive) {
            if (streamingManager != null)
                streamingManager.destroy();
            LiveStreamHelper.resetPictureState();
        } else
            recorderView.destroy();

        if (chatRoomView != null)
            chatRoomView.release();
    }

    private void initViews() {
        // The dialog is kept for requestLiveInfo, which shows and dismisses it around the offline
        // call.
        progressDialog = DialogHelper.showLoadingDialog(this, "正在结束...");

        recorderView = findViewById(R.id.recorder_view);
        chatRoomView = findViewById(R.id.liveShowChatRoomView);

        User currentUser = buildCurrentUser();
        chatRoomView.initAnchorMode();
        chatRoomView.setLiveInfo(currentUser, live);
        // The anchor is the signed-in user, so the chat view treats that account as the room
        // owner.
        chatRoomView.setCurrentLiveAnchorUserId(currentUser.account_id);
        chatRoomView.setChatRoomListener(this);

        // Set here and cleared in onDestroy, so the flag stays true for the whole lifetime of this
        // screen.
        AppSessionState.getInstance().setInLiveRoom(true);
    }

    @NonNull
    private User buildCurrentUser() {
        User currentUser = new User();
        NYXUser nyxUser = DoveboxApp.getInstance().getCurrentUser();
        currentUser.account_id = nyxUser.account_id;
        currentUser.name = nyxUser.name;
        currentUser.photo_path = nyxUser.photo_path;
        currentUser.setCharm_level(AppSessionState.getInstance().getCharmLevel());
        return currentUser;
    }

    @Override
    public void onChatRoomEvent(String event) {

    }

    @Override
    public void onLiveForceStopped(String msg) {
        // Capture stops and the room is left even when the activity is already finishing; only the
        // explanatory dialog is skipped then.
        stopCapture();
        LiveShowChatPresenter.leaveRoom();
        if (isFinishing())
            return;

        Dialog dialog = DialogHelper.showMessageOneButtonDialog(
                context, msg, new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        finish();
                    }
                }
        );
        dialog.show();
    }

    @Override
    public void onShareClick() {//share
        NYXUser nyxUser = DoveboxApp.getInstance().getCurrentUser();
        DialogFragment dialog = DialogFragmentHelper.showFragment(fragmentManager,
                CSLiveShowShareDialogFragment.class);
        // showFragment can return null, in which case no share card is set up.
        if(dialog == null)
            return;
        ( (CSLiveShowShareDialogFragment) dialog ).setShareOptions(1,false).
                setCardInfo(nyxUser.account_id,nyxUser.photo_path,nyxUser.name,nyxUser.long_no);

    }

    @Override
    public void onChatClick() {//chat

    }

    @Override
    public void onMore() { // the anchor's more: find viewers and set the room's admins (SearchActivity's live mode)
        startActivity(new Intent(this, com.l99.ui.userinfo.activity.SearchActivity.class).putExtra("is_search_for_user", false));
    }

    @Override
    public void onCloseClick() {//finish
        onBackPressed();
    }

    @Override
    public void onSwitchCameraClick() {//switch
        // The screen push has no camera, so switching only applies in camera mode.
        if (!isGameLive)
            recorderView.scheduleSwitchCamera();
    }

    /**
     * Ends the live on the server. A null body just closes the progress dialog and keeps the
     * activity open. On success it leaves the room, stops capture and shows the watch count,
     * duration and points; an error message is toasted and the activity finishes, as it also does
     * on a network failure.
     */
    private void requestLiveInfo() {
        progressDialog.show();
        ApiClient.getInstance().offlineLive().enqueue(new BaseApiCallback<LiveInfoResponse>() {
            @Override
            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                super.onResponse(call, response);
                progressDialog.dismiss();

                LiveInfoResponse data = response.body();
                if (data == null)
                    return;

                if (data.isSuccess()) {
                    LiveShowChatPresenter.leaveRoom();
                    stopCapture();
                    if (data.data == null
                            || data.data.live == null || ( ( Activity ) context ).isFinishing())
                        return;
                    //show live end dialog
                    DialogHelper.showLiveFinishDialog(
                            context,
                            data.data.live.watch_me_num,
                            data.data.live.duration,
                            data.data.live.point).show();
                } else {
                    ToastUtil.show(data.getMessage());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LiveInfoResponse> call, Throwable t) {
                super.onFailure(call, t);
                progressDialog.dismiss();
                CSLiveShowStreamingActivity.this.finish();
            }
        });
    }

    /**
     * Hides the chat overlay and stops whichever source this mode uses: the recorder in camera
     * mode, or the screen manager when it exists.
     */
    protected void stopCapture() {
        if (chatRoomView != null)
            chatRoomView.setVisibility(View.GONE);

        if (!isGameLive)
            recorderView.stopRecording();
        else if (streamingManager != null)
            streamingManager.stopStreaming();
    }

    private class StopLiveClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                // Only confirming ends the live; cancelling just closes the dialog and the push
                // keeps running.
                case DialogInterface.BUTTON_POSITIVE: {
                    requestLiveInfo();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }

    /**
     * Switching to mobile data mid-live asks again whether to stop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkChangeReceiver.MobileConnectedEvent event) {
        showConfirmDialog("您已切换到流量上网,将持续消耗流量,确定要停止直播吗？");
    }

    /**
     * Accepting a call ends the live at once, without the confirm dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallAcceptEvent event) {
        requestLiveInfo();
    }
}
