/*
 * Activity that shows the current user's teams in an XRecyclerView and acts as the View side of
 * MqMyTeamListContact. initView wires the list and adapter and starts a refresh; onRefresh asks
 * the presenter to fetch, and the result comes back through fetchTeamListSuccess,
 * fetchTeamListFail or noTeams. Each of these rebuilds tempTeamInfoList with owned teams first,
 * inserts placeholder header rows through shouldAddTag, and then passes the owned-team count and
 * the rows to the adapter. EventBus events and the create-team result request refetches, and when
 * the screen is paused these are deferred through shouldRefreshData until onResume.
 */
package com.l99.im_mqtt.myteam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.nyx.data.MqTeamListResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.im_mqtt.bean.RefreshUserSpaceTeamInfoEvent;
import com.l99.im_mqtt.event.GroupNumChangeEvent;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MqMyTeamListAct extends BaseAct implements XRecyclerView.LoadingListener, MqMyTeamListContact.View {


    /**
     * Tag flags written into placeholder rows with setTagFlag; the adapter's setTagView checks for
     * flag 1 to pick its header text.
     */
    private static final int NOT_TAG = 0;
    private static final int MY_CREAT_TEAM_TAG = 1;
    private static final int MY_JOINED_TEAM_TAG = 2 ;
    private static final int NO_CREAT_TEAM_TAG = 3;
    /**
     * Rows handed to the adapter: owned teams first, then joined teams, with the header
     * placeholders from shouldAddTag. The adapter copies this list, so changes here only show
     * after updateDataAndNotify.
     */
    private List<MqTeamListResponse.DataBean.TeamsBean> tempTeamInfoList = new ArrayList<>();
    /**
     * Placeholder rows are created lazily once and then reused, so on a later rebuild the earlier
     * copy can be found and removed before it is inserted again.
     */
    private MqTeamListResponse.DataBean.TeamsBean myCreatTeamInfoTag;
    private MqTeamListResponse.DataBean.TeamsBean noMyCreatTeamInfo;
    private MqTeamListResponse.DataBean.TeamsBean myJoinedTeamTag;
    /**
     * Count of owned teams at the front of tempTeamInfoList, excluding the header. Both
     * shouldAddTag and the adapter's view-type logic use it as an index.
     */
    private int myCreatTeams;
    private MqMyTeamListAdapter adatpter;
    private XRecyclerView mTeamListRecylerView;
    private MqMyTeamListContact.Presenter mPresenter;
    /**
     * Set when a refetch should wait for the screen to come back; onResume consumes and clears it.
     */
    private boolean shouldRefreshData;
    /**
     * True between onResume and onPause; decides whether a group change refetches now or later.
     */
    private boolean isVisiable;

    @Override
    protected View getContainerView() {
        return initView();
    }

    @Override
    protected void setTitleTop(HeaderBackTopView top){
        top.setBackVisible(true);
        top.setTitle("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    protected View initView() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_mqmyteamlist,null,true);
        // The instance is not stored here; mPresenter is only ever assigned in setPresenter.
        new MqMyTeamListPresenterImp(this);
        mTeamListRecylerView = (XRecyclerView) inflate.findViewById(R.id.teamListRecyclerView);
        initRecyclerView();

        adatpter = new MqMyTeamListAdapter(this,tempTeamInfoList);
        mTeamListRecylerView.setAdapter(adatpter);
        // Starts the first load. The refresh reaches onRefresh through the loading listener set in
        // initRecyclerView, so mPresenter must already be set at this point.
        mTeamListRecylerView.refresh();
        return inflate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second register call for the same instance, which EventBus rejects
        // with an exception. onDestroy unregisters the instance.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void initRecyclerView() {
        RecyclerViewConfigurator.setupRecyclerView(this,mTeamListRecylerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT,1,1);
        mTeamListRecylerView.setBackgroundColor(ActivityCompat.getColor(this, R.color.f2f2f2));
        mTeamListRecylerView.setLoadingListener(this);
    }


    /**
     *  特别处理当列表为空或者大于一条数据情况，需要插入空数据
     * @param myCreaterTeams 当前用户创建了几个群
     * @param tempTeamInfoList 群列表
     */
    private void shouldAddTag(int myCreaterTeams, List<MqTeamListResponse.DataBean.TeamsBean> tempTeamInfoList) {
        MqTeamListResponse.DataBean.TeamsBean teamInfoTag = null;
        // Exactly one row kind goes at position 0: the created-teams tag when the user owns teams,
        // or the no-created-team row otherwise. Any leftover row of the other kind is removed
        // first.
        if(myCreaterTeams > 0) {
            if(myCreatTeamInfoTag == null){
                myCreatTeamInfoTag = newTeamInfoAndSetTagFlag(MY_CREAT_TEAM_TAG);
            }
            // Removing before reinserting keeps repeated calls from stacking duplicate headers.
            if(tempTeamInfoList.contains(myCreatTeamInfoTag)){
                tempTeamInfoList.remove(myCreatTeamInfoTag);
            }
            if(noMyCreatTeamInfo != null && tempTeamInfoList.contains(noMyCreatTeamInfo)){
                tempTeamInfoList.remove(noMyCreatTeamInfo);
            }
            teamInfoTag = myCreatTeamInfoTag;
        } else{
            myCreatTeams = 0;
            if(noMyCreatTeamInfo == null){
                noMyCreatTeamInfo = newTeamInfoAndSetTagFlag(NO_CREAT_TEAM_TAG);
            }
            if(tempTeamInfoList.contains(noMyCreatTeamInfo)){
                tempTeamInfoList.remove(noMyCreatTeamInfo);
            }
            if(myCreatTeamInfoTag != null && tempTeamInfoList.contains(myCreatTeamInfoTag)){
                tempTeamInfoList.remove(myCreatTeamInfoTag);
            }
            teamInfoTag = noMyCreatTeamInfo ;
        }
        tempTeamInfoList.add(0,teamInfoTag);
        // Joined teams exist only if the list has more rows than header plus owned teams. For
        // example, 2 owned and 3 joined gives [tag, O, O, J, J, J]; size 6 > 3, so the joined tag
        // goes in at index 3. With no teams at all the list stays [N].
        if(tempTeamInfoList.size() > myCreaterTeams + 1) {
            if(myJoinedTeamTag == null){
                myJoinedTeamTag = newTeamInfoAndSetTagFlag(MY_JOINED_TEAM_TAG);
            }
            if(tempTeamInfoList.contains(myJoinedTeamTag)){
                tempTeamInfoList.remove(myJoinedTeamTag);
            }
            tempTeamInfoList.add(myCreaterTeams + 1,myJoinedTeamTag);
        } else {
            // With no joined teams, any joined tag left over from an earlier rebuild is removed.
            if(myJoinedTeamTag != null && tempTeamInfoList.contains(myJoinedTeamTag)) {
                tempTeamInfoList.remove(myJoinedTeamTag);
            }
        }
    }

    /**
     * Builds an empty TeamsBean used only as a placeholder row, told apart from real teams by its
     * tag flag.
     */
    private MqTeamListResponse.DataBean.TeamsBean newTeamInfoAndSetTagFlag(int tag) {
        MqTeamListResponse.DataBean.TeamsBean tagTeamInfo = new MqTeamListResponse.DataBean.TeamsBean();
        tagTeamInfo.setTagFlag(tag);
        return tagTeamInfo;
    }


    @Override
    public void onRefresh() {
        mPresenter.fetchTeamList();
    }

    @Override
    public void fetchTeamListSuccess(List<MqTeamListResponse.DataBean.TeamsBean> teamsBeanList) {
        mTeamListRecylerView.refreshComplete();
        // Rebuilds from scratch. Owned teams are inserted at index 0, so they come before joined
        // teams but in reverse order: owned A then B arrive as [B, A]. Joined teams keep their
        // order.
        myCreatTeams = 0;
        tempTeamInfoList.clear();
        for(MqTeamListResponse.DataBean.TeamsBean teamsBean:teamsBeanList){
            if(teamsBean.isIsOwer()){
                tempTeamInfoList.add(0,teamsBean);
                myCreatTeams++;
            } else{
                tempTeamInfoList.add(teamsBean);
            }
        }
        updateDataAndNotify();

    }

    @Override
    public void fetchTeamListFail() {
        mTeamListRecylerView.refreshComplete();
        // Every rebuild leaves at least one header row, so this only runs when nothing has been
        // shown yet. It still produces the no-created-team row. A list that was already shown
        // stays as it was.
        if(tempTeamInfoList.size()==0){//列表没有列表则强制更新列表
            myCreatTeams = 0;
            tempTeamInfoList.clear();
            updateDataAndNotify();
        }
    }

    /**
     * Call this only after tempTeamInfoList and myCreatTeams are final. The count must reach the
     * adapter before updateData, because the notify inside updateData recomputes view types from
     * it.
     */
    protected void updateDataAndNotify() {
        shouldAddTag(myCreatTeams,tempTeamInfoList);
        adatpter.setMyCreatTeams(myCreatTeams);
        adatpter.updateData(tempTeamInfoList);
    }

    @Override
    public void noTeams() {
        mTeamListRecylerView.refreshComplete();
        myCreatTeams = 0;
        tempTeamInfoList.clear();
        updateDataAndNotify();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent listviewData) {
        super.onActivityResult(requestCode, resultCode, listviewData);
        switch (requestCode) {
            // Request code 86 is the one the adapter's clickToCreateTeam uses to launch
            // MqCreateTeamAct. If a deferred refresh is pending, this fetch is skipped because
            // onResume runs afterwards and fetches anyway.
            case 86:
                if(resultCode == RESULT_OK) {
                    if(!shouldRefreshData){
                        mPresenter.fetchTeamList();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisiable = true;
        // Clearing the flag before fetching makes each deferred refresh run only once.
        if(shouldRefreshData) {
            shouldRefreshData = false;
            mPresenter.fetchTeamList();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        isVisiable = false;
    }
    @Override
    public void setPresenter(MqMyTeamListContact.Presenter presenter) {
        this.mPresenter = presenter;
    }

    /**
     *  标记需要刷新数据
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshUserSpaceTeamInfoEvent event) {
        // Only flags the refresh. The fetch waits for the next onResume even if the screen is
        // visible now.
        shouldRefreshData = true;
    }

    /**
     * 当群状态发生更改时候需要刷新数据
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupNumChangeEvent event) {
        String msg = "";
        // Only type codes 3, 6 and 15 trigger a refetch; any other code returns without doing
        // anything.
        switch (event.getType()) {
            case 3:
                msg = "";
                break;
            case 6:
            case 15:
                msg = "";
                break;
            default:
                return;
        }
        reFetchDataWhenGroupNumChange(msg);
    }

    /**
     * 页面可见时提示并刷新，否则标记稍后刷新
     * @param msg
     */
    protected void reFetchDataWhenGroupNumChange(String msg) {
        if(isVisiable) {
            ToastUtil.show(msg);
            mPresenter.fetchTeamList();
        } else{
            shouldRefreshData = true;
        }
    }

}
