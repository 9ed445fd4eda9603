/*
 * Shows a pull-to-refresh list of bed-point tasks under a header that holds the daily login reward
 * and sign-in count. loadTasks fetches the task data, and applyTaskResponse fills the header texts
 * and rebuilds the shared items list: new-user tasks first, then daily tasks, then updateUI is
 * called. The adapter's bindItem draws each row with a section label, a coloured point text, and
 * one of three states: a got picture, a claim button, or a button that opens the task link. Data
 * is reloaded on pull-to-refresh, when the page becomes visible after the first load with no daily
 * tasks, and on resume after a pause while visible. EventBus registration spans onCreateView to
 * onDestroyView.
 */
package com.l99.ui.personal;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BaseResponse;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.data.dto.DailyTask.DailyTaskDetail;
import com.l99.dovebox.common.data.dto.NewerTaskResponse;
import com.l99.dovebox.common.data.dto.NewerTaskResponseData.NewUser;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class FreeEarnBedPointFrag extends BaseRefreshListFragWithEmpty {
    private TextView gotoGetView,continuousSignView,everydayLoginRewardView;
    /**
     * Holds the new-user tasks from the latest successful response; bindItem reads its size as the
     * position where daily tasks begin in items.
     */
    private List<NewUser> newUsers;
    private List<DailyTaskDetail> dailyTasks;
    private CommonAdapter adapter;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private boolean userVisible;
    /**
     * Set on every pause and consumed by refreshIfNeeded, so returning to a visible page reloads
     * once.
     */
    public boolean needsRefresh = false;
    /**
     * Stays true until the first request answers or fails, which keeps setUserVisibleHint from
     * loading before then.
     */
    private boolean firstLoad = true;

    @Override
    protected MultiItemTypeAdapter setAdapter() {
        return buildHeadAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The check keeps a recreated view from registering twice, which greenrobot EventBus
        // rejects with an exception.
        if(!EventBus.getDefault().isRegistered(FreeEarnBedPointFrag.this)) EventBus.getDefault().register(FreeEarnBedPointFrag.this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(FreeEarnBedPointFrag.this);
        super.onDestroyView();
    }

    @Override
    protected void onRefreshMore() {
        // No paging exists, so load-more only stops the refresh indicator.
        setFinishRefresh();
    }

    @Override
    protected void onRefreshAgain() {
        // Pull-to-refresh reloads the whole task list and header.
        loadTasks();
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView mTop) {

    }

    protected CommonAdapter buildHeadAdapter() {
        // Inflated with the application context and no parent, then registered as the list header.
        View headerView = LayoutInflater.from(DoveboxApp.getInstance()).inflate(R.layout.layout_free_earn_head, null);
        setHeadView(headerView);

        if (mTop != null) {
            mTop.setVisibility(View.GONE);
        }

        everydayLoginRewardView = (TextView) headerView.findViewById(R.id.everyday_login_reward);
        continuousSignView = (TextView) headerView.findViewById(R.id.continuous_sign);
        gotoGetView = (TextView) headerView.findViewById(R.id.goto_get);

        adapter = new CommonAdapter<Object>(mActivity,R.layout.item_dayly_free_bedpoint,items){

            @Override
            protected void convert(ViewHolder holder, Object item, int pos) {
                // Example: the first task row arrives at adapter position 1 and is bound as index
                // 0.
                bindItem(holder,item,pos - 1); // pos counts the list's header row
            }

            private void bindItem(ViewHolder holder, Object item, int pos) {
                TextView taskPoint = holder.getView(R.id.taskPoints);
                TextView tips = holder.getView(R.id.category_text);
                TextView taskDes = holder.getView(R.id.taskDes);
                final TextView actionBtn = holder.getView(R.id.actionBtn);
                View picGot = holder.getView(R.id.picGot);
                int index = newUsers.size();
                // Labels go on index 0 and on the first daily row, at newUsers.size(); with 2
                // new-user tasks the labels sit at 0 and 2. With none, both tests match 0 and
                // index>0 fails, so the row reads as daily.
                if(pos == 0 || pos==index ){
                    tips.setVisibility(View.VISIBLE);
                    tips.setText(pos==0&&index>0?"新手任务,完成后自动奖励":"每日任务");
                }else {
                    tips.setVisibility(View.GONE);
                }
                // Holders are recycled, so the got picture and button visibility are reset before
                // each state is applied.
                picGot.setVisibility(View.GONE);
                actionBtn.setVisibility(View.VISIBLE);
                if (item instanceof NewUser) {
                    final NewUser newUser = (NewUser) item;

                    taskPoint.setText(newUser.bed_point + mContext.getString(R.string.bedpoint));
                    taskDes.setText(newUser.desc);
                    // Colours are set before the button state because applyFlagState also resizes
                    // the point text just written.
                    applyFlagState(holder, newUser.flag);
                    if(newUser.flag){//完成
                        actionBtn.setVisibility(View.INVISIBLE);
                        picGot.setVisibility(View.VISIBLE);
                    }else{
                        actionBtn.setSelected(false);
                        actionBtn.setText(mContext.getString(R.string.toComplete));
                        final String link = newUser.link;
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openTaskLink(link, newUser.desc);
                            }
                        });
                    }
                }
                if (item instanceof DailyTaskDetail) {
                    final DailyTaskDetail dailyItem = (DailyTaskDetail) item;
                    taskPoint.setText(dailyItem.bed_point+mContext.getString(R.string.bedpoint));
                    String taskDesStr;
                    // A positive target appends completed/target progress from the template; a
                    // target of 0 or less shows only the description.
                    if (dailyItem.target > 0) {

                        String template = String.format(mContext.getString(R.string.completed_templet), dailyItem.completed, dailyItem.target);
                        taskDesStr = dailyItem.desc + template;

                    }else {
                        taskDesStr = dailyItem.desc;
                    }
                    taskDes.setText(taskDesStr);
                    applyFlagState(holder, dailyItem.flag);
                    if (dailyItem.flag) {
                        picGot.setVisibility(View.VISIBLE);
                        actionBtn.setVisibility(View.INVISIBLE);
                    } else {
                        // Claimable only when progress reaches a nonzero target: target 3 with 3
                        // completed shows the claim button, target 3 with 2 completed or target 0
                        // shows the link button.
                        if (dailyItem.target <= dailyItem.completed && dailyItem.target != 0) {//完成度达标
                            actionBtn.setSelected(true);
                            actionBtn.setText(mContext.getString(R.string.gotReward));
                            actionBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    claimDailyReward(dailyItem);
                                }
                            });
                        } else {//完成度不达标 跳转链接
                            actionBtn.setText(mContext.getString(R.string.toComplete));
                            actionBtn.setSelected(false);
                            final String link = dailyItem.link;
                            actionBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openTaskLink(link, dailyItem.desc);
                                }
                            });
                        }
                    }
                }
            }
        };
        return adapter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Reloads only after the first request has finished, the page is visible and no daily
        // tasks are held.
        if (!firstLoad && userVisible && (dailyTasks == null || dailyTasks.size() == 0)) { // 页面可见时 拉取数据
            loadTasks();
        }
    }

    protected void refreshIfNeeded() {
        if (userVisible && needsRefresh) { // 页面暂停后返回时刷新
            // The flag is cleared before the request, so a second resume without a pause does not
            // fetch again.
            needsRefresh = false;
            loadTasks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause marks the data stale; the reload waits for onResume while visible.
        needsRefresh = true;
    }

    private void loadTasks() {
        ApiClient.getInstance().fetchFreeBedpoint().enqueue(new BaseApiCallback<NewerTaskResponse>() {
            @Override
            public void onResponse(Call<NewerTaskResponse> call, Response<NewerTaskResponse> response) {
                // Cleared on both success and failure so visibility changes can trigger later
                // loads.
                firstLoad = false;
                // The body can be null; applyTaskResponse then only stops the refresh.
                applyTaskResponse(response.body());
            }

            @Override
            public void onFailure(Call<NewerTaskResponse> call, Throwable t) {
                super.onFailure(call, t);
                firstLoad = false;
                setFinishRefresh();
            }
        });
    }

    private void applyTaskResponse(NewerTaskResponse baseResponse) {
        // When the fragment is detached or the activity is finishing, no views are touched, but
        // the refresh indicator is still stopped.
        if (mActivity.isFinishing() || !isAdded()) {
            setFinishRefresh();
            return;
        }
        if (baseResponse != null && baseResponse.isSuccess() && baseResponse.data != null) {

            if (baseResponse.data.login_reward != null) {
                everydayLoginRewardView.setText(baseResponse.data.login_reward.desc);
                // sign_num is turned into a string before being put into the format.
                continuousSignView.setText(String.format(getString(R.string.continuous_sign),""+
                        baseResponse.data.login_reward.sign_num));
                gotoGetView.setText(baseResponse.data.login_reward.bed_point +
                        getString(R.string.bedpoint));
            }

            if (items != null) {
                items.clear();
            }
            // newUsers is emptied first, so a response without new-user tasks leaves it as an
            // empty list rather than the old entries.
            if (newUsers == null) {
                newUsers = new ArrayList<>();
            } else {
                newUsers.clear();
            }
            if (baseResponse.data.new_user != null && baseResponse.data.new_user.size()>0) {
                // The field now refers to the response's own list.
                newUsers = baseResponse.data.new_user;
                items.addAll(newUsers);
            }
            if (dailyTasks == null) {
                dailyTasks = new ArrayList<>();
            } else {
                dailyTasks.clear();
            }
            if (baseResponse.data.daily_info != null && baseResponse.data.daily_info.size()>0) {
                dailyTasks = baseResponse.data.daily_info;
                // Inserted at newUsers.size(), right after the new-user entries, which matches the
                // label position bindItem computes.
                items.addAll(newUsers.size(), dailyTasks);
            }
            updateUI();
        }else if (baseResponse != null) {
            // A null body shows nothing; a failed response shows its message.
            ToastUtil.show(baseResponse.getMsg());
        }
        // Reached on every path past the detach check, ending the refresh indicator.
        setFinishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedTimestamp event){
        // The event's label is passed on to the bind-phone dialog.
        CommonUtils.showBindPhoneDialog(event.getLabel(), mFragmentManager);
    }

    /**
     * A completed task gets grey points and description; an open one gets header and black
     * colours.
     */
    private void applyFlagState(ViewHolder holder, boolean isComplete) {
        if (holder == null)
            return;

        TextView points = holder.getView(R.id.taskPoints);
        TextView desc = holder.getView(R.id.taskDes);

        if (isComplete) {
            setTextColorRes(points, R.color.c4c4c4);
            setTextColorRes(desc, R.color.c4c4c4);
        }
        else {
            setTextColorRes(points, R.color.bg_header);
            setTextColorRes(desc, R.color.normal_black);
        }
        // Runs after the colour change and reads the points text as currently set, so the caller
        // must set the text first.
        SpanHelper.resizeText(points, getString(R.string.bedpoint), points.getText().toString(), 10);
    }

    private void setTextColorRes(TextView textView, int color) {
        // Colour ids are resolved against the hosting activity.
        if (textView != null)
            textView.setTextColor(ActivityCompat.getColor(mActivity, color));
    }

    private void openTaskLink(final String link, String desc) {
        // Routes the task link, then records a tracking event with the task description as
        // parameter.
        SchemeRouter.routeUrl(mActivity, link);
        CommonUtils.trackEventWithParam(desc, "makeBedPiontP_item_choose");
    }

    private void claimDailyReward(final DailyTaskDetail dailyItem) {
        if (dailyItem != null) {
            // The reward is claimed by the task's type.
            ApiClient.getInstance().receiveDailyBedpoint(dailyItem.type).enqueue(new BaseApiCallback<BaseResponse>(){
               @Override
               public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                   super.onResponse(call, response);
                   if (response != null && response.body() != null) {
                       BaseResponse baseResponse = response.body();
                       if (baseResponse.isSuccess()) {
                           // On success an event is posted to clear the daily-task flag elsewhere,
                           // and the local item is marked done so the next bind shows the got
                           // picture without refetching.
                           EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_DAILY_TASK));
                           dailyItem.flag = true;
                           updateUI();
                       } else {
                           ToastUtil.show(baseResponse.getMsg());
                       }
                   }
               }
           });

        }
    }

}
