/*
 * Shows one account's profile space, either the signed-in user's own or another user's, and lets
 * the viewer act on it. handleIntent decides whose space it is and wires the self-only or
 * visitor-only controls, then initLists creates the shared lists and adapters and starts
 * loadUserPhotos. Its response fans out to showUserSpace, showPresents, showGalleryPhotos, the
 * live and team cards and the give-VIP effects. Follow, blacklist, share, gift, chat,
 * certification and avatar or cover uploads run through the single onClick switch and asynchronous
 * API callbacks that write back into shared fields such as user, userSpace, followFlag and
 * avatarPath. Broadcasts caught by InnerReceicer trigger partial reloads. onBackPressed reports a
 * changed follow state to the caller only when the screen was opened with a list position.
 */
package com.l99.ui.userdomain.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.GalleryEntity;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXSpaceResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.NYXUserSpaceResponse;
import com.l99.api.nyx.data.PhotoAvatarResponse;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.api.nyx.data.UserPhotoAvatar;
import com.l99.api.nyx.data.UserSpace;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.FeelingUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.image.ImageLoadUtils;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.media.ImageUploader;
import com.l99.bedutils.share.SmsCodeObserver;
import com.l99.bedutils.text.SpanHelper;
import com.l99.bedutils.text.TimeUtils;
import com.l99.dialog_frag.CSGuardianInstrutionDialogFrg;
import com.l99.dialog_frag.CSWatchPersonVideoTips;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dialog_frag.SendGifGuideDialogFragment;
import com.l99.dovebox.common.contant.ListConstants;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.dovebox.common.httpclient.ImageUrls;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.im_mqtt.widgetui.RecorderVideoActivity;
import com.l99.interfaces.ConfirmListener2;
import com.l99.live.CSLiveOverLogListAct;
import com.l99.live.CSLiveUploadInfoAct;
import com.l99.live.LiveNavigator;
import com.l99.dovebox.common.contant.Placeholder;
import com.l99.chat.group.FlagHolder;
import com.l99.notify.number.QuadInts;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.tryst.diyview.ViewSpaceTrystPanel;
import com.l99.ui.gift.activity.MyPresentListActivity;
import com.l99.ui.gift.adapter.PresentLogAdapter;
import com.l99.ui.gift.voo.PresentLog;
import com.l99.ui.newmessage.focusperson.FocusChangedEvent;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.ui.personal.CSNewUserGuideAct;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.post.activity.Publish;
import com.l99.ui.post.activity.PublishReportUser;
import com.l99.ui.userdomain.adapter.GalleryGridAdapter;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.MyGridView;
import com.l99.widget.RoseView;
import com.l99.widget.ToastUtil;
import com.l99.widget.UserInfoPresentHorizontalListView;
import com.l99.widget.UserSpaceAvartarView;
import com.l99.widget.taglayoutview.TagAdapter;
import com.l99.widget.taglayoutview.TagCloudLayout;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.rockerhieu.emojicon.EmojiconTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity behind a user's space screen; it is its own View.OnClickListener, so most header,
 * bottom-bar and certification views route taps into the one onClick switch keyed by view id.
 */
public class CSUserSpaceAct extends BaseAct implements View.OnClickListener {

    /**
     * 用户空间返回
     */
    private TextView backView;
    private TextView topNameView;
    /**
     * Title bar that updateScrollTopVisibility shows only once the scroll view has moved past
     * 50dp.
     */
    private View topBarView;
    @Nullable
    private ScrollView scrollView;

    private RelativeLayout liveFlagLayout;

    /**
     * Overlay shown when the loaded space has block_flag set; its touch listener consumes every
     * touch, so the content under it cannot be tapped.
     */
    private FrameLayout userCheckFlag;
    private UserSpaceAvartarView avatarView;             //头像控件
    private SimpleDraweeView guardAvatarView;            //守护按钮view
    private ImageView topOptionView;
    private SimpleDraweeView moodPicView;              //心情图片
    private EmojiconTextView moodDesView;       //心情感言
    private View moodVideoView;                 //视频icon
    private View liveContainer;
    private SimpleDraweeView livePhotoView;
    private TextView liveTitleView;
    private TextView liveTimeView;
    private View groupContainer;
    private SimpleDraweeView groupPhotoView;
    private TextView groupTitleView;
    private TextView groupNumView;
    /**
     * The four bottom buttons are only made visible, through bottomButtons, when the space belongs
     * to someone else.
     */
    private CheckedTextView sendPresentButton;//送礼物
    private CheckedTextView chatButton;       //私聊
    private CheckedTextView followButton;     //关注
    private CheckedTextView moreButton;       //更多
    private View bottomButtons;
    /**
     * Text and checked state come from the same flag, so the label and the checked look of the
     * follow button always change together; true picks the already-following label, false the
     * follow label.
     */
    private void setFollowButton(boolean isFollowed) {
        int follow = isFollowed ? R.string.label_following : R.string.title_following;
        String followed = getString(follow);
        followButton.setText(followed);
        followButton.setChecked(isFollowed);
    }

    /**
     * Side length in px of one gallery cell, computed in initViews as a quarter of the screen
     * width minus 35dp; showGalleryPhotos uses it to size and place the album add button.
     */
    private int itemSize = 0;
    private MyGridView photoGridView; //照片展示
    /**
     * Backing list of photoAdapter, so it is cleared and refilled in place rather than replaced;
     * holds at most three entries on one's own space and four on someone else's.
     */
    private ArrayList<GalleryEntity> galleryPhotos;//照片展示集合
    private GalleryGridAdapter photoAdapter;
    /**
     * Reused buffers for the viewer bundle: publicPhotos when visiting someone else's space,
     * privatePhotos on one's own.
     */
    private ArrayList<GalleryEntity> publicPhotos;
    private ArrayList<GalleryEntity> privatePhotos;
    /**
     * Backing list of presentAdapter; initLists clears it and showPresents appends at most four
     * logs.
     */
    private ArrayList<PresentLog> presentLogs;
    private PresentLogAdapter presentAdapter;
    private UserInfoPresentHorizontalListView presentListView;
    /**
     * Holds at most one entry, the main avatar, set in applyAvatars or onAvatarPicked, and is
     * passed to the edit-info screen.
     */
    private ArrayList<UserPhotoAvatar> avatarList;           //保存头像集合
    private ProgressBar progressBar;

    /**
     * Set by any follow or unfollow; onBackPressed only sets a result when this is true and the
     * screen was opened with a list position.
     */
    private boolean resultDirty = false;
    /**
     * Account whose space is shown; an incoming value of 0 is replaced by the signed-in user's id
     * in handleIntent.
     */
    private long accountId;
    private boolean isMyself;

    /**
     * Id of the main avatar; stays 0 until applyAvatars finds a main avatar or falls back to the
     * first avatar.
     */
    private long mainAvatarId = 0;
    /**
     * 图片的外网地址
     */
    private String uploadedAvatarPath;
    private String uploadedCoverPath;
    private String videoIntroPath;
    /**
     * Starts empty; applyAvatars only fills it when still empty, while showUserSpace and
     * showAvatar overwrite it with any non-empty path.
     */
    private String avatarPath = "";
    private View headerView;
    /**
     * Last space that loaded successfully; set to null when a load fails, and several handlers
     * check it before acting.
     */
    private UserSpace userSpace;
    /**
     * Compact user record built from the loaded space by saveSpaceToUser; stays null until the
     * first space loads, which is why follow, gift, chat and the guardian dialog check it.
     */
    private NYXUser user;
    private Dialog shareDialog;
    private boolean isFollowed = false;
    /**
     * Starts true so the share entries do nothing until a space loads; showUserSpace then copies
     * the space's block_flag into it.
     */
    private boolean blockFlag = true;

    /**
     * True when the intent carried key_is_from_live; replays from the live card are then refused.
     */
    private boolean isFromLive = false;
    /**
     * Mirrors bit 1 of the space's certif value once showCertif has run; handleIntent resets it to
     * false.
     */
    private boolean videoCertified;
    private boolean hasBackground;
    /**
     * Follow relation from the space's follow_flag or from the follow response data; openVideoAuth
     * lets visitors play the intro video only when it equals 2.
     */
    private int followFlag;
    /**
     * Avatar edge length in px, filled lazily with 166dp the first time showAvatar runs.
     */
    private int avatarSize;
    private boolean tagsExpanded = false;
    /**
     * Whether the follow-then-send-gift guide was already shown for the signed-in user, read from
     * preferences in onFollowed.
     */
    private boolean focusGuideShown;

    @Override
    protected void setTitleTop(HeaderBackTopView view) {
        // The layout brings its own top bar, so the base activity's header is hidden.
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the title bar after returning, since the scroll position may have changed
        // while away.
        updateScrollTopVisibility();
    }

    @Override
    protected View getContainerView() {
        // Counts one page view each time the content view is built.
        track("ChakanGerenxinxi");
        View view = LayoutInflater.from(this).inflate(R.layout.layout_user_domain, null);
        // Order matters: initViews fills the view fields that registerRefreshReceiver's handlers,
        // bindListeners and handleIntent use, and handleIntent starts the first load.
        initViews(view);
        // The receiver registered here is unregistered in onDestroy.
        registerRefreshReceiver();
        bindListeners();
        handleIntent(getIntent());

        return view;
    }


    /**
     * Polls the scroll position instead of listening to scroll events: after each finger lift a
     * scroll can keep flinging, so the bar state is re-evaluated ten times over several seconds.
     */
    private void updateScrollTopVisibility() {
        // The scroll view is declared nullable, so both views are checked before the poll starts.
        if (null == scrollView)
            return;

        if (null == topBarView)
            return;

        // Disposing the previous poll keeps only one running when touches come in quick
        // succession.
        if (null != scrollDisposable) {
            scrollDisposable.dispose();
            scrollDisposable = null;
        }

        // Emits the values 0 to 9, the first at once and then one every 500 ms, so the last check
        // happens 4.5 s after the touch ends.
        scrollDisposable = Observable.intervalRange(0, 10, 0, 500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onTick((Long) o);
                    }

                    public void onTick(Long l) throws Exception {
                        // The threshold is 50dp in px; at density 3 that is 150 px, so the bar
                        // appears once the content has moved up more than 150 px.
                        if (scrollView.getScrollY() <= com.l99.bedutils.text.CommonUtils.dpToPx(50)) {
                            topBarView.setVisibility(View.GONE);
                        } else {
                            topBarView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void initViews(View view) {
        // At a 1080 px wide screen and density 3, 35dp is 105 px, so each cell is (1080 - 105) / 4
        // = 243 px after integer division.
        itemSize = (DoveboxApp.screenWidth - com.l99.image2.CommonUtils.dp2px(this, 35)) / 4;
        backView = (TextView) view.findViewById(R.id.view_top_back);
        topBarView = view.findViewById(R.id.top_rl);
        topNameView = (TextView) view.findViewById(R.id.tv_top_name);
        // throttleFirst passes the first tap and drops further taps for one second, so a double
        // tap opens only one share dialog.
        com.jakewharton.rxbinding2.view.RxView.clicks(view.findViewById(R.id.iv_top_share))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // While blockFlag is set, before a space has loaded or for a blocked
                        // space, the share button does nothing.
                        if (blockFlag) return;
                        shareDialog = DialogHelper.showShareOptions(CSUserSpaceAct.this, shareListener, true, false);
                        shareDialog.show();
                    }
                });
        scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // The listener only triggers the polling on ACTION_UP and returns false, so the scroll
        // view still handles every touch itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    updateScrollTopVisibility();
                }

                return false;
            }
        });
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.content);
        sendPresentButton = (CheckedTextView) view.findViewById(R.id.send_present_btn_);
        chatButton = (CheckedTextView) view.findViewById(R.id.chat_btn_);
        followButton = (CheckedTextView) view.findViewById(R.id.follow_btn_);
        moreButton = (CheckedTextView) view.findViewById(R.id.more_btn_);
        // On Android, setting a click listener, even null, makes the view clickable, so taps on
        // the gaps of the button strip are consumed there instead of reaching views behind it.
        view.findViewById(R.id.ll_all_button).setOnClickListener(null);
        bottomButtons = view.findViewById(R.id.bottom_btns);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        userCheckFlag = (FrameLayout) view.findViewById(R.id.user_check_flag);
        noAccessView = (ImageView) view.findViewById(R.id.no_access_user_space);
        longNoTextView = (TextView) view.findViewById(R.id.long_no);
        // The header is inflated on its own and later added, followed by the footer, into the
        // content layout of the scroll view.
        headerView = LayoutInflater.from(this).inflate(R.layout.layout_user_domain_header, null);
        headerView.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        trystPanel = (ViewSpaceTrystPanel) headerView.findViewById(R.id.tryst_panel);
        avatarView = (UserSpaceAvartarView) headerView.findViewById(R.id.avatarView);
        guardAvatarView = (SimpleDraweeView) headerView.findViewById(R.id.guardAvatar);
        topOptionView = (ImageView) headerView.findViewById(R.id.iv_iv_top_option);
        vipView = (TextView) headerView.findViewById(R.id.vip);
        editImgView = (ImageView) headerView.findViewById(R.id.editImg);
        toBeVipView = (TextView) headerView.findViewById(R.id.tobevip);
        forbidTalkView = (ImageView) headerView.findViewById(R.id.forbid_talk);
        ageView = (TextView) headerView.findViewById(R.id.age_new);
        nameView = (TextView) headerView.findViewById(R.id.name);
        presentLayout = (RelativeLayout) headerView.findViewById(R.id.present_ll);

        presentListView = (UserInfoPresentHorizontalListView) headerView.findViewById(R.id.present_list);
        photoGridView = (MyGridView) headerView.findViewById(R.id.photo_edit_grid_view);
        photoGridView.setId(R.id.photo_edit_grid_view);
        albumAddView = (ImageView) headerView.findViewById(R.id.iv_check_album);
        receivedPresentView = (TextView) headerView.findViewById(R.id.received_present_label);
        locationView = (TextView) headerView.findViewById(R.id.location);
        onlineFlagView = (ImageView) headerView.findViewById(R.id.online_flag);
        frontCoverLayout = (RelativeLayout) headerView.findViewById(R.id.front_cover);
        pictureView = (SimpleDraweeView) headerView.findViewById(R.id.picture_);
        presentEmptyLayout = (LinearLayout) headerView.findViewById(R.id.present_empty);
        presentLeftView = (TextView) headerView.findViewById(R.id.present_left);
        presentRightView = (TextView) headerView.findViewById(R.id.present_right);

        longNoView = (TextView) headerView.findViewById(R.id.long_no);
        charmLayout = (RelativeLayout) headerView.findViewById(R.id.charm_new);
        goldLayout = (RelativeLayout) headerView.findViewById(R.id.gold_new);
        vipLayout = (RelativeLayout) headerView.findViewById(R.id.vip_new);

        headerView.findViewById(R.id.mood_container).setOnClickListener(this);
        headerView.findViewById(R.id.fans_number).setOnClickListener(this); // my new fans (onClick)

        giveVipView = headerView.findViewById(R.id.give_vip);
        inviteIdentityView = headerView.findViewById(R.id.invite_identity);
        inviteIdentityView.setOnClickListener(this);

        // Header first, then the hidden footer, so the footer sits below the profile content.
        linearLayout.addView(headerView);
        linearLayout.addView(createFootView());

        // Full-screen guide overlay; tapping it dismisses the send-gift guide through onClick.
        guideLayout = (FrameLayout) view.findViewById(R.id.personal_layout_guide);
        guideLayout.setOnClickListener(this);

        roseView = (RoseView) view.findViewById(R.id.roseview);

        mainInfoLayout = headerView.findViewById(R.id.ll_maininfo);
        workView = (TextView) headerView.findViewById(R.id.tv_work);
        editUserInfoView = (TextView) headerView.findViewById(R.id.edit_user_info);
        manifestoView = (TextView) headerView.findViewById(R.id.userdomain_mainfest);
        marriageView = (TextView) headerView.findViewById(R.id.userdomain_marriage);
        purposeView = (TextView) headerView.findViewById(R.id.userdomain_purpose);
        appearanceView = (TextView) headerView.findViewById(R.id.userdomain_appearance);
        charmLevelView = (TextView) headerView.findViewById(R.id.userdomain_charm_level);
        goldLevelView = (TextView) headerView.findViewById(R.id.userdomain_gold_level);
        vipLevelView = (TextView) headerView.findViewById(R.id.userdomain_vip_level);
        charmLevelPics = (LinearLayout) headerView.findViewById(R.id.userdomain_charm_level_pics);
        goldLevelPics = (LinearLayout) headerView.findViewById(R.id.userdomain_gold_level_pics);
        vipLevelPics = (LinearLayout) headerView.findViewById(R.id.userdomain_vip_level_pics);
        allTagLayout = (RelativeLayout) headerView.findViewById(R.id.all_tag_rl);
//        个人标签
        tagCloud = (TagCloudLayout) headerView.findViewById(R.id.all_tag);
        tagItems = new ArrayList<>();
        tagAdapter = new TagAdapter(this, tagItems);
        tagCloud.setAdapter(tagAdapter);

        //        心情关联

        moodPicView = (SimpleDraweeView) headerView.findViewById(R.id.mood_pic);
        moodDesView = (EmojiconTextView) headerView.findViewById(R.id.mood_des);
        moodVideoView = headerView.findViewById(R.id.mood_video);

        liveFlagLayout = (RelativeLayout) headerView.findViewById(R.id.rl_personal_live_flag);

        tipAddInfoView = headerView.findViewById(R.id.tip_add_info);
        tipAddInfoIconView = headerView.findViewById(R.id.icon_tip_add_info);
        //metrical live
        liveContainer = headerView.findViewById(R.id.live_container);
        // The live card opens the replay list through onClick; it is only shown when showLiveInfo
        // finds a replay with an image.
        liveContainer.setOnClickListener(this);
        livePhotoView = (SimpleDraweeView) liveContainer.findViewById(R.id.live_photo);
        liveTitleView = (TextView) liveContainer.findViewById(R.id.live_title);
        liveTimeView = (TextView) liveContainer.findViewById(R.id.live_time);

        //metrical team
        groupContainer = headerView.findViewById(R.id.group_container);
        // The team card opens the first team created by this user, using teamId set in showTeam.
        groupContainer.setOnClickListener(this);
        groupPhotoView = (SimpleDraweeView) groupContainer.findViewById(R.id.group_photo);
        groupTitleView = (TextView) groupContainer.findViewById(R.id.group_title);
        groupNumView = (TextView) groupContainer.findViewById(R.id.group_num);

        // 身份
        idCertifView = (ImageView) headerView.findViewById(R.id.tv_id_certif);
        videoCertifView = (ImageView) headerView.findViewById(R.id.tv_certif);
        identityContainer = headerView.findViewById(R.id.identity_container);

        guideChangeAvatarView = headerView.findViewById(R.id.guideChangeAvatar);
        guideContentView = (TextView) headerView.findViewById(R.id.guide_content);
        ignoreView = headerView.findViewById(R.id.ingore);
        changeAvatarView = headerView.findViewById(R.id.changeAvatar);

        // The certification rows are looked up inside identityContainer, so they are hidden or
        // shown together with it.
        idIdentityContainer = identityContainer.findViewById(R.id.id_identity_container);
        videoIdentityContainer = identityContainer.findViewById(R.id.video_identity_container);
        identityDivider = identityContainer.findViewById(R.id.identity_divider);
        identityTextView = (TextView) identityContainer.findViewById(R.id.identity_text);
        idIdentityIconView = (ImageView) identityContainer.findViewById(R.id.identity_des);
        videoIdentityIconView = (ImageView) identityContainer.findViewById(R.id.video_identity_des);
        idIdentityView = (TextView) identityContainer.findViewById(R.id.id_identity);
        videoIdentityView = (TextView) identityContainer.findViewById(R.id.video_identity);
    }

    /**
     * Shows the replay card only when a replay record exists and has an image; otherwise the card
     * is hidden, including when a later load drops a previously shown replay.
     */
    private void showLiveInfo(@Nullable UserSpace.LiveOverLogEntity overlog) {
        if (overlog != null && !TextUtils.isEmpty(overlog.live_image)) {

            String url = ImageUrls.getThumbnailUrl(overlog.live_image);
            ImageLoader.displayImageOrGif(livePhotoView, url);
            liveTitleView.setText(overlog.live_title);
            // Formats the replay's creation time as month, day, hour and minute for the card.
            String date = TimeUtils.formatParsedDate(overlog.create_time, "M月dd日 HH:mm");
            liveTimeView.setText(date);
            liveContainer.setVisibility(View.VISIBLE);
        } else {
            liveContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the owner sees the prompt to complete the profile; on other spaces the call does
     * nothing.
     */
    private void setAddInfoVisible(boolean visible) {
        if (!isMyself) {
            return;
        }
        tipAddInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        tipAddInfoIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Subscribes to the four app broadcasts handled by InnerReceicer: gift sent, profile refilled,
     * new fans counted and avatar refilled.
     */
    private void registerRefreshReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("refresh_new_add_fans_number");
        mFilter.addAction("com.l99.bed.send_gift_success_change");
        mFilter.addAction("action_refill_userinfo");
        mFilter.addAction("action_refill_avatar");
        receiver = new InnerReceicer();
        registerReceiver(receiver, mFilter);
    }

    /**
     * Uses the signed-in user's photo path, not the viewed account's, and keeps the current
     * background choice.
     */
    private void refreshAvatar() {
        showAvatar(DoveboxApp.getInstance().getCurrentUser().photo_path, hasBackground);
    }

    /**
     * Most views send taps to onClick; the gallery and present lists get their own item listeners
     * below. Self-only listeners such as the level rows are wired in handleIntent instead.
     */
    private void bindListeners() {
        backView.setOnClickListener(this);

        topOptionView.setOnClickListener(this);
        avatarView.getAvatarView().setOnClickListener(this);
        guardAvatarView.setOnClickListener(this);
        presentLayout.setOnClickListener(this);
        sendPresentButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        frontCoverLayout.setOnClickListener(this);
        presentEmptyLayout.setOnClickListener(this);

        editUserInfoView.setOnClickListener(this);
        mainInfoLayout.setOnClickListener(this);

        editImgView.setOnClickListener(this);
        toBeVipView.setOnClickListener(this);

        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On one's own space both a plain event and a tagged event are logged.
                if (isMyself) {
                    track("myHomeP_album_click");
                    CommonUtils.trackEventWithParam("主", "othersHomeP_album_click");
                }
                Bundle bundle = new Bundle();

                // Counts the real photos, skipping null entries and the default_pic placeholder;
                // this count decides both the fourth-cell behaviour and how many photos a
                // visitor's viewer gets.
                int selfGalleryPhotosCount = 0;
                for (GalleryEntity entity : galleryPhotos) {
                    if (entity != null && entity.path != null && !entity.path.equals("default_pic")) {
                        selfGalleryPhotosCount = selfGalleryPhotosCount + 1;
                    }
                }

                // Opens the whole gallery when the tapped cell is the upload placeholder, or when
                // it is the fourth cell and more than three real photos exist. Example: a visited
                // user with 5 real photos, tap on index 3, opens the gallery instead of the
                // viewer.
                if ("upload_pic".equals(galleryPhotos.get(position).path) || (position == 3 && selfGalleryPhotosCount > 3)) {
                    if (!isMyself) {
                        CommonUtils.trackEventWithParam("客_私密", "othersHomeP_album_click");
                    }
                    bundle.putBoolean("isMyselfSpace", isMyself);
                    bundle.putLong("accountId", accountId);
                    // Under REQUEST_MULTI_IMAGE_PICK the returned "photos" extra
                    // refreshes this grid in onActivityResult.
                    ActivityNav.startActivity(CSUserSpaceAct.this, UserGalleryActivity.class, bundle, REQUEST_MULTI_IMAGE_PICK, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    // Only the first three cells open the single-photo viewer; a fourth cell that
                    // did not match above does nothing.
                    if (position < 3) {
                        if (null != galleryPhotos.get(position) && null != galleryPhotos.get(position).path &&
                                !galleryPhotos.get(position).path.equals("default_pic")
                                && !galleryPhotos.get(position).path.equals("upload_pic")) {
                            if (!isMyself) {
                                CommonUtils.trackEventWithParam("客_普通", "othersHomeP_album_click");
                                // A visitor's viewer gets the first min(count, 4) entries; with 2
                                // real photos that is entries 0 and 1.
                                if (publicPhotos == null) {
                                    publicPhotos = new ArrayList();
                                } else {
                                    publicPhotos.clear();
                                }
                                int publicPhotoSize = (selfGalleryPhotosCount > 3 ? 4 : selfGalleryPhotosCount);
                                for (int i = 0; i < publicPhotoSize; i++) {
                                    publicPhotos.add(galleryPhotos.get(i));
                                }
                                bundle.putSerializable("photos", publicPhotos);
                            } else {
                                // On one's own space the viewer gets every entry except the
                                // default and upload placeholders.
                                if (privatePhotos == null) {
                                    privatePhotos = new ArrayList();
                                } else {
                                    privatePhotos.clear();
                                }
                                for (GalleryEntity entity : galleryPhotos) {
                                    if (!"default_pic".equals(entity.path))
                                        if (!"upload_pic".equals(entity.path))
                                            privatePhotos.add(entity);
                                }
                                bundle.putSerializable("photos", privatePhotos);
                            }
                            bundle.putBoolean("isMyselfSpace", isMyself);
                            // The viewer opens on the tapped position, which matches the index in
                            // the list passed above because placeholders come after the real
                            // photos only as far as the adapter lays them out.
                            bundle.putInt("position", position);
                            bundle.putLong("account", accountId);
                            bundle.putBoolean("isFromUserSpace", true);
                            ActivityNav.startActivity(CSUserSpaceAct.this, GalleryPhotoViewer.class, bundle);
                        }
                    }
                }
            }
        });
        // The present strip opens the present list; for other users it passes the account and,
        // when loaded, the gender so the list can show sent or received gifts.
        presentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isMyself) {
                    CommonUtils.trackEventWithParam("别人", "othersHomeP_giftList_click");
                    Bundle bundle = new Bundle();
                    bundle.putLong("accountId", accountId);

                    if (userSpace != null)
                        bundle.putInt("gender", userSpace.gender);

                    ActivityNav.startActivity(CSUserSpaceAct.this, MyPresentListActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    CommonUtils.trackEventWithParam("自己", "othersHomeP_giftList_click");
                    ActivityNav.startActivity(CSUserSpaceAct.this, MyPresentListActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
            }
        });
    }

    /**
     * Handles both the first intent and later ones from onNewIntent: reads the account and list
     * position, decides whether the space is one's own, wires the matching controls and restarts
     * loading through initLists.
     */
    private void handleIntent(Intent intent) {
        setIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            // A missing account_id leaves 0, which the check below turns into the signed-in user.
            accountId = intent.getLongExtra("account_id", 0);
            // -1 means no list position was passed, so onBackPressed will not set a result.
            sourceType = intent.getIntExtra(ListConstants.itemPositionKey, -1);

            if (intent.getBooleanExtra("change_self_avatar", false)) {
                // The avatar picker opens 500 ms later, after the screen has been built, when the
                // caller asked to change the own avatar.
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeAvatar();
                    }
                }, 500);
            }
        }
        // Own space when no account was passed or the passed one equals the signed-in user's; only
        // then the level rows, name and tag row become tappable and the give-VIP and invite
        // entries are hidden.
        if (accountId == 0 || (DoveboxApp.getInstance().getCurrentUser() != null && accountId == DoveboxApp.getInstance().getCurrentUser().account_id)) {
            accountId = DoveboxApp.getInstance().getCurrentUser().account_id;
            isMyself = true;
            charmLayout.setOnClickListener(this);
            goldLayout.setOnClickListener(this);
            vipLayout.setOnClickListener(this);
            nameView.setOnClickListener(this);
            allTagLayout.setOnClickListener(this);
            giveVipView.setVisibility(View.GONE);
            inviteIdentityView.setVisibility(View.GONE);
        } else {
            // On someone else's space the name is not tappable, the info label reads as viewing,
            // the bottom buttons appear and the three right-side indicators of the header rows are
            // hidden.
            nameView.setOnClickListener(null);
            editUserInfoView.setText(getString(R.string.team_info_look));
            isMyself = false;
            bottomButtons.setVisibility(View.VISIBLE);
            for (View view : new View[]{headerView.findViewById(R.id.user_domain_right1),
                    headerView.findViewById(R.id.user_domain_right2),
                    headerView.findViewById(R.id.user_domain_right3)}) {
                view.setVisibility(View.GONE);
            }
            giveVipView.setOnClickListener(this);
        }
        // Reset until showCertif reads the new space's certif bits.
        videoCertified = false;
        // Runs after isMyself is known, because the send-gift guide is only for other users'
        // spaces.
        checkSendGifGuide();

        // Static copy of the shown account for code outside this activity; onDestroy sets it back
        // to 0.
        CSUserSpaceAct.currentAccountId = accountId;

        initLists();
    }

    /**
     * Creates each list and adapter only once, so onNewIntent reuses them; the present list is
     * cleared here because showPresents appends to it.
     */
    private void initLists() {
        if (avatarList == null) avatarList = new ArrayList(1);
        if (presentLogs == null) {
            presentLogs = new ArrayList<>();
        } else {
            presentLogs.clear();
        }

        if (presentAdapter == null) {
            presentAdapter = new PresentLogAdapter(CSUserSpaceAct.this, presentLogs);
            presentListView.setAdapter(presentAdapter);
        } else {
            presentAdapter.notifyDataSetChanged();
        }
        if (galleryPhotos == null) galleryPhotos = new ArrayList<>();
        if (photoAdapter == null) {
            // The adapter receives isMyself when it is first created.
            photoAdapter = new GalleryGridAdapter(CSUserSpaceAct.this, galleryPhotos, isMyself);
            photoGridView.setAdapter(photoAdapter);
        }

        /**
         * 初始化空间请求
         */
        loadUserPhotos();
    }

    /**
     * Lighter refresh that fetches only the space info, used when the profile or fan count
     * changes; it skips account 0.
     */
    private void loadUserSpace() {
        if (accountId == 0)
            return;

        ApiClient.getInstance().fetchSpace(this.accountId)
                .enqueue(new BaseApiCallback<NYXSpaceResponse>() {

                    @Override
                    public void onResponse(Call<NYXSpaceResponse> call, Response<NYXSpaceResponse> response) {

                        // The base callback is invoked first, then an empty body is ignored.
                        super.onResponse(call, response);

                        NYXSpaceResponse body = response.body();
                        if (null == body)
                            return;

                        onSpaceLoaded(body);
                    }
                });
    }

    /**
     * Fetches the combined space: info, avatars, present log and the first 20 photos starting at
     * offset 0.
     */
    private void loadUserPhotos() {
        ApiClient.getInstance().fetchUserSpace(this.accountId, 0, 20)
                .enqueue(new BaseApiCallback<NYXUserSpaceResponse>() {

                    @Override
                    public void onResponse(Call<NYXUserSpaceResponse> call, Response<NYXUserSpaceResponse> response) {

                        super.onResponse(call, response);

                        NYXUserSpaceResponse body = response.body();
                        if (null == body)
                            return;

                        onUserSpaceLoaded(body);
                    }
                });
    }

    /**
     * Passes no avatar list, so showUserSpace skips applyAvatars and the avatar shown stays as it
     * was; a failed load clears userSpace.
     */
    private void onSpaceLoaded(NYXSpaceResponse body) {

        if (isFinishing())
            return;

        if (null != body && null != body.data && body.isSuccess()) {
            showUserSpace(body.data, null);
            return;
        }

        userSpace = null;
    }

    private void onUserSpaceLoaded(NYXUserSpaceResponse body) {

        // A failed or late response shows the server message, when there is one, and changes
        // nothing else.
        if (isFinishing() || null == body.data || !body.isSuccess()) {

            String msg = body.getMsg();
            if (null != msg) {

                ToastUtil.show(msg);
            }

            return;
        }

        UserSpace spaceInfo = body.data.spaceInfo;
        if (null != spaceInfo) {

            // Effects are queued before the space is bound so the rose view starts as early as
            // possible.
            showGiveVipEffects(spaceInfo);
            showUserSpace(spaceInfo, body.data.avatars);
            showLiveInfo(spaceInfo.overlog);
            showTeam(spaceInfo.my_creator_team);
        } else {
            userSpace = null;
        }

        // Presents and photos are only bound when their sections are present in the response, so a
        // missing section leaves the earlier content.
        if (null != body.data.presentLog) {

            showPresents(body.data.presentLog.present_logs, body.data.presentLog.present_num);
        }

        if (null != body.data.accountPhoto) {

            showGalleryPhotos(body.data.accountPhoto.photos);
        }
    }

    /**
     * -1 means no team is known; the team card's click is ignored until showTeam stores an id.
     */
    private int teamId = -1;

    /**
     * Shows only the first team the user created, with its image, name and member count written as
     * "(current/max)", for example "(12/50)".
     */
    private void showTeam(@Nullable UserSpace.MyCreatTeamEntiry myCreatorTeam) {

        if (null == myCreatorTeam) {

            groupContainer.setVisibility(View.GONE);
            return;
        }

        List<UserSpace.TeamBaseInfoBean> teams = myCreatorTeam.teams;
        // No team object or an empty list hides the card and leaves teamId unchanged.
        if (null == teams || 0 >= teams.size()) {

            groupContainer.setVisibility(View.GONE);
            return;
        }

        groupContainer.setVisibility(View.VISIBLE);

        UserSpace.TeamBaseInfoBean team = teams.get(0);
        if (null == team) {
            return;
        }

        teamId = team.id;
        // The team picture path is relative and is prefixed with the chat image prefix.
        String teamUrl = PathUtil.getChatImgPrefix() + team.pic;
        ImageLoader.displayImageOrGif(groupPhotoView, teamUrl);
        groupTitleView.setText(team.name);
        groupNumView.setText("(" + team.curNo + "/" + team.maxNo + ")");
    }

    /**
     * List of give-VIP messages from the last load; the delayed runnables read it by index.
     */
    private List<String> giveVipList;
    /**
     * Set just before an unfollow or follow that should stay silent; the next afterUnfollow or
     * onFollowed consumes it and resets it to false.
     */
    private boolean suppressFollowToast;

    /**
     * Queues each give-VIP message on the rose view 2 s later, in list order since all share the
     * same delay, and then the rose rain when flower_flag is set.
     */
    private void showGiveVipEffects(UserSpace space) {
        if (space.spaceinfo != null && space.spaceinfo.effects != null && space.spaceinfo.effects.give_vip != null && space.spaceinfo.effects.give_vip.size() > 0) {
            giveVipList = space.spaceinfo.effects.give_vip;
            for (int i = 0; i < giveVipList.size(); i++) {
                roseView.setVisibility(View.VISIBLE);
                final int index = i;
                roseView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        roseView.enqueueMessage(giveVipList.get(index));
                    }
                }, 2000);
            }
            // Receiving a gifted VIP marks the signed-in user as VIP locally once, and an event
            // with four -1 values is posted for subscribers elsewhere in the app.
            if (DoveboxApp.getInstance().getCurrentUser().vip_flag == 0) {
                DoveboxApp.getInstance().getCurrentUser().vip_flag = 1;
                org.greenrobot.eventbus.EventBus.getDefault().post(new QuadInts(-1, -1, -1, -1));
            }
        }
        // The rose rain is queued as a message, after any give-VIP messages; with none it starts
        // at once.
        if (space.flower_flag) {
            roseView.setVisibility(View.VISIBLE);
            roseView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    roseView.enqueueMessage("is_userdomain_rose_rain");
                }
            }, 2000);
        }
    }

    /**
     * Trims the server photos to the visible cells, refreshes the grid and places the album add
     * button right after the last cell.
     */
    private void showGalleryPhotos(List<GalleryEntity> photos) {
        if (photos != null) {
            if (galleryPhotos == null) {
                galleryPhotos = new ArrayList();
            } else {
                galleryPhotos.clear();
            }
            if (isMyself) {
                // Own space shows at most three photos, so the fourth slot is left for the album
                // button; others show up to four.
                int itemCount = (photos.size() > 3) ? 3 : photos.size();
                galleryPhotos.addAll(photos.subList(0, itemCount));
            } else {
                int itemCount = (photos.size() <= 4) ? photos.size() : 4;
                galleryPhotos.addAll(photos.subList(0, itemCount));
            }
        } else {
            // A null list clears the grid, so a reload without photos empties it.
            galleryPhotos.clear();
        }
        if (photoAdapter != null) photoAdapter.notifyDataSetChanged();
        if (isMyself) {
            albumAddView.setVisibility(View.VISIBLE);
            albumAddView.setImageResource(R.drawable.userdomain_open_gallery_selector);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // leftMargin = (itemSize + 7dp) * count + 7dp; with itemSize 243 px, 7dp = 21 px and
            // two photos that is 264 * 2 + 21 = 549 px.
            params.leftMargin = (itemSize + com.l99.bedutils.text.CommonUtils.dpToPx(7)) * galleryPhotos.size() + com.l99.bedutils.text.CommonUtils.dpToPx(7);
            albumAddView.setLayoutParams(params);
            albumAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isMyselfSpace", isMyself);
                    bundle.putLong("accountId", accountId);
                    // The gallery is opened for a result so the returned photos extra can refresh
                    // the grid in onPhotosPicked.
                    ActivityNav.startActivity(CSUserSpaceAct.this, UserGalleryActivity.class, bundle, REQUEST_MULTI_IMAGE_PICK, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
            });
        } else if (galleryPhotos.size() > 3) {
            albumAddView.setVisibility(View.GONE);
        } else {
            albumAddView.setVisibility(View.VISIBLE);
            albumAddView.setImageResource(R.drawable.icon_invite_upload_pic);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = (itemSize + com.l99.bedutils.text.CommonUtils.dpToPx(7)) * galleryPhotos.size() + com.l99.bedutils.text.CommonUtils.dpToPx(7);
            albumAddView.setLayoutParams(params);
            albumAddView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visitors of a space with fewer than four photos get an invite to upload
                    // photos, sent as invite type 1.
                    if (accountId > 0) {
                        sendInvite(accountId, 1);
                    }
                }
            });
        }
    }

    private ViewSpaceTrystPanel trystPanel;

    /**
     * Binds a loaded space to the header: guardian, mood, follow state, name, age, certification,
     * online flag, personal info, levels, background, avatar, location, blocked and muted state,
     * tags and live state. Also stores the space in userSpace and copies it into user.
     */
    private void showUserSpace(UserSpace space, List<UserPhotoAvatar> userPhotos) {

        trystPanel.bind(isMyself, accountId, space);

        avatarView.bindSpace(space, isMyself);

        UserSpace.Guarder guarder = space.guardian;
        // Without a guardian a local placeholder image is shown; with one, the guardian's avatar
        // is shown at 48dp square.
        if (null == guarder) {

            ImageLoader.displayResizedServerImage(guardAvatarView, "res:///2131232546", guardianSize, guardianSize);
        } else {

            if (guardianSize == 0) {
                guardianSize = com.l99.bedutils.text.CommonUtils.dpToPx(48);
            }
            ImageLoader.displayResizedServerImage(guardAvatarView, guarder.guardianAvatar,
                    guardianSize, guardianSize);
        }

        {
            setAddInfoVisible(space.space_info_flag);
        }

//        展示心情图片，视频
        if (!TextUtils.isEmpty(space.dovebox_img)) {
            moodPicView.setVisibility(View.VISIBLE);
            if (space.last_video) {
                ImageLoader.displayImageOrGif(moodPicView, PathUtil.getChatImgPrefix() + space.dovebox_img);
                moodVideoView.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.displayImage(moodPicView, space.dovebox_img);
                moodVideoView.setVisibility(View.GONE);
            }
        } else {
            moodPicView.setVisibility(View.GONE);
            moodVideoView.setVisibility(View.GONE);
        }

        {
//      展示心情文字
            moodDesView.setText(!TextUtils.isEmpty(space.dovebox) ? space.dovebox : getString(R.string.empty_mood_ecord));

//          展示个人信息
//          判断黑名单用户是否需要更新
            this.userSpace = space;
        }

        // The app-wide user cache doubles as the local blacklist (onBlacklistAdded puts into it,
        // showMoreDialog checks it); when the server says this account is not blacked, the local
        // entry is dropped.
        HashMap<Long, NYXUser> map = DoveboxApp.getInstance().getUserCache();
        if (map != null) {
            if (map.containsKey(userSpace.account_id)) {
                if (!userSpace.black_flag) {
                    map.remove(userSpace.account_id);
                    DoveboxApp.getInstance().setUserCache(map);
                }
            }
        }
        // Copies the space into user; the photo path copied is avatarPath as it stands before this
        // method updates it further down.
        saveSpaceToUser(space);

        followFlag = space.follow_flag;
        // A nonzero follow_flag marks the space as followed; a zero value leaves isFollowed and
        // the button as they were.
        if (space.follow_flag != 0) {
            isFollowed = true;
            setFollowButton(true);

//            判断是否是官方账号id
            if (AppConfigManager.isOfficialId(space.account_id.longValue())) {
                followButton.setEnabled(false);
            }
        }

        // Shows the name, or the other value passed when the name is empty, through the shared
        // helper.
        CommonUtils.setTextOrDefault(nameView, space.name, space.getRemarkName());
        topNameView.setText(space.name);
        if (space.vip_flag == 1) {
            nameView.setTextColor(Color.parseColor("#ffee4056"));
        }

        // A long_no of 0 leaves the previous number in the header.
        if (space.long_no != 0) {

            String longNo = "" + space.long_no;
            longNoView.setText(longNo);
        }

        // Age shown only above 16: first the server age, else the age computed from the birthday,
        // else a placeholder. Example: age 0 with a birthday giving "25" shows 25; a birthday
        // giving "15" shows the placeholder.
        if (space.age > 16) {
            ageView.setText(String.valueOf(space.age));

        } else if (!TextUtils.isEmpty(space.birthday)
                && Integer.valueOf(com.l99.bedutils.text.CommonUtils.getAgeFromBirthday(space.birthday)) > 16) {
            ageView.setText(com.l99.bedutils.text.CommonUtils.getAgeFromBirthday(space.birthday));

        } else {
            ageView.setText("保密");
        }
        // Gender 1 gets the male icon and any other value the female one; the bounds must be set
        // because setCompoundDrawables uses them as given.
        Drawable drawable = ActivityCompat.getDrawable(this,
                space.gender == 1 ? R.drawable.user_domain_male : R.drawable.user_domain_female);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ageView.setCompoundDrawables(drawable, null, null, null);
        // For visitors the present label reads as sent gifts for gender 1 and received gifts for
        // gender 0; any other value keeps the layout text.
        if (!isMyself) {
            if (space.gender == 1) {
                ((TextView) headerView.findViewById(R.id.present_label)).setText("送出的礼物");
            } else if (space.gender == 0) {
                ((TextView) headerView.findViewById(R.id.present_label)).setText("收到的礼物");
            }
        }

        showCertif(space);

        showGuideChangeAvatar(space);

        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // Only VIP viewers see the online flag, and only on other users' spaces; a non-empty
        // logout_time means offline.
        if (user.isVip()) {
            if (user.account_id != space.account_id.longValue()) {
                if (null != space.logout_time && !TextUtils.isEmpty(space.logout_time)) {
                    onlineFlagView.setImageResource(R.drawable.icon_lixian);
                } else {
                    onlineFlagView.setImageResource(R.drawable.icon_zaixian);
                }
                onlineFlagView.setVisibility(View.VISIBLE);
            }
        } else {
            onlineFlagView.setVisibility(View.GONE);
        }
        if (isMyself) {
            editImgView.setVisibility(View.VISIBLE);
            toBeVipView.setVisibility(View.GONE);
        } else {
            editImgView.setVisibility(View.GONE);
            // Non-VIP visitors see a prompt to become VIP with part of its text coloured.
            if (!user.isVip()) {
                toBeVipView.setVisibility(View.VISIBLE);
                SpanHelper.colorText(toBeVipView, "开通会员",
                        getString(R.string.to_be_vip_check_online_statue), R.color.ffe666);
            }
        }

        {
//          个人信息 关联
            manifestoView.setText(!TextUtils.isEmpty(space.manifesto) ? space.manifesto : "");
            workView.setText(!TextUtils.isEmpty(space.vocation) ? space.vocation : "");
            marriageView.setText(FeelingUtils.getFeeling(this, space.emotion));

            purposeView.setText(TextUtils.isEmpty(space.purposes) ? "未知" : space.purposes);

            StringBuilder builder = new StringBuilder();

            // Joins height, weight and figure with a comma only between non-empty parts: height
            // "170", no weight and figure "slim" give "170,slim"; all empty shows a placeholder.
            if (!TextUtils.isEmpty(space.height)) {
                builder.append(space.height);
                builder.append(TextUtils.isEmpty(space.weight) && TextUtils.isEmpty(space.figure) ? "" : ",");
            }
            if (!TextUtils.isEmpty(space.weight)) {
                builder.append(space.weight);
                builder.append(TextUtils.isEmpty(space.figure) ? "" : ",");
            }
            if (!TextUtils.isEmpty(space.figure)) {
                builder.append(space.figure);
            }

            if (TextUtils.isEmpty(builder.toString())) {
                appearanceView.setText("未知");
            } else {
                appearanceView.setText(builder.toString());
            }
            charmLevelView.setText(space.charm_level);
            goldLevelView.setText(space.wealth_level);
            vipLevelView.setText(space.vip_level);
            // The level strings are parsed with Integer.parseInt, so a non-numeric level throws
            // NumberFormatException here; 0, 1 and 2 select the charm, wealth and VIP rows.
            showLevelIcons(Integer.parseInt(space.charm_level), 0);
            showLevelIcons(Integer.parseInt(space.wealth_level), 1);
            showLevelIcons(Integer.parseInt(space.vip_level), 2);
            // account_id is a Long and equals boxes the other long, so this compares by value;
            // only the own levels are written to the session state.
            if (space.account_id.equals(user.account_id)) {
                AppSessionState.getInstance().setCharmLevel(Integer.parseInt(space.charm_level));
                AppSessionState.getInstance().setWealthLevel(Integer.parseInt(space.wealth_level));
            }
        }

        //头像背景图
        if (!TextUtils.isEmpty(space.bg_img)) {
            hasBackground = true;
            loadBackground(ImageUrls.getCommonUrl(space.bg_img));
        } else {
            hasBackground = false;
        }

        // A non-empty photo_path replaces avatarPath; saveUserPhoto then stores it app-wide only
        // on one's own space.
        if (!TextUtils.isEmpty(space.photo_path)) {
            avatarPath = space.photo_path;
            saveUserPhoto(space.photo_path);
        }
        // Avatars only arrive with the combined load, not with the lighter refresh.
        if (userPhotos != null) {
            applyAvatars(userPhotos, hasBackground);
        }

        showLocation(space.local_name);
        locationView.setVisibility(View.VISIBLE);
        CommonUtils.bindVipLabel(vipView);

        // The no-access overlay uses a different image for one's own space and for others, and the
        // ID label's bottom margin changes with it.
        if (isMyself) {
            noAccessView.setImageResource(R.drawable.no_access_own_space);
            FrameLayout.LayoutParams longNoLayoutParams = (FrameLayout.LayoutParams) longNoTextView.getLayoutParams();
            longNoLayoutParams.bottomMargin = com.l99.bedutils.text.CommonUtils.dpToPx(20);
        } else {
            noAccessView.setImageResource(R.drawable.no_access_customer_space);

            FrameLayout.LayoutParams longNoLayoutParams = (FrameLayout.LayoutParams) longNoTextView.getLayoutParams();
            longNoLayoutParams.bottomMargin = com.l99.bedutils.text.CommonUtils.dpToPx(4);
        }
        String longNo = "ID: " + space.long_no;
        longNoTextView.setText(longNo);
        // A blocked space gets the touch-eating overlay and blockFlag disables the share entries;
        // an unblocked one clears both.
        if (space.block_flag) {
            userCheckFlag.setVisibility(View.VISIBLE);
            userCheckFlag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            blockFlag = true;
        } else {
            userCheckFlag.setVisibility(View.GONE);
            userCheckFlag.setOnTouchListener(null);
            blockFlag = false;
        }

        if (space.gag_flag) {
            forbidTalkView.setVisibility(View.VISIBLE);
        } else {
            forbidTalkView.setVisibility(View.GONE);
        }

        {
            //            跳转引导页
            if (isMyself) {
                // On one's own space a missing purpose, figure or tag object launches the new-user
                // guide, on every load that finds them missing.
                if (TextUtils.isEmpty(space.purposes) || TextUtils.isEmpty(space.figure) || space.temperament_obj == null) {
                    CSNewUserGuideAct.start(this);
                }
            }
        }

        {

//       Tag 标签关联
            if (space.temperament_obj != null) {
                tagItems.clear();
                String temperament = space.temperament_obj.temperament;

                if (temperament != null) {
                    String[] split = temperament.split("/");
                    for (String item : split) {
                        TagAdapter.TagItem tagItem = new TagAdapter.TagItem();
                        tagItem.text = (item);
                        tagItem.iconRes = (R.drawable.label_personality);
                        tagItem.bgRes = (R.drawable.item_individual_background);
                        tagItems.add(tagItem);
                    }
                }

                String sport = space.temperament_obj.sport;
                if (sport != null) {
                    String[] split = sport.split("/");
                    for (String item : split) {
                        TagAdapter.TagItem tagItem = new TagAdapter.TagItem();
                        tagItem.text = (item);
                        tagItem.iconRes = (R.drawable.label_sport);
                        tagItem.bgRes = (R.drawable.item_individual_background);
                        tagItems.add(tagItem);
                    }
                }

                String singer = space.temperament_obj.singer;
                if (singer != null) {
                    String[] split = singer.split("/");
                    for (String item : split) {
                        TagAdapter.TagItem tagItem = new TagAdapter.TagItem();
                        tagItem.text = (item);
                        tagItem.iconRes = (R.drawable.label_singer);
                        tagItem.bgRes = (R.drawable.item_individual_background);
                        tagItems.add(tagItem);
                    }
                }

                String music = space.temperament_obj.music;
                if (music != null) {
                    String[] split = music.split("/");
                    for (String item : split) {
                        TagAdapter.TagItem tagItem = new TagAdapter.TagItem();
                        tagItem.text = (item);
                        tagItem.iconRes = (R.drawable.label_music);
                        tagItem.bgRes = (R.drawable.item_individual_background);
                        tagItems.add(tagItem);
                    }
                }

                String food = space.temperament_obj.food;
                if (food != null) {
                    String[] split = food.split("/");
                    for (String item : split) {
                        TagAdapter.TagItem tagItem = new TagAdapter.TagItem();
                        tagItem.text = (item);
                        tagItem.iconRes = (R.drawable.label_food);
                        tagItem.bgRes = (R.drawable.item_individual_background);
                        tagItems.add(tagItem);
                    }
                }
            }
            tagAdapter.notifyDataSetChanged();

            // Visitors don't see an empty tag row; the owner keeps it visible so it can be tapped
            // to add tags.
            if ((tagItems == null || tagItems.size() == 0) && isMyself == false) {
                allTagLayout.setVisibility(View.GONE);
            }
        }

        {
            // After the next layout the cloud knows whether some tags did not fit; the listener
            // removes itself first so it runs once, and each showUserSpace call adds a new one.
            tagCloud.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener-removal method was renamed in API 16, so both spellings are
                    // used by SDK level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tagCloud.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        tagCloud.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    final ImageView tagMore = (ImageView) headerView.findViewById(R.id.tag_more);
                    boolean hasMoreTags = tagCloud.getHasMoreTags();
                    if (hasMoreTags) {
                        tagMore.setVisibility(View.VISIBLE);
                        tagMore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles between the full cloud and a two-line limit, swapping
                                // the arrow image; the first expansion in each toggle cycle is
                                // logged.
                                if (!tagsExpanded) {
                                    CommonUtils.trackEventWithParam(isMyself ? "主" : "客", "othersHomeP_personalTags_click");

                                    tagsExpanded = true;
                                    tagCloud.expand();
                                    tagCloud.requestLayout();
                                    tagMore.setImageResource(R.drawable.close_more_tag_selector);
                                } else {
                                    tagsExpanded = false;
                                    tagCloud.setLineLimit(2);
                                    tagCloud.requestLayout();
                                    tagMore.setImageResource(R.drawable.open_more_tag_selector);
                                }
                            }
                        });
                    }
                }
            });
        }

        {

//        直播关联
            Intent intent = getIntent();
            // When the screen was opened from a live room the live prompt is skipped and
            // isFromLive is set instead.
            boolean fromLive = intent.getBooleanExtra("key_is_from_live", false);
            if (!fromLive) {
                // A user who is live gets the live badge and a dialog; confirming opens the live
                // through user, which saveSpaceToUser has already filled.
                if (space.live_flag) {
                    liveFlagLayout.setVisibility(View.VISIBLE);
                    DialogHelper.showConfirmCancelNoTip(this, "TA正在直播，快去看看吧", "去看看", "不了",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        LiveNavigator.playLive(CSUserSpaceAct.this, CSUserSpaceAct.this.user.account_id);
                                    }
                                }
                            });
                } else {
                    liveFlagLayout.setVisibility(View.GONE);
                }
            } else {
                isFromLive = true;
            }

            intent.getBooleanExtra("enterSendGiftDialog", false);

        }
    }

    /**
     * The guide asking to change the avatar is shown only on one's own space, when the avatar is
     * not recommended, the guide was not ignored for this account and avatar_status is not 0; a
     * null avatar_status does not hide it.
     */
    private void showGuideChangeAvatar(@Nullable UserSpace space) {
        if (null == space || !isMyself) {
            hideGuideChangeAvatar();
            return;
        }

        boolean showGuide = space.avatar_recommend == 0
                && !SpHelper.getBoolean("ingore_guide_change_avatar" + accountId, false)
                && !(space.avatar_status != null && space.avatar_status.intValue() == 0);
        if (!showGuide) {
            hideGuideChangeAvatar();
            return;
        }

        // The guide container itself takes no tap action; only the change and ignore buttons do.
        guideChangeAvatarView.setOnClickListener(null);
        guideChangeAvatarView.setVisibility(View.VISIBLE);
        guideContentView.setText(
                space.gender == 1 ?
                        "您的头像未被推荐，交友成功率可能很低，建议上传更帅的头像哦"
                        : "您的头像未被推荐，交友成功率可能很低，建议上传更美的头像哦");

        changeAvatarView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
    }

    /**
     * Safe to call before initViews or when already hidden; both cases return early.
     */
    private void hideGuideChangeAvatar() {
        if (null == guideChangeAvatarView) {
            return;
        }

        if (guideChangeAvatarView.getVisibility() == View.GONE) {
            return;
        }

        guideChangeAvatarView.setVisibility(View.GONE);
    }

    /**
     * Reads the certification bits: bit 0 drives the ID badge and bit 1 the video badge. Own space
     * shows both rows with actions; others see only the earned rows.
     */
    private void showCertif(@Nullable UserSpace space) {
        if (null != space && null != space.introduce) {
            // A locally stored path for the intro video, keyed by the signed-in user's id plus the
            // server path, is preferred; otherwise the remote video prefix is added.
            videoIntroPath = SpHelper.getString(DoveboxApp.getInstance().getCurrentUser().account_id + space.introduce.path, "");
            if (TextUtils.isEmpty(videoIntroPath)) {
                videoIntroPath = PathUtil.getChatVideoPrefix() + space.introduce.path;
            }
        }

        int certif = space.certif;

        // A set ID bit makes the ID badge plain; without it the badge opens ID verification on
        // tap.
        if (CommonUtils.isFlagBit0Set(certif)) {
            idCertifView.setImageResource(R.drawable.icon_id_identity_yes);
            idCertifView.setOnClickListener(null);
        } else {
            idCertifView.setOnClickListener(this);
            idCertifView.setImageResource(R.drawable.icon_id_identity_no);
        }

        // The video badge is tappable in both states; onClick then decides between playing the
        // video, recording one or asking the viewer to verify.
        if (CommonUtils.isFlagBit1Set(certif)) {
            videoCertified = true;
            videoCertifView.setOnClickListener(this);
            videoCertifView.setImageResource(R.drawable.icon_video_identity_yes);
        } else {
            videoCertified = false;
            videoCertifView.setImageResource(R.drawable.icon_video_identity_no);
            videoCertifView.setOnClickListener(this);
        }

        if (isMyself) {
            identityContainer.setVisibility(View.VISIBLE);
            identityTextView.setText("我的认证");
            showIdIdentityForSelf(space, certif);
            showVideoIdentityForSelf(space, certif);
        } else {
            identityTextView.setText("TA的认证");
            // For visitors a certif of 0 or less hides the whole row; otherwise each row shows
            // only if its bit is set. Example: 3 shows both rows with the divider, 2 only video, 1
            // only ID.
            if (certif <= 0) {
                identityContainer.setVisibility(View.GONE);
            } else {
                showIdIdentity(certif);
                showVideoIdentity(certif);
            }

            // Visitors can invite a user without the video bit to record an intro video.
            if (CommonUtils.isFlagBit1Set(certif)) {
                inviteIdentityView.setVisibility(View.GONE);
            } else {
                inviteIdentityView.setOnClickListener(this);
                inviteIdentityView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Video row for visitors: shown with a view action when bit 1 is set; the divider appears only
     * when the ID bit is set too.
     */
    private void showVideoIdentity(int certif) {
        videoIdentityContainer.setOnClickListener(null);

        if (CommonUtils.isFlagBit1Set(certif)) {
            int videoIcon = videoIdentityIcon(certif);
            videoIdentityIconView.setImageResource(videoIcon);
            videoIdentityView.setBackgroundResource(R.drawable.shape_corner_14_gray_f2f2f2);
            videoIdentityView.setText("查看");
            videoIdentityView.setOnClickListener(this);

            identityContainer.setVisibility(View.VISIBLE);
            if (CommonUtils.isFlagBit0Set(certif)) {
                identityDivider.setVisibility(View.VISIBLE);
            }
            videoIdentityContainer.setVisibility(View.VISIBLE);
        } else {
            identityDivider.setVisibility(View.GONE);
            videoIdentityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * ID row for visitors: only the icon, with the action text made invisible so the row keeps its
     * layout; without the bit the row and divider are hidden.
     */
    private void showIdIdentity(int certif) {
        idIdentityContainer.setOnClickListener(null);

        if (CommonUtils.isFlagBit0Set(certif)) {
            int idIconId = idIdentityIcon(certif);
            idIdentityIconView.setImageResource(idIconId);

            idIdentityView.setVisibility(View.INVISIBLE);
            idIdentityContainer.setVisibility(View.VISIBLE);
            identityContainer.setVisibility(View.VISIBLE);
        } else {
            idIdentityContainer.setVisibility(View.GONE);
            identityDivider.setVisibility(View.GONE);
        }
    }

    /**
     * On one's own space the ID row is always shown; without the ID bit it gets a verify action,
     * and a pending review then overrides it in applyIdLegalizing.
     */
    private void showIdIdentityForSelf(UserSpace space, int certif) {
        if (!CommonUtils.isFlagBit0Set(certif)) {
            idIdentityContainer.setOnClickListener(this);
            idIdentityView.setText("认证");
            idIdentityView.setBackgroundResource(R.drawable.shape_corner_14_gray_f2f2f2);
            idIdentityView.setVisibility(View.VISIBLE);
        } else {
            idIdentityView.setVisibility(View.INVISIBLE);
        }

        idIdentityContainer.setVisibility(View.VISIBLE);

        int idIconId = idIdentityIcon(certif);
        applyIdLegalizing(idIconId, space.live_legalizing_flag);
    }

    /**
     * A pending ID review shows a waiting text with no background, removes both tap targets and
     * forces the not-verified icon; otherwise only the given icon is set.
     */
    private void applyIdLegalizing(int idIconId, boolean legalizing) {
        int idIconRes = idIconId;
        if (legalizing) {
            idIdentityView.setText("等待审核");
            idIdentityView.setBackgroundResource(0);
            idIdentityContainer.setOnClickListener(null);
            idCertifView.setOnClickListener(null);
            idIconRes = R.drawable.icon_id_identity_label_no;
        }

        idIdentityIconView.setImageResource(idIconRes);
    }

    /**
     * Own video row: tappable, labelled edit when bit 1 is set or with the verify string
     * otherwise, then a pending review may override it.
     */
    private void showVideoIdentityForSelf(UserSpace space, int certif) {
        videoIdentityView.setOnClickListener(this);
        videoIdentityContainer.setOnClickListener(this);

        int idIconId = videoIdentityIcon(certif);
        videoIdentityView.setText(CommonUtils.isFlagBit1Set(certif) ? "修改" : getString(R.string.identity));
        videoIdentityContainer.setVisibility(View.VISIBLE);

        applyVideoLegalizing(idIconId, space.video_legalizing_flag);
    }

    /**
     * A pending video review disables the text, the row and the badge, and shows the not-verified
     * icon until the review ends.
     */
    private void applyVideoLegalizing(int identityIcon, boolean legalizing) {
        int videoIdIconRes = identityIcon;
        if (legalizing) {
            videoIdentityView.setText("等待审核");
            videoIdentityView.setBackgroundResource(0);
            videoIdentityView.setOnClickListener(null);
            videoIdentityContainer.setOnClickListener(null);
            videoCertifView.setOnClickListener(null);
            videoIdIconRes = R.drawable.icon_video_identity_label_no;
        }
        videoIdentityIconView.setImageResource(videoIdIconRes);
    }

    private int idIdentityIcon(int certif) {
        return CommonUtils.isFlagBit0Set(certif) ?
                R.drawable.icon_id_identity_label_yes : R.drawable.icon_id_identity_label_no;
    }

    private int videoIdentityIcon(int certif) {
        return CommonUtils.isFlagBit1Set(certif) ?
                R.drawable.icon_video_identity_label_yes : R.drawable.icon_video_identity_label_no;
    }

    private void showLocation(String localName) {
        locationView.setText(!TextUtils.isEmpty(localName) ? localName : "未知");
    }

    /**
     * Only the own photo path is stored app-wide; other users' avatars are never written there.
     */
    private void saveUserPhoto(String url) {
        if (isMyself) {
            DoveboxApp.getInstance().updatePhotoPath(url);
        }
    }

    private void loadBackground(String path) {
        ImageLoadUtils.loadProcessedImage(pictureView, path);
    }

    /**
     * 魅力等级、财富等级、vip等级icon
     */
    private void showLevelIcons(int level, int type) {
        int bigStarCount = level / 5;
        int smallStarCount = level % 5;
        // One layout-params object with a 10 px left margin is shared by every icon added below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 0, 0);
        switch (type) {
            case 0:
                charmLevelPics.removeAllViews();

                for (int i = 0; i < bigStarCount; i++) {
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.charm_big);
                    charmLevelPics.addView(icon, params);
                }
                for (int i = 0; i < smallStarCount; i++) {
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.charm_small);
                    charmLevelPics.addView(icon, params);
                }
                break;
            case 1:
                goldLevelPics.removeAllViews();
                for (int i = 0; i < bigStarCount; i++) {
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.wealth_big);
                    goldLevelPics.addView(icon, params);
                }
                for (int i = 0; i < smallStarCount; i++) {
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.wealth_small);
                    goldLevelPics.addView(icon, params);
                }
                break;
            case 2:
                vipLevelPics.removeAllViews();
                for (int i = 0; i < bigStarCount; i++) {
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.vip_big);
                    vipLevelPics.addView(icon, params);
                }
                for (int i = 0; i < smallStarCount; i++) {
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.vip_small);
                    vipLevelPics.addView(icon, params);
                }
                break;
        }
    }

    /**
     * Shows the broadcast's message extra after a gift was sent.
     */
    private void showMessageToast(Intent intent) {
        if (intent != null) {
            ToastUtil.show(intent.getStringExtra("message"));
        }
    }

    /**
     * @param photos
     * @param hasBackground
     * @function: 刷新头像、背景图显示
     */
    private void applyAvatars(List<UserPhotoAvatar> photos, boolean hasBackground) {
        List<UserPhotoAvatar> userPhotoAvatars = new ArrayList<>();
        // The loop runs over a copy of the given list.
        userPhotoAvatars.addAll(photos);
        for (UserPhotoAvatar upa : userPhotoAvatars) {
            // && binds tighter than ||, so the entry is skipped when its path equals either
            // default name.
            if (!TextUtils.isEmpty(upa.avatars_path) && upa.avatars_path.equals("male.jpg")
                    || !TextUtils.isEmpty(upa.avatars_path) && upa.avatars_path.equals("female.jpg")) {
                continue;
            } else {
                if (upa.main_flag) {

                    mainAvatarId = upa.avatars_id;
                    if (avatarList != null) {
                        avatarList.clear();
                        avatarList.add(upa);
                    }

                    if (TextUtils.isEmpty(avatarPath)) {
                        avatarPath = upa.avatars_path;
                        saveUserPhoto(avatarPath);
                    }

                    if (user != null) {
                        user.photo_path = avatarPath;
                    } else {
                        user = new NYXUser();
                        user.photo_path = avatarPath;
                    }
                }
            }
        }

        // When no main avatar was found and none was known before, the first avatar's id is used,
        // even if that avatar is a default.
        if (mainAvatarId == 0 && !photos.isEmpty()) {
            mainAvatarId = photos.get(0).avatars_id;
        }

        showAvatar(avatarPath, hasBackground);
    }

    /**
     * Shows the avatar resized to a square of 166dp; an empty URL changes nothing. When the space
     * has no background, the same resized image is loaded as background.
     */
    private void showAvatar(String avatarUrl, boolean hasBackground) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarPath = avatarUrl;
            if (avatarSize == 0) {
                avatarSize = com.l99.bedutils.text.CommonUtils.dpToPx(166);
            }
            String resizedAvatar = AvatarUrlBuilder.getResizedUrl(avatarPath, avatarSize, avatarSize);
            avatarView.setAvatarUrl(resizedAvatar);
            if (!hasBackground) {
                loadBackground(resizedAvatar);
            }
        }
    }

    private TextView ageView, nameView, receivedPresentView, locationView, presentLeftView, presentRightView, vipView;

    private TextView editUserInfoView;
    private TextView longNoView;
    private TextView toBeVipView;

    private ImageView onlineFlagView, albumAddView, editImgView;

    private SimpleDraweeView pictureView;
    /**
     * Set right before the picker opens; getPath reads it to send the picked file to the cover or
     * the avatar flow.
     */
    private int avatarPickMode;
    private static final int PICK_MODE_AVATAR = 0;
    private static final int PICK_MODE_FRONT_COVER = 1;
    private ImageView noAccessView;
    private RelativeLayout presentLayout, frontCoverLayout;
    private LinearLayout presentEmptyLayout;
    /**
     * Public and static so other code can see which space is open; 0 when none is.
     */
    public static long currentAccountId;
    private InnerReceicer receiver;


    /**
     * Binds the present count and up to four recent gifts. The count's text size shrinks with its
     * digit count: 6 digits use 18, 7 use 14, 8 use 12, other lengths keep the current size;
     * 1234567 gets 14.
     */
    private void showPresents(List<PresentLog> plogs, int num) {
        if (plogs != null && presentLogs != null && presentAdapter != null) {
            //厅礼物总数的长度来控制字号大小
            if (("" + num).length() == 6) receivedPresentView.setTextSize(18);
            else if (("" + num).length() == 7) receivedPresentView.setTextSize(14);
            else if (("" + num).length() == 8) receivedPresentView.setTextSize(12);
            receivedPresentView.setText(String.valueOf(num));

            for (int i = 0; i < plogs.size(); i++) {
                // Appends only the first four logs to the shared list, which initLists cleared
                // beforehand.
                if (i < 4) presentLogs.add(plogs.get(i));
                else break;
            }
            presentAdapter.notifyDataSetChanged();
        } else {
            // With no gift data the list is hidden and the empty area shown; on one's own space it
            // also shows a no-gifts text and hides the right label.
            if (isMyself) {
                presentLeftView.setText("暂无礼物");
                presentRightView.setVisibility(View.GONE);
            }
            presentListView.setVisibility(View.GONE);
            presentEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the space into the compact user record used for follow, gift, chat and cache calls:
     * name only when non-empty, ids only when positive, VIP fields always; relationship is always
     * set to 2.
     */
    private void saveSpaceToUser(UserSpace space) {
        if (user == null) {
            user = new NYXUser();
        }
        if (!TextUtils.isEmpty(space.name)) {
            user.name = space.name;
        }
        if (space.account_id > 0) user.account_id = space.account_id;
        user.vip_flag = space.vip_flag;
        user.vip_type = space.vip_type;
        if (space.long_no > 0) user.long_no = space.long_no;
        user.photo_path = avatarPath;
        user.relationship = 2;
    }

    /**
     * List position from the opening intent, or -1; returned to the caller in onBackPressed.
     */
    private int sourceType;

    private TextView loadMoreText;
    private ProgressBar loadMorePro;

    /**
     * Footer added below the header and hidden from the start; tapping it shows the loading state.
     */
    private View createFootView() {
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_user_domain_footview, null);
        footView.findViewById(R.id.layout_allcomment_foot).setBackgroundColor(ActivityCompat.getColor(this, R.color.white));
        footView.findViewById(R.id.layout_allcomment_foot).setOnClickListener(this);
        loadMoreText = (TextView) footView.findViewById(R.id.allcomment_foot_loadmore);
        loadMorePro = (ProgressBar) footView.findViewById(R.id.allcomment_foot_pro);
        footView.setVisibility(View.GONE);
        return footView;
    }

    private void showLoadMore() {
        loadMoreText.setVisibility(View.VISIBLE);
        loadMorePro.setVisibility(View.VISIBLE);
        loadMoreText.setText(getString(R.string.loading));

        // The spinner side is 50dp minus 40 px; at density 3 that is 150 - 40 = 110 px.
        int size = com.l99.image2.CommonUtils.dp2px(this, 50) - 40;

        setViewSize(loadMorePro, size, size);
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only hides the bar when it is visible, so extra calls do nothing.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE)
            progressBar.setVisibility(View.GONE);
    }
    // ///////////////// add black list////////////// /////////////

    private Dialog moreDialog;
    private Dialog blacklistDialog;

    /**
     * Handles the visitor's more menu: report opens the report screen, the blacklist entry opens
     * the confirmation, cancel only closes; each first closes the menu.
     */
    private final View.OnClickListener moreDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_report:
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                    CommonUtils.trackEventWithParam("举报", "othersHomeP_more_click");
                    Bundle bundle = new Bundle();
                    bundle.putLong("account_id", accountId);
                    ActivityNav.startActivity(CSUserSpaceAct.this, PublishReportUser.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                    break;
                case R.id.tv_add_blacklist:
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                    CommonUtils.trackEventWithParam("加入黑名单", "othersHomeP_more_click");
                    showBlacklistDialog();
                    break;
                case R.id.tv_cancel:
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                    CommonUtils.trackEventWithParam("取消", "othersHomeP_more_click");
                    break;
            }
        }
    };

    /**
     * Confirmation for blacklisting: confirm removes the user from the blacklist when
     * userSpace.black_flag is set and adds them otherwise; showMoreDialog syncs that flag with the
     * local cache.
     */
    private final View.OnClickListener blacklistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 取消
                case R.id.tv_cancel:
                    if (blacklistDialog != null && blacklistDialog.isShowing()) {
                        blacklistDialog.dismiss();
                    }
                    break;
                // 确定
                case R.id.tv_add_blacklist:
                    if (blacklistDialog != null && blacklistDialog.isShowing()) {
                        blacklistDialog.dismiss();
                    }
                    if (userSpace.black_flag) {
                        removeBlacklist();
                    } else {
                        addBlacklist();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the add request only for a positive account id; a null body is dropped after the base
     * callback ran.
     */
    private void addBlacklist() {
        if (this.accountId > 0) {

            ApiClient.getInstance()
                    .addToBlacklist(this.accountId + "")
                    .enqueue(new BaseApiCallback<NYXResponse>() {

                        @Override
                        public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {

                            super.onResponse(call, response);

                            NYXResponse body = response.body();
                            if (null == body)
                                return;

                            onBlacklistAdded(body);
                        }
                    });
        }
    }

    /**
     * On success marks the space as blacked, stores the user in the local blacklist cache,
     * silently drops the follow, deletes the chat history and recent-contact entry and posts a
     * Placeholder event; on failure shows the server message.
     */
    private void onBlacklistAdded(NYXResponse body) {

        if (body.isSuccess()) {

            if (null != userSpace) {
                userSpace.black_flag = true;
            }

            HashMap<Long, NYXUser> cache = DoveboxApp.getInstance().getUserCache();
            cache.put(accountId, null == user ? new NYXUser() : user);
            DoveboxApp.getInstance().setUserCache(cache);

            // The server unfollows as part of blacklisting, so the local follow state is reset
            // without the unfollow toast.
            suppressFollowToast = true;
            followFlag = 0;
            afterUnfollow();
            MQTTDbOperation.getInstance().deleteSingleUserChatMsg(accountId);
            MQTTDbOperation.getInstance().deleteRecentUser(accountId);
            org.greenrobot.eventbus.EventBus.getDefault().post(new Placeholder());
            ToastUtil.showRes(R.string.add_black_success);
        } else {

            ToastUtil.show(body.getMsg());
        }
    }

    /**
     * Sends the removal request only for a positive account id and hands the body, possibly null,
     * to onBlacklistRemoved.
     */
    private void removeBlacklist() {
        if (accountId > 0) {

            ApiClient.getInstance().removeFromBlacklist(this.accountId + "")
                    .enqueue(new BaseApiCallback<NYXResponse>() {

                        @Override
                        public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {

                            NYXResponse nyxResponse = response.body();
                            onBlacklistRemoved(nyxResponse);
                        }
                    });
        }
    }

    /**
     * A null body or failure changes nothing; success clears the flag and removes the account from
     * the local cache.
     */
    private void onBlacklistRemoved(NYXResponse body) {

        if (null == body) {
            return;
        }

        if (body.isSuccess()) {

            if (null != userSpace) {
                userSpace.black_flag = false;
            }

            HashMap<Long, NYXUser> cache = DoveboxApp.getInstance().getUserCache();
            if (cache.containsKey(accountId)) {

                cache.remove(accountId);
            }

            DoveboxApp.getInstance().setUserCache(cache);
            ToastUtil.showRes(R.string.cancel_black_success);
        }
    }

    /**
     * Reuses the more-operation layout as a confirmation: the report row is hidden and the
     * blacklist entry relabelled; the message depends on whether the user is already blacked. A
     * dialog the helper returned already showing is dismissed instead.
     */
    private void showBlacklistDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_dialog_more_operation, null, false);
        blacklistDialog = DialogHelper.showUserMoreMenu(this, dialogView, blacklistListener);
        dialogView.findViewById(R.id.tv_report).setVisibility(View.GONE);
        dialogView.findViewById(R.id.iv_report_divider).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.tv_add_blacklist)).setText("确定");
        TextView content = (TextView) dialogView.findViewById(com.l99.R.id.title);
        if (content != null) {
            content.setText(userSpace.black_flag ? "取消拉黑" : "确定拉黑后，你们将自动解除关注关系，他不能再关注你或给你发评论，点赞，以及聊天消息。");
        }
        if (blacklistDialog.isShowing()) {
            blacklistDialog.dismiss();
            return;
        }
        blacklistDialog.show();
    }

    /**
     * 分享dialog点击事件
     */
    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_to_wx_friend:// 微信好友

                    CommonUtils.trackEventWithParam(
                            "分享至微信好友",
                            isMyself ? "myHomeP_share_click"
                                    : "othersHomeP_shareTo_choose");

                    SmsCodeObserver.share(CSUserSpaceAct.this,
                            2,
                            accountId);
                    dismissShareDialog();
                    break;
                case R.id.share_to_wx_friends:// 微信朋友圈
                    CommonUtils.trackEventWithParam(
                            "分享至微信朋友圈", isMyself ? "myHomeP_share_click"
                                    : "othersHomeP_shareTo_choose");
                    SmsCodeObserver.share(CSUserSpaceAct.this,
                            1,
                            accountId);
                    dismissShareDialog();
                    break;
                case R.id.share_to_phone_friend:// 手机通讯录
                    CommonUtils.trackEventWithParam(
                            "分享至手机联系人", isMyself ? "myHomeP_share_click"
                                    : "othersHomeP_shareTo_choose");
                    SmsCodeObserver.share(CSUserSpaceAct.this,
                            3,
                            accountId
                    );
                    dismissShareDialog();
                    break;

                case R.id.share_to_card:// 发送名片
                    if (userSpace == null) {
                        return;
                    }
                    CommonUtils.trackEventWithParam(
                            "发送该名片", isMyself ? "myHomeP_share_click"
                                    : "othersHomeP_shareTo_choose");
                    CSCardAct.start(CSUserSpaceAct.this,
                            accountId, userSpace.photo_path, userSpace.name, userSpace.long_no);
                    dismissShareDialog();
                    break;
                case R.id.btn_cancel:// 取消
                    CommonUtils.trackEventWithParam("取消", isMyself ? "myHomeP_share_click"
                            : "othersHomeP_shareTo_choose");
                    dismissShareDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the local relationship and posts the unfollow event before the request is sent, so
     * the local state changes even if the server call then fails; the response goes to
     * onUnfollowed.
     */
    private void cancelFollow() {
        RelationshipDao.getInstance().deleteUser(accountId);
        org.greenrobot.eventbus.EventBus.getDefault().post(new FocusChangedEvent(false));
        ApiClient.getInstance()
                .unfollow("" + accountId)
                .enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                        onUnfollowed(response.body());
                    }
                });
    }


    /**
     * Does nothing without a user record or when it is already marked as followed; the response
     * goes to onFollowed.
     */
    private void follow() {
        if (user != null) {
            if (user.follow == 1) return;

            ApiClient.getInstance()
                    .follow("" + accountId)
                    .enqueue(new BaseApiCallback<ResponseGift>() {
                        @Override
                        public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                            onFollowed(response.body());
                        }
                    });
        }
    }

    /**
     * Ignores an empty body and a finishing activity; a failure shows the server message.
     */
    private void onUnfollowed(ResponseGift body) {
        if (body != null) {

            if (isFinishing()) return;

            if (body.isSuccess()) {
                afterUnfollow();
            } else {
                showToast(body.getMsg());
            }
        }
    }

    /**
     * Shared by unfollow and blacklisting: posts the follow-flag event, clears follow state, shows
     * the toast unless suppressed, and marks the result dirty with followChanged false for
     * onBackPressed.
     */
    private void afterUnfollow() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(false));
        followFlag = 0;
        isFollowed = false;

        if (suppressFollowToast) {
            suppressFollowToast = false;
        } else {
            ToastUtil.showRes(R.string.unfollow_successful);
        }
        setFollowButton(false);
        resultDirty = true;
        followChanged = false;
        user.follow = 0;
    }

    private void showToast(String msg) {
        ToastUtil.show(msg);
    }

    /**
     * On success stores the relation from the response data, posts the event, may show the
     * send-gift guide once per signed-in user, updates the button and result fields and saves the
     * user in the relationship store.
     */
    private void onFollowed(ResponseGift body) {
        if (body != null) {

            if (isFinishing()) return;

            if (body.isSuccess()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new FlagHolder(true));
                followFlag = body.getData();
                isFollowed = true;

                if (suppressFollowToast) {
                    suppressFollowToast = false;
                } else {
                    // The guide's preference key is prefixed with the signed-in user's id, so each
                    // account sees the guide once.
                    focusGuideShown = SpHelper.getBoolean(currentUser.account_id + "has_showed_space_focus_sendgif_guide", false);
                    if (!focusGuideShown) {
                        showFocusSendGiftGuide(user);
                    }
                }
                setFollowButton(true);
                resultDirty = true;
                followChanged = true;
                user.follow = 1;
                RelationshipDao.getInstance().saveUser(user, 0);
                return;
            }

            // A failure without a message falls back to a generic failure string.
            if (TextUtils.isEmpty(body.getMsg())) {
                ToastUtil.showRes(R.string.attention_fail);
                return;
            }
            ToastUtil.show(body.getMsg());
        }
    }

    /**
     * 更多dialog弹出
     */
    private void showMoreDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_dialog_more_operation, null, false);

        TextView blackListContent = (TextView) dialogView.findViewById(R.id.tv_add_blacklist);
        moreDialog = DialogHelper.showUserMoreMenu(this, dialogView, moreDialogListener);
        if (null == userSpace) {
            return;
        }
        if (blackListContent != null) {
            if (DoveboxApp.getInstance().getUserCache().containsKey(accountId)) {
                userSpace.black_flag = true;
                blackListContent.setText("取消黑名单");
            } else {
                userSpace.black_flag = false;
                blackListContent.setText("加入黑名单");
            }
        }
        if (!isFinishing()) {
            if (moreDialog.isShowing() && moreDialog != null) {
                moreDialog.dismiss();
                return;
            }
            if (moreDialog != null) moreDialog.show();
        }
    }


    /**
     * Dispatches the registered broadcasts: a sent gift shows its message, profile refills and new
     * fans reload the space info, and an avatar refill redraws the own avatar.
     */
    public class InnerReceicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null && intent.getAction().equals("com.l99.bed.send_gift_success_change")) {
                showMessageToast(intent);
            } else if (intent != null && (intent.getAction().equals("action_refill_userinfo")
                    || intent.getAction().equals("refresh_new_add_fans_number"))) { // the fans seen: reload the new-fans count
                loadUserSpace();
            } else if (intent != null && intent.getAction().equals("action_refill_avatar")) {
                refreshAvatar();
            }
        }
    }

    /**
     * Skips empty messages instead of showing an empty toast.
     */
    private void showToastIfNotEmpty(String msg) {
        if (!TextUtils.isEmpty(msg))
            ToastUtil.show(msg);
    }

    /**
     * Null until the first follow change; onBackPressed only reads it when resultDirty is set,
     * which happens together with it.
     */
    private Boolean followChanged;

    /**
     * Unfollowing needs confirmation; only the confirm button calls cancelFollow.
     */
    private void confirmUnfollow() {

        DialogHelper.showConfirmCancelDialog(this, getString(R.string.add_button_cancel_attention),
                getString(R.string.unbind_following), android.R.drawable.ic_dialog_alert, new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        cancelFollow();
                    }
                }, null);
    }

    /**
     * Needs a loaded user record; then unfollows with confirmation when followed, or follows at
     * once.
     */
    private void onFollowClick() {
        if (isFinishing())
            return;

        if (this.user == null) {
            ToastUtil.show(DoveboxApp.instance.getString(R.string.error_get_im_info_fail));
            return;
        }

        NYXUser curUser = DoveboxApp.getInstance().getCurrentUser();
        if (curUser != null) {
            trackFollowAction("click_follow");
        }

        if (isFollowed) {
            confirmUnfollow();
        } else {
            follow();
        }
    }

    /**
     * Logs the action with the signed-in user's gender as its parameter.
     */
    private void trackFollowAction(String action) {
        CommonUtils.trackEventWithParam("" + DoveboxApp.getInstance().getCurrentUser().gender, action);
    }

    /**
     * Opens the gift screen with the viewed user's id, number, photo, name and VIP data from the
     * user record.
     */
    private void sendGift() {

        NYXUser curUser = DoveboxApp.getInstance().getCurrentUser();
        if (curUser != null) {
            trackFollowAction("click_gift");
        }

        if (user != null) {
            Navigator.openGiftAccost(this, user.account_id, user.long_no, user.photo_path, user.name, user.vip_flag, user.vip_type, false);
        } else {
            ToastUtil.show(DoveboxApp.instance.getString(R.string.error_get_im_info_fail));
        }
    }

    /**
     * A user who has blacked the viewer cannot be chatted with. The first private chat with a user
     * whose avatar_status is 1 and avatar is not recommended shows the upload-avatar dialog
     * instead, once per install, since the preference key is not per account.
     */
    private void startChat() {
        if (userSpace != null) {
            if (userSpace.blacked_flag) {
                showToastIfNotEmpty("你已经被此用户拉黑了!");
                return;
            }

            NYXUser curUser = DoveboxApp.getInstance().getCurrentUser();
            if (curUser != null) {
                trackFollowAction("click_chat");
            }

            if (user.avatar_status == 1 && user.avatar_recommend == 0 && SpHelper.getBoolean("first_private_chat", true)) {
                SpHelper.putBoolean("first_private_chat", false);
                DialogHelper.showUploadAvatarRecommend(this, user);
                return;
            }

            if (user != null) {
                Navigator.openPrivateChat(this, user);
            }

        } else {
            ToastUtil.showRes(R.string.error_get_im_info_fail);
        }
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            // On someone else's space the empty gifts area acts like the send-gift button.
            case R.id.present_empty:
                if (!isMyself) {
                    sendPresentButton.performClick();
                }
                break;
            case R.id.view_top_back:
                onBackPressed();
                break;
            case R.id.chat_btn_:// 底部 chat 按钮
                CommonUtils.trackEventWithParam("客", "othersHomeP_chat_click");

                // Chat is allowed in debug mode, with official accounts, or when the phone-binding
                // check passes.
                if (SpHelper.getBoolean(DoveboxApp.debugModeKey, false)
                        || AppConfigManager.isOfficialId(accountId) ||
                        BindPhoneChecker.isPhoneBound(mFragmentManager)) {
                    startChat();
                }
                break;
            case R.id.send_present_btn_:
                sendGift();
                break;
            case R.id.follow_btn_:
                CommonUtils.trackEventWithParam("客", "othersHomeP_follow_click");
                onFollowClick();
                break;
            case R.id.ll_maininfo:
            case R.id.edit_user_info:  //个人信息
                if (isMyself) {
                    CommonUtils.trackEventWithParam("自己", "othersHomeP_selfInfoEditor_click");
                } else {
                    track("othersHomeP_details_click");
                }
                openEditInfo();
                break;

            case R.id.all_tag_rl:   //个人标签
                // The tag row opens the edit screen with the same data as openEditInfo plus a flag
                // to scroll to the bottom.
                bundle = new Bundle();
                bundle.putLong("account_id", accountId);
                bundle.putBoolean("isMyselfSpace", isMyself);
                bundle.putInt("position", 0);
                bundle.putLong("mainAvatarId", mainAvatarId);
                bundle.putSerializable("avatars", avatarList);
                bundle.putString("avatar", avatarPath);
                bundle.putBoolean("is_go_to_bottom", true);
                ActivityNav.startActivity(CSUserSpaceAct.this, EditUserInfoActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.front_cover:   //前景图

                if (isMyself) {

                    // Cover and avatar changes are refused while a video chat is running.
                    if (VideoChatViewService.isRunning()) {
                        ToastUtil.show(getString(R.string.video_chat_busy));
                        return;
                    }

                    avatarPickMode = PICK_MODE_FRONT_COVER;
                    pickAvatarFromAlbum();
                }
                break;
            case R.id.more_btn_:
                CommonUtils.trackEventWithParam("客", "othersHomeP_more_click");
                showMoreDialog();
                break;
            case R.id.give_vip:
                track("othersHomeP_sendMenbers_click");
                bundle = new Bundle();
                bundle.putBoolean("is_give_other_vip", true);
                bundle.putLong("account_id", accountId);
                ActivityNav.startActivity(CSUserSpaceAct.this, VIPCenterAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.present_ll:// 礼物历史
                if (!isMyself) {
                    CommonUtils.trackEventWithParam("客", "othersHomeP_gift_click");
                    bundle = new Bundle();
                    if (userSpace != null)
                        bundle.putInt("gender", userSpace.gender);
                    bundle.putLong("accountId", accountId);
                    ActivityNav.startActivity(CSUserSpaceAct.this, MyPresentListActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    track("myHomeP_myGift_click");
                    ActivityNav.startActivity(CSUserSpaceAct.this, MyPresentListActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
                break;
            // Own avatar opens the picker; another user's avatar opens the viewer with one entry
            // built from avatarPath and mainAvatarId.
            case R.id.avatar:
                if (isMyself) {

                    if (VideoChatViewService.isRunning()) {
                        ToastUtil.show(getString(R.string.video_chat_busy));
                        return;
                    }

                    changeAvatar();
                    CommonUtils.trackEventWithParam("主", "othersHomeP_avatar_click");
                } else {

                    CommonUtils.trackEventWithParam("客", "othersHomeP_avatar_click");
                    String path = avatarPath;
                    ArrayList<UserPhotoAvatar> avatars = new ArrayList<>();
                    long sId = accountId;
                    UserPhotoAvatar avatar = new UserPhotoAvatar();
                    avatar.avatars_path = path;
                    avatar.account_id = sId;
                    avatar.avatars_id = mainAvatarId;
                    avatars.add(avatar);

                    Bundle sBundle = new Bundle();
                    sBundle.putLong("account_id", sId);
                    sBundle.putInt("position", 0);
                    sBundle.putString("avatar", path);
                    sBundle.putSerializable("avatars", avatars);

                    ActivityNav.startActivity(CSUserSpaceAct.this, AvatarViewer.class, sBundle);
                }
                break;
            case R.id.changeAvatar:
                changeAvatar();
                CommonUtils.trackEventWithParam("主", "othersHomeP_changeAvatar_click");
                break;
            case R.id.ingore:
                CommonUtils.trackEventWithParam("主", "othersHomeP_ignoreAvatar_click");
                // Ignoring is stored per viewed account, the same key showGuideChangeAvatar
                // checks.
                guideChangeAvatarView.setVisibility(View.GONE);
                SpHelper.putBoolean("ingore_guide_change_avatar" + accountId, true);
                SpHelper.commit();
                break;
            case R.id.guardAvatar:
                if (user != null) {
                    // Arguments are only set when the returned fragment is not yet added, since a
                    // fragment's arguments cannot be set after it is attached.
                    DialogFragment dFrag = DialogFragmentHelper.showFragment(mFragmentManager, CSGuardianInstrutionDialogFrg.class);
                    if (!dFrag.isAdded()) {
                        Bundle args = new Bundle();
                        args.putSerializable("key_user", user);
                        dFrag.setArguments(args);
                    }
                } else {
                    ToastUtil.show(DoveboxApp.instance.getString(R.string.error_get_im_info_fail));
                }
                break;
            case R.id.editImg:
            case R.id.name:
                CommonUtils.trackEvent("othersHomeP_edit_click");
                openEditInfo();
                break;

            // Level rows only receive clicks on one's own space, where handleIntent wires them;
            // each opens the level screen with its type.
            case R.id.charm_new:
//              财富/魅力/VIP等级
                track("myHomeP_charmLevel_click");
                bundle = new Bundle();
                bundle.putString("type", "charm_level");
                ActivityNav.startActivity(CSUserSpaceAct.this, CSPersonalLevelAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                break;

            case R.id.gold_new:
                track("myHomeP_fortuneLevel_click");
                bundle = new Bundle();
                bundle.putString("type", "gold_level");
                ActivityNav.startActivity(CSUserSpaceAct.this, CSPersonalLevelAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.vip_new:
                bundle = new Bundle();
                bundle.putString("type", "vip_level");
                ActivityNav.startActivity(CSUserSpaceAct.this, CSPersonalLevelAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.mood_container:

//          心情记录
                CommonUtils.trackEventWithParam(isMyself ? "主" : "客", "othersHomeP_temperRecord_click");
                bundle = new Bundle();
                bundle.putLong("accountId", accountId);
                bundle.putBoolean("ismyselfspace", isMyself);
                ActivityNav.startActivity(CSUserSpaceAct.this, CSMoodListAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

                break;
            // Publishing requires a bound phone; the check returns false when it is not.
            case R.id.publish:// 发布
                if (!BindPhoneChecker.isPhoneBound(mFragmentManager)) {
                    return;
                }
                Publish.startPublish(CSUserSpaceAct.this);
                break;
            case R.id.layout_allcomment_foot:
                showLoadMore();
                break;
            // The guide flag is stored first, so the guide stays dismissed even when its views
            // were never created.
            case R.id.personal_layout_guide:
                if (currentUser != null) {
                    SpHelper.putBoolean(currentUser.account_id + "has_showed_space_sendgif_guide", true);
                    SpHelper.commit();

                    if (guideLayout == null || guideTextView == null || guideImageView == null)
                        return;
                    guideLayout.removeView(guideTextView);
                    guideLayout.removeView(guideImageView);
                    guideLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.fans_number:// 新增粉丝
                if (userSpace != null) {
                    bundle = new Bundle();
                    bundle.putLong("new_fans", userSpace.new_follower_count);
                    ActivityNav.startActivity(CSUserSpaceAct.this, NewFansActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    ActivityNav.startActivity(CSUserSpaceAct.this, NewFansActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
                break;

            // Invites the visited user to record a video intro as invite type 2, refused during a
            // video chat.
            case R.id.invite_identity:
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.show(getString(R.string.video_chat_busy));
                    return;
                }

                if (accountId > 0) {
                    sendInvite(accountId, 2);
                    CommonUtils.trackEventWithParam("客", "othersHomeP_inviteVideo_click");
                }
                break;
            // Without a user record nothing happens; the click is logged in both the replay and
            // refusal cases.
            case R.id.live_container:
                if (null == user)
                    return;

                // Replays are refused when the screen was opened from a live room or while
                // AppSessionState reports isInLiveRoom. The same check means "watching a live" in
                // the video actions.
                if (isFromLive || AppSessionState.getInstance().isInLiveRoom()) {
                    ToastUtil.show("你有正在观看的直播，无法看回放哦~");
                } else {
                    AppSessionState.getInstance().setCurrentUser(user);
                    CSLiveOverLogListAct.start(CSUserSpaceAct.this, user.name, user.account_id);
                }
                CommonUtils.trackEventWithParam(isMyself ? "主" : "客", "othersHomeP_live_click");
                break;
            case R.id.group_container:
                if (teamId != -1) {
                    CommonUtils.trackEventWithParam("客", "othersHomeP_group_click");
                    SchemeRouter.openTeamInfo(this, teamId);
                }
                break;
            case R.id.tobevip:
                SchemeRouter.openVipCenter(this);
                CommonUtils.trackEvent("othersHomeP_becomeVIP_click");
                break;
            case R.id.tv_id_certif:
                CommonUtils.trackEventWithParam(isMyself ? "主" : "客", "othersHomeP_idAuthFlag_click");
                openIdAuth();
                break;
            // Video badge: the owner plays the video when certified and records one otherwise;
            // visitors play it only when they are video-certified themselves, see the verify
            // dialog otherwise, and nothing happens when the target is not certified.
            case R.id.tv_certif: {
                String trackTag;
                if (isMyself) {
                    if (videoCertified) {
                        openVideoAuth();
                    } else {
                        openVideoRecorder();
                    }
                    trackTag = "主";
                } else {
                    NYXUser curUser = DoveboxApp.getInstance().getCurrentUser();
                    if (videoCertified && curUser != null && CommonUtils.isFlagBit1Set(curUser.getCertif())) {
                        openVideoAuth();
                        trackTag = "客";
                    } else if (videoCertified && curUser != null && !CommonUtils.isFlagBit1Set(curUser.getCertif())) {
                        showVideoAuthDialog();
                        CommonUtils.trackEventWithParam("客", "othersHomeP_viewVideo_needAuth");
                        return;
                    } else {
                        return;
                    }
                }
                CommonUtils.trackEventWithParam(trackTag, "othersHomeP_videoAuthFlag_click");
                break;
            }
            case R.id.id_identity_container:
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.show(getString(R.string.video_chat_busy));
                    return;
                }

                openIdAuth();
                CommonUtils.trackEventWithParam("主", "othersHomeP_idAuth_click");
                break;
            case R.id.video_identity_container:
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.show(getString(R.string.video_chat_busy));
                    return;
                }

                if (isMyself) {
                    openVideoAuth();
                    CommonUtils.trackEvent("othersHomeP_authItem_click");
                }
                break;
            // Video row text: the owner records a new video and the event depends on the verify or
            // edit label; visitors play the video only when video-certified, otherwise the verify
            // dialog appears.
            case R.id.video_identity: {
                if (VideoChatViewService.isRunning()) {
                    ToastUtil.show(getString(R.string.video_chat_busy));
                    return;
                }

                if (isMyself) {
                    openVideoRecorder();
                    String videoIdentityStr = videoIdentityView.getText().toString();
                    if (!TextUtils.isEmpty(videoIdentityStr) && videoIdentityStr.equals("认证")) {
                        CommonUtils.trackEventWithParam("主", "othersHomeP_videoAuth_click");
                    } else if (!TextUtils.isEmpty(videoIdentityStr) && videoIdentityStr.equals("修改")) {
                        CommonUtils.trackEventWithParam("主", "othersHomeP_videoEdit_click");
                    }
                } else {
                    NYXUser curUser = DoveboxApp.getInstance().getCurrentUser();
                    if (curUser != null && CommonUtils.isFlagBit1Set(curUser.getCertif())) {
                        openVideoAuth();
                    } else {
                        showVideoAuthDialog();
                    }
                    CommonUtils.trackEventWithParam("客", "othersHomeP_videoView_click");
                }
                break;
            }
            // Same guard as the share button in the title bar: nothing happens while the space is
            // blocked or not yet loaded.
            case R.id.iv_iv_top_option:
                if (blockFlag) return;

                shareDialog = DialogHelper.showShareOptions(this, shareListener, true, false);
                shareDialog.show();
                break;


        }
    }

    /**
     * Marks the next picked file as an avatar before the picker opens.
     */
    private void changeAvatar() {
        avatarPickMode = PICK_MODE_AVATAR;
        pickAvatarFromAlbum();
    }

    /**
     * Only the confirm button acts, by opening the video recorder.
     */
    protected void showVideoAuthDialog() {
        DialogHelper.showConfirmCancelNoTip(this, "你需要成为形象视频认证用户才可以查看别人的形象视频哦",
                "去认证", "再考虑下", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                openVideoRecorder();
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Only the owner can open ID verification; a result code of 1000 marks the review as pending
     * in onIdAuthDone.
     */
    protected void openIdAuth() {
        if (isMyself) {
            ActivityNav.startActivity(CSUserSpaceAct.this, CSLiveUploadInfoAct.class, REQUEST_ID_CERT,
                    com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
        }
    }

    /**
     * Refused while watching a live and for users marked as dangerous. The recording comes back
     * under REQUEST_VIDEO_RECORDED.
     */
    protected void openVideoRecorder() {
        if (AppSessionState.getInstance().isInLiveRoom()) {
            ToastUtil.show("你有正在观看的直播，无法进行此操作哦~");
            return;
        }
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user != null && user.isDangerFlag()) {
            CommonUtils.showBindPhoneDialog(user.getDangerDesc(), mFragmentManager);
            return;
        }
        // The recorder opens only after the video permissions are granted; the intro flag is
        // passed with it.
        PermissionHelper.runWithVideoPermission(CSUserSpaceAct.this, new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUserIntruduction", true);
                ActivityNav.startActivity(CSUserSpaceAct.this, RecorderVideoActivity.class, bundle, REQUEST_VIDEO_RECORDED,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });
    }

    /**
     * When the screen was opened with a list position and the follow state changed, returns that
     * position and followChanged under result code 999 before finishing with the reverse slide.
     */
    @Override
    public void onBackPressed() {
        if (sourceType != -1 && resultDirty) {
            Intent intent = new Intent();
            intent.putExtra(ListConstants.itemPositionKey, sourceType);
            intent.putExtra(ListConstants.isFocusedKey, followChanged);
            setResult(999, intent);
        }
        hideProgress();
        finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    /**
     * Sends an invite for the given account and type and reports success, the server message, or a
     * generic failure.
     */
    private void sendInvite(long item_id, int type) {
        ApiClient.getInstance()
                .invite(item_id, type)
                .enqueue(new BaseApiCallback<SimpleResponse>() {
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        super.onResponse(call, response);
                        if (response == null)
                            return;
                        SimpleResponse body = response.body();
                        // Only the success code counts as sent; any other code shows the server
                        // message when there is one.
                        if (body != null && body.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                            ToastUtil.show("邀请已发出");
                        } else if (body != null && !TextUtils.isEmpty(body.getMessage())) {
                            ToastUtil.show(body.getMessage());
                        } else {
                            ToastUtil.show("邀请失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        ToastUtil.show("邀请失败");
                    }
                });
    }

    /**
     * Stops the scroll polling, clears the static account id, unregisters the broadcast receiver
     * and releases the rose view before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (null != scrollDisposable) {
            scrollDisposable.dispose();
        }
        CSUserSpaceAct.currentAccountId = 0;
        unregisterReceiver(receiver);
        track(isMyself ? "myHomeP_back_click" : "othersHomeP_back_click");

        if (null != roseView) {
            roseView.release();
        }

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void track(String track) {
        CommonUtils.trackEvent(track);
    }

    /**
     * Refused while a live is being watched. The owner plays the intro video; visitors need
     * followFlag 2, otherwise a tips dialog is shown. An empty video path does nothing.
     */
    private void openVideoAuth() {
        if (AppSessionState.getInstance().isInLiveRoom()) {//判断是否正在看直播
            ToastUtil.show("你有正在观看的直播，无法进行此操作哦~");
            return;
        }
        if (isMyself) {
            if (TextUtils.isEmpty(videoIntroPath)) return;
            SchemeRouter.openInnerVideo(this, videoIntroPath);
        } else {
            if (followFlag != 2) {
                DialogFragmentHelper.showFragment(mFragmentManager, CSWatchPersonVideoTips.class);
                return;
            }

            if (TextUtils.isEmpty(videoIntroPath)) return;
            SchemeRouter.openInnerVideo(this, videoIntroPath);
        }
    }

    /**
     * Opens the profile editor with the account, ownership, main avatar id, avatar list and path.
     */
    private void openEditInfo() {
        Bundle bundle = new Bundle();
        bundle.putLong("account_id", accountId);
        bundle.putBoolean("isMyselfSpace", isMyself);
        bundle.putInt("position", 0);
        bundle.putLong("mainAvatarId", mainAvatarId);
        bundle.putSerializable("avatars", avatarList);
        bundle.putString("avatar", avatarPath);
        ActivityNav.startActivity(CSUserSpaceAct.this, EditUserInfoActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    /**
     * After the photo permission, shows the upload fragment and registers callbacks: stop hides
     * the progress bar, getPath hands the file to the cover or avatar flow chosen by
     * avatarPickMode.
     */
    private void pickAvatarFromAlbum() {
        PermissionHelper.runWithPhotoPermission(this, new Runnable() {
            @Override
            public void run() {
                DialogFragment dFrag = DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                if (dFrag == null)
                    return;
                SelectUploadAvatarFragment frag = (SelectUploadAvatarFragment) dFrag;
                frag.setIgnoreCrop(false); // avatar and cover are both cropped, and come back through getPath
                frag.setAvatarPathCallback(new PicAction.IAvatarPath() {
                    @Override
                    public void stop() {
                        hideProgress();
                    }

                    @Override
                    public void getPath(String filePath) {
                        if (avatarPickMode == PICK_MODE_FRONT_COVER) {
                            // A cover is compressed into the app image folder first; an avatar
                            // file is uploaded as picked.
                            String imagePath = com.l99.image2.CommonUtils.compressBitmap(filePath, DoveboxApp.getInstance().getImageDirPath());
                            onCoverFilePicked(imagePath);
                            return;
                        }
                        onAvatarFilePicked(filePath);
                    }
                });
            }
        });
    }

    /**
     * Request codes used by onActivityResult to tell the started screens apart.
     */
    private static final int REQUEST_BACKGROUND_PICK_BY_TAKE_PHOTO = 102;
    private static final int REQUEST_MULTI_IMAGE_PICK = 105;
    private static final int REQUEST_AVATAR_PICK = 106;

    private static final int REQUEST_VIDEO_RECORDED = 84;
    private static final int REQUEST_ID_CERT = 89;

    /**
     * Each case acts only on its expected result code; other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_ID_CERT:
                if (resultCode == 1000) {
                    onIdAuthDone();
                }
                break;
            case REQUEST_AVATAR_PICK://头像照片选择
                if (resultCode == RESULT_OK) {
                    onAvatarPicked(data);
                }
                break;
            case REQUEST_VIDEO_RECORDED:
                if (resultCode == RESULT_OK) {
                    onVideoRecorded(data);
                }
                break;
            case REQUEST_MULTI_IMAGE_PICK:
                if (resultCode == RESULT_OK) {
                    onPhotosPicked(data);
                }
                break;
            case REQUEST_BACKGROUND_PICK_BY_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // A photo taken for the background only shows the progress bar here.
                    showProgress();
                }
                break;
        }
    }

    /**
     * Shows the ID row as waiting for review after the verification screen reports completion.
     */
    private void onIdAuthDone() {
        applyIdLegalizing(R.drawable.icon_id_identity_label_no, true);
    }

    /**
     * Keeps the recorded local path as the intro path, so playback uses the new recording, and
     * shows the video row as waiting for review.
     */
    private void onVideoRecorded(Intent data) {
        String videoPath = data.getStringExtra("path");
        videoIntroPath = videoPath;
        applyVideoLegalizing(R.drawable.icon_video_identity_label_no, true);
    }

    /**
     * A null or empty path, for example when compression returned nothing, is ignored.
     */
    private void onCoverFilePicked(String srcFilePath) {
        if (srcFilePath == null || srcFilePath.length() <= 0) {
            return;
        }

        uploadCover(srcFilePath);
    }

    /**
     * Uploads the cover image; on success stores the URL and saves it as a cover without video. A
     * refused image shows a toast unless finishing; a flagged user gets the phone-binding dialog.
     */
    private void uploadCover(String srcFilePath) {
        ImageUploader.getInstance().uploadCoverImage(srcFilePath, new ImageUploader.UploadCallback() {
            @Override
            public void success(String url) {
                uploadedCoverPath = url;
                saveCover(null, null, url, true);
            }

            @Override
            public void deny(boolean sizeBig) {
                if (isFinishing())
                    return;
                ToastUtil.showRes(R.string.picture_dont_allowed);
            }

            @Override
            public void failByDangerUser(String msg) {
                CommonUtils.showBindPhoneDialog(msg, mFragmentManager);
            }
        });

    }

    /**
     * Shows progress for the whole upload and save; the deny and flagged-user callbacks hide it,
     * and onAvatarSaved hides it after saving.
     */
    private void uploadAvatar(String srcFilePath) {
        showProgress();
        ImageUploader.getInstance().uploadAvatarImage(srcFilePath, new ImageUploader.UploadCallback() {
            @Override
            public void success(String url) {
                NYXUser user = DoveboxApp.getInstance().getCurrentUser();
                if (null != user) {
                    // Setting avatar_status to 0 on the signed-in user matches the rule that hides
                    // the change-avatar guide.
                    user.avatar_status = 0;
                }
                saveAvatarPhoto(url, true);
            }

            @Override
            public void deny(boolean sizeBig) {
                hideProgress();
                ToastUtil.showRes(R.string.picture_dont_allowed);
                CommonUtils.trackEvent("upload_fail");
            }

            @Override
            public void failByDangerUser(String msg) {
                hideProgress();
                CommonUtils.showBindPhoneDialog(msg, mFragmentManager);
            }
        });
    }

    /**
     * Saves the uploaded URL as an avatar, with the first argument fixed at 1, and hands the body
     * to onAvatarSaved.
     */
    private void saveAvatarPhoto(String url, boolean isOrigin) {
        ApiClient.getInstance().saveAvatar(1, url, isOrigin)
                .enqueue(new BaseApiCallback<PhotoAvatarResponse>() {
                    @Override
                    public void onResponse(Call<PhotoAvatarResponse> call, Response<PhotoAvatarResponse> response) {
                        onAvatarSaved(response.body());
                    }
                });
    }

    /**
     * An empty image path sends nothing.
     */
    private void saveCover(String videoPath, String videoThumb, String imagePath, boolean isOrigin) {
        if (TextUtils.isEmpty(imagePath))
            return;

        ApiClient.getInstance().saveCover(imagePath, videoPath, videoThumb, isOrigin)
                .enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
                    @Override
                    public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call,
                                           Response<com.l99.dovebox.common.data.dto.Response> response) {
                        onCoverSaved(response.body());
                    }
                });
    }

    /**
     * On success, a relative cover path without "http" is turned into a full URL before loading it
     * as background.
     */
    private void onCoverSaved(com.l99.dovebox.common.data.dto.Response response) {
        if (response == null || !response.isSuccess()) return;
        if (isFinishing()) return;
        if (!TextUtils.isEmpty(uploadedCoverPath)) {
            if (!uploadedCoverPath.contains("http")) {
                uploadedCoverPath = ImageUrls.getCommonUrl(uploadedCoverPath);
            }
            loadBackground(uploadedCoverPath);
            ToastUtil.show("更换封面成功");
            track("GenghuanBeijing");
        }
    }

    private void onAvatarFilePicked(String srcFilePath) {
        if (srcFilePath != null && srcFilePath.length() > 0) {
            uploadAvatar(srcFilePath);
        }
    }

    /**
     * Hides progress, then on success marks the returned avatar as main, shows it, stores it as
     * the own photo path, hides the change-avatar guide and pushes the name and photo path to team
     * membership.
     */
    private void onAvatarSaved(PhotoAvatarResponse response) {
        hideProgress();
        if (response == null || response.data == null || !response.isSuccess()) {
            return;
        }

        UserPhotoAvatar photo = response.data;
        photo.default_flag = false;
        photo.main_flag = true;

        if (!TextUtils.isEmpty(photo.avatars_path)) {
            uploadedAvatarPath = photo.avatars_path;
            showAvatar(uploadedAvatarPath, hasBackground);
        }
        if (!TextUtils.isEmpty(uploadedAvatarPath)) {
            saveUserPhoto(uploadedAvatarPath);
        }
        hideGuideChangeAvatar();
        MQTTAgent.getInstance().changeTeamMemberInfo(DoveboxApp.getInstance().currentUser.name,
                DoveboxApp.getInstance().getCurrentUser().photo_path);
    }

    /**
     * Refreshes the grid with the photos returned by the gallery screen; anything other than an
     * ArrayList is ignored.
     */
    private void onPhotosPicked(Intent data) {
        if (data == null
                || data.getExtras() == null
                || data.getExtras().getSerializable("photos") == null) {
            return;
        }

        Serializable photos = data.getExtras().getSerializable("photos");
        if (photos == null)
            return;
        if (photos instanceof ArrayList) {
            showGalleryPhotos((ArrayList) photos);
        }
    }

    /**
     * Replaces the stored main avatar with the returned one and shows it; a missing extra changes
     * nothing.
     */
    private void onAvatarPicked(Intent data) {
        if (data == null)
            return;
        UserPhotoAvatar cover = (UserPhotoAvatar) data.getSerializableExtra("userPhotoAvatar");
        if (cover == null)
            return;
        if (avatarList != null) {
            avatarList.clear();
            avatarList.add(cover);
        }
        showAvatar(cover.avatars_path, hasBackground);
    }

    /**
     * A reused instance takes the new intent through handleIntent, which reloads for the new
     * account.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private View guideChangeAvatarView, giveVipView, mainInfoLayout;
    private View tipAddInfoView, tipAddInfoIconView;
    private TextView guideContentView;
    private ImageView forbidTalkView;

    private TextView manifestoView, marriageView, purposeView;
    private TextView workView, appearanceView, charmLevelView, goldLevelView, vipLevelView;

    private LinearLayout charmLevelPics, goldLevelPics, vipLevelPics;

    private RelativeLayout vipLayout, goldLayout, charmLayout;
    private RelativeLayout allTagLayout;

    /**
     * Guardian avatar size in px; set to 48dp the first time a guardian is shown.
     */
    private int guardianSize;

    private TagCloudLayout tagCloud;
    private List<TagAdapter.TagItem> tagItems;
    private @Nullable
    TagAdapter tagAdapter;

    private View videoIdentityContainer;

    private TextView longNoTextView;
    private View ignoreView, changeAvatarView, idIdentityContainer;
    private View identityDivider;

    private View identityContainer;
    private TextView identityTextView;
    private TextView idIdentityView;

    private ImageView idIdentityIconView;
    private ImageView idCertifView;
    private ImageView videoCertifView;

    private TextView videoIdentityView;

    private ImageView videoIdentityIconView;

    /**
     * Current scroll-polling subscription, or null; disposed before a new poll and in onDestroy.
     */
    private
    @Nullable
    Disposable scrollDisposable;

    /**
     * Plays queued give-VIP messages and the rose rain.
     */
    private RoseView roseView;     //玫瑰雨

    private View inviteIdentityView;


    /**
     * 个人中心的引导
     */
    private FrameLayout guideLayout;
    private TextView guideTextView;
    private ImageView guideImageView;

    /**
     * Signed-in user read in checkSendGifGuide; the guide preference keys are built from its id.
     */
    private NYXUser currentUser;

    /**
     * The guide appears once per signed-in user and only on other users' spaces. Posting with a
     * 250 ms delay lets showSendGifGuide read the button's position and size after the layout has
     * run.
     */
    private void checkSendGifGuide() {
        currentUser = DoveboxApp.getInstance().getCurrentUser();
        if (currentUser != null && !isMyself && !SpHelper.getBoolean(currentUser.account_id + "has_showed_space_sendgif_guide", false)) {
            sendPresentButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSendGifGuide();
                }
            }, 250);
        }
    }

    /**
     * The text overlay is placed at the button's screen position minus the screen top offset, and
     * the arrow image 30dp to the right and 230dp above the button's bottom. Example at density 3:
     * a button at y 1800 with height 150 puts the image at 1950 - 690 = 1260.
     */
    private void showSendGifGuide() {
        int[] pos = locateGuide(sendPresentButton);
        placeGuideText(0, pos[0], pos[1] - AppSessionState.getInstance().getScreenTopOffset());
        placeGuideImage(R.drawable.icon_space_sendgif, pos[0] + com.l99.bedutils.text.CommonUtils.dpToPx(30), (pos[1] + sendPresentButton.getHeight()) - com.l99.bedutils.text.CommonUtils.dpToPx(230));
        guideLayout.setVisibility(View.VISIBLE);
    }

    private void placeGuideImage(int guidePic, int offset, int dimension) {
        placeImage(guideImageView, guidePic, offset, dimension);
    }

    private void placeImage(ImageView imageView, int guidePic, int offset, int dimension) {
        imageView.setImageResource(guidePic);

        imageView.setX(offset);
        imageView.setY(dimension);
    }

    private void placeView(View view, int gone, int offset, int dimension) {
        view.setX(offset);
        view.setY(dimension);
    }

    private void placeGuideText(int gone, int offset, int dimension) {
        placeView(guideTextView, gone, offset, dimension);
    }

    /**
     * Creates the guide text and image once and adds them to the overlay, then returns the given
     * view's position on screen as x and y.
     */
    private int[] locateGuide(View relativeView) {
        int[] pos = new int[2];
        if (guideTextView == null) {
            guideTextView = createGuideText(relativeView);
            guideTextView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            guideLayout.addView(guideTextView);
        }
        if (guideImageView == null) {
            guideImageView = new ImageView(this);
            guideImageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            guideLayout.addView(guideImageView);
        }

        relativeView.getLocationOnScreen(pos);
        return pos;
    }
    /**
     * Builds a text view with the button's size, a gift icon and a light background for the guide
     * overlay.
     */
    @NonNull
    private TextView createGuideText(View relativeView) {
        TextView guideTextView = new TextView(this);
        guideTextView.setHeight(relativeView.getHeight());
        guideTextView.setWidth(relativeView.getWidth());
        guideTextView.setTextColor(ActivityCompat.getColor(this, R.color.darkgray));
        guideTextView.setText("送礼");
        guideTextView.setGravity(Gravity.CENTER);
        guideTextView.setPadding(com.l99.bedutils.text.CommonUtils.dpToPx(12), 0, 0, 0);//偏移到“礼”字左方
        guideTextView.setTextSize(10);
        Drawable icon = ActivityCompat.getDrawable(this, R.drawable.image_gift);
        guideTextView.setCompoundDrawables(icon, null, null, null); //设置左图标
        // The icon bounds run from -12dp to 12dp vertically.
        icon.setBounds(0, com.l99.bedutils.text.CommonUtils.dpToPx(-12), icon.getMinimumWidth(), com.l99.bedutils.text.CommonUtils.dpToPx(12));
        guideTextView.setCompoundDrawablePadding(6);

        // setBackground exists from API 16 on, so older versions use the earlier method.
        if (Build.VERSION.SDK_INT >= 16)
            guideTextView.setBackground(ActivityCompat.getDrawable(this, R.drawable.selector_bg_white_to_dcdcdc));
        else
            guideTextView.setBackgroundDrawable(ActivityCompat.getDrawable(this, R.drawable.selector_bg_white_to_dcdcdc));
        return guideTextView;
    }

    /**
     * Shows the send-gift guide dialog after a follow, for the given user, passing the preference
     * key it uses.
     */
    private void showFocusSendGiftGuide(NYXUser user) {
        if (DoveboxApp.getInstance().getCurrentUser() != null && !focusGuideShown && !isFinishing()) {
            SendGifGuideDialogFragment fragment = new SendGifGuideDialogFragment();
            fragment.setUser(user);
            fragment.setSource("has_showed_space_focus_sendgif_guide");
            fragment.show(mFragmentManager, "SendGifGuideDialogFragment");
        }
    }
}
