/*
 * Plays a live stream full screen with the chat room on top, and reports watch minutes to the live
 * group. handleIntent reads the extras on create and on each new intent, starts playback, then
 * shows either a mobile-data warning or a one-time tip. While the activity is resumed, an RxJava
 * interval reports minutes from an io thread and resets the shared startTime. onResume and
 * onDestroy report any minutes left over. A playback error event starts a live-info check, and
 * failed checks are retried through ActivityHandler every two seconds. Chat-room callbacks drive
 * the share, report, back and finish-dialog flows.
 */
package com.l99.live.play;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.keyboard.KeyboardUtils;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dialog_frag.CSLiveShowShareDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.live.LiveFloatManager;
import com.l99.liveshow.LiveShowChatPresenter;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.notify.LivePlayErrorEvent;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.NetworkChangeReceiver;
import com.l99.videocall.CallAcceptEvent;
import com.l99.widget.ToastUtil;
import com.pili.pldroid.player.PLNetworkManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class PLMediaPlayerActivity extends Activity implements View.OnClickListener,LiveShowChatRoomView.ChatRoomListener {

    private Context context;
    private String videoPath = null;
    /**
     * Counts consecutive failed live-info checks. It is reset to 0 by handleIntent and by any API
     * response, and onFailure compares it against 30.
     */
    private int retryCount;

    LiveShowChatRoomView chatRoomView;
    private FragmentManager fragmentManager;
    User user;
    LiveInfoResponse.Live live;
    Dialog moreDialog;
    /**
     * Carries the retry messages posted by checkLiveStatus failures: 0 exits and 1 rechecks. They
     * are cleared on any response and in onDestroy.
     */
    private final ActivityHandler handler=new ActivityHandler(this);
    private View loadingView;
    private CSLiveShowWatchView watchView;

    /**
     * Non-null while the reporting interval exists. onPause sets it back to null so the next
     * onResume builds a fresh interval.
     */
    private Observable<Long> liveSubscription;

    private boolean isGameLive;
    /**
     * Subscription handle captured in onSubscribe. onPause disposes it to stop the ticks.
     */
    private Disposable disposable;
    /**
     * Holds the millis of the last resume or tick, which is the base for counting minutes. It is
     * volatile because onTick writes it on an io thread while onResume and onDestroy read it on
     * the main thread.
     */
    private volatile long startTime;
    /**
     * Set in onDestroy so that a checkLiveStatus failure arriving later schedules no more retries.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration is guarded by isRegistered because EventBus throws when the same subscriber
        // registers twice.
        fragmentManager=getFragmentManager();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        try {
            // The DNS cache service started here is stopped in onDestroy. An UnknownHostException
            // is only printed, and playback still goes ahead.
            PLNetworkManager.getInstance().startDnsCacheService(this);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        handleIntent(getIntent());

    }

    /**
     * Runs both from onCreate and from onNewIntent, so each new intent rebinds the views and
     * restarts playback with the new path. On a connected non-WIFI network the data warning
     * appears, and its cancel button leads on to the first-look tip; otherwise the tip is shown
     * directly.
     */
    private void handleIntent(Intent intent) {
        context=this;
        retryCount=0;
        readIntent(intent);
        initViews();
        watchView.play(videoPath);
        if(NetworkUtils.isNetworkConnected() && !NetworkUtils.getNetworkType().equalsIgnoreCase("WIFI")){
            showDataWarning("您正在使用流量上网,将持续消耗流量,确定要停止观看直播吗？");
        }else {
            showFirstLookTip();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    };


    private void readIntent(Intent intent) {
        videoPath = intent.getStringExtra("videoPath");
        // user must be non-null: initViews reads user.account_id at once, and onShare and
        // checkLiveStatus use it too.
        user= (User) intent.getSerializableExtra("user");
        live= (LiveInfoResponse.Live) intent.getSerializableExtra("live");
        isGameLive=intent.getBooleanExtra("isGameLive",false);
    }

    private void initViews() {

        watchView= (CSLiveShowWatchView) findViewById(R.id.watcher_view);
        loadingView=findViewById(R.id.LoadingView);

        chatRoomView= (LiveShowChatRoomView) findViewById(R.id.liveShowChatRoomView);
        // reset runs before the user, live and path are set again, since this runs once more for
        // every new intent.
        chatRoomView.reset();
        chatRoomView.setUserAndLive(user,live);
        chatRoomView.setVideoPath(videoPath);
        chatRoomView.setCurrentLiveAnchorUserId(user.account_id);
        chatRoomView.setChatRoomListener(this);
        // The in-live-room flag set here is cleared in onDestroy.
        AppSessionState.getInstance().setInLiveRoom(true);
        long delay=1000;
        //延时一个周期去拿窗口
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                View focusedView = PLMediaPlayerActivity.this.getWindow().getCurrentFocus();
                if (focusedView != null) {
                    KeyboardUtils.setWindowToken(focusedView.getApplicationWindowToken());
                }
            }
        },delay);



    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The minutes since the last report (the last tick before a pause) are sent as onDestroy
        // sends them before the clock restarts. startTime is 0 only before the first resume.
        int onlineCount = (int) ((System.currentTimeMillis() - startTime) / 1000 / 60);
        if(startTime>0 && onlineCount>1) {
            sendOnlineCount(onlineCount);
        }
        startTime=System.currentTimeMillis();
        boolean useDebugOnlineCount = SpHelper.getBoolean(DoveboxApp.debugModeKey, false);
        // The interval is 5 minutes normally, or 1 minute when the debug flag in SpHelper is set.
        final int updatePeriod = !useDebugOnlineCount ? 5:1;
        //定期发送在线人数
        if(liveSubscription==null){
            // The interval first emits one full period after subscribing, then once every period,
            // on an io thread.
            liveSubscription=Observable.interval(updatePeriod, TimeUnit.MINUTES).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io());
            liveSubscription.subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    PLMediaPlayerActivity.this.disposable=disposable;
                }

                @Override
                public void onNext(Object o) {
                    onTick((Long)o);
                }



                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
                // Each tick reports one whole period and moves startTime forward, so the remainder
                // counted in onResume or onDestroy covers only the minutes after this tick.
                public void onTick(Long tick){
                    sendOnlineCount(updatePeriod);
                    startTime=System.currentTimeMillis();
                }
            });

        }


    }
    /**
     * Takes a count of minutes. In debug mode the count is multiplied by 10, so a 1-minute debug
     * period reports 10.
     */
    private void sendOnlineCount(int updatePeriod) {
        boolean useDebugOnlineCount = SpHelper.getBoolean(DoveboxApp.debugModeKey, false);
        int onlineCountDebugTimes = 10;
        int group_id = 0;
        int onlineCount = 0;
        onlineCount = !useDebugOnlineCount ? updatePeriod : updatePeriod * onlineCountDebugTimes;
        try {
            // A non-numeric live group id leaves group_id at 0, and then nothing is sent.
            group_id = Integer.parseInt(AppSessionState.getInstance().getLiveGroupId());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (group_id > 0) {
            MqMsgSendHelper.sendGroupOnline(group_id,onlineCount);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // liveSubscription is cleared only when a subscription handle exists. Disposing ends the
        // ticks until onResume subscribes again.
        if(disposable!=null) {
            disposable.dispose();
            liveSubscription=null;
        }
    }

    private void resumeWatch() {
        watchView.reloadPlayer();

    }
    private void exitPlayer() {
        LiveShowChatPresenter.leaveRoom();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PLNetworkManager.getInstance().stopDnsCacheService(this);
        destroyed = true;
        // Uses the same minute count as onResume. For example, four minutes after the last tick
        // sends 4, while one minute sends nothing because the count must exceed 1.
        int onlineCount = (int) ((System.currentTimeMillis() - startTime) / 1000 / 60);
        if(onlineCount>1) {
            sendOnlineCount(onlineCount);
        }
        EventBus.getDefault().unregister(this);
        AppSessionState.getInstance().setInLiveRoom(false);
        watchView.destroy();
        if (chatRoomView != null) {
            chatRoomView.release();
        }
        // Drops any queued retry or exit message so neither runs on this activity after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }



    /**
     * Fetches the anchor's live info by account id. A success code reloads the player. Codes 49014
     * and 49022 show the finish dialog with the stop_live and shield_anchor strings. Any other
     * code toasts the server message if it has one.
     */
    private void checkLiveStatus(){

        Log.i("PLMediaPtivity==1","checkLiverStatus");
        ApiClient.getInstance().fetchLiveInfoById(user.account_id).enqueue(new BaseApiCallback<LiveInfoResponse>() {

            @Override
            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                retryCount=0;
                // A response of any kind cancels retries that are still queued from earlier
                // failures.
                handler.removeCallbacksAndMessages(null);
                if(response!=null && response.body()!=null) {
                    switch(response.body().getCode()) {
                        case ResponseCode.NYX_CODE_SUCCESS:
                            resumeWatch();
                            break;
                        case 49014:
                            Log.i("PLMediaPtivity==1","case 0");
                            showFinishDialog(getResources().getString(R.string.stop_live));
                            break;
                        case 49022:
                            showFinishDialog(getResources().getString(R.string.shield_anchor));
                            break;
                        default:
                            if(!TextUtils.isEmpty(response.body().getMessage())){
                                ToastUtil.show(response.body().getMessage());
                            }

                    }
                }
            }

            @Override
            public void onFailure(Call<LiveInfoResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (destroyed) {
                    return;
                }
                // When isNetworkError is false, each failure schedules a message two seconds
                // later. Failures 1 to 29 post 1, which checks again, and exactly the 30th posts
                // 0, which exits. When it is true, the player shows an error toast and exits at
                // once.
                if(!NetworkUtils.isNetworkError()){
                    retryCount++;
                    ToastUtil.show("网络错误，正在尝试重连");

                    if(retryCount==30){
                        handler.sendEmptyMessageDelayed(0,2000);
                    }else {
                        handler.sendEmptyMessageDelayed(1,2000);

                    }
                }else {
                    ToastUtil.show("播放错误");
                    exitPlayer();
                }

            }
        });

    }

    @Override
    public void onShare() {
        // showFragment may return null, and then no share options are set.
        DialogFragment shareDialog = DialogFragmentHelper.showFragment(fragmentManager, CSLiveShowShareDialogFragment.class);
        if (shareDialog == null){
            return;
        }
        ((CSLiveShowShareDialogFragment) shareDialog).setShareOptions(1,false).setCardInfo(
                user.account_id, user.photo_path, user.name,user.long_no).setLiveInfo(videoPath,user,live);
    }

    @Override
    public void onMore() {
        if(user==null)return;
        // The dialog is built once and reused, so later calls only toggle whether it is shown.
        if(moreDialog==null){
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_cancel:
                            CommonUtils.trackEventWithParam("取消","othersMoodDetailP_menu_click");
                            if (moreDialog != null && moreDialog.isShowing()) {
                                moreDialog.dismiss();
                            }
                            CommonUtils.trackEventWithParam("取消","articleP_menu_click");
                            break;
                        case R.id.tv_report:
                            // A report goes out only while the dialog is showing. The dialog is
                            // dismissed first, then addLiveInform is sent with the anchor's id and
                            // 0.
                            if (moreDialog != null) {
                                if (!moreDialog.isShowing()) {
                                    return;
                                } else {
                                    moreDialog.dismiss();
                                    ApiClient.getInstance().addLiveInform(user.account_id,0).enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
                                        @Override
                                        public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call, Response<com.l99.dovebox.common.data.dto.Response> response) {
                                            // Toasts the success text, or else the server message.
                                            // A failed response with an empty message shows
                                            // nothing.
                                            if(null==response||null==response.body())return;
                                            String msg;
                                            if(response.body().isSuccess()){
                                               msg="举报成功！";
                                            }else if(!TextUtils.isEmpty(response.body().getMsg())){
                                                msg=response.body().getMsg();
                                            }else {
                                                return;
                                            }
                                            ToastUtil.show(msg);
                                        }

                                        @Override
                                        public void onFailure(Call<com.l99.dovebox.common.data.dto.Response> call, Throwable t) {
                                            super.onFailure(call, t);
                                            ToastUtil.show("举报失败！");
                                        }
                                    });
                                }
                            }
                            break;
                    }
                }
            };
            View moreView = LayoutInflater.from(context).inflate(R.layout.view_dialog_more_operation, null, false);
            // The blacklist entry is hidden, leaving cancel and report as the handled choices.
            moreView.findViewById(R.id.tv_add_blacklist).setVisibility(View.GONE);
            moreDialog = DialogHelper.showUserMoreMenu(context, moreView, onClickListener);
        }
        if (moreDialog.isShowing()) {
            moreDialog.dismiss();
        } else {
            moreDialog.show();
        }
    }

    private void showFinishDialog(String title){
        // Returns without a dialog once the activity is finishing, since the finish dialog would
        // only call exitPlayer again.
        if(isFinishing()){
            return;
        }
        // The token is taken from watchView so the keyboard can be hidden before the dialog covers
        // the screen.
        KeyboardUtils.setWindowToken(watchView.getApplicationWindowToken());
        KeyboardUtils.hideKeyboard();
        DialogHelper.showMessageOneButtonDialog(this, title, new ConfirmListener2() {
            @Override
            public void confirmListener() {
                exitPlayer();
            }
        }).show();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The float toggle defaults to true. On Android M and later the float window also needs
        // overlay permission; without it, back still exits but shows no float. Below M the float
        // window starts without that check.
        boolean floatWindowToggle = SpHelper.getBoolean("live_float_toggle",true);
        if(floatWindowToggle){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    LiveFloatManager.startFloat(videoPath,user,live,false);
                }
            } else {
                LiveFloatManager.startFloat(videoPath,user,live,false);
            }
        }
        exitPlayer();
    }

    @Override
    public void onOffline(String message) {
        Log.i("PLMediaPtivity==1","offlineNotification");
        // An empty message falls back to the stop_live string.
        showFinishDialog(TextUtils.isEmpty(message) ? getResources().getString(R.string.stop_live) : message);
    }

    @Override
    public void onBlocked(String message) {
        // An empty message falls back to the shield_anchor string.
        showFinishDialog(TextUtils.isEmpty(message) ? getResources().getString(R.string.shield_anchor) : message);
    }

    @Override
    public void onChatClosed() {

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkChangeReceiver.MobileConnectedEvent event) {
        showDataWarning("您正在使用流量上网,将持续消耗流量,确定要停止观看直播吗？");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LivePlayErrorEvent event){
        checkLiveStatus();
    }

    private void showDataWarning(String msg) {
        if(isFinishing()){
            return;
        }
        // The positive button exits, and the negative button goes on to the first-look tip. Any
        // other button does nothing.
        DialogHelper.showConfirmCancelDialog(PLMediaPlayerActivity.this,null,msg, null, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //确定
                                exitPlayer();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                //取消
                                showFirstLookTip();
                                break;
                        }
                    }
                });
    }
    private void showFirstLookTip() {
        if (isFinishing()) return;
        // The flag is set to false before the tip is shown, so the tip appears only on the first
        // entry.
        boolean isFirstEnter = SpHelper.getBoolean("first_look_live", true);
        if (isFirstEnter) {
            SpHelper.putBoolean("first_look_live", false);
            DialogHelper.showFirstEnterLiveTip(this, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallAcceptEvent event){
        exitPlayer();
    }

    /**
     * Keeps only a weak reference, so delayed retry messages don't hold a destroyed activity in
     * memory.
     */
    static class ActivityHandler extends Handler {
        private WeakReference<PLMediaPlayerActivity> activityRef;

        public ActivityHandler(PLMediaPlayerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null) {
                return;
            }
            PLMediaPlayerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // A message whose what is neither 0 nor 1 is ignored.
            switch (msg.what) {
                case 0:
                    activity.exitPlayer();
                    break;
                case 1:
                    activity.checkLiveStatus();
                    break;
            }
        }
    }
}
