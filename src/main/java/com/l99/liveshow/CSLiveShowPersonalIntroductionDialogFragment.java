/*
 * Shows a profile card dialog for one account in a live show and turns its buttons into presenter
 * calls or listener callbacks. onCreateView reads account_id and key_click_anchor from the
 * arguments, picks which controls appear from AppSessionState and the static
 * LiveShowChatRoomView.roomMember flag, then asks the presenter to load the profile. bindUser and
 * the show/on methods are the entry points that fill the views with a loaded profile or report
 * results, and bindUser caches followFlag, disableFlag and superPermission. onClick reads those
 * cached values to choose an action and then dismisses the dialog, except for the admin toggle,
 * which leaves it open.
 */
package com.l99.liveshow;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.LiveShowPernalIntrudutionResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.im_mqtt.MqMsgSendHelper;
import com.l99.interfaces.DialogClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;
import com.l99.widget.ToastUtil;

/**
 * Acts both as the introduction view handed to a presenter and as the click listener for the
 * controls wired in initViews.
 */
public class CSLiveShowPersonalIntroductionDialogFragment extends CSBaseDialogFragment implements View.OnClickListener, LiveShowContract.IntroductionView {

    /**
     * Set only through setPresenter/bindPresenter; onCreateView and toggleFollow dereference it
     * without a null check, while the admin handlers in onClick do check it.
     */
    private LiveShowContract.IntroductionPresenter presenter;

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private CSTagView wealthTag;
    private ImageView genderIcon;
    private TextView focusNumView;
    private TextView fanNumView;
    private TextView focusButton;
    private TextView blockButton;
    /**
     * Receives report, mute, unmute and @ actions; it stays null until setListener gets a non-null
     * value, and each use below checks for null first.
     */
    private LiveShowGiftSender.GiftSendListener listener;

    /**
     * Id of the profiled account, read from the "account_id" argument; it stays null when there
     * are no arguments, and initViews and enterSpace check it for emptiness before using it.
     */
    private String accountId;

    /**
     * Both are cached from the last bindUser call: 0 selects the unfollowed or unmuted labels, and
     * onClick and toggleFollow branch on these values.
     */
    private int followFlag;
    private int disableFlag;

    /**
     * From "key_click_anchor", false by default; it decides whether the report entry appears and
     * is passed on when opening the user space.
     */
    private boolean clickAnchor;

    /**
     * Null until bindUser runs with a DataBean whose user is set; the block, @ and admin-message
     * paths skip their work while it is null.
     */
    private LiveShowPernalIntrudutionResponse.DataBean.UserBean user;
    private ImageView adminIcon;
    private TextView adminButton;
    /**
     * Current admin state of the profiled account as shown on adminIcon and adminButton; bindUser
     * sets it and toggleAdmin flips it.
     */
    private boolean superPermission;

    @Override
    public void setPresenter(Object presenter) {
        // Casts without checking, so any object that is not an IntroductionPresenter throws
        // ClassCastException here.
        bindPresenter((LiveShowContract.IntroductionPresenter) presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The new instance is not kept in this method; presenter is only filled through
        // setPresenter/bindPresenter, and loadIntroduction below dereferences it, so it must
        // already be set once this line returns.
        new IntroductionPresenterImpl(this);
        View view = inflater.inflate(R.layout.dlg_liveshow_personal_introduction, container, false);

        // get data
        if (getArguments() != null) {
            // Arguments are read before initViews because the block-button and report visibility
            // rules there depend on accountId and clickAnchor.
            accountId = getArguments().getString("account_id");
            clickAnchor = getArguments().getBoolean("key_click_anchor", false);
        }

        // init view
        initViews(view);

        // load data
        presenter.loadIntroduction(accountId);

        return view;
    }

    private void initViews(View view) {

        // roomMember is a static flag on LiveShowChatRoomView that toggleBlock reads again later;
        // when there is no current user it keeps whatever value it had before.
        if (DoveboxApp.getInstance().getCurrentUser() != null)
            LiveShowChatRoomView.roomMember = CommonUtils.containsUserId(DoveboxApp.getInstance().getCurrentUser().account_id);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        wealthTag = (CSTagView) view.findViewById(R.id.wealth);
        genderIcon = (ImageView) view.findViewById(R.id.gender);
        genderIcon = (ImageView) view.findViewById(R.id.gender);
        focusNumView = (TextView) view.findViewById(R.id.focus_num);
        fanNumView = (TextView) view.findViewById(R.id.fan_num);
        focusButton = (TextView) view.findViewById(R.id.btn_focus);
        blockButton = (TextView) view.findViewById(R.id.btn_block);
        adminIcon = (ImageView) view.findViewById(R.id.adminIv);
        adminButton = (TextView) view.findViewById(R.id.settingAdmin);

        View report = view.findViewById(R.id.report);
        View enterSpace = view.findViewById(R.id.enter_space);
        View atSomeone = view.findViewById(R.id.at_someone);
        View actionRow = view.findViewById(R.id.ll_someaciton);
        // The live's own anchor and room members get the block button and lose the action row;
        // only the anchor also sees the admin controls. Everyone else gets the action row, and
        // sees the block button only when a live admin and the accountId check below fails.
        if (AppSessionState.getInstance().isOwnLive() || LiveShowChatRoomView.roomMember) {
            if (AppSessionState.getInstance().isOwnLive()) {
                adminIcon.setVisibility(View.VISIBLE);
                adminButton.setVisibility(View.VISIBLE);
                adminButton.setOnClickListener(this);
                adminIcon.setOnClickListener(this);
            } else {
                adminIcon.setVisibility(View.GONE);
                adminButton.setVisibility(View.GONE);
            }
            actionRow.setVisibility(View.GONE);
            blockButton.setVisibility(View.VISIBLE);
            blockButton.setOnClickListener(this);
        } else {
            actionRow.setVisibility(View.VISIBLE);
            adminIcon.setVisibility(View.GONE);
            adminButton.setVisibility(View.GONE);
            blockButton.setVisibility(View.GONE);
            enterSpace.setOnClickListener(this);
            atSomeone.setOnClickListener(this);

            if (AppSessionState.getInstance().isLiveAdmin()) {
                // Compares against the anchor id turned into a string, e.g. anchor 1024 gives
                // "1024", so an admin viewing the anchor's own card gets no block button.
                if (!TextUtils.isEmpty(accountId) && accountId.equals(AppSessionState.getInstance().getLiveAnchorId() + ""))
                    blockButton.setVisibility(View.GONE);
                else {
                    blockButton.setVisibility(View.VISIBLE);
                    blockButton.setOnClickListener(this);
                }
            }
        }

        // Report is offered only when key_click_anchor was true in the arguments.
        if (clickAnchor) {
            report.setVisibility(View.VISIBLE);
            report.setOnClickListener(this);
        } else
            report.setVisibility(View.GONE);

        // The follow button is wired for every viewer, whichever branch ran above.
        focusButton.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skips sizing when the dialog has no window; otherwise the width is three quarters of
        // screenWidth, e.g. 1080 * 3 / 4 = 810, multiplied before dividing so integer division
        // truncates only once.
        if (getDialog().getWindow() == null)
            return;
        setWidth(DoveboxApp.screenWidth * 3 / 4);
    }

    public void bindPresenter(LiveShowContract.IntroductionPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindUser(LiveShowPernalIntrudutionResponse.DataBean user) {
        // When the user part is missing, the header views keep their layout defaults, but the
        // flags, counts and admin state below are still taken from the DataBean.
        this.user = user.getUser();
        if (this.user != null) {
            ImageLoader.displayServerImageB(avatarView, this.user.getPhoto_path());
            CommonUtils.setTextOrDefault(nameView, this.user.getName(), this.user.getRemark_name());
            CommonUtils.setVipTextColor(this.user.getVip_flag(), nameView);

            // Falls back to level 0 for an empty or non-numeric wealth_level, e.g. "12" gives 12,
            // while "abc" logs the exception and gives 0.
            int level = 0;
            if (!TextUtils.isEmpty(this.user.getWealth_level())) {
                try {
                    level = Integer.parseInt(this.user.getWealth_level());
                } catch (Exception e) {
                    e.printStackTrace();
                    level = 0;
                }
            }
            wealthTag.setWealthLevel(level);

            // Only gender 1 uses the male drawables; every other value, including 0, shows the
            // female ones.
            if (this.user.getGender() == 1) {
                genderIcon.setImageResource(R.drawable.universal_male);
                genderIcon.setBackgroundResource(R.drawable.universal_male_background);
            } else {
                genderIcon.setImageResource(R.drawable.universal_femal);
                genderIcon.setBackgroundResource(R.drawable.universal_female_background);
            }
        }

        // These cached flags decide later clicks: followFlag picks the follow action and
        // disableFlag picks mute or unmute.
        followFlag = user.getFollow_flag();
        disableFlag = user.getDisable_flag();
        setFollowText(followFlag);
        setBlockText(disableFlag);

        int followerCount = user.getFollower_count();
        int followingCount = user.getFollowing_count();
        // Concatenating with "" turns the ints into text; passing a bare int to setText would make
        // it look up a string resource id instead.
        fanNumView.setText(followerCount + "");
        focusNumView.setText(followingCount + "");

        superPermission = user.isSuperPermission();
        adminIcon.setSelected(superPermission);
        adminButton.setSelected(superPermission);
        // Label and selected state both follow superPermission, the same rule toggleAdmin applies
        // when it flips the value.
        adminButton.setText(superPermission ? "取消场控" : "设置场控");
    }

    /**
     * disableFlag 0 shows the unselected "禁言" label and any other value shows the selected "解除禁言"
     * label; before initViews has set blockButton, the call changes nothing.
     */
    private void setBlockText(int disableFlag) {
        String value;
        if (disableFlag == 0) {
            if (blockButton == null) {
                return;
            }
            blockButton.setSelected(false);
            value = "禁言";
            blockButton.setText(value);
        } else {
            if (blockButton == null) {
                return;
            }
            blockButton.setSelected(true);
            value = "解除禁言";
            blockButton.setText(value);
        }
    }

    /**
     * Same pattern as setBlockText: 0 gives an unselected "+关注", anything else a selected "已关注",
     * and nothing happens before initViews has run.
     */
    private void setFollowText(int followFlag) {
        String value;
        if (followFlag == 0) {
            if (focusButton == null) {
                return;
            }
            focusButton.setSelected(false);
            value = "+关注";
            focusButton.setText(value);
        } else {
            if (focusButton == null) {
                return;
            }
            focusButton.setSelected(true);
            value = "已关注";
            focusButton.setText(value);
        }
    }

    public void showLoadFailed() {
        ToastUtil.showToast("获取数据失败");
    }

    /**
     * Updates only the button; the followFlag field itself is written only by bindUser.
     */
    public void onFollowSuccess() {
        setFollowText(1);
        ToastUtil.showToast(R.string.attention_successful);
    }

    /**
     * An empty or null message falls back to the attention_fail string resource.
     */
    public void showAttentionMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            ToastUtil.showToast(R.string.attention_fail);
        } else {
            ToastUtil.showToast(message);
        }
    }

    public void onUnfollowSuccess() {
        setFollowText(0);
        ToastUtil.showToast("取消关注成功");
    }

    public void showConnectMessage(String message) {
        if (!TextUtils.isEmpty(message))
            ToastUtil.showToast(message);
        else
            ToastUtil.showToast("连接失败");
    }

    /**
     * Flips the local state without calling the presenter; only the granting direction, false to
     * true, announces the change to the live group.
     */
    public void toggleAdmin() {
        superPermission = !superPermission;
        adminButton.setSelected(superPermission);
        adminIcon.setSelected(superPermission);
        if (superPermission) {
            adminButton.setText("取消场控");
            sendAdminSysMsg();
        } else
            adminButton.setText("设置场控");
    }

    private void sendAdminSysMsg() {
        // Nothing is sent without a group id or a loaded user; the text is the user's name, a
        // space, then the fixed suffix.
        String liveGroupId = AppSessionState.getInstance().getLiveGroupId();
        // getLiveGroupId() must hold a decimal number here, because Long.parseLong on it is not
        // guarded.
        if (!TextUtils.isEmpty(liveGroupId) && user != null)
            MqMsgSendHelper.sendLiveSysMsg((user.getName() + " " + "已被主播设置为场控"), Long.parseLong(liveGroupId));
    }

    @Override
    public void onClick(View v) {
        // Every case except the admin one reaches dismiss() at the end, including clicks that did
        // nothing because user or listener was null.
        switch (v.getId()) {
            case R.id.adminIv:
            case R.id.settingAdmin: {
                // Revoking asks for confirmation first, while granting calls the presenter at
                // once. In both cases the presenter receives the current state, read before any
                // toggle.
                if (superPermission) {
                    CommonUtils.trackEventWithParam("取消场控", "liveP_managerSetting_click");
                    // The helper shows the confirm dialog before it is configured here;
                    // presenter.setSuperuser runs only on confirm, and cancelling does nothing.
                    CommonTwoBtnTipsDialogFragment fragment = buildConfirmDialog();
                    fragment.setMessage("是否取消TA的场控");
                    fragment.setConfirmText("确定");
                    fragment.setListener(new DialogClickListener() {
                        @Override
                        public void onConfirmClick() {
                            if (presenter != null) { // the admin switch goes to the presenter, not the listener
                                presenter.setSuperuser(accountId, superPermission);
                            }
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    });
                } else {
                    if (presenter != null) {
                        presenter.setSuperuser(accountId, superPermission);
                    }
                    CommonUtils.trackEventWithParam("设置场控", "liveP_managerSetting_click");
                }
            }
            // the admin switch keeps this dialog open
            return;
            case R.id.report:
                if (listener != null) {
                    listener.onReport();
                }
                break;
            case R.id.at_someone: {
                if (user != null) {
                    atSomeone();
                    CommonUtils.trackEvent("liveP_at_click");
                }
            }
            break;
            case R.id.btn_focus:
                toggleFollow();
                break;
            case R.id.enter_space:
                enterSpace();
                CommonUtils.trackEvent("liveP_space_click");
                break;
            case R.id.btn_block:
                // Clicks before bindUser has provided a user do nothing; after that, disableFlag 0
                // means mute and any other value means unmute.
                if (user != null) {
                    if (disableFlag == 0) {
                        toggleBlock();
                    } else {
                        onBlockClicked();
                    }
                }
                break;
            default:
                break;
        }

        dismiss();
    }

    private CommonTwoBtnTipsDialogFragment buildConfirmDialog() {
        // Shows the confirm dialog through DialogFragmentHelper and casts the returned fragment to
        // the requested class.
        return (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(getFragmentManager(), CommonTwoBtnTipsDialogFragment.class);
    }

    /**
     * Only the live's own anchor or live admins can unmute; room members alone cannot.
     */
    private void onBlockClicked() {
        if (AppSessionState.getInstance().isOwnLive()||AppSessionState.getInstance().isLiveAdmin()) {
            if (listener != null) {
                listener.onUnmute(AppSessionState.getInstance().getLiveGroupId(), accountId);
            }
        }
    }

    /**
     * The live's own anchor or live admins mute through onMute. Room members mute through
     * onMuteInRoom for the live group's room. Anyone else gets no action.
     */
    private void toggleBlock() {
        if (AppSessionState.getInstance().isOwnLive() || AppSessionState.getInstance().isLiveAdmin()) {
            doBlock(accountId, false);
        } else if (LiveShowChatRoomView.roomMember && !AppSessionState.getInstance().isOwnLive()) {
            doBlock(accountId, true);
        }
    }

    private void doBlock(final String uid, final boolean forMember) {
        if (listener != null) {
            if (!forMember) {
                // user is non-null here because doBlock is only reached from toggleBlock, which
                // onClick calls inside its user check.
                listener.onMute(uid, user.getName());
            } else {
                listener.onMuteInRoom(AppSessionState.getInstance().getLiveGroupId(), uid, user.getName());
            }
        }
    }

    private void atSomeone() {
        if (listener != null) {
            // Builds "@", the name and a trailing space, e.g. "Amy" gives "@Amy "; onClick checks
            // user before calling this.
            listener.onAt("@" + user.getName() + " ");
        }
    }

    private void toggleFollow() {
        String action;
        // followFlag 0 calls presenter.sendGift and any other value calls presenter.sendTip, and
        // each branch logs its own tracking event.
        if (followFlag == 0) {
            presenter.sendGift(accountId);
            action = "liveP_info_follow_click";
        } else {
            presenter.sendTip(accountId);
            action = "liveP_info_unfollow_click";
        }
        CommonUtils.trackEvent(action);
    }

    protected void enterSpace() {
        // Needs an attached activity and a non-empty id; a non-numeric accountId throws
        // NumberFormatException, which is caught and logged, so nothing opens.
        if (getActivity() == null || TextUtils.isEmpty(accountId)) {
            return;
        }

        try {
            SchemeRouter.openUserSpace(getActivity(), Long.parseLong(accountId), clickAnchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(LiveShowGiftSender.GiftSendListener listener) {
        // A null argument is ignored, so any earlier listener stays in place.
        if (listener != null) {
            this.listener = listener;
        }
    }
}
