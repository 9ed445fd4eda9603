/*
 * Shows the signed-in user's personal page: the avatar with its certification badge and pendant,
 * friend, follow and group counts, VIP level, gifts, recent visitors and three balance values, and
 * sends a tap on each row to the matching screen. Data comes from two network calls, loadBalance
 * and loadSpaceInfo, which reloadData starts together; their callbacks write into the views and
 * into the current-user object that DoveboxApp holds. Refreshes start from several places: a
 * broadcast receiver registered in onCreate, EventBus subscriptions for avatar, name, balance,
 * pendant and notice events, and onResume, which reloads after a tap or when a value field is
 * still empty. Flags such as needRefresh, hasClicked, lastHitsNum and lastVisitorNum carry state
 * between these triggers, so a repeated event for an unchanged count does not fetch again. The
 * receiver and the EventBus registration are both released in onDestroy.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BeanNotifyUnread;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXSettingspaceResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.api.nyx.data.UserSettingspace;
import com.l99.base.CSBaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.notify.PendantItem;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.notify.feed.ShowFlags;
import com.l99.chat.group.PlaceholderOne;
import com.l99.notify.number.DoubleHolder;
import com.l99.notify.number.DoubleValue;
import com.l99.notify.number.QuadInts;
import com.l99.chat.text.LabelHolder;
import com.l99.chat.text.TextHolder2;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.gift.activity.MyPresentListActivity;
import com.l99.ui.index.friendscircle.CSFavoriteActivity;
import com.l99.ui.pay.act.RechargeActivity;
import com.l99.ui.personal.AccessListAct;
import com.l99.ui.personal.CSMembersCenterAct;
import com.l99.ui.personal.CSPointShopAct;
import com.l99.ui.personal.CommonAccessListAct;
import com.l99.ui.personal.SettingsLogoutAct;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.personal.WebViewInfoActivity;
import com.l99.ui.userinfo.adapter.BedUserAdapter;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSBedValueView;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.HorizontalListView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import com.l99.im_mqtt.bean.RefreshUserSpaceTeamInfoEvent;
import com.l99.im_mqtt.event.GroupNumChangeEvent;

/**
 * Every clickable row uses this fragment as its listener, and onClick picks the action by view id.
 * The view fields below are looked up once in initViews, and the asynchronous callbacks write into
 * them later.
 */
public class HomepagePersonalFragment extends CSBaseFrag implements View.OnClickListener {

    private View rootView;
    private AvatarDressView avatarView;
    Dialog loadingDialog;
    private View emojiEnterView;
    private CSTagView vipLevelView;
    private ImageView vipLevelUpView;
    private CSBedValueView creditView;
    private CSBedValueView moneyView;
    private CSBedValueView pointsView;
    private EmojiconTextView nameView;
    private TextView pointShopView;
    private TextView giftTodayView;
    private TextView giftAllView;
    private TextView groupsNumView;
    private TextView friendNumView;
    private TextView focusNumView;
    private TextView focusedNumView;
    private TextView newFocusedNumView;
    /**
     * Created in onCreateView. The current user is bound to it there and again in
     * updateUserBinding, which the refill-avatar broadcast triggers.
     */
    private ViewDataBinding dataBinding;
    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired around
     * the same activity.
     */
    private AvatarMoneyReceiver receiver;
    private RelativeLayout appRecommendLayout;

    /**
     * Starts at 0, so the first ShowFilter event that sees a nonzero new-present count while the
     * gift view is visible triggers a reload.
     */
    private int lastHitsNum = 0;

    /**
     * Every onClick sets this, even when it drops a repeat tap. onResume then reloads once when
     * the user comes back from whatever screen was opened.
     */
    private boolean hasClicked = false;

    /**
     * When set, this path wins over any path passed to showAvatar. applySpaceInfo sets it, or
     * clears it to null when the server has no auth avatar.
     */
    private String avatarAuthPath; // 认证头像路径

    private HorizontalListView visitorListView;
    private BedUserAdapter visitorAdapter;

    /**
     * Passed to the visitor list screen on tap and then zeroed there.
     */
    private int newAccessNum; // 新被访问数量
    /**
     * ShowFilter fetches visitors only when the session's new-visitor count differs from this
     * value. It is updated only after a non-empty list arrives, so an empty reply makes the next
     * event try again.
     */
    private int lastVisitorNum = 0; // 最后访问时新数量

    private Activity activity;

    /**
     * Set from the expiry text in applySpaceInfo. When true for a VIP, the renewal reminder may be
     * shown.
     */
    private boolean vipNearExpiry; // VIP是否不久过期，true快要过期，false未过期
    private View friendMsgTip;
    private SimpleDraweeView friendAvatarView;
    private TextView tipAddInfoView;
    /**
     * Group events set this to true. Only a successful applySpaceInfo clears it, so after a failed
     * load the next onResume fetches again.
     */
    private boolean needRefresh; // 刷新个人主页
    private Dialog remindDialog;
    /**
     * The first onResume comes right after onCreateView has already called refreshAll, so
     * shouldRefreshOnResume skips its empty-field check that one time.
     */
    private boolean firstResume = true;
    /**
     * Holds the id from the latest unread notice. A tap on the friend avatar opens that user's
     * space.
     */
    private long unreadId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        receiver = new AvatarMoneyReceiver();
        IntentFilter filter = new IntentFilter();
        // These two actions match the two branches in AvatarMoneyReceiver.onReceive. An action
        // added here needs a branch there too.
        filter.addAction("action_refill_avatar");
        filter.addAction("com.l99.bed.money.changed");
        activity.registerReceiver(receiver, filter);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasClicked is reset only after reloadData runs, so one return from a screen opened here
        // causes one reload.
        if (hasClicked || shouldRefreshOnResume()) {
            reloadData();
            hasClicked = false;
        }
        if (needRefresh) {
            loadSpaceInfo();
        }
        // The bind-phone hint runs only for a signed-in user with no mobile number.
        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            if (TextUtils.isEmpty(DoveboxApp.getInstance().getCurrentUser().mobile_phone)) {
                // The key is prefixed with the account's long_no, so each account tracks its own
                // last hint day. The default of -1 never equals a real day number, so an account
                // that has never been hinted is hinted.
                long lastHintDay = SpHelper.getLong(DoveboxApp.getInstance().getCurrentUser().long_no + "last_no_bind_phone_hint", -1);
                // Whole days since the epoch, in UTC. For example, 1,700,000,000,000 ms divided by
                // 86,400,000 gives day 19675.
                long currentDay = System.currentTimeMillis() / (60 * 60 * 24 * 1000);
                // Storing today's day number after showing the hint limits it to once per calendar
                // day per account.
                if (lastHintDay != currentDay) {
                    BindPhoneChecker.isPhoneBound(getFragmentManager()); // 未绑定手机提示
                    SpHelper.putLong(DoveboxApp.getInstance().getCurrentUser().long_no + "last_no_bind_phone_hint", currentDay);
                    SpHelper.commit();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        dataBinding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
        rootView = dataBinding.getRoot();
        // The header view is optional in the layout, so initHeader runs only when the id is
        // present.
        HeaderBackTopView mHeaderBackTopView = (HeaderBackTopView) rootView.findViewById(R.id.id_top);
        if (mHeaderBackTopView != null) {
            initHeader(mHeaderBackTopView);
        }
        initViews();
        // refreshAll has to run after initViews, because its callbacks write into the view fields
        // that initViews fills.
        refreshAll();
        // 新设置数据绑定
        dataBinding.setVariable(3, DoveboxApp.getInstance().getCurrentUser());
        dataBinding.executePendingBindings();
        return rootView;
    }

    /**
     * Looks up every view the callbacks and event handlers use, then routes all row clicks to
     * onClick. The friend avatar gets its listener later, in applyFriendAvatar, and only once an
     * avatar URL exists.
     */
    private void initViews() {
        RelativeLayout headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerlayout);
        tipAddInfoView = (TextView) rootView.findViewById(R.id.tip_add_info);
        avatarView = (AvatarDressView) rootView.findViewById(R.id.avatarView);
        nameView = (EmojiconTextView) rootView.findViewById(R.id.name);
        View friendItemLayout = rootView.findViewById(R.id.rl_friend);
        friendNumView = (TextView) rootView.findViewById(R.id.friend_num);
        View favoriteItemLayout = rootView.findViewById(R.id.rl_focus);
        focusNumView = (TextView) rootView.findViewById(R.id.focus_num);
        View favoredItemLayout = rootView.findViewById(R.id.rl_focused);
        focusedNumView = (TextView) rootView.findViewById(R.id.focused_num);
        newFocusedNumView = (TextView) rootView.findViewById(R.id.new_foucsed_num);
        View groupItemLayout = rootView.findViewById(R.id.rl_group);
        groupsNumView = (TextView) rootView.findViewById(R.id.groups_num);
        friendMsgTip = rootView.findViewById(R.id.friend_msg_tip);
        friendAvatarView = (SimpleDraweeView) rootView.findViewById(R.id.friend_avatar);
        // vip
        RelativeLayout vipLayout = (RelativeLayout) rootView.findViewById(R.id.layout_vipcenter);
        vipLevelUpView = (ImageView) rootView.findViewById(R.id.vip_level_up);
        vipLevelView = (CSTagView) rootView.findViewById(R.id.vip_level_num);
        // 礼物历史
        RelativeLayout giftLayout = (RelativeLayout) rootView.findViewById(R.id.layout_gift_history);
        giftTodayView = (TextView) rootView.findViewById(R.id.gift_today);
        giftAllView = (TextView) rootView.findViewById(R.id.gift_all);
        //看过我
        RelativeLayout lookedMeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_looked_me);
        visitorListView = (HorizontalListView) rootView.findViewById(R.id.hlv);
        //积分商城
        RelativeLayout pointShopLayout = (RelativeLayout) rootView.findViewById(R.id.layout_point_shop);
        pointShopView = (TextView) rootView.findViewById(R.id.id_point_shop);
        // 情趣商城
        RelativeLayout sexmallLayout = (RelativeLayout) rootView.findViewById(R.id.layout_mall);
        //消费历史
        RelativeLayout costLayout = (RelativeLayout) rootView.findViewById(R.id.layout_cost_history);
        creditView = (CSBedValueView) rootView.findViewById(R.id.creditView);
        moneyView = (CSBedValueView) rootView.findViewById(R.id.moneyView);
        pointsView = (CSBedValueView) rootView.findViewById(R.id.pointsView);
        //表情入口
        emojiEnterView = rootView.findViewById(R.id.layout_emoji_enter);

        //我的收藏
        RelativeLayout myFavorite = (RelativeLayout) rootView.findViewById(R.id.layout_my_favorites);

        //精彩信息
        RelativeLayout niceInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_nice_info);

        //本地应用推荐
        appRecommendLayout = (RelativeLayout) rootView.findViewById(R.id.layout_app_recommend);

        //个性化装扮
        View personalizedDressLayout = rootView.findViewById(R.id.layout_personalized_dress);

        headerLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        pointShopLayout.setOnClickListener(this);

        sexmallLayout.setOnClickListener(this);
        costLayout.setOnClickListener(this);
        niceInfoLayout.setOnClickListener(this);
        appRecommendLayout.setOnClickListener(this);
        myFavorite.setOnClickListener(this);

        //个人项目点击事件
        friendItemLayout.setOnClickListener(this);
        favoredItemLayout.setOnClickListener(this);
        groupItemLayout.setOnClickListener(this);
        favoriteItemLayout.setOnClickListener(this);
        lookedMeLayout.setOnClickListener(this);
        emojiEnterView.setOnClickListener(this);
        personalizedDressLayout.setOnClickListener(this);

        rootView.findViewById(R.id.layout_friend_msg).setOnClickListener(this);
        // The returned dialog is kept in a field, so other code can reach it later.
        loadingDialog = DialogHelper.showLoadingDialog(activity, "正在加载...");
        // This runs at inflate time, so it sees only the tip's visibility as set by the layout.
        loadFriendAvatarIfVisible();
    }

    private void loadFriendAvatarIfVisible() {
        // The unread notice is applied only while the tip is showing and the avatar view exists.
        boolean msgTipVisible = friendMsgTip != null && friendMsgTip.getVisibility() == View.VISIBLE;
        if (msgTipVisible && friendAvatarView != null) {
            BeanNotifyUnread.NotifyUnread unread = AppSessionState.getInstance().getUnreadNotice();
            applyFriendAvatar(unread);
        }
    }

    /**
     * 刷新余额等以实现实时变更
     */
    private void refreshAll() {
        // The binding is refreshed before the two network requests start.
        updateUserBinding();
        reloadData();
    }

    private void updateUserBinding() {
        // With no signed-in user the binding keeps whatever it last held.
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            return;
        }
        dataBinding.setVariable(3, DoveboxApp.getInstance().getCurrentUser());
        dataBinding.executePendingBindings();
    }

    /**
     * 设置头像
     */
    private void loadUserAvatar() {
        // Used when no auth avatar is known, or when the space-info request fails, so the user's
        // own photo_path is shown instead.
        @SuppressWarnings("ConstantConditions")
        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        showAvatar(user.photo_path);
    }

    /**
     * An empty argument does nothing, even when avatarAuthPath is set. Otherwise the auth path
     * takes priority: showAvatar("a.jpg") while avatarAuthPath is "b.jpg" loads b.jpg.
     */
    private void showAvatar(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        String path = photoPath;
        if (!TextUtils.isEmpty(avatarAuthPath)) {
            path = avatarAuthPath;
        }
        // 加载头像
        avatarView.loadAvatar(path);
        // The pendant comes from session state and is skipped when no pendant path is stored.
        String cp = AppSessionState.getInstance().getPendantPhotoPath();
        if (cp != null) {
            avatarView.loadPendantPic(cp);
        }
    }

    /**
     * 重新获取以下数据
     * 1. 个人空间基本信息
     * 2. 余额信息
     */
    private void reloadData() {
        // The two requests are independent, and their replies may arrive in either order. Each one
        // writes a separate set of views, so order does not matter.
        loadBalance();
        loadSpaceInfo();
    }

    /**
     * 加载个人信息
     */
    private void loadSpaceInfo() {
        ApiClient.getInstance().fetchSpaceInfoCount().enqueue(new BaseApiCallback<NYXSettingspaceResponse>() {
            @Override
            public void onResponse(Call<NYXSettingspaceResponse> call, Response<NYXSettingspaceResponse> response) {
                // The body may be null when the reply is not a success, and applySpaceInfo returns
                // early on null.
                applySpaceInfo(response.body());
            }

            @Override
            public void onFailure(Call<NYXSettingspaceResponse> call, Throwable t) {
                super.onFailure(call, t);
                vipNearExpiry = true;
                // The callback can arrive after the fragment is detached or the activity is
                // closing. The views are not touched in that case.
                if (!isAdded() || activity == null || activity.isFinishing()) {
                    return;
                }
                loadUserAvatar();
            }
        });
    }

    /**
     * 加载余额
     */
    private void loadBalance() {
        ApiClient.getInstance().fetchAccountInfo().enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                // A null body or null data leaves the three balance views unchanged.
                applyBalance(response.body());
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                vipNearExpiry = true;
            }
        });
    }

    private void applyBalance(NYXResponse response) {
        // The checks run in this order, so a detached fragment never reads the response.
        if (!isAdded()) {
            return;
        }
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            return;
        }
        if (response == null) {
            return;
        }
        if (response.data == null) {
            return;
        }

        // creditView shows points, moneyView shows longbi_money cut to an int (12.9 shows as
        // "12"), and pointsView shows bed_money through formatNumber.
        creditView.setText(String.valueOf(response.data.points));
        moneyView.setText(String.valueOf((int) response.data.longbi_money));
        pointsView.setText(CommonUtils.formatNumber(response.data.bed_money));
    }

    /**
     * 设置个人信息
     */
    private void applySpaceInfo(NYXSettingspaceResponse response) {
        // Updates the shared user object, the counts, the avatar, VIP state and the gift and group
        // numbers from one settingspace reply.
        if (response == null) {
            return;
        }

        UserSettingspace settingspace = response.getData();
        if (!isAdded() || settingspace == null) {
            return;
        }
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            return;
        }

        // Cleared only once the reply is usable, so group changes that arrive while a request is
        // in flight are counted as handled.
        needRefresh = false;
        applySpaceFlag(settingspace);

        // 更新账户信息
        DoveboxApp.getInstance().getCurrentUser().user_money = settingspace.getLongbi();

        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        user.level_up_exp = settingspace.getLevel_up_exp();
        user.vip_flag = settingspace.getVip_flag();
        user.vip_expired = settingspace.vip_expired;
        // 更新本地会话信息
        DoveboxApp.getInstance().setCurrentUser(user);

        // Concatenating with "" makes the argument a CharSequence, because setText(int) would
        // treat the count as a resource id.
        friendNumView.setText("" + settingspace.getFriend_count());
        focusNumView.setText("" + settingspace.getFollowing_count());
        focusedNumView.setText("" + settingspace.getFollower_count());

        // A non-empty auth path is stored so later showAvatar calls keep using it. An empty one
        // clears the field, so the user photo takes over again.
        if (!TextUtils.isEmpty(settingspace.getAvatar_auth_path())) {
            avatarAuthPath = settingspace.getAvatar_auth_path();
            showAvatar(avatarAuthPath);
        } else {
            // 无认证头像时使用用户头像
            avatarAuthPath = null;
            loadUserAvatar();
        }

        // 用户的认证等级
        avatarView.setCertifLevel(user.getCertif()).loadPendantPic(user.getPendantPath());
        // 更新会员信息
        if (user.isVip()) {
            // The expiry text is parsed only for VIP users, and vipNearExpiry starts as false for
            // each reply.
            String expiredDate = settingspace.vip_expired;
            vipNearExpiry = false;
            // VIP剩余过期时间，天数
            if (expiredDate != null && expiredDate.contains("天")) {
                int dayNum = Integer.parseInt(expiredDate.subSequence(expiredDate.indexOf("剩") + 1, expiredDate.indexOf("天")).toString());
                if (dayNum <= 2) {
                    vipNearExpiry = true;
                }
            }
            // VIP剩余时间不足一天
            if (expiredDate != null && (expiredDate.contains("分钟") || (expiredDate.contains("小时") && !expiredDate.contains("天")))) {
                vipNearExpiry = true;
            }
            if (vipNearExpiry) { // VIP快要过期
                // vip_time holds the last date a near-expiry reply was handled. Its default is far
                // in the past, so the first check always shows the reminder.
                String lastDay = SpHelper.getString("vip_time", "2000-10-10");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String currDay = df.format(new Date(System.currentTimeMillis()));
                try {
                    Date ldate = df.parse(lastDay);
                    Date cdate = df.parse(currDay);
                    int dayBetween = daysBetween(ldate, cdate);
                    // Both dates are cut to midnight, so the dialog shows only when vip_time is
                    // two or more calendar days before today. Because vip_time is rewritten on
                    // every near-expiry reply, daily loads keep the gap at one day or less.
                    if (dayBetween > 1) {
                        remindDialog = DialogHelper.showIconTwoButtonDialog(
                                activity, getString(R.string.remind), expiredDate + "了哦~是否立即充值会员", getString(R.string.recharge),
                                new ConfirmListener2() {
                                    @Override
                                    public void confirmListener() {
                                        // The dialog is closed before VIP center opens. The extra
                                        // flag tells that screen it was opened from here.
                                        remindDialog.dismiss();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("from_personal_frag", true);
                                        ActivityNav.startActivity(getActivity(), VIPCenterAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                                    }
                                }, null);
                        remindDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SpHelper.putString("vip_time", currDay);
                SpHelper.commit();
            }
        }
        // The VIP flag and level come from the reply, but vip_type comes from the stored user
        // object.
        updateVipLevel(settingspace.getVip_flag(), user.vip_type, settingspace.vip_level, settingspace.vip_level_change_flag);
        // Both present counts are cast from the reply's numeric fields to int.
        updatePresentCount((int) settingspace.new_present_num, (int) settingspace.accept_present_times);

        pointShopView.setText(String.valueOf(settingspace.points));
        groupsNumView.setText("" + settingspace.getGroup_chat_num());

        showAttentionNew(settingspace.getAttention_me_new_count());
    }

    /**
     * A positive count shows "+count" (5 shows "+5") and stores it as the session's new-fan count.
     * Zero or less only hides the badge and leaves the session count unchanged.
     */
    private void showAttentionNew(int count) {
        if (newFocusedNumView != null) {
            if (count > 0) {
                newFocusedNumView.setVisibility(View.VISIBLE);
                newFocusedNumView.setText("+" + count);
                AppSessionState.getInstance().setNewFansCount(count);
            } else {
                newFocusedNumView.setText("");
                newFocusedNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示补充资料提示
     */
    private void applySpaceFlag(UserSettingspace settingspace) {
        // The add-info tip is shown only when the server flag is true.
        int infoFlag = settingspace.isSpace_info_flag() ? View.VISIBLE : View.GONE;
        tipAddInfoView.setVisibility(infoFlag);
    }

    /**
     * 更新VIP相关信息
     */
    private void updateVipLevel(int vipFlag,int vipType, int vipLevel, int changeFlag) {
        // Only vipFlag == 1 counts as VIP. In that branch the level-up icon is only ever shown,
        // never hidden, so it stays until a non-VIP update hides it. The level is also saved under
        // vipLevelNum.
        if (vipFlag == 1) {
            if (changeFlag == 1) {
                vipLevelUpView.setVisibility(View.VISIBLE);
            }
            SpHelper.putString("vipLevelNum",vipLevel+"");
            SpHelper.commit();
            vipLevelView.setVipLevel(vipLevel, vipFlag, vipType);
            vipLevelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            nameView.setTextColor(Color.parseColor("#ee4056"));
        } else {
            vipLevelUpView.setVisibility(View.GONE);
            vipLevelView.setVipLevel(vipLevel, vipFlag, vipType);
            vipLevelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            nameView.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void updatePresentCount(int newPresentNum, int acceptPresentTimes) {
        // A positive count is stored in session state and announced with a ShowFilter event, which
        // this fragment also receives in onEventMainThread(ShowFilter).
        if (newPresentNum > 0) {
            AppSessionState.getInstance().setNewPresentCount(newPresentNum);
            EventBus.getDefault().post(new ShowFilter(ShowFlags.SHOW_PRESENT));
        }
        // A count of zero leaves giftAllView with its previous text.
        if (acceptPresentTimes > 0) {
            String gift = acceptPresentTimes + "人赠送";
            giftAllView.setText(gift);
        }
    }

    // 这两个时间之间的天数
    private int daysBetween(Date smdate, Date bdate) {
        // Both dates are moved to local midnight before subtracting, so only calendar days count.
        // For example, 23:00 on one day and 01:00 on the next gives 1. The result is negative when
        // smdate is later than bdate.
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        smdate = cal.getTime();
        cal.setTime(bdate);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        bdate = cal.getTime();
        // 1000 * 3600 * 24 = 86,400,000, which fits in an int. Dividing the long difference by it
        // drops any remainder.
        long between_days = (bdate.getTime() - smdate.getTime()) / (1000 * 3600 * 24);
        return (int) between_days;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before the repeat-tap check, so even a dropped tap makes onResume
        // reload.
        hasClicked = true;
        if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
            return;
        }
        if (null == activity) return;
        NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
        switch (v.getId()) {
            case R.id.headerlayout: { // 个人信息
                trackClick("头像");
                Navigator.openUserSpace(activity, currentUser.account_id);
            }
            break;
            case R.id.friend_avatar:
                // Opens the user from the latest unread notice, then posts a clear event. This
                // fragment's own ShowFilter handler ignores clear events.
                SchemeRouter.openUserSpace(activity, unreadId, false);
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_TIMELINE));
                break;
            case R.id.rl_focus: // 关注
                SchemeRouter.openRecommendFavorites(activity, 1);
                trackClick("关注");
                break;

            case R.id.rl_focused: // 被关注
                SchemeRouter.openRecommendFavorites(activity, 4);
                // Hides the new-follower badge right away. The session's fan count is left alone
                // by this call.
                showAttentionNew(0);
                trackClick("被关注");
                break;

            case R.id.rl_friend: // 好友
                SchemeRouter.openRecommendFavorites(activity, 3);
                trackClick("好友");
                break;

            case R.id.rl_group: // 群组
                trackClick("我的群组");
                SchemeRouter.openMyTeamList(activity);
                break;

            case R.id.layout_vipcenter: // VIP中心
                trackClick("会员中心");
                Bundle mBundle = new Bundle();
                // The VIP center always gets the string "-1" here, not the level stored by
                // updateVipLevel.
                int publicVipLevelNum = -1;
                mBundle.putString("vipLevelNum", publicVipLevelNum+"");
                ActivityNav.startActivity(activity, CSMembersCenterAct.class, mBundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.layout_cost_history: // 账户
                trackClick("我的账户");
                if (currentUser != null) {
                    // Gender is sent as a string parameter, but only when a user is signed in.
                    CommonUtils.trackEventWithParam(currentUser.gender + "", "click_my_wallet");
                }
                ActivityNav.startActivity(activity, RechargeActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.layout_mall: // 情趣商城
                trackClick("情趣商城");
                Navigator.openMall(activity, false);
                break;

            case R.id.layout_gift_history: // 礼物历史
                trackClick("我的礼物");
                // Posting the clear event before opening the gift list lets the present reminder
                // be cleared elsewhere.
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_PRESENT));
                ActivityNav.startActivity(activity, MyPresentListActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.layout_point_shop: // 积分商城
                trackClick("积分商城");
                if (currentUser != null) {
                    CommonUtils.trackEventWithParam(currentUser.gender + "", "sexShopP_pointShop_click");
                }
                ActivityNav.startActivity(activity, CSPointShopAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;

            case R.id.layout_nice_info: { // 精彩活动
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_NEW_ACTIVITY));
                trackClick("精彩活动");
                CommonUtils.trackEventWithParam(currentUser.gender + "", "bed_me");
                ActivityNav.startActivity(activity, NiceActivitiesActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
            break;

            case R.id.layout_app_recommend: { // 本地应用推荐
                Bundle bundle = new Bundle();
                bundle.putBoolean("isrecommendedapps", true);
                ActivityNav.startActivity(activity, WebViewInfoActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
            break;

        case R.id.layout_personalized_dress: { // 个性装扮
            trackClick("个性装扮");
            SchemeRouter.openPersonalDress(activity);
            break;
        }
            case R.id.layout_my_favorites: { // 我的收藏
                trackClick("我的收藏");
                CSFavoriteActivity.startWithFavorites(getActivity());
                break;
            }

            case R.id.layout_looked_me: { // 看过我
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_LAST_HIT_VISITOR));
                // Resetting to 0 means the next ShowFilter with a nonzero visitor count fetches
                // the list again.
                lastVisitorNum = 0; // 重置为0
                trackClick("谁看过我");
                Bundle bundle = new Bundle();
                bundle.putInt("new_access_num_key", newAccessNum);
                // A signed-in non-VIP user gets the common list. A VIP user, or a null user, gets
                // AccessListAct.
                if (currentUser != null && !currentUser.isVip()) {
                    ActivityNav.startActivity(activity, CommonAccessListAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                } else {
                    ActivityNav.startActivity(activity, AccessListAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
                // Zeroed only after the count has been put into the bundle for the screen being
                // opened.
                newAccessNum = 0;
                break;
            }

            case R.id.layout_friend_msg: // 朋友圈
                trackClick("朋友圈");
                CSFavoriteActivity.startNormal(activity);
                break;
            case R.id.layout_emoji_enter: { // 表情
                SchemeRouter.openStickerShop(activity);
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_NEW_EXPRESSION));
                trackClick("表情");
            }
            break;
            default:
                break;
        }
    }

    private void trackClick(String tag) {
        // Every row uses the same event name, and the row label goes in the parameter slot.
        CommonUtils.trackEventWithParam(tag, "meP_item_click");
    }

    /**
     * Both actions reload the balance and space info. The avatar action also rebinds the user, so
     * a changed photo or name shows up.
     */
    private class AvatarMoneyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_refill_avatar")) {// 刷新个人头像
                reloadData();
                updateUserBinding();
            } else if (action.equals("com.l99.bed.money.changed")) { // 用户账户余额数变化
                reloadData();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same activity reference as onCreate. The newActivityIcon preference is reset to
        // 0 whenever this fragment is destroyed.
        activity.unregisterReceiver(receiver);
        SpHelper.putInt("newActivityIcon", 0);
        SpHelper.commit();
        // Unregistering here pairs with the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Showing or hiding the fragment triggers no reload. Refreshes come only from onResume, the
     * broadcasts and the EventBus events.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    private void setNewAccessNum(int currentVisitorNum) {
        // The count is saved first, so that after the fetch lastVisitorNum can be set to it.
        this.newAccessNum = currentVisitorNum;
        loadVisitors();
    }

    /**
     * 加载看过我列表
     */
    private void loadVisitors() {
        if (DoveboxApp.getInstance().getCurrentUser() == null) {
            return;
        }
        // Only onResponse is overridden, so a failed fetch leaves the visitor list as it was and
        // lastVisitorNum unchanged.
        ApiClient.getInstance()
                .fetchSettingspace(1, 3)
                .enqueue(new BaseApiCallback<NYXSettingspaceResponse>() {
                    @Override
                    public void onResponse(Call<NYXSettingspaceResponse> call, Response<NYXSettingspaceResponse> response) {
                        applyVisitors(response.body());
                    }
                });
    }

    private void applyVisitors(NYXSettingspaceResponse response) {
        if (response == null) {
            return;
        }
        // Each check returns early and keeps the current list. Because lastVisitorNum then stays
        // behind, the next ShowFilter event fetches again.
        if (!response.isSuccess()) {
            return;
        }
        if (response.getData() == null) {
            return;
        }
        if (response.getData().getHits() == null) {
            return;
        }
        List<BedUser> users = response.getData().getHits();
        if (users != null && users.size() > 0) {
            applyVisitorList(users);
            lastVisitorNum = newAccessNum;
        }
    }

    private void applyFriendAvatar(BeanNotifyUnread.NotifyUnread unread) {
        if (unread == null) {
            return;
        }
        String avatarUrl = unread.getUnread_avatar();
        // unreadId is updated even when the avatar URL is empty, but the avatar view and its
        // listener are set up only for a non-empty URL.
        unreadId = unread.getUnread_id();
        if (!TextUtils.isEmpty(avatarUrl)) {
            friendAvatarView.setVisibility(View.VISIBLE);
            ImageLoader.displayImageDefaultSize(friendAvatarView, avatarUrl);
            friendAvatarView.setOnClickListener(this);
        }
    }

    private void applyVisitorList(List<BedUser> users) {
        // Each visitor gets 33dp of width, so three visitors give 99dp. The strip is 38.5dp tall,
        // aligned to the parent's right edge with a 12dp margin.
        int width = com.l99.bedutils.text.CommonUtils.dpToPx(33) * users.size();
        RelativeLayout.LayoutParams visitorParams = new RelativeLayout.LayoutParams(width,
                com.l99.bedutils.text.CommonUtils.dpToPx(38.5f));
        visitorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        visitorParams.rightMargin = com.l99.bedutils.text.CommonUtils.dpToPx(12);
        visitorListView.setLayoutParams(visitorParams);
        // The adapter is created on the first non-empty list and updated in place afterwards.
        if (visitorAdapter == null) {
            visitorAdapter = new BedUserAdapter(users, activity);
            visitorListView.setAdapter(visitorAdapter);
        } else {
            visitorAdapter.setUsers(users);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabelHolder event) {
        // Goes through showAvatar, so a known auth avatar still wins over the label's path.
        showAvatar(event.getLabel());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextHolder2 event) {
        nameView.setText(event.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuadInts event){
        // Any QuadInts event reloads both balance and space info, whatever the event holds.
        reloadData();
    }

    /**
     * 显示提醒
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowFilter eventFilter) {
        // Clear events, including the ones onClick posts, end here, so they never trigger reloads.
        if (eventFilter.isClearFlags()) return;

        if (giftTodayView != null && giftTodayView.getVisibility() == View.VISIBLE) {
            // lastHitsNum remembers the last new-present count acted on. Each new number triggers
            // exactly one reload, and the same number posted again does nothing.
            if (lastHitsNum != AppSessionState.getInstance().getNewPresentCount()) {
                lastHitsNum = AppSessionState.getInstance().getNewPresentCount();
                reloadData();
            }
        }
        // Compared against the last count that produced a non-empty visitor list.
        int currentVisitorNum = AppSessionState.getInstance().getNewVisitorCount();
        if (lastVisitorNum != currentVisitorNum) {
            setNewAccessNum(currentVisitorNum);
        }
        BeanNotifyUnread.NotifyUnread unread = AppSessionState.getInstance().getUnreadNotice();
        applyFriendAvatar(unread);
        // Only a positive count updates the badge. Zero leaves whatever is currently shown.
        int newAttentionNum = AppSessionState.getInstance().getNewFansCount();
        if (newAttentionNum > 0) {
            showAttentionNew(newAttentionNum);
        }
    }

    /**
     * 更新金额显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleHolder event) {
        // Cast to int like longbi_money in applyBalance, so 12.9 shows as "12".
        String value = "" + (int) event.getValue();
        moneyView.setText(value);
    }

    /**
     * 更新BED币数目
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoubleValue event) {
        // Formatted the same way as bed_money in applyBalance, so both paths show the same style.
        pointsView.setText(CommonUtils.formatNumber(event.getValue()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlaceholderOne event) {
        // Fetches space info right away, unlike the group events below, which only set needRefresh
        // for the next onResume.
        loadSpaceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupNumChangeEvent event) {
        // Only types 3, 6 and 15 mark the page for refresh. Any other type is ignored.
        switch (event.getType()) {
            case 3:
            case 6:
            case 15:
                needRefresh = true;
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshUserSpaceTeamInfoEvent event) {
        // The refresh is deferred to onResume rather than started here.
        needRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendantItem event) {
        PersonalDressResponse.Pendant pendant = event.getPendant();
        if (avatarView == null) {
            return;
        }
        // Null pendants and hall background events change nothing. A removed pendant passes null
        // instead of the photo path.
        if (pendant == null || event.isHallMode()) {
            return;
        }
        String path = event.isRemoved() ? null : pendant.getPhotoPath();
        // A null path is how a removed pendant clears the picture from the avatar.
        avatarView.loadPendantPic(path);
    }

    @Override
    protected int getLayoutId() {
        // onCreateView inflates this layout through data binding.
        return R.layout.index_personal_fragment;
    }

    @Override
    protected void initHeader(HeaderBackTopView mHeaderBackTopView) {
        // The option button opens settings with a request code. The back arrow is turned on first
        // and then hidden when the host is HomePageTabsActivity.
        mHeaderBackTopView.setTitle(getString(R.string.personal_str));
        mHeaderBackTopView.setBackVisible(true);
        mHeaderBackTopView.setOptionBackgroundResource(R.drawable.personal_seeting_drawable);
        mHeaderBackTopView.setOptionImageVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("设置");
                ActivityNav.startActivity(activity, SettingsLogoutAct.class, 74, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });

        if (getActivity() instanceof HomePageTabsActivity) {
            mHeaderBackTopView.setBackVisible(false);
        }
    }

    /**
     * The first call only consumes firstResume. Later calls return true when any of the money,
     * points or point-shop texts is still empty, for example after a failed balance request.
     */
    private boolean shouldRefreshOnResume() {
        if (firstResume) {
            firstResume = false;
            return false;
        }
        return TextUtils.isEmpty(moneyView.getText().toString())
                || TextUtils.isEmpty(pointsView.getText().toString())
                || TextUtils.isEmpty(pointShopView.getText().toString());
    }
}
