/*
 * Shows one chat team's info screen, with a different header for the team's creator than for other
 * users, and sends the team actions made there through MQTTAgent. getContainerView reads the team
 * id from the intent and sets up the member list. onCreate registers for EventBus and MQTT
 * callbacks and asks for the team info. The first TeamInfoHolder event for this id fills mTeamInfo
 * and calls initData, which builds the header and the member rows. Owner edits (avatar, anonymity,
 * and the name and notice returned by their editor screens) change mTeamInfo, and several of them
 * then push it with updateTeamInfo. MQTT responses for destroy, kick, exit and join arrive in
 * onMsgArrived, and on success the screen deletes its local team data or closes.
 */
package com.l99.im_mqtt.teammanage;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.media.ImageUploader;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.dialog_frag.CommonTwoBtnTipsDialogFragment;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.notify.TeamInfoHolder;
import com.l99.prefs.ActivityNav;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.im_mqtt.bean.RefreshUserSpaceTeamInfoEvent;
import com.l99.im_mqtt.utils.CheckTeamUtil;
import com.l99.im_mqtt.utils.MqParamsUtil;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.interfaces.DialogClickListener;
import com.l99.smallfeature.ImageLoader;
import com.l99.tryst.CSTrystMoreOptionDialogFragment;
import com.l99.ui.image.activity.PhotoesViewer;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.switchbutton.SwitchButton;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.core.MQTTMessageListener;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.calmeto.mqttsdk.dao.MemberInfo;
import com.calmeto.mqttsdk.dao.TeamInfo;
import com.calmeto.mqttsdk.entity.DestoryTeamResp;
import com.calmeto.mqttsdk.entity.TeamOperateResp;
import com.calmeto.mqttsdk.postevent.EventCommand;
import com.calmeto.mqttsdk.postevent.EventConnect;
import com.calmeto.mqttsdk.postevent.EventConnectionLos;
import com.calmeto.mqttsdk.postevent.EventMsgArrived;
import com.calmeto.mqttsdk.postevent.EventMsgSend;
import com.calmeto.mqttsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class MqGroupManagerAct extends BaseAct implements View.OnClickListener, MQTTMessageListener {

    /**
     * Assigned in onCreate; every dialog shown from this screen is attached through it.
     */
    private FragmentManager mFragmentManager;

    private HeaderBackTopView mTop;
    private SimpleDraweeView mGroupPic;
    private TextView mGroupName;
    private TextView mGroupId;
    private TextView mGroupNoti;
    //     加入、分享、免打扰
    private View mShareBtn;
    private View mFlGroupActiont;
    private TextView mGroupActionBtn;
    private View mNoDisturbLayout;
    private SwitchButton mNoDisturbSwitch;
    //    为队长准备
    private SwitchButton mAnonymousSwitch;

    private XRecyclerView mGroupMembersRecyclerView;

    private MqGroupManagerMemberAdapter mMemberAdapter;
    /**
     * The same list instance is handed to the adapter in initRecyclerView, so rows appear only by
     * changing this list and then notifying the adapter.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();


    /**
     * Stays null until the first matching TeamInfoHolder arrives; that null value is also what
     * lets onEventMainThread accept only one team info.
     */
    private TeamInfo mTeamInfo;

    /**
     * True only when the signed-in user's account id equals the team creator's uid; set in
     * initData and read by the header, title, click and avatar code.
     */
    private boolean mIsOwner;
    /**
     * Set only for non-owners, in initHeaderView; for owners it stays false.
     */
    private boolean isMember;
    /**
     * Read from the intent extras with -1 as the default when the key is missing; onCreate
     * requests team info only when it is not -1.
     */
    private int mTeamId;
    private TextView mGroupMemberCount;

    private TextView mBedPoint;// 床币 集团点数

    private String mPhotoPath;//返回的图片路径

    @Override
    protected View getContainerView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_mqgroupmanager, null, false);

        // Cached current user; isOwner compares its account_id and updateTeamInfo sends its
        // vip_type.
        mySelft = DoveboxApp.getInstance().getCurrentUser();

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                mTeamId = intent.getExtras().getInt(MqParamsUtil.TEAM_ID, -1);
            }
        }

        // The adapter is created here, before any team info exists, so notifyDataSetChanged finds
        // a non-null adapter when initData runs later.
        initView(view);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first because EventBus throws when the same subscriber is registered twice;
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        mFragmentManager = getFragmentManager();
        // Registers this activity for the MQTTMessageListener callbacks (onCommandSend,
        // onMsgArrived and the rest) until onDestroy removes it.
        MQTTAgent.getInstance().registerMsgListener(this);
        if (mTeamId != -1) {
            // The team info comes back through onEventMainThread, which accepts a TeamInfoHolder
            // only when its team id equals mTeamId.
            MQTTAgent.getInstance().getTeamInfo(mTeamId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MQTTAgent.getInstance().unRegisterMsgListener(this);
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Computed before the null check, so with no team info it is false; initHeaderView and
        // setTitle then rely on this value, so the order matters.
        mIsOwner = isOwner(mTeamInfo);
        if (null == mTeamInfo) return;
        // Must come before the lines below, because it finds mGroupPic, mGroupId, mGroupNoti and
        // mGroupMemberCount in the inflated header; otherwise those fields are null.
        initHeaderView();
        setTitle();
        ImageLoader.displayImage(mGroupPic, PathUtil.getChatImgPrefix() + mTeamInfo.getTeamAvatar());
        mGroupId.setText(mTeamInfo.getTeamId() + "");
        String description = mTeamInfo.getNotice();
        if (!TextUtils.isEmpty(description)) {
            mGroupNoti.setText(description);
        }
        // Built from the current and limit counts; resetCountNum rebuilds the same text after a
        // kick.
        mGroupMemberCount.setText("" + mTeamInfo.getCurrentCount() + "" + mTeamInfo.getLimitCount() + "");
        if (mIsOwner) {
            // mGroupName exists only in the owner header, so only owners get it filled; for other
            // users setTitle shows the name in the title bar.
            mGroupName.setText(mTeamInfo.getTeamName());
        }
        // The team's own list gets one extra placeholder entry appended, so the shown list is
        // always one longer than the real member list.
        List<MemberInfo> memberList = mTeamInfo.getList();
        MemberInfo mbInfo = new MemberInfo();
        mbInfo.setGroupId(mTeamId);
        // Member type is 1 for the owner, 2 for a member and 0 for anyone else; the owner test
        // wins even though isMember is false for owners.
        mbInfo.setMemberType(mIsOwner ? 1 : isMember ? 2 : 0);
        memberList.add(mbInfo);
        notifyDataSetChanged(memberList);
    }

    /**
     * 刷新mlist
     *
     * @param memberList
     */
    private void notifyDataSetChanged(List<MemberInfo> memberList) {
        // Does nothing without a list or adapter; otherwise it appends, so a second call would
        // repeat every row, which the single-acceptance rule in onEventMainThread prevents.
        if (null == memberList || null == mMemberAdapter) return;
        mMemberAdapter.setmIsOwner(mIsOwner);
        mMemberList.addAll(memberList);
        mMemberAdapter.notifyDataSetChanged();
    }

    private boolean isOwner(TeamInfo teamInfo) {
        // False when either the cached user or the team info is null.
        return mySelft != null && teamInfo != null && teamInfo.getCreatorUId() == mySelft.account_id;
    }

    private void initView(View contentView) {
        mGroupMembersRecyclerView = (XRecyclerView) contentView.findViewById(R.id.groupMembersRecyclerView);
        initRecyclerView();

        // This frame holds the join button; initHeaderView makes it visible only for non-members.
        mFlGroupActiont = contentView.findViewById(R.id.fl_group_action_btn);
        mGroupActionBtn = (TextView) contentView.findViewById(R.id.tv_group_action_btn);
        mGroupActionBtn.setOnClickListener(this);
    }

    /**
     * 初始化头部布局
     */
    private void initHeaderView() {
        // Owners get the owner layout, whose name, notice, picture rows and anonymous switch are
        // wired in findOwnerView; everyone gets the shared views from findCommonView.
        if (mIsOwner) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.header_owner_mqgroupmanager, null, false);
            findCommonView(headerView);
            findOwnerView(headerView);
            mGroupMembersRecyclerView.addHeaderView(headerView);
        } else {
            View headerView = LayoutInflater.from(this).inflate(R.layout.header_others_mqgroupmanager, null, false);
            findCommonView(headerView);
            mGroupMembersRecyclerView.addHeaderView(headerView);
            //区分成员 游客展示fab
            isMember = CheckTeamUtil.checkIsMember(mTeamId);
            if (!isMember) {//展示可点击状态
                // Non-members see the join button and lose the no-disturb row.
                mFlGroupActiont.setVisibility(View.VISIBLE);
                mGroupActionBtn.setText("");
                mNoDisturbLayout.setVisibility(View.GONE);
            }
        }
        // The switch starts checked only when the stored no-disturb value is exactly 1.
        if (mTeamInfo.getNoDisturb() == 1) {
            mNoDisturbSwitch.setChecked(true);
        }
        //立即刷新本地免打扰
        putLocalTeamDisturb();
    }

    private void putLocalTeamDisturb() {
        // Remind is the inverse of no-disturb: no-disturb 1 gives remind 0, and 0 gives 1. The
        // flag is then written to the local team table by team id.
        int IsNeedRemind = 1 - mTeamInfo.getNoDisturb();
        mTeamInfo.setIsNeedRemind(IsNeedRemind);
        MQTTDbOperation.getInstance().updateTeamIsNeedRemind(mTeamInfo.getTeamId(), mTeamInfo.getIsNeedRemind());
    }

    /**
     * init the recyclerview
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mGroupMembersRecyclerView.setLayoutManager(linearLayoutManager);
        // Load-more is enabled while pull-to-refresh is disabled.
        mGroupMembersRecyclerView.setLoadingMoreEnabled(true);
        mGroupMembersRecyclerView.setPullRefreshEnabled(false);

        mMemberAdapter = new MqGroupManagerMemberAdapter(this, mMemberList);
        mGroupMembersRecyclerView.setAdapter(mMemberAdapter);
    }

    /**
     * find all the owner view
     */
    private void findOwnerView(View headerView) {
        mAnonymousSwitch = (SwitchButton) headerView.findViewById(R.id.setAnonymousSwitch);
        mBedPoint = (TextView) headerView.findViewById(R.id.bed_point);
        mGroupName = (TextView) headerView.findViewById(R.id.group_name);

        headerView.findViewById(R.id.ll_group_pic).setOnClickListener(this);
        headerView.findViewById(R.id.rl_group_name).setOnClickListener(this);
        headerView.findViewById(R.id.rl_group_noti).setOnClickListener(this);
        // Safe to read mTeamInfo here because findOwnerView runs only from initData after its null
        // check.
        initAnonyMousSwitch();
    }

    private void initAnonyMousSwitch() {
        // Checked only when canAnonymous is 1.
        mAnonymousSwitch.setChecked(mTeamInfo.getCanAnonymous() == 1 ? true : false);
        mAnonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches record the same tracking event; only the stored 1 or 0 differs,
                // and updateTeamInfo then sends the whole team info.
                if (isChecked) {
                    CommonUtils.trackEventWithParam("groupInfo_anonymous_switch", "");
                    mTeamInfo.setCanAnonymous(1);
                } else {
                    CommonUtils.trackEventWithParam("groupInfo_anonymous_switch", "");
                    mTeamInfo.setCanAnonymous(0);
                }
                updateTeamInfo();
            }
        });
    }

    /**
     * find the common(owner and others) view
     */
    private void findCommonView(View headerView) {
        mGroupPic = (SimpleDraweeView) headerView.findViewById(R.id.group_pic);
        mGroupId = (TextView) headerView.findViewById(R.id.group_id);
        mGroupNoti = (TextView) headerView.findViewById(R.id.group_noti);
        mGroupMemberCount = (TextView) headerView.findViewById(R.id.group_member_count);

        mShareBtn = headerView.findViewById(R.id.share_btn);
        mNoDisturbLayout = headerView.findViewById(R.id.no_disturb_layout);
        mNoDisturbSwitch = (SwitchButton) headerView.findViewById(R.id.setNoDisturb);
        mGroupPic.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        //免打扰
        mNoDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to 1, unchecked to 0; the value is sent to the server first, then
                // stored in mTeamInfo and mirrored into the local remind flag.
                int isDiturb = isChecked ? 1 : 0;
                MQTTAgent.getInstance().switchTeamNoDisturb(mTeamId, isDiturb);
                mTeamInfo.setNoDisturb(isDiturb);
                putLocalTeamDisturb();
                CommonUtils.trackEventWithParam(isChecked ? "" : "", "groupInfo_push_switch");
            }
        });
    }


    @Override
    protected void setTitleTop(HeaderBackTopView top) {
        // Shows the back button and makes the option image open MqAboutTeamAct.
        top.setBackVisible(true);
        mTop = top;
        mTop.setOptionImageVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MqGroupManagerAct.this, MqAboutTeamAct.class));
            }
        });
    }


    /**
     * 举报和跳转
     */
    private void showReportDialog() {
        if (mTeamId != -1 && mTeamId != 0) {
            CSTrystMoreOptionDialogFragment tsmodf = (CSTrystMoreOptionDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager,
                    CSTrystMoreOptionDialogFragment.class);
            tsmodf.setTitle("");
            tsmodf.setFirstItem("");
            tsmodf.setOptionListener(new CSTrystMoreOptionDialogFragment.OptionClickListener() {
                @Override
                public void onFirstItemClick() {
                    SchemeRouter.openHomeTabPage(MqGroupManagerAct.this, mTeamId);
                }

                @Override
                public void onSecondItemClick() {
                }

                @Override
                public void onThirdItemClick() {

                }
            });
            return;
        }
        ToastUtil.show("");
    }

    /**
     * Guards doShare against a second request while one is running; both callbacks clear it.
     */
    private boolean isSharing;

    private void setTitle() {
        // Non-owners see the team name as the title when it is non-empty; in every other case the
        // fixed title is set, provided the title bar exists.
        if (isOthers()) {
            mTop.setTitle(mTeamInfo.getTeamName());
            return;
        }
        if (mTop != null) {
            mTop.setTitle("");
        }
    }

    private boolean isOthers() {
        return !mIsOwner && mTop != null && mTeamInfo != null && !TextUtils.isEmpty(mTeamInfo.getTeamName());
    }

    @Override
    public void onClick(View v) {
        // The owner-only ids exist only in the owner header, so those cases can only fire for
        // owners.
        switch (v.getId()) {
            // common
            case R.id.group_pic:
                clickGroupPic();
                break;
            case R.id.share_btn:
//                分享
                doShare();
                break;
            case R.id.tv_group_action_btn:
                if (null == mTeamInfo) return;
                // Only non-members reach joinGroup; for members the button does nothing.
                if (!isMember) {// 加入
                    mobclick("groupInfo_requestEnter_click");
                    joinGroup();
                    break;
                }
                break;
            // owner only
            case R.id.ll_group_pic:
                // Owners reach the same avatar picker from this row and from the picture itself
                // (see clickGroupPic).
                showSelectDialog();
                break;
            case R.id.rl_group_name:
                toMqTeamManageChangeNameAct();
                break;
            case R.id.rl_group_noti:
                toMqTeamManageChangeNoticeAct();
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void doShare() {
        if (null == mTeamInfo) return;
        if (isSharing) return;
        isSharing = true;
        mobclick("groupInfo_share_btn");
        // Shares with the creator uid, team id, name and avatar; setLoadingDialogEnable passes the
        // fragment manager to the callback for its loading dialog.
        ApiClient.getInstance().shareGroupChat(mTeamInfo.getCreatorUId(), mTeamInfo.getTeamId(),
                mTeamInfo.getTeamName(), mTeamInfo.getTeamAvatar())
                .enqueue(new BaseApiCallback<SimpleResponse>() {
                    @Override
                    public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                        super.onResponse(call, response);
                        SimpleResponse sr = response.body();
                        // Cleared before the null-body check, so an empty response still allows
                        // another share.
                        isSharing = false;
                        if (null == sr) return;
                        String errorText = "";
                        if (sr.isSuccess()) {

                        } else {
                            // Response code 14006 opens the points dialog and returns without a
                            // toast.
                            if (sr.getCode() == 14006) {
                                showNoEnoughPointDialog();
                                return;
                            }
                            errorText = TextUtils.isEmpty(sr.getMsg()) ? "" : sr.getMsg();
                        }
                        // Reached on success with errorText unchanged, or on failure with the
                        // server message when it has one.
                        ToastUtil.show(errorText);
                    }

                    @Override
                    public void onFailure(Call<SimpleResponse> call, Throwable t) {
                        super.onFailure(call, t);
                        isSharing = false;
                    }
                }.setLoadingDialogEnable(mFragmentManager));

    }

    /**
     * 刷新床币不够&&无法获取床币的弹窗
     */
    private void showNoEnoughPointDialog() {
        // The confirm button opens the recharge page through SchemeRouter; cancel does nothing.
        CommonTwoBtnTipsDialogFragment ctbt = showTwoBtnDialog();
        ctbt.setConfirmText("");
        ctbt.setMessage("");
        ctbt.setListener(new DialogClickListener() {
            @Override
            public void onConfirmClick() {
                SchemeRouter.openLongbiRecharge(MqGroupManagerAct.this);
            }

            @Override
            public void onCancelClick() {
            }
        });
    }

    private CommonTwoBtnTipsDialogFragment showTwoBtnDialog() {
        return (CommonTwoBtnTipsDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager,
                CommonTwoBtnTipsDialogFragment.class);
    }

    protected void clickGroupPic() {
        if (null == mTeamInfo) return;
        // Owners get the avatar picker; everyone else gets a one-photo viewer of the current
        // avatar, with the shared photos list reused and cleared each time.
        if (mIsOwner)
            showSelectDialog();
        else {
            if (null == photos) photos = new ArrayList<>();
            photos.clear();
            photos.add(PathUtil.getChatImgPrefix() + mTeamInfo.getTeamAvatar());
            // Opens the viewer at index 0 with a count of 1.
            PhotoesViewer.launch(this, 0, 1, photos, true);
        }
    }

    protected void toMqTeamManageChangeNoticeAct() {
        if (null == mTeamInfo) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable(MqParamsUtil.TEAM_INFO, mTeamInfo);
        // Request code 88 is matched in onActivityResult, which reads CHANGE_GROUP_NOTI from the
        // result.
        ActivityNav.startActivity(this, MqTeamManageChangeNoticeAct.class, bundle,
                88, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    protected void toMqTeamManageChangeNameAct() {
        if (null == mTeamInfo) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable(MqParamsUtil.TEAM_INFO, mTeamInfo);
        // Request code 87 is matched in onActivityResult, which reads CHANGE_GROUP_NAME from the
        // result.
        ActivityNav.startActivity(this, MqTeamManageChangeNameAct.class, bundle,
                87, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
    }

    protected void joinGroup() {
        //判断保密手机
        boolean verifyPhone = BindPhoneChecker.isPhoneBound(mFragmentManager);

        // No join request is sent unless BindPhoneChecker reports a bound phone.
        if (!verifyPhone) {
            return;
        }

        NYXUser user = DoveboxApp.getInstance().getCurrentUser();
        // Sends the join request with the user's vip flag, gender, name and photo path; the result
        // arrives later in onMsgArrived and is handled by doJoinGroup.
        MQTTAgent.getInstance().wantToJoinTeam(this.mTeamId, user.vip_flag, user.gender, user.name, user.photo_path);

    }

    @Override
    public void onConnect(EventConnect eventConnect) {

    }

    @Override
    public void onDisconnect(EventConnectionLos connectionLos) {

    }

    @Override
    public void onCommandSend(EventCommand eventSend) {
        // Failed commands on topic 47 or topic 48 both produce the same send-failure toast; other
        // topics are ignored.
        if (eventSend.getTopic() == 47 && eventSend.isFail()) {
            ToastUtil.show(getString(R.string.send_command_fail));
        }
        if (eventSend.getTopic() == 48 && eventSend.isFail()) {
            ToastUtil.show(getString(R.string.send_command_fail));
        }
    }

    @Override
    public void onMsgSend(EventMsgSend eventSend) {

    }

    @Override
    public void onMsgArrived(EventMsgArrived eventArrived) {
        LogUtil.i("MqTeamInfoAct---onMsgArrived");
        if (eventArrived.getTeamMemberListResp() != null) {
            LogUtil.i(eventArrived.getTeamMemberListResp().isSuccess() + "--isSuccess");
        }

        if (null != eventArrived.getDestoryTeamResp()) {
            doDestroyGroup(eventArrived);
        }

        // The same response goes to all three handlers; each one acts only when its own
        // response-type flag is set.
        if (eventArrived.getTeamOperateResp() != null) {
            TeamOperateResp operateResp = eventArrived.getTeamOperateResp();
            doKickOut(operateResp);
            doExitGroup(operateResp);
            doJoinGroup(operateResp);
        }
    }

    protected void doDestroyGroup(EventMsgArrived eventArrived) {
        DestoryTeamResp destoryTeamResp = eventArrived.getDestoryTeamResp();
        // On success the local team and chat data are deleted, the caller gets RESULT_OK,
        // listeners are told to refresh team info, and the screen closes.
        if (destoryTeamResp.isSuccess()) {
            ToastUtil.show(destoryTeamResp.getRespMsg());
            delTeamInfoAndMsgs();
            setResult(Activity.RESULT_OK, new Intent());
            EventBus.getDefault().post(new RefreshUserSpaceTeamInfoEvent());
            finishWithAnimation();
        } else {
            ToastUtil.show(destoryTeamResp.getRespMsg());
        }
    }

    private void finishWithAnimation() {
        finish();
        // Applied after finish so the exit uses the reverse slide.
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    protected void doKickOut(TeamOperateResp operateResp) {
        if (operateResp.isOperateKickResp()) {
            if (operateResp.isSuccess()) {
                ToastUtil.show("");
                // After a successful kick the member list is requested again and the shown count
                // is rewritten at once.
                MQTTAgent.getInstance().getTeamMemberList(mTeamId);
                resetCountNum();
            } else {
                ToastUtil.show("" + operateResp.getMsg());
            }
        }
    }

    private void resetCountNum() {
        if (null != mGroupMemberCount)
            mGroupMemberCount.setText("" + (mMemberList.size() - 1) + "" + mTeamInfo.getLimitCount() + "");
    }

    protected void doJoinGroup(TeamOperateResp operateResp) {
        if (operateResp.isMemberWantToJoinResp()) {
            if (operateResp.isSuccess()) {
                mobclick("groupInfo_requestEnter_success");
                ToastUtil.show("");
                // A successful join request closes the screen.
                finishWithAnimation();
            } else {
                String errorMsg = operateResp.getMsg();
                CommonUtils.trackEventWithParam("groupInfo_requestEnter_fail", errorMsg);
                // Failure type 10 shows the server message and disables the join button through
                // setBtnStatus; other failures only show the message.
                if (operateResp.getType() == 10) {
                    ToastUtil.show(errorMsg);
                    setBtnStatus();
                    return;
                }
                ToastUtil.show("" + errorMsg);
            }
        }
    }

    private void mobclick(String id) {
        CommonUtils.trackEvent(id);
    }

    private void setBtnStatus() {
        if (null != mGroupActionBtn) {
            mGroupActionBtn.setText("");
            // Disabled so the join request cannot be sent again from this screen.
            mGroupActionBtn.setEnabled(false);
        }
    }

    protected void doExitGroup(TeamOperateResp operateResp) {
        if (operateResp.isMemberToExitResp()) {
            if (operateResp.isSuccess()) {
                ToastUtil.show("");
                // Same cleanup as a destroyed team: local data removed, RESULT_OK set, refresh
                // event posted, screen closed.
                delTeamInfoAndMsgs();
                setResult(Activity.RESULT_OK, new Intent());
                EventBus.getDefault().post(new RefreshUserSpaceTeamInfoEvent());
                finishWithAnimation();
            } else {
                ToastUtil.show("" + operateResp.getMsg());
            }
        }
    }

    private void delTeamInfoAndMsgs() {
        // Removes both the stored team record and its chat messages for this team id.
        MQTTDbOperation.getInstance().deleteTeamInfoById(mTeamId);
        MQTTDbOperation.getInstance().deleteTeamChatById(mTeamId);
    }

    private ArrayList<String> photos;

    private void showSelectDialog() {
        // The picker is shown only inside the Runnable that PermissionHelper runs.
        PermissionHelper.runWithPermission(this, new Runnable() {
            @Override
            public void run() {
                if (null == mTeamInfo) return;
                final SelectUploadAvatarFragment fragment = (SelectUploadAvatarFragment) DialogFragmentHelper.showFragment(mFragmentManager,
                        SelectUploadAvatarFragment.class);
                if (null == fragment) return;
                fragment.setAvatarPathCallback(new PicAction.IAvatarPath() {
                    @Override
                    public void stop() {
                        isUploadPicSuccess = false;
                    }

                    @Override
                    public void getPath(String path) {
                        mPhotoPath = path;
                        // An empty path is ignored; otherwise a local preview appears at once,
                        // before the upload finishes.
                        if (mPhotoPath.length() > 0) {

                            ImageLoader.displayUri(mGroupPic, "file:///" + mPhotoPath);
                            ImageUploader.getInstance().uploadImage(mPhotoPath, new ImageUploader.UploadCallback() {
                                @Override
                                public void success(String photoUrl) {
                                    ToastUtil.show("");
                                    // The local path is replaced with the uploaded URL, which
                                    // becomes the avatar sent by updateTeamInfo.
                                    mPhotoPath = photoUrl;
                                    mTeamInfo.setTeamAvatar(mPhotoPath);
                                    updateTeamInfo();
                                    isUploadPicSuccess = true;
                                }

                                @Override
                                public void deny(boolean isUserCanceled) {
                                    ToastUtil.show("");
                                    isUploadPicSuccess = false;
                                }

                                @Override
                                public void failByDangerUser(String nysMessage) {
                                    isUploadPicSuccess = false;
                                    // This failure shows the bind-phone dialog with the server's
                                    // message.
                                    CommonUtils.showBindPhoneDialog(nysMessage, mFragmentManager);
                                }
                            });
                        }
                    }
                });
            }
        });

    }


    private void updateTeamInfo() {
        if (null == mTeamInfo) return;
        // Always sends every editable field, so callers change one field in mTeamInfo and then
        // call this; it needs mySelft for vip_type.
        MQTTAgent.getInstance().updateTeamInfo(mTeamInfo.getTeamId(), mySelft.vip_type, mTeamInfo.getLimitCount(), mTeamInfo.getCanAnonymous(),
                mTeamInfo.getTeamName(),
                mTeamInfo.getTeamAvatar(), mTeamInfo.getNotice());
    }

    private boolean isUploadPicSuccess;

    private NYXUser mySelft;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 87:
                // Only a non-empty returned name is applied, and only to the header and mTeamInfo;
                // this branch sends nothing to the server.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String groupName = data.getExtras().getString(MqParamsUtil.CHANGE_GROUP_NAME, "");
                    if (!TextUtils.isEmpty(groupName)) {
                        mGroupName.setText(groupName);
                        mTeamInfo.setTeamName(groupName);
                    }
                }
                break;
            case 88:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String groupNoti = data.getExtras().getString(MqParamsUtil.CHANGE_GROUP_NOTI, "");
                    // The notice is applied even when empty, because the missing-key default is an
                    // empty string.
                    mGroupNoti.setText(groupNoti);
                    mTeamInfo.setNotice(groupNoti);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TeamInfoHolder holder) {
        TeamInfo teamInfo = holder.getTeam();
        // Only the first matching team info is taken, so initData, which adds a header and appends
        // member rows, runs at most once.
        if (teamInfo != null && teamInfo.getTeamId() == mTeamId && mTeamInfo == null) {
            mTeamInfo = teamInfo;
            initData();
        }
        // Any holder whose team id is 0 closes this screen with the team_have_dismiss message,
        // whatever mTeamId is.
        if (teamInfo != null && teamInfo.getTeamId() == 0) {
            finish();
            ToastUtil.show(getString(R.string.team_have_dismiss));
        }
    }
}
