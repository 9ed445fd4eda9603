/*
 * Routes a live id to the right screen. playLive guards against a running video call, closes any
 * floating player, shows a loading dialog when it has an Activity and calls fetchLiveAndPlay. If
 * the id matches the signed-in user's account, the broadcast path runs behind a permission check
 * through startLiveWithInfo. Any other id opens a player screen. saveLiveInfo copies the fetched
 * room state into AppSessionState on both paths.
 */
package com.l99.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.l99.DoveboxApp;
import com.l99.AppSessionState;
import com.l99.api.BaseApiCallback;
import com.l99.api.ApiClient;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.live.play.PLMediaPlayerActivity;
import com.l99.live.push.CSLiveShowStreamingActivity;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 直播导航中心, 处理Activity转场的地方
 */
public class LiveNavigator {

    /**
     * @param liveId 直播间ID
     */
    public static void playLive(final Context context, final long liveId) {
        if (context == null) {
            return;
        }

        // A running video chat blocks playback with a busy toast, and no request is made.
        if (VideoChatViewService.isRunning()) {
            ToastUtil.showRes(R.string.video_chat_busy);
        } else {
            LiveFloatManager.stopFloat();
            // Posted to the main thread so the dialog is created and shown there even when the
            // caller is on another thread.
            MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = null;
                    // A loading dialog needs an Activity, so other contexts go ahead with a null
                    // dialog.
                    if(context instanceof Activity) {
                        dialog = DialogHelper.showLoadingDialog(context, "正在请求播放地址...");
                        dialog.show();
                    }
                    fetchLiveAndPlay(context, liveId, dialog);
                }
            });
        }
    }

    /**
     * Saves the info as the user's own live, then: live_type 0 opens the streaming screen with the fetched
     * live; other types first create a live with blank strings and the same types, choosing the
     * game anchor screen for screen_type 1. A null create response does nothing.
     */
    private static void startLiveWithInfo(final LiveInfoResponse result, final Activity activity) {
        saveLiveInfo(result, true);
        // live_type 0 reuses the fetched live as is; any other type asks the server to create a
        // fresh live before opening a screen.
        if(result.data.live.live_type == 0) {
            Intent intent = new Intent(activity, CSLiveShowStreamingActivity.class);
            final LiveInfoResponse.Live liveInfo = result.data.live;
            intent.putExtra("stream_json_str", liveInfo);
            activity.startActivity(intent);
        }else {
            ApiClient.getInstance().createLive("", "", result.data.live.live_type, result.data.live.screen_type).enqueue(new BaseApiCallback<LiveInfoResponse>() {
                @Override
                public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                    super.onResponse(call, response);
                    final LiveInfoResponse result = response.body();
                    if (result != null) {
                        if (result.isSuccess()) {
                            Intent intent;
                            if (result.data.live.screen_type == 1) {
                                intent = new Intent(activity, GameLiveAnchorActivity.class);
                            } else {
                                intent = new Intent(activity, CSLiveShowStreamingActivity.class);
                            }
                            intent.putExtra("stream_json_str", result.data.live);
                            intent.putExtra("isLandOrientation", true);
                            intent.putExtra("isGameLive", true);
                            activity.startActivity(intent);
                        } else {
                            ToastUtil.showText(result.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the live info for liveId and dismisses the loading dialog before anything else in
     * both callbacks, so it never stays open after a response or failure.
     */
    private static void fetchLiveAndPlay(final Context context, final long liveId, final Dialog dialog) {

        ApiClient.getInstance().fetchLiveInfoById(liveId).enqueue(new BaseApiCallback<LiveInfoResponse>() {

            @Override
            public void onResponse(Call<LiveInfoResponse> call, Response<LiveInfoResponse> response) {
                super.onResponse(call, response);

                Activity activity = null;
                if(context instanceof Activity) {
                    activity = (Activity) context;
                }
                final LiveInfoResponse result = response.body();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // An empty response body ends the flow without a message.
                if (result == null) {
                    return;
                }

                LiveInfoResponse.LiveInfo data = result.data;
                if (data == null || data.live == null) {
                    // Two specific server codes show their own message resources; any other
                    // missing-data case shows the server message and logs a tracking event.
                    if (result.getCode() == 49014) {
                        ToastUtil.showRes(R.string.stop_live);
                    } else if (result.getCode() == 49022) {
                        ToastUtil.showRes(R.string.shield_anchor);
                    } else {
                        ToastUtil.showText(result.getMessage());
                        CommonUtils.trackEvent("liveP_IM_getInfo_fail");
                    }
                    return;
                }

                // The id is compared with the signed-in account, so a user opening their own id
                // broadcasts. This path needs an Activity, and the dialog is handed to the
                // permission helper.
                if (activity != null && DoveboxApp.getInstance().getCurrentUser() != null
                        && liveId == DoveboxApp.getInstance().getCurrentUser().account_id) {
                    final Activity currentActivity = activity;
                    PermissionHelper.runWithPermissions(activity, new Runnable() {
                        @Override
                        public void run() {
                            startLiveWithInfo(result, currentActivity);
                        }
                    }, dialog);
                } else {
                    // Viewers save the info as not their own live.
                    saveLiveInfo(result, false);

                    CommonUtils.trackEvent("liveP_IM_getInfo_fail");

                    String liveVersion = data.live.im_id;
                    try {
                        // The group id must parse as an int; if it doesn't, the viewer gets a
                        // toast saying they can't watch, and no screen opens.
                        Integer.parseInt(liveVersion);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        ToastUtil.showText("对方的直播版本过低无法观看，去看看别的直播吧~");
                        return;
                    }

                    Intent intent;
                    // screen_type 0 opens the standard player, with isGameLive true for live_type
                    // 1; any other screen type opens the game watch screen.
                    if (data.live.screen_type == 0) {
                        intent = new Intent(context, PLMediaPlayerActivity.class);
                        intent.putExtra("videoPath", data.live.rtmpLiveUrl);
                        intent.putExtra("user", data.user);
                        intent.putExtra("live", data.live);
                        intent.putExtra("isGameLive", data.live.live_type == 1);
                    } else {
                        intent = new Intent(context, GameLiveWatchActivity.class);
                        intent.putExtra("videoPath", data.live.rtmpLiveUrl);
                        intent.putExtra("user", data.user);
                        intent.putExtra("live", data.live);
                    }
                    // NEW_TASK lets startActivity work when the context is not an Activity, such
                    // as the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            }

            @Override
            public void onFailure(Call<LiveInfoResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Mute and live-admin flags are stored even with nobody signed in; the remaining fields need a
     * current user.
     */
    public static void saveLiveInfo(LiveInfoResponse result, boolean ownLive) {
        // Returns at once when the response has no live, leaving the session untouched.
        LiveInfoResponse.LiveInfo data = result.data;
        if (data == null || data.live == null) {
            return;
        }

        String pending = data.live.im_id;
        boolean muted = data.block_flag;

        AppSessionState session = AppSessionState.getInstance();
        session.setMuted(muted);
        session.setLiveAdmin(data.isSuperPermission());
        NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        if (currentUser == null) {
            return;
        }

        try {
            // A non-numeric wealth level is logged and skipped; the other fields are still saved.
            if (!TextUtils.isEmpty(data.wealth_level)) {
                currentUser.setWealth_level(Integer.parseInt(data.wealth_level));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        session.setCurrentUserName(currentUser.name);
        session.setLiveAnchorId(data.live.user_id);
        session.setLiveGroupId(pending);
        session.setOwnLive(ownLive);
    }
}
