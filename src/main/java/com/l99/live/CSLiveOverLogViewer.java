/*
 * Plays one finished live-show replay, passed in as a serialized entity. start stores in the
 * session whether the replay belongs to the current user and who the anchor is, then launches the
 * screen. initView reads the entity, sets up the chat-room overlay in replay mode and starts the
 * video, and the screen closes when playback completes. A LongHolder event carrying this replay's
 * id also closes it. The session flag isLiveOverLogShowing stays true from onCreate until
 * onDestroy, and both onBackPressed and onDestroy stop playback.
 */
package com.l99.live;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.api.javabean.BeanLiveShowOverLogList;
import com.l99.api.javabean.BeanLiveShowOverLogList.DataEntity.OverLogsEntity;
import com.l99.api.nyx.data.LiveInfoResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseAct;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.LiveOverLogOperationDialogFrag;
import com.l99.live.play.widget.CustomMediaContraller;
import com.l99.liveshow.LiveShowChatRoomView;
import com.l99.prefs.ActivityNav;
import com.l99.widget.HeaderBackTopView;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CSLiveOverLogViewer extends CSBaseAct{

    private PLVideoTextureView videoView;
    private LiveShowChatRoomView chatRoomView;

    /**
     * Captured in onCreate and used by the more-menu to show its dialog.
     */
    private FragmentManager fragmentManager;
    
    /**
     * Set from the "entity" extra in initView; the event handler and the more-menu both read its
     * id.
     */
    private OverLogsEntity overLog;
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongHolder startLiveHolder){
        // Closes the screen only when both ids are positive and equal; this is the same event the
        // list screen uses to drop that replay.
        if(startLiveHolder.getValue() > 0 && overLog.id > 0 && startLiveHolder.getValue() == overLog.id){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSessionState.getInstance().isLiveOverLogShowing = true;
        super.onCreate(savedInstanceState);
        fragmentManager = getFragmentManager();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        AppSessionState.getInstance().isLiveOverLogShowing = false;
        // onBackPressed may already have stopped and nulled the player, so this null check skips a
        // second stop.
        if(videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView = null;
        }
        EventBus.getDefault().unregister(this);

        // super is called last, after the player is released and the subscriber is unregistered.
        super.onDestroy();
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {

    }

    public static void start(Activity from, BeanLiveShowOverLogList.DataEntity.OverLogsEntity entity){
        Bundle params = new Bundle();
        // The entity travels as a Serializable under "entity", and initView reads it back under
        // the same key.
        params.putSerializable("entity", entity);
        // The own-live flag becomes true only when the replay's user_id equals the current user's
        // account_id. onMoreClick later reads it as setMine. Both session values are written
        // before the screen is launched.
        AppSessionState.getInstance().setOwnLive(entity.user_id == DoveboxApp.getInstance().getCurrentUser().account_id);
        AppSessionState.getInstance().setLiveAnchorId(entity.user_id);
        ActivityNav.startActivity(from, CSLiveOverLogViewer.class, params, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected int getLayoutId() {
        return com.l99.bedchat.R.layout.activity_liveshow_overlog_viewer;
    }

    @Override
    protected void initView() {
        Intent intent = this.getIntent();
        overLog = (OverLogsEntity) intent.getSerializableExtra("entity");
        int screenType = overLog.screen_type;
        // Current session user; when it is null, the chat room is left without anchor info.
        NYXUser user = AppSessionState.getInstance().getCurrentUser();

        chatRoomView = (LiveShowChatRoomView) findViewById(com.l99.bedchat.R.id.charroom_view);
        chatRoomView.init();
        chatRoomView.setWorkModel(LiveShowChatRoomView.WorkModel.overlog);
        chatRoomView.setFragManager(getFragmentManager());
        chatRoomView.setChatRoomListener(createChatListener());

        // The chat-room header uses the current user, with concern false and online_users set to
        // watch_num narrowed to int.
        if(user != null){
            LiveInfoResponse.Live liveEntity = new LiveInfoResponse.Live();
            liveEntity.concern = false;
            liveEntity.online_users = (int) overLog.watch_num;
            chatRoomView.setAnchorInfo(user, liveEntity);
            chatRoomView.setCurrentLiveAnchorUserId(user.account_id);
        }

        videoView = (PLVideoTextureView) findViewById(com.l99.bedchat.R.id.vedio_view);
        CustomMediaContraller mMediaContraller = (CustomMediaContraller) findViewById(com.l99.bedchat.R.id.mediacontroller);



        // Playback is attempted only when live_url is non-null; otherwise the screen stays open
        // without video.
        if(overLog.live_url != null) {

            try {
                videoView.setVideoPath(overLog.live_url);
                videoView.setMirror(false);

                videoView.setMediaController(mMediaContraller);
                videoView.setKeepScreenOn(true);

                // Leaves the screen when the replay finishes playing.
                videoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(PLMediaPlayer plMediaPlayer) {
                        onBackPressed();
                    }
                });
                videoView.requestFocus();

                videoView.start();

            } catch (Exception e) {
                // Any exception during player setup ends the screen instead of leaving a broken
                // player.
                e.printStackTrace();
                finish();
            }

        }

    }

    @NonNull
    private LiveShowChatRoomView.ChatRoomListener createChatListener() {
        return new LiveShowChatRoomView.ChatRoomListener() {
            @Override
            public void onUserClick(String nim) {

            }

            @Override
            public void onLocationChanged(String location) {

            }

            @Override
            public void onMoreClick() {
                DialogFragment dialogFrag = DialogFragmentHelper.showFragment(fragmentManager, LiveOverLogOperationDialogFrag.class);
                // showFragment can return null, in which case the dialog gets no replay id or
                // owner flag.
                if(dialogFrag == null) return;
                LiveOverLogOperationDialogFrag frag = (LiveOverLogOperationDialogFrag) dialogFrag;
                frag.setReplyId(overLog.id);
                // Uses the own-live flag that start set from this replay's owner.
                frag.setMine(AppSessionState.getInstance().isOwnLive());
            }

            @Override
            public void onCloseClick() {
                CSLiveOverLogViewer.this.onBackPressed();
            }

            @Override
            public void onSecondaryAction() {
            }

            @Override
            public void onPrimaryAction() {

            }
        };
    }

    @Override
    public void onBackPressed() {
        // super runs first, and then the player is stopped; setting videoView to null makes the
        // cleanup in onDestroy skip the player.
        super.onBackPressed();
        if(videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
        }
        videoView = null;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
