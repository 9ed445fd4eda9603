/*
 * Shows a user's profile page and, when the page belongs to the signed-in user, lets that user
 * edit it. Intent extras choose the mode and the account. loadSpaceInfo fetches the profile, and
 * fillSpaceInfo fills the views and keeps the response as the baseline for later comparison. Edits
 * from pickers, dialogs and child screens land in fields and views. submitUserInfo compares them
 * with that baseline, sends only the changed fields with a summed type code, and on success copies
 * them into the app's current user. Avatar upload, follow and unfollow, remark names and gift
 * sending reach the server as soon as they are used, outside the save step.
 */
package com.l99.ui.userdomain.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.api.nyx.data.NYXSpaceResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.PhotoAvatarResponse;
import com.l99.api.nyx.data.UserPhotoAvatar;
import com.l99.api.nyx.data.UserSpace;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.FeelingUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.ImageUploader;
import com.l99.chat.text.LocationEvent;
import com.l99.chat.text.ProfileUpdatedEvent;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dovebox.common.dialog.AutoDismissDialog;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.httpclient.AvatarUrlBuilder;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.im_mqtt.bean.RefreshUserSpaceTeamInfoEvent;
import com.l99.im_mqtt.entity.SenderInfo;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.interfaces.ConfirmListener;
import com.l99.interfaces.ConfirmListener2;
import com.l99.params.ParamPair;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.newmessage.focusperson.FocusChangedEvent;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.ui.register.cityInfo.ProvinceActivity;
import com.l99.ui.userinfo.activity.settings.CSSetUserTagActivity;
import com.l99.ui.userinfo.activity.settings.SetAppearanceActivity;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.taglayoutview.TagCloudAdapter;
import com.l99.widget.taglayoutview.TagCloudLayout;
import com.calmeto.im.core.common.protobuf.pb.MessageProto;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.MQTTDBStoreImpl_;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.MemberInfo;
import com.calmeto.mqttsdk.dao.RemarkNameDao;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own click listener: every row and button registered in bindClickListeners is routed
 * through onClick by view id. EventBus registration in getContainerView is paired with
 * unregistration in onDestroy.
 */
public class EditUserInfoActivity extends BaseAct implements OnClickListener {

    /**
     * Read from the "is_go_to_bottom" extra; when true, bindViews scrolls the page to its end once
     * layout has happened, instead of to the top.
     */
    private boolean goToBottom;
    private View tagRedDot2;
    private View tagRedDot3;
    private View tagRedDot4;
    private View tagRedDot5;

    private SimpleDraweeView avatarView;
    private TextView locationView;

    private RelativeLayout locationRl;
    /**
     * Id of the avatar that avatar uploads replace. It comes from the "mainAvatarId" extra, and
     * falls back to the server's avatars_id only while it is still 0. uploadAvatarFile skips the
     * server update when it stays 0.
     */
    private long mainAvatarId;
    /**
     * Name and remark name as last loaded from the server. The edit-name dialog uses them as the
     * original text, so an unchanged input is not treated as an edit.
     */
    private String name;
    private String remarkName;
    private TextView nickNameView;

    private View nickNameRl;
    /**
     * Path handed back through the request 79 result. It is shown at once and then uploaded as the
     * main avatar.
     */
    private String localPath;
    private String avatarUrl;

    private boolean fromGroupChat; // 是否来自群聊界面
    private boolean fromTeamChat; // 是否来自团聊界面
    private UserPhotoAvatar userAvatar;
    /**
     * Set only by the own-name dialog when its confirmed text differs from the loaded name.
     * submitUserInfo reads it to decide whether to send "name".
     */
    private boolean nameChanged;
    /**
     * Account whose profile is shown, from the "account_id" extra. 0 means no account was passed,
     * and both loadSpaceInfo and updateRemarkName stop early in that case.
     */
    private long accountId;

    /**
     * Captured once when the activity is constructed. onAvatarUploaded reads only its name from
     * here, and takes the photo path from a fresh getCurrentUser call.
     */
    private final NYXUser currentUser = DoveboxApp.getInstance().currentUser;

    /**
     * Sum of one distinct power of two per changed field (name 1, birthday 2, manifesto 4, emotion
     * 8, vocation 16, height 32, weight 64, figure 128, purposes 2048, tags 8192), sent as "type".
     * Example: a new name and a new height give 1 + 32 = 33. submitUserInfo does not zero it
     * first; the request callbacks set it back to 0 on a null body, an error reply or a failure.
     */
    private int changeType;
    /**
     * Set once an avatar upload succeeds. When nothing else changed, submitUserInfo uses it to
     * pick which toast to show before closing.
     */
    private boolean avatarChanged;// 个人中心头像修改过
    /**
     * The profile as fetched from the server. It stays unchanged while editing, so the save step
     * can compare current values against it. It is null until the fetch returns, and while it is
     * null most field comparisons in submitUserInfo are skipped.
     */
    private NYXSpaceResponse spaceResponse;
    /**
     * 0 means the viewed user is not followed; the follow button's label, icon and click action
     * are all chosen from it. It becomes 1 or 0 again only after the server confirms a follow or
     * an unfollow.
     */
    private int followFlag;
    /**
     * Working copies of the free-text fields. They are loaded from the server, replaced by the
     * work chooser or by the request 103 result, and compared with the baseline when saving.
     */
    private String vocation, manifesto;
    private View workRl, manifestRl;
    private TextView workView, manifestView;
    private EmojiconTextView nameView;
    private TextView bedIdView;
    private TextView birthdayView;
    private TextView emotionView;
    private TextView targetView;
    private TextView appearanceView;
    // 相貌属性改变
    private String height, weight, figure;
    private RelativeLayout avatarRl, nameRl, birthdayRl, emotionRl, friendTargetRl, appearanceRl;
    private String avatarPath;
    private View individualTagRl, spotsTagRl, singerTagRl, musicTagRl, foodTagRl;
    private View tagRedDot1;
    private Drawable emptyHintIcon;
    /**
     * Raw tag strings from the server, with "/" between tags. fillTagLists turns a null or empty
     * value into "", so submitUserInfo can compare each one with the joined current list without a
     * null check.
     */
    private String temperament;
    private String sport;
    private String singer;
    private String music;
    private String food;
    /**
     * Read from the "isMyselfSpace" extra. It controls the save button, the edit click handlers,
     * the arrows, the red dots and the empty hints; when false, the page is read-only apart from
     * follow, remark name and gift.
     */
    private boolean isMyself;
    private Button sendPresentBtn;// 送礼物按钮
    private Button followBtn;
    /**
     * Records which tag category was opened last, so the request 82 result is written back into
     * the matching list, adapter and red dot. It is set in onClick right before openTagEditor.
     */
    private String tagType = "temperament";
    /**
     * These lists are shared with their TagCloudAdapters by reference. Code changes a list in
     * place and then calls notifyDataSetChanged; it never replaces the list.
     */
    private List<String> temperamentTags = new ArrayList<String>();
    private List<String> sportTags = new ArrayList<String>();
    private List<String> singerTags = new ArrayList<String>();
    private List<String> musicTags = new ArrayList<String>();
    private List<String> foodTags = new ArrayList<String>();

    private TagCloudAdapter temperamentAdapter;
    private TagCloudAdapter sportAdapter;
    private TagCloudAdapter singerAdapter;
    private TagCloudAdapter musicAdapter;
    private TagCloudAdapter foodAdapter;

    /**
     * Emotion index from the server, -1 before loading. submitUserInfo sends "emotion" only when
     * the index of the displayed text differs from it.
     */
    private int emotionCode = -1;

    /**
     * From the "isShowUploadAvatarDialog" extra. When it is set on the user's own page, the avatar
     * picker opens right after loading starts.
     */
    private boolean showUploadDialog = false;
    /**
     * Loading dialog shown while an avatar uploads. Every outcome of uploadAvatarFile and
     * onAvatarUploaded dismisses it.
     */
    private Dialog uploadDialog;

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setBackVisible(true);
        headerBackTopView.setTitle(getResources().getString(R.string.personal_information));

        // Only the owner gets a save action in the header; it tracks the click and then runs the
        // diff-and-submit flow.
        if (isMyself) {
            headerBackTopView.setRightText(getResources().getString(R.string.save),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.trackEvent( "myPageInfo_save_click");
                            submitUserInfo();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving with back discards unsaved edits, because only the header save action calls
        // submitUserInfo.
        if (isMyself) {
            CommonUtils.trackEvent( "myPageInfoP_back_click");
        }
        finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    protected View getContainerView() {

        // Icon placed at the left of an empty field on the user's own page, through showEmptyHint.
        emptyHintIcon = ActivityCompat.getDrawable(getApplicationContext(), R.drawable.icon_xiaohondian);

        // The check prevents a second registration if the container view is built more than once.
        // It matters because register throws on a duplicate, and the location event handler needs
        // this subscription.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        View view = getLayoutInflater()
                .inflate(R.layout.layout_user_domain_edit, null);
        // The order matters. bindViews reads the intent extras that bindClickListeners and
        // loadUserData depend on, such as isMyself and accountId.
        bindViews(view);
        bindClickListeners();
        loadUserData();
        return view;
    }

    @SuppressWarnings("deprecation")
    private void bindViews(View view) {

        // Without extras every flag stays false and accountId stays 0. The page is then read-only
        // and loadSpaceInfo never fetches anything.
        if (getIntent() != null && getIntent().getExtras() != null) {
            isMyself = getIntent().getExtras().getBoolean("isMyselfSpace", false);
            showUploadDialog = getIntent().getExtras().getBoolean("isShowUploadAvatarDialog", false);
            fromGroupChat = getIntent().getExtras().getBoolean("is_from_group_chat", false);
            fromTeamChat = getIntent().getExtras().getBoolean("is_from_team_chat", false);
            accountId = getIntent().getExtras().getLong("account_id", 0);
            goToBottom = getIntent().getExtras().getBoolean("is_go_to_bottom", false);
        }

        Log.i("l99", "mAccountId=" + accountId + "--DoveboxApp.getAccountId()=" + DoveboxApp.getInstance().getCurrentUser().account_id);
        RelativeLayout rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        sendPresentBtn = (Button) view.findViewById(R.id.send_present_btn_);
        followBtn= (Button) view.findViewById(R.id.follow_btn_);
        // Follow is turned off for official accounts. fillSpaceInfo still attaches its click
        // listener later.
        if (AppConfigManager.isOfficialId(accountId)) {
            followBtn.setEnabled(false);
        }
        // The bottom bar with follow and gift is shown only when someone else's profile is opened
        // from a group or team chat. Viewing your own account, or any other entry point, hides it.
        if (accountId != DoveboxApp.getInstance()
                .getCurrentUser().account_id) {
            if (fromGroupChat || fromTeamChat) {
                rl_bottom.setVisibility(View.VISIBLE);

            } else {
                rl_bottom.setVisibility(View.GONE);
            }
        } else {
            rl_bottom.setVisibility(View.GONE);
        }

        workRl = view.findViewById(R.id.rl_work);
        workView = (TextView) workRl.findViewById(R.id.tv_work);

        manifestRl = view.findViewById(R.id.rl_mainfest);
        manifestView = (TextView) manifestRl.findViewById(R.id.tv_mainfest);
        avatarView = (SimpleDraweeView) view
                .findViewById(R.id.avatar);
        nameView = (EmojiconTextView) view.findViewById(R.id.name);
        nickNameView = (EmojiconTextView) view.findViewById(R.id.nick_name);
        nickNameRl = view.findViewById(R.id.nick_name_rl);
        bedIdView = (TextView) view.findViewById(R.id.bed_id);
        birthdayView = (TextView) view.findViewById(R.id.birthday);
        emotionView = (TextView) view.findViewById(R.id.emotion);
        targetView = (TextView) view.findViewById(R.id.target);
        appearanceView = (TextView) view.findViewById(R.id.appearence);
        avatarRl = (RelativeLayout) view.findViewById(R.id.avatar_rl);
        nameRl = (RelativeLayout) view.findViewById(R.id.name_rl);
        birthdayRl = (RelativeLayout) view.findViewById(R.id.birthday_rl);
        emotionRl = (RelativeLayout) view.findViewById(R.id.emotion_rl);
        friendTargetRl = (RelativeLayout) view.findViewById(R.id.friend_target_rl);
        appearanceRl = (RelativeLayout) view.findViewById(R.id.appearence_rl);
        locationRl = (RelativeLayout) view.findViewById(R.id.location_rl);
        locationView = (TextView) view.findViewById(R.id.location);

        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // The scroll waits for a global layout callback, because before layout the content height
        // is unknown and fullScroll would have nowhere to go. The listener stays registered, so
        // each later layout pass scrolls down again.
        if (goToBottom) {
            ViewTreeObserver vto = scrollView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } else {
            scrollView.smoothScrollTo(0, 0);
        }

        individualTagRl = view.findViewById(R.id.individual_tag_rl);
        spotsTagRl = view.findViewById(R.id.spots_tag_rl);
        singerTagRl = view.findViewById(R.id.singer_tag_rl);
        musicTagRl = view.findViewById(R.id.music_tag_rl);
        foodTagRl = view.findViewById(R.id.food_tag_rl);

        tagRedDot1 = view.findViewById(R.id.tag_hongdian_1);
        tagRedDot2 = view.findViewById(R.id.tag_hongdian_2);
        tagRedDot3 = view.findViewById(R.id.tag_hongdian_3);
        tagRedDot4 = view.findViewById(R.id.tag_hongdian_4);
        tagRedDot5 = view.findViewById(R.id.tag_hongdian_5);
        TagCloudLayout temperamentLayout = (TagCloudLayout) view.findViewById(R.id.individual_taglayout);
        TagCloudLayout sportLayout = (TagCloudLayout) view.findViewById(R.id.spots_taglayout);
        TagCloudLayout singerLayout = (TagCloudLayout) view.findViewById(R.id.singer_taglayout);
        TagCloudLayout musicLayout = (TagCloudLayout) view.findViewById(R.id.music_taglayout);
        TagCloudLayout foodLayout = (TagCloudLayout) view.findViewById(R.id.foods_taglayout);

        // Each adapter gets the matching list field itself, so later in-place changes to that list
        // show after notifyDataSetChanged.
        temperamentAdapter = new TagCloudAdapter(this, temperamentTags,
                R.drawable.item_individual_background, getResources().getColor(R.color.maincolor));
        temperamentLayout.setAdapter(temperamentAdapter);

        sportAdapter = new TagCloudAdapter(this, sportTags,
                R.drawable.item_individual_background, getResources().getColor(R.color.maincolor));
        sportLayout.setAdapter(sportAdapter);

        singerAdapter = new TagCloudAdapter(this, singerTags,
                R.drawable.item_individual_background, getResources().getColor(R.color.maincolor));
        singerLayout.setAdapter(singerAdapter);

        musicAdapter = new TagCloudAdapter(this, musicTags,
                R.drawable.item_individual_background, getResources().getColor(R.color.maincolor));
        musicLayout.setAdapter(musicAdapter);

        foodAdapter = new TagCloudAdapter(this, foodTags,
                R.drawable.item_individual_background, getResources().getColor(R.color.maincolor));
        foodLayout.setAdapter(foodAdapter);

        View[] arrowViews = {view.findViewById(R.id.right_arrows_1), view.findViewById(R.id.right_arrows_2),
                view.findViewById(R.id.right_arrows_3), view.findViewById(R.id.right_arrows_4),
                view.findViewById(R.id.right_arrows_5), view.findViewById(R.id.right_arrows_6),
                view.findViewById(R.id.right_arrows_7), view.findViewById(R.id.right_arrows_8),
                view.findViewById(R.id.right_arrows_9), view.findViewById(R.id.right_arrows_10),
                view.findViewById(R.id.right_arrows_11), view.findViewById(R.id.right_arrows_12)};

        // On another user's page the twelve right-arrow indicators are hidden, since none of those
        // rows open an editor there.
        if (!isMyself) {
            for (View v : arrowViews) {
                v.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        avatarView.setOnClickListener(this);


        // The gift button responds only when the page was opened from a group or team chat. Those
        // are also the only cases where the bottom bar is visible.
        if (fromGroupChat || fromTeamChat) {
            sendPresentBtn.setOnClickListener(this);
        }

        // The owner gets all edit rows. A visitor gets only the nickname row, which sets a
        // personal remark name instead of changing the profile.
        if (isMyself) {
            avatarRl.setOnClickListener(this);
            nameRl.setOnClickListener(this);
            birthdayRl.setOnClickListener(this);
            emotionRl.setOnClickListener(this);

            friendTargetRl.setOnClickListener(this);

            appearanceRl.setOnClickListener(this);
            workRl.setOnClickListener(this);
            manifestRl.setOnClickListener(this);
            individualTagRl.setOnClickListener(this);
            singerTagRl.setOnClickListener(this);
            spotsTagRl.setOnClickListener(this);
            musicTagRl.setOnClickListener(this);
            foodTagRl.setOnClickListener(this);
            locationRl.setOnClickListener(this);
        } else {
            nickNameRl.setOnClickListener(this);
        }
    }

    private void loadUserData() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // The intent may supply the avatar id and path, so the picture shows before the
            // network fetch finishes; fillSpaceInfo later overwrites the path if the server
            // returns one.
            mainAvatarId = bundle.getLong("mainAvatarId", 0L);
            avatarPath=bundle.getString("avatar");
            ImageLoader.displayServerImage(avatarView, avatarPath);

        }

        // Asynchronous: the views are filled when the response arrives in fillSpaceInfo. Until
        // then spaceResponse is null, and the follow button has no listener.
        loadSpaceInfo();

        if (showUploadDialog && isMyself) {
            showUploadAvatarDialog();
        }
    }

    private void showUploadAvatarDialog() {
        // The picker fragment opens only through PermissionHelper, so choosing a photo waits until
        // whatever PermissionHelper checks has been handled. The chosen path then goes to
        // handleAvatarPath, and stop() does nothing.
        PermissionHelper.runWithPermission(this, new Runnable() {
            @Override
            public void run() {
                DialogFragment frag = DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                // showFragment can return null, and in that case no path callback is attached.
                if (null == frag) return;
                ((SelectUploadAvatarFragment) frag).setAvatarPathCallback(new PicAction.IAvatarPath() {
                    @Override
                    public void getPath(String path) {
                        handleAvatarPath(path);
                    }

                    @Override
                    public void stop() {

                    }
                });
            }
        });
    }

    private void loadSpaceInfo() {
        if (accountId == 0) {
            return;
        }
        ApiClient.getInstance().fetchSpace(accountId)
                .enqueue(new BaseApiCallback<NYXSpaceResponse>() {
                    @Override
                    public void onResponse(Call<NYXSpaceResponse> call,
                                           Response<NYXSpaceResponse> response) {
                        // The body may be null on an error reply, and fillSpaceInfo returns at
                        // once in that case.
                        fillSpaceInfo(response.body());
                    }
                });
    }

    /**
     * Called only after the server accepts a save. It copies the edited name, birthday, emotion
     * text, purposes and appearance from the views and fields into the global current user, then
     * broadcasts and posts events so other screens redraw. The response argument is not read.
     */
    private void saveUserInfo(NYXSpaceResponse response) {
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();

        if (nameView != null) {
            user.name = nameView.getText().toString();
        }
        if (birthdayView != null) {
            user.birthday = birthdayView.getText().toString();
        }
        if (emotionView != null) {
            user.emotion = emotionView.getText().toString();
        }
        if (targetView != null) {
            user.purposes = targetView.getText().toString();
        }
        user.height = height;
        user.weight = weight;
        user.figure = figure;

        DoveboxApp.getInstance().setCurrentUser(user);

        DoveboxApp.getInstance().sendBroadcast(new Intent("action_refill_level"));
        DoveboxApp.getInstance().sendBroadcast(new Intent("action_refill_userinfo"));
        DoveboxApp.getInstance().sendBroadcast(new Intent("action_refill_avatar"));

        EventBus.getDefault().post(new ProfileUpdatedEvent());

        ToastUtil.showToast(R.string.update_space_info_success);
        // Pushes the possibly renamed name and current photo path to the chat team member data,
        // and updates teams created by this user in the local database.
        MQTTAgent.getInstance().changeTeamMemberInfo(user.name, user.photo_path);
        MQTTDbOperation.getInstance().updateTeamCreateByMySelf(user.name, user.account_id);

        //更新自己的信息
        EventBus.getDefault().post(new RefreshUserSpaceTeamInfoEvent());
    }

    private void fillSpaceInfo(NYXSpaceResponse response) {
        if (response == null || response.data == null) {
            return;
        }

        // Stored before any view is touched. It serves as the baseline for submitUserInfo and as
        // the data source for addFocusPerson, which runs from the follow listener attached below.
        this.spaceResponse = response;
        avatarPath = response.data.photo_path;
        followFlag = response.data.follow_flag;
        // followFlag 0 gives the "follow" label and icon. Any other value gives the "following"
        // look. Each drawable gets bounds from its own minimum size, because setCompoundDrawables
        // does not size the drawable itself.
        if (followFlag == 0) {
            followBtn.setText(R.string.title_following);
            Drawable d = ActivityCompat.getDrawable(this, R.drawable.userinfo_follow_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            followBtn.setCompoundDrawables(d, null, null, null);
        } else {
            Drawable d = ActivityCompat.getDrawable(this, R.drawable.userinfo_followed_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            followBtn.setCompoundDrawables(d, null, null, null);
            followBtn.setText(R.string.label_following);
        }

        followBtn.setOnClickListener(createFollowClickListener());


        Log.d("share", "response.data.avatars_id:" + response.data.avatars_id);
        // An id passed in the intent wins over the server's avatars_id; the server value is used
        // only when the extra was missing or 0.
        if (mainAvatarId == 0) {
            mainAvatarId = response.data.avatars_id;
        }

        if (!TextUtils.isEmpty(avatarPath)) {
            ImageLoader.displayServerImage(avatarView, avatarPath);
        }
        name = response.data.name;
        remarkName = response.data.getRemarkName();
        nameView.setText(name);
        if (!TextUtils.isEmpty(remarkName)) {
            nickNameView.setText(remarkName);
        }

        // long_no is a number, so it is concatenated with "" to produce the text to show.
        bedIdView.setText("" + response.data.long_no);
        birthdayView.setText(response.data.birthday);

        emotionCode = response.data.emotion;
        // Turns the numeric emotion code into its display text. An empty result shows the empty
        // hint on the owner's page.
        String emotionString = FeelingUtils.getFeeling(EditUserInfoActivity.this, emotionCode);
        if (!TextUtils.isEmpty(emotionString)) {
            emotionView.setText(emotionString);
            emotionView.setCompoundDrawables(null, null, null, null);
        } else {
            showEmptyHint(emotionView);
        }

        if (!TextUtils.isEmpty(response.data.purposes)) {
            targetView.setText(response.data.purposes);
            clearEmptyHint(targetView);
        } else {
            targetView.setText("");
            showEmptyHint(targetView);
        }

        // Joins the non-empty parts with commas, and adds a comma only when a later part exists.
        // Example: height "170", weight empty, figure "slim" gives "170" + "," then "slim", so
        // "170,slim". Height alone gives "170".
        StringBuilder appearanceBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(response.data.height)) {
            height = response.data.height;
            appearanceBuilder.append(response.data.height).append(TextUtils.isEmpty(response.data.weight) && TextUtils.isEmpty(response.data.figure) ? "" : ",");
        }
        if (!TextUtils.isEmpty(response.data.weight)) {
            weight = response.data.weight;
            appearanceBuilder.append(response.data.weight).append(TextUtils.isEmpty(response.data.figure) ? "" : ",");
        }
        if (!TextUtils.isEmpty(response.data.figure)) {
            figure = response.data.figure;
            appearanceBuilder.append(response.data.figure);
        }

        if (!TextUtils.isEmpty(response.data.vocation)) {
            vocation = response.data.vocation;
            workView.setText(vocation);
            workView.setCompoundDrawables(null, null, null, null);
        } else {
            showEmptyHint(workView);
        }


        // An empty manifesto leaves the view's text and icon untouched, unlike the other fields,
        // which show the empty hint.
        if (!TextUtils.isEmpty(response.data.manifesto)) {
            manifesto = response.data.manifesto;
            manifestView.setText(manifesto);
            manifestView.setCompoundDrawables(null, null, null, null);
        }

        if (!TextUtils.isEmpty(appearanceBuilder.toString())) {
            appearanceView.setText(appearanceBuilder.toString());
            clearEmptyHint(appearanceView);
        } else {
            appearanceView.setText("");
            showEmptyHint(appearanceView);
        }

        UserSpace.TemperaMentObj temperamentObj = response.data.temperament_obj;
        if (temperamentObj != null) {
            temperament = temperamentObj.temperament;
            music = temperamentObj.music;
            singer = temperamentObj.singer;
            food = temperamentObj.food;
            sport = temperamentObj.sport;
        }
        // Must run after the five tag strings are read above. It also turns missing strings into
        // "", which submitUserInfo relies on.
        fillTagLists();


        if (!TextUtils.isEmpty(response.data.local_name)) {
            locationView.setText(response.data.local_name);
        }
    }

    /**
     * Hints are drawn only on the owner's page. Visitors see an empty field without the icon.
     */
    private void showEmptyHint(TextView textView) {
        if (isMyself) {
            textView.setCompoundDrawables(emptyHintIcon, null, null, null);
        }
    }

    /**
     * For each category, a non-empty string is split on "/", appended to its list, and the red dot
     * is hidden. An empty or null string becomes "", and the dot is shown (owner only). The lists
     * are appended to and never cleared here.
     */
    private void fillTagLists() {
        if (!TextUtils.isEmpty(temperament)) {
            temperamentTags.addAll(splitTags(temperament));
            temperamentAdapter.notifyDataSetChanged();
            hideView(tagRedDot1);
        } else {
            temperament = "";
            showView(tagRedDot1);

        }

        if (!TextUtils.isEmpty(sport)) {
            sportTags.addAll(splitTags(sport));
            sportAdapter.notifyDataSetChanged();
            hideView(tagRedDot2);
        } else {
            sport = "";
            showView(tagRedDot2);
        }

        if (!TextUtils.isEmpty(singer)) {
            singerTags.addAll(splitTags(singer));
            singerAdapter.notifyDataSetChanged();
            hideView(tagRedDot3);
        } else {
            singer = "";
            showView(tagRedDot3);
        }

        if (!TextUtils.isEmpty(music)) {
            musicTags.addAll(splitTags(music));
            musicAdapter.notifyDataSetChanged();
            hideView(tagRedDot4);
        } else {
            music = "";
            showView(tagRedDot4);
        }

        if (!TextUtils.isEmpty(food)) {
            foodTags.addAll(splitTags(food));
            foodAdapter.notifyDataSetChanged();
            hideView(tagRedDot5);
        } else {
            food = "";
            showView(tagRedDot5);
        }
    }

    /**
     * Splits on "/". String.split drops trailing empty pieces, so "a/b/" gives [a, b], while
     * "a//b" keeps an empty middle tag.
     */
    private List<String> splitTags(String tags) {
        String[] arr = tags.split("/");
        List<String> lst = new ArrayList<String>();
        Collections.addAll(lst, arr);
        return lst;
    }

    /**
     * followFlag is read at click time, not when the listener is built, so one listener serves
     * both follow and unfollow as the flag changes.
     */
    private View.OnClickListener createFollowClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (followFlag == 0) {
                    CommonUtils.trackEvent( "liaotianshiguanzhu");
                    followUser();
                } else {
                    showUnfollowDialog();
                }
            }
        };
    }

    /**
     * Unfollow needs confirmation in a dialog. A cancel does nothing, because no listener is
     * passed for it.
     */
    private void showUnfollowDialog() {
        DialogHelper.showConfirmCancelDialog(this, getString(R.string.add_button_cancel_attention),
                getString(R.string.unbind_following), android.R.drawable.ic_dialog_alert, new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        unfollowUser();
                    }
                }, null);
    }

    /**
     * The button switches to "following" and the local relationship record is saved before the
     * server answers. followFlag changes only in onFollowResult, so after a failed request the
     * next click tries following again.
     */
    private void followUser() {
        Drawable d = ActivityCompat.getDrawable(this, R.drawable.userinfo_followed_icon);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        followBtn.setCompoundDrawables(d, null, null, null);
        followBtn.setText(R.string.label_following);
        addFocusPerson();
        ApiClient.getInstance().addRelationship("" + accountId)
                .enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call,
                                           Response<ResponseGift> response) {
                        onFollowResult(response.body());
                    }
                });
    }

    /**
     * Builds a local relationship entry from the fetched profile and marks it followed.
     * spaceResponse is never null here, because the follow listener is attached only after
     * fillSpaceInfo stores it.
     */
    private void addFocusPerson() {
        NYXUser u = new NYXUser();
        UserSpace d = spaceResponse.data;
        u.account_id = d.account_id;
        u.photo_path = d.photo_path;
        u.gender = d.gender;
        u.follow = 1;
        u.vip_flag = d.vip_flag;
        u.name = d.name;
        RelationshipDao.getInstance().saveUser(u, 0);
    }

    /**
     * The local record is deleted and FocusChangedEvent(false) is posted before the request is
     * sent. The button and followFlag change only when onUnfollowResult sees a success.
     */
    private void unfollowUser() {
        RelationshipDao.getInstance().deleteUser(accountId);
        EventBus.getDefault().post(new FocusChangedEvent(false));
        ApiClient.getInstance().deleteRelationship("" + accountId)
                .enqueue(new BaseApiCallback<ResponseGift>() {
                    @Override
                    public void onResponse(Call<ResponseGift> call,
                                           Response<ResponseGift> response) {
                        onUnfollowResult(response.body());
                    }
                });
    }

    private void onUnfollowResult(ResponseGift response) {
        if (response != null && response.isSuccess()) {
            followFlag = 0;
            followBtn.setText(R.string.title_following);
            Drawable d = ActivityCompat.getDrawable(this, R.drawable.userinfo_follow_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            followBtn.setCompoundDrawables(d, null, null, null);
        } else {
            // On failure the server's message is shown if there is one; otherwise a fixed fallback
            // text is shown.
            ToastUtil.showToast(response != null && !TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : "操作失败");
        }
    }

    private void onFollowResult(ResponseGift response) {
        // A null body counts as failure; only a success sets followFlag to 1 and tracks the event
        // with the current user's gender.
        boolean isSuccess = response != null && response.isSuccess();
        if (isSuccess) {
            CommonUtils.trackEventWithParam(DoveboxApp.getInstance().getCurrentUser().gender + "",
                    "click_attention_from_chatroom");
            followFlag = 1;
            Drawable d = ActivityCompat.getDrawable(this, R.drawable.userinfo_followed_icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            followBtn.setCompoundDrawables(d, null, null, null);
            followBtn.setText(R.string.label_following);
        } else {
            String msg = response != null && !TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : null;
            if (!TextUtils.isEmpty(msg))
                ToastUtil.showToast(msg);
            else {
                ToastUtil.showToast(R.string.attention_fail);
            }
        }

    }

    /**
     * Builds one update request holding only the fields that differ from the server baseline, and
     * adds each field's bit to changeType. When changeType is still 0, nothing is sent and the
     * page closes with a toast. Otherwise a success saves into the current user and closes the
     * page, and any error keeps the page open.
     */
    private void submitUserInfo() {

        List<ParamPair> params = new ArrayList<ParamPair>();

        if (nameChanged) {
            params.add(new ParamPair("name", nameView.getText().toString()));
            changeType += 1;
        }

        // A null server birthday is treated as "". Example: server null, picker "1990-01-01"
        // differs from "", so it is sent. Server null with an empty view matches, so it is not
        // sent.
        if (spaceResponse != null
                && spaceResponse.data != null
                && (spaceResponse.data.birthday == null
                && !TextUtils.isEmpty(birthdayView.getText()
                .toString()) || !TextUtils.equals(spaceResponse.data.birthday == null ? "" : spaceResponse.data.birthday,
                birthdayView.getText().toString()))) {

            params.add(new ParamPair("birthday", birthdayView.getText()
                    .toString()));
            changeType += 2;
        }

        // Compares by index, not by text. The displayed text is turned back into its index, which
        // is sent only when the text is non-empty and the index differs from emotionCode.
        if (!TextUtils.isEmpty(emotionView.getText().toString())
                && emotionCode != FeelingUtils.indexOfFeeling(this,
                emotionView.getText().toString())) {
            params.add(new ParamPair("emotion", FeelingUtils.indexOfFeeling(
                    this, emotionView.getText().toString())));
            changeType += 8;
        }

        // Purposes are skipped when the view is empty or shows the fixed placeholder string
        // compared here, so clearing the field never sends it.
        if (spaceResponse != null
                && spaceResponse.data != null
                && !TextUtils.equals(targetView.getText().toString(), "未知")
                && !TextUtils.isEmpty(targetView.getText().toString())
                && !TextUtils.equals(spaceResponse.data.purposes, targetView
                .getText().toString())) {
            params.add(new ParamPair("purposes", targetView.getText()
                    .toString()));
            changeType += 2048;
        }

        // Each appearance part and free-text field is sent only when it is non-empty and differs
        // from the server value. Clearing a value therefore never sends an empty value.
        if (spaceResponse != null && spaceResponse.data != null
                && !TextUtils.isEmpty(height)
                && !TextUtils.equals(spaceResponse.data.height, height)) {
            params.add(new ParamPair("height", height));
            changeType += 32;
        }
        if (spaceResponse != null && spaceResponse.data != null
                && !TextUtils.isEmpty(weight)
                && !TextUtils.equals(spaceResponse.data.weight, weight)) {
            params.add(new ParamPair("weight", weight));
            changeType += 64;
        }
        if (spaceResponse != null && spaceResponse.data != null
                && !TextUtils.isEmpty(figure)
                && !TextUtils.equals(spaceResponse.data.figure, figure)) {
            params.add(new ParamPair("figure", figure));
            changeType += 128;
        }
        if (spaceResponse != null && spaceResponse.data != null
                && !TextUtils.isEmpty(manifesto)
                && !TextUtils.equals(spaceResponse.data.manifesto, manifesto)) {
            params.add(new ParamPair("manifesto", manifesto));
            changeType += 4;
        }
        if (spaceResponse != null && spaceResponse.data != null
                && !TextUtils.isEmpty(vocation)
                && !TextUtils.equals(spaceResponse.data.vocation, vocation)) {
            params.add(new ParamPair("vocation", vocation));
            changeType += 16;
        }

        // Each category's list is joined with "/" and compared with the string loaded from the
        // server. Every changed category goes into one JSON object sent under the single key
        // "temperament". Example: server sport "run", list [run, swim] gives "run/swim", so
        // {"sport":"run/swim"} is added and 8192 is added once, however many categories changed.
        if (spaceResponse != null && spaceResponse.data != null) {
            boolean tagsChanged = false;
            JSONObject json = new JSONObject();
            String joinedTemperament = joinTags(temperamentTags);
            if (!joinedTemperament.equals(temperament)) {
                try {
                    json.put("temperament", joinedTemperament);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tagsChanged = true;
            }
            String joined = joinTags(sportTags);
            if (!joined.equals(sport)) {
                try {
                    json.put("sport", joined);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tagsChanged = true;
            }

            joined = joinTags(singerTags);
            if (!joined.equals(singer)) {
                try {
                    json.put("singer", joined);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tagsChanged = true;
            }

            joined = joinTags(musicTags);
            if (!joined.equals(music)) {
                try {
                    json.put("music", joined);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tagsChanged = true;
            }

            joined = joinTags(foodTags);
            if (!joined.equals(food)) {
                try {
                    json.put("food", joined);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                tagsChanged = true;
            }

            if (tagsChanged) {
                params.add(new ParamPair("temperament", json.toString()));
                changeType += 8192;
            }
        }

        // changeType also carries bits from earlier save attempts whose callbacks have not yet
        // reset it, so a pending request can make this branch send again.
        if (changeType != 0) {
            params.add(new ParamPair("type", changeType));
            ApiClient.getInstance().updateProfileFields(params)
                    .enqueue(new BaseApiCallback<NYXSpaceResponse>() {
                        @Override
                        public void onResponse(Call<NYXSpaceResponse> call, Response<NYXSpaceResponse> response) {
                            super.onResponse(call, response);
                            NYXSpaceResponse responseBody = response.body();
                            // A null body leaves the page open and resets changeType.
                            if (responseBody == null) {
                                changeType = 0;
                                return;
                            }
                            if (responseBody.isSuccess()) {
                                saveUserInfo(responseBody);
                                finish();
                                overridePendingTransition(
                                        com.l99.R.anim.slide_in_from_left,
                                        com.l99.R.anim.slide_out_to_right);
                            } else {
                                changeType = 0;
                                ToastUtil.showToast(responseBody.getMessage() != null ? responseBody.getMessage() : "未知错误");
                            }
                        }

                        @Override
                        public void onFailure(Call<NYXSpaceResponse> call, Throwable t) {
                            super.onFailure(call, t);
                            changeType = 0;
                        }
                    });


        } else {
            // Nothing to send: the toast tells whether an avatar upload already changed the
            // profile, and the page closes either way.
            ToastUtil.showToast(getResources().getString(
                    avatarChanged ? R.string.msg_changed_notification
                            : R.string.you_no_make_modify));
            finish();
            overridePendingTransition(com.l99.R.anim.slide_in_from_left,
                    com.l99.R.anim.slide_out_to_right);
        }
    }

    /**
     * Puts "/" between tags with no trailing separator: [a, b, c] gives "a/b/c", and a null or
     * empty list gives "". This matches the "" that fillTagLists stores for a missing category, so
     * an untouched empty category compares equal.
     */
    private String joinTags(List<String> tags) {
        if (tags == null || tags.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int len = tags.size();
        for (int i = 0; i < len - 1; i++) {
            sb.append(tags.get(i));
            sb.append("/");
        }
        sb.append(tags.get(len - 1));
        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 9 comes from openAppearanceEditor, 103 from the manifesto row, 82 from
        // openTagEditor, and 79 carries an image path.
        switch (requestCode) {
            // This branch checks only for non-null data, not resultCode. Parts are joined as in
            // fillSpaceInfo, but a null check decides each comma here. Example: height "170",
            // weight null, figure null gives "170".
            case 9: {
                // 改变身高体重
                if (data != null) {
                    height = data.getStringExtra("height");
                    weight = data.getStringExtra("weight");
                    figure = data.getStringExtra("figure");
                    StringBuilder sb = new StringBuilder();
                    if (height != null) {
                        sb.append(height).append(weight == null && figure == null ? "" : ",");
                    }
                    if (weight != null) {
                        sb.append(weight).append(figure == null ? "" : ",");
                    }
                    if (figure != null) {
                        sb.append(figure);
                    }
                    if (TextUtils.isEmpty(sb.toString())) {
                        appearanceView.setText("");
                    } else {
                        appearanceView.setText(sb);
                        clearEmptyHint(appearanceView);
                    }
                }
                break;
            }
            case 79:
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK is handled. The path is shown at once and uploaded as the
                    // main avatar with the current mainAvatarId.
                    localPath = data.getStringExtra("path");
                    if (!TextUtils.isEmpty(localPath)) {
                        ImageLoader.displayServerImage(avatarView, localPath);
                        uploadAvatar(mainAvatarId, localPath, true);
                    }
                }
                break;
            case 103:
                if (data != null) {
                    // Whatever text comes back replaces the manifesto, empty or not. The hint icon
                    // is removed only for a non-empty value, and it is not added back for an empty
                    // one.
                    manifesto = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(manifesto)) {
                        manifestView
                                .setCompoundDrawables(null, null, null, null);

                    }
                    manifestView.setText(manifesto);
                }
                break;

            // The tag editor returns its selection through AppSessionState's hot-tag list, not
            // through the intent. The list for the last opened tagType is replaced and redrawn. A
            // non-empty result hides that category's red dot, and an empty result leaves the dot
            // as it was.
            case 82:
                if (resultCode == RESULT_OK) {
                    View redDot;
                    switch (tagType) {
                        case "temperament":
                            temperamentTags.clear();
                            temperamentTags.addAll(AppSessionState.getInstance().getHotTags());
                            temperamentAdapter.notifyDataSetChanged();

                            if (!temperamentTags.isEmpty()) {
                                redDot = tagRedDot1;
                            } else {
                                break;
                            }
                            hideView(redDot);
                            break;
                        case "sport":
                            sportTags.clear();
                            sportTags.addAll(AppSessionState.getInstance().getHotTags());
                            sportAdapter.notifyDataSetChanged();

                            if (!sportTags.isEmpty()) {
                                redDot = tagRedDot2;
                            } else {
                                break;
                            }
                            hideView(redDot);
                            break;
                        case "singer":
                            singerTags.clear();
                            singerTags.addAll(AppSessionState.getInstance().getHotTags());
                            singerAdapter.notifyDataSetChanged();

                            if (!singerTags.isEmpty()) {
                                redDot = tagRedDot3;
                            } else {
                                break;
                            }
                            hideView(redDot);
                            break;
                        case "music":
                            musicTags.clear();
                            musicTags.addAll(AppSessionState.getInstance().getHotTags());
                            musicAdapter.notifyDataSetChanged();

                            if (!musicTags.isEmpty()) {
                                redDot = tagRedDot4;
                            } else {
                                break;
                            }
                            hideView(redDot);
                            break;
                        case "food":
                            foodTags.clear();
                            foodTags.addAll(AppSessionState.getInstance().getHotTags());
                            foodAdapter.notifyDataSetChanged();

                            if (!foodTags.isEmpty()) {
                                redDot = tagRedDot5;
                            } else {
                                break;
                            }
                            hideView(redDot);
                            break;
                        default:
                            break;
                    }

                }
                break;
        }
    }

    private void clearEmptyHint(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Sends the image path to become the avatar with the given id; isMain marks it as the main
     * one. The response goes to onAvatarUploaded, and a null body there counts as failure.
     */
    private void uploadAvatar(long avatarId, String path, boolean isMain) {
        ApiClient.getInstance()
                .updateAvatar(avatarId, path, isMain)
                .enqueue(new BaseApiCallback<PhotoAvatarResponse>() {
                    @Override
                    public void onResponse(Call<PhotoAvatarResponse> call,
                                           Response<PhotoAvatarResponse> response) {
                        onAvatarUploaded(response.body());
                    }
                });
    }

    /**
     * A null or empty path from the picker is ignored, so no loading dialog appears.
     */
    private void handleAvatarPath(String path) {
        if (path != null && path.length() > 0) {
            uploadAvatarFile(path);
        }
    }

    /**
     * Two steps. ImageUploader first uploads the local file and returns a full path; uploadAvatar
     * then sets that path on the avatar. The loading dialog stays up across both steps, and only
     * onAvatarUploaded or a failure callback here closes it.
     */
    private void uploadAvatarFile(String path) {
        uploadDialog = DialogHelper.showLoadingDialog((Context) this, getResources().getString(R.string.upload_avatar_please_wait));
        uploadDialog.show();
        ImageUploader.getInstance().uploadImageChecked(path, new ImageUploader.UploadCallback() {
            @Override
            public void success(String fullPath) {
                // Without an avatar id there is nothing to update, so the uploaded image is not
                // applied and the dialog closes.
                if (mainAvatarId == 0) {
                    uploadDialog.dismiss();
                    return;
                }
                uploadAvatar(mainAvatarId, fullPath, true);

            }

            @Override
            public void deny(boolean danger) {
                uploadDialog.dismiss();
                ToastUtil.showToast(R.string.picture_dont_allowed);
                CommonUtils.trackEvent("upload_fail");
            }

            @Override
            public void failByDangerUser(String msg) {
                uploadDialog.dismiss();
                CommonUtils.showBindPhoneDialog(msg, mFragmentManager);
            }
        });
    }

    /**
     * On success the dialog closes, the response becomes userAvatar, marked main and not default,
     * and the avatar view reloads. A path without "http" is passed through
     * AvatarUrlBuilder.getSmallUrl first. The app-wide photo path and the chat team member info
     * are then updated, and an avatar refresh is broadcast.
     */
    private void onAvatarUploaded(PhotoAvatarResponse response) {
        // Failure responses close the dialog and leave the current avatar as it is.
        if (response == null || response.data == null || !response.isSuccess()) {
            if (uploadDialog != null && uploadDialog.isShowing()) {
                uploadDialog.dismiss();
            }
            return;
        }

        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

        avatarChanged = true;
        userAvatar = response.data;
        userAvatar.default_flag = false;
        userAvatar.main_flag = true;
        if (!TextUtils.isEmpty(userAvatar.avatars_path)) {
            avatarUrl = userAvatar.avatars_path;
            if (!avatarUrl.contains("http")) {
                avatarUrl = AvatarUrlBuilder.getSmallUrl(avatarUrl);
            }
            ImageLoader.displayImageOrGif(avatarView, avatarUrl);
        }

        // Receives avatarUrl even when avatars_path was empty; in that case it carries whatever
        // value it held before.
        DoveboxApp.getInstance().updatePhotoPath(avatarUrl);
        DoveboxApp.getInstance().sendBroadcast(
                new Intent("action_refill_avatar"));

        MQTTAgent.getInstance().changeTeamMemberInfo(currentUser.name, DoveboxApp.getInstance().getCurrentUser().photo_path);
    }

    private void showBirthdayPicker() {
        // The server birthday is captured before the picker writes into birthdayView. The dialog
        // writes the chosen date straight into that view, and submitUserInfo reads it from there.
        final String birthday = spaceResponse != null && spaceResponse.data != null ? spaceResponse.data.birthday : "";
        DialogHelper.showBirthdayPicker(this, birthdayView, new ConfirmListener() {
            @Override
            public void onConfirm() {
                boolean birthdayChanged = !TextUtils.equals(birthday, birthdayView.getText().toString());
            }
        }).show();
    }

    private void showEmotionPicker() {

        String[] feelStringArray;
        feelStringArray = getResources().getStringArray(R.array.list_feeling);
        // -1 when no profile has loaded yet, which gives an empty original text; otherwise the
        // code indexes the R.array.list_feeling array. The dialog writes the chosen text into
        // emotionView.
        final int emotionCode = (spaceResponse != null
                && spaceResponse.data != null ? spaceResponse.data.emotion : -1);
        final String feelString = emotionCode == -1 ? ""
                : feelStringArray[emotionCode];
        DialogHelper.showMarriageDialog(this, emotionView,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        boolean feelChanged = !TextUtils.equals(feelString, emotionView.getText().toString());
                    }
                }).show();
    }

    private void showTargetPicker() {
        // The purpose dialog writes its choice straight into targetView; the empty confirm
        // listener adds nothing.
        final String target = targetView.getText().toString();
        DialogHelper.showPurposeDialog(this, targetView,
                new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }).show();
    }

    // 职业选择回调
    public static interface VocationListener {
        /**
         * Callback from DialogHelper.showWorkChooser carrying the chosen vocation; the work row's
         * handler stores it and shows it.
         */
        void onVocationChosen(String vocation);
    }

    /**
     * Only non-null appearance parts are passed in. The editor's result comes back under request
     * code 9 and is handled in onActivityResult.
     */
    private void openAppearanceEditor() {
        Bundle bundle = new Bundle();
        if(height != null) {
            bundle.putString("height", height);
        }
        if(weight != null) {
            bundle.putString("weight", weight);
        }
        if (figure != null) {
            bundle.putString("figure", figure);
        }
        ActivityNav.startActivity(this, SetAppearanceActivity.class, bundle, 9,
                com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    // 点击修改用户名弹窗
    private void showEditNameDialog(String title,
                                    final TextView targetView, final String originText, final boolean isRequiredName) {
        // Shared by two modes. With isRequiredName true it edits the user's own name, which is
        // only marked as changed and sent later by submitUserInfo. With false it edits the remark
        // name for the viewed user, which is sent at once through updateRemarkName.
        if(targetView == null) {
            return ;
        }

        final Dialog dlg = new Dialog(this, R.style.title_message_dialog);
        View view = View.inflate(this, R.layout.view_dialog_with_edittext,
                null);

        TextView titleTv = (TextView) view.findViewById(com.l99.R.id.title);
        TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
        titleTv.setText(title);

        final EmojiconEditText input = (EmojiconEditText) view.findViewById(R.id.name);
        if (!isRequiredName) {
            confirmTv.setText("保存");
        }
        // Input is capped at 20 characters. The prefill takes the text already shown; for a remark
        // with an empty view it falls back to the user's real name.
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)});
        // 设置当前名字
        if (!TextUtils.isEmpty(targetView.getText().toString())) {
            input.setText(targetView.getText().toString());
        } else if (!isRequiredName && !TextUtils.isEmpty(name)){
            input.setText(name);
        }

        CharSequence text = input.getText();
        if (text != null) {
            // EditText text is Spannable, so the cursor can be placed after the last character.
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

        // show() comes before setContentView, and the width change below is applied after both,
        // through the window's attributes.
        dlg.show();
        dlg.setContentView(view);

        // 确定按钮
        view.findViewById(R.id.confirm).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CommonUtils.trackEventWithParam("确定",
                                "myPageInfoP_changeName_click");

                        // Compares the untrimmed input with the original. Trimming applies only to
                        // the empty-name and sensitive-word checks. Confirming unchanged own-name
                        // text sets nameChanged back to false.
                        if (!TextUtils.equals(input.getText().toString(), originText)) {
                            String inputName = input.getText().toString().trim();
                            if (isRequiredName && TextUtils.isEmpty(inputName)) {
                                ToastUtil.showToast("名字不能为空");
                                return;
                            }
                            if (!TextUtils.isEmpty(inputName)) {
                                // The trimmed name is checked against the filter set by
                                // PrefKeys.spamRegisterSeverity. Any result whose string form is
                                // not "[]" blocks the edit and shows the returned words.
                                String sensitiveWords = AppConfigManager
                                        .splitString(inputName, PrefKeys.spamRegisterSeverity).toString();
                                if (!sensitiveWords.equals("[]")) {
                                    new AutoDismissDialog(
                                            EditUserInfoActivity.this,
                                            "抱歉,您修改的姓名包含敏感字:"
                                                    + sensitiveWords + "请修改!",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            targetView.setText(input.getText().toString());

                            if(!isRequiredName) {
                                updateRemarkName(input.getText().toString());
                            } else {
                                nameChanged = true;
                            }
                        } else if(isRequiredName) {
                            nameChanged = false;
                        }
                        InputMethodUtils.hideSoftInputForView(
                                EditUserInfoActivity.this, input);
                        dlg.dismiss();
                    }
                });
        // 取消按钮
        view.findViewById(R.id.cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        CommonUtils.trackEventWithParam("取消",
                                "myPageInfoP_changeName_click");
                        InputMethodUtils.hideSoftInputForView(
                                EditUserInfoActivity.this, input);
                        dlg.dismiss();
                    }
                });

        // dialog大小设置
        WindowManager.LayoutParams layoutParams = dlg.getWindow()
                .getAttributes();
        // The dialog takes four fifths of the screen width. Example: a 1080-pixel screen gives 4 *
        // 1080 / 5 = 864.
        layoutParams.width = 4 * DoveboxApp.screenWidth / 5;
        dlg.getWindow().setAttributes(layoutParams);
        // 自动显示键盘
        final Handler handler = new Handler();
        // The keyboard is toggled after a 100 ms delay, so that the dialog's input field is on
        // screen when the toggle happens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) EditUserInfoActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }

    /**
     * 更新备注名
     */

    private void updateRemarkName(final String remark) {
        // Sends the remark to the server. Only on success does it update the local remark-name
        // table, through the chat database when it is open. RemarkNameDao takes an int id, so
        // accountId is narrowed with a cast.
        if (accountId == 0) {
            ToastUtil.showToast("暂无用户信息");
            return;
        }
        ApiClient.getInstance().updateRemark(accountId, remark)
                .enqueue(new BaseApiCallback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call,
                                           Response<BaseResponse> response) {
                        super.onResponse(call, response);
                        // A missing response or body ends here without a toast; an error reply
                        // shows the server message.
                        if (null == response || null == response.body()) return;
                        BaseResponse baseResponse = response.body();
                        if (baseResponse.isSuccess()) {
                            ToastUtil.showToast("备注成功");
                            SQLiteDatabase database = MQTTDBStoreImpl_.getInstance().getDatabase();
                            if (database != null) {
                                RemarkNameDao.update(database, (int) accountId, remark);
                            }
                        } else {
                            ToastUtil.showToast(baseResponse.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_top_back:
                onBackPressed();
                break;
            case R.id.send_present_btn_:
                // From a group chat, the sender info extra is preferred and rebuilt into a
                // GroupUserProto, with the protobuf fallback parsed by Gson when it is absent. A
                // team chat checks the member info and sender info extras one after the other, and
                // opens a gift screen for each one present.
                CommonUtils.trackEvent( "gerenziliaosongli");
                //群聊
                if (fromGroupChat) {
                    String groupSendInfo =
                            getIntent()
                                    .getStringExtra(
                                            MqParamsUtil.GROUP_SEND_INFO);
                    String groupPersonInfo =
                            getIntent()
                                    .getStringExtra(
                                            MqParamsUtil.GROUP_USER_PROTO);
                    if (!TextUtils.isEmpty(groupSendInfo)) {
                        SenderInfo info = SenderInfo.newInstance(groupSendInfo);
                        MessageProto.GroupUserProto.Builder builder = MessageProto.GroupUserProto
                                .newBuilder();
                        builder.setIsAnonymous(
                                info.getIsAnonymous())
                                .setNickName(info.getName())
                                .setPhoto(info.getPhotopath())
                                .setRoleType(0)
                                .setUserId(info.getUid())
                                .setVipLevel(info.getVip_type());
                        Navigator.openGroupGiftAccost(EditUserInfoActivity.this,
                                builder.build());
                    } else if (!TextUtils.isEmpty(groupPersonInfo)) {
                        Navigator.openGroupGiftAccost(
                                EditUserInfoActivity.this,
                                new Gson().fromJson(
                                        groupPersonInfo,
                                        MessageProto.GroupUserProto.class));

                    }
                }
                //团队
                if (fromTeamChat) {
                    String teamPersonInfo =
                            getIntent()
                                    .getStringExtra(
                                            MqParamsUtil.TEAM_MEMBER_INFO);
                    if (!TextUtils.isEmpty(teamPersonInfo)) {
                        Navigator.openTeamGiftAccost(EditUserInfoActivity.this, new Gson().fromJson(teamPersonInfo, MemberInfo.class));
                    }
                    String teamSendInfo =
                            getIntent()
                                    .getStringExtra(
                                            MqParamsUtil.TEAM_SENDER_INFO);
                    if (!TextUtils.isEmpty(teamSendInfo)) {
                        SenderInfo sendInfo = SenderInfo.newInstance(teamSendInfo);
                        MemberInfo info = new MemberInfo();
                        info.setIsAnonymous(sendInfo.getIsAnonymous());
                        info.setNickName(sendInfo.getName());
                        info.setUserAvatarPath(sendInfo.getPhotopath());
                        info.setUid(sendInfo.getUid());
                        info.setVip_type(sendInfo.getVip_type());
                        Navigator.openTeamGiftAccost(EditUserInfoActivity.this, info);
                    }
                }
                break;
            case R.id.rl_mainfest:
                // The current manifesto is passed trimmed, and the edited text comes back under
                // request code 103.
                Intent intent = new Intent(this, EditUserManifestActivity.class);
                intent.putExtra("data", manifestView.getText().toString().trim());
                startActivityForResult(intent, 103);
                break;
            case R.id.rl_work:
                // The chosen vocation replaces the field and the text right away; an empty choice
                // keeps the hint icon but clears the text.
                DialogHelper.showWorkChooser(this, vocation, new VocationListener() {
                    @Override
                    public void onVocationChosen(String vocation) {
                        EditUserInfoActivity.this.vocation = vocation;
                        if (!TextUtils.isEmpty(vocation)) {
                            workView.setCompoundDrawables(null, null, null, null);

                        }
                        workView.setText(vocation);

                    }
                });
                break;
            case R.id.avatar:
                // Opens the avatar viewer from the intent extras. Without an "avatars" list, a
                // one-item list is built from the current avatarPath. After an upload in this
                // session the list holds only the new avatar, so the viewer shows what was just
                // set.
                if (getIntent() != null
                        && getIntent().getExtras() != null) {
                    Bundle bundle = getIntent().getExtras();
                    ArrayList<UserPhotoAvatar> avatars = (ArrayList<UserPhotoAvatar>) bundle.getSerializable("avatars");

                    if (avatars == null) {
                        long userId =DoveboxApp.getInstance().getCurrentUser().account_id;
                        UserPhotoAvatar avatar = new UserPhotoAvatar();
                        avatar.avatars_path=avatarPath;
                        avatar.account_id = userId;
                        avatars = new ArrayList<UserPhotoAvatar>();
                        avatars.add(avatar);
                        bundle.putLong("account_id",accountId);
                        bundle.putInt("position", 0);
                        bundle.putString("avatar", avatarPath);
                        bundle.putSerializable("avatars", avatars);
                    }
                    if(userAvatar != null) {
                        ArrayList<UserPhotoAvatar> lstAvatar = (ArrayList<UserPhotoAvatar>) bundle.getSerializable("avatars");
                        lstAvatar.clear();
                        lstAvatar.add(userAvatar);
                        bundle.putSerializable("avatars",lstAvatar);
                    }
                    ActivityNav.startActivity(EditUserInfoActivity.this,
                            AvatarViewer.class, bundle);
                }
                break;
            case R.id.name_rl:
                if (isMyself) {
                    showEditNameDialog(getString(R.string.modify_name), nameView, name, true);
                    //修改名称
                }
                break;
            case R.id.nick_name_rl:
                if (!isMyself) {
                    //修改备注
                    showEditNameDialog("请输入备注名", nickNameView, remarkName,false);
                }
                break;

            case R.id.avatar_rl:
                if (isMyself) {
                    showUploadAvatarDialog();
                }
                break;
            case R.id.birthday_rl:
                if (isMyself) {
                    showBirthdayPicker();
                }
                break;
            case R.id.emotion_rl:
                if (isMyself) {
                    showEmotionPicker();
                }
                break;
            case R.id.friend_target_rl:
                if (isMyself) {
                    CommonUtils.trackEvent("myPageInfoP_changeApperance_click");
                    showTargetPicker();
                }
                break;
            case R.id.appearence_rl:
                if (isMyself) {
                    openAppearanceEditor();
                }
                break;
            case R.id.individual_tag_rl:
                // Each tag row first records tagType and puts its own list into AppSessionState as
                // the starting selection, then opens the editor. The request 82 result is read
                // back from the same place.
                tagType = "temperament";
                AppSessionState.getInstance().setHotTags(temperamentTags);
                openTagEditor("temperament", getResources()
                        .getString(R.string.individual_tag));
                CommonUtils.trackEventWithParam("个性标签",
                        "myPageInfoP_tags_click");
                break;
            case R.id.singer_tag_rl:
                tagType = "singer";
                AppSessionState.getInstance().setHotTags(singerTags);
                openTagEditor("singer", getResources().getString(
                        R.string.like_singer));
                CommonUtils.trackEventWithParam("喜欢的歌手",
                        "myPageInfoP_tags_click");
                break;
            case R.id.spots_tag_rl:
                tagType = "sport";
                AppSessionState.getInstance().setHotTags(sportTags);
                openTagEditor("sport", getResources().getString(
                        R.string.like_spots));
                CommonUtils.trackEventWithParam("喜欢的运动",
                        "myPageInfoP_tags_click");
                break;
            case R.id.music_tag_rl:
                tagType = "music";
                AppSessionState.getInstance().setHotTags(musicTags);
                openTagEditor("music", getResources().getString(
                        R.string.like_music));
                CommonUtils.trackEventWithParam("喜欢的音乐",
                        "myPageInfoP_tags_click");
                break;
            case R.id.food_tag_rl:
                tagType = "food";
                AppSessionState.getInstance().setHotTags(foodTags);
                openTagEditor("food", getResources().getString(
                        R.string.like_foods));
                CommonUtils.trackEventWithParam("喜欢的食物",
                        "myPageInfoP_tags_click");
                break;
            case R.id.location_rl:
                CommonUtils.trackEvent("myPageInfoP_usualPlace_click");
                // The city picker opens only when the cached latitude and longitude strings are
                // exactly "0" and "90". Any other cached values show a toast instead. The chosen
                // name comes back through the LocationEvent subscriber.
                if ("0".equals(AppSessionState.getInstance().getCachedLatitude()) && "90".equals(AppSessionState.getInstance().getCachedLongitude())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "edit_user_info");
                    ActivityNav.startActivity(EditUserInfoActivity.this,
                            ProvinceActivity.class, bundle,
                            com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    ToastUtil.showToast(getResources().getString(R.string.can_not_change_city));
                }
                break;
        }
    }

    /**
     * Starts the tag editor with request code 82, passing the category key and title, so
     * onActivityResult can tell its result apart.
     */
    private void openTagEditor(String tagType, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("tag_type", tagType);
        bundle.putString("tag_title", title);
        ActivityNav.startActivity(this, CSSetUserTagActivity.class,
                bundle, 82, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the dot keeps its space and the row layout does not
     * shift. Unlike showView, it hides the dot on any page.
     */
    private void hideView(View redDot) {
        if (redDot != null) {
            redDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Red dots mark empty tag categories only on the owner's page; for visitors this returns
     * before touching the view.
     */
    private void showView(View redDot) {
        if (!isMyself) {
            return ;
        }
        if (redDot != null) {
            redDot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in getContainerView, so this activity no longer receives
        // LocationEvent after it is destroyed.
        EventBus.getDefault().unregister(this);
        if (!isMyself) {
            CommonUtils.trackEvent("othersPageInfoP_back_click");
        }
    }


    /**
     * Runs on the main thread because it writes to a view. It only updates the displayed location;
     * submitUserInfo does not send the location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LocationEvent e) {

        CommonUtils.trackEvent("myPageInfoP_usualPlace_choose");
        locationView.setText(e.getLocationName());

    }
}
