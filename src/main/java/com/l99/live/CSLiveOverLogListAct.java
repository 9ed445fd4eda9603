/*
 * Shows a paged list of finished live-show replays for one anchor and opens a replay when an item
 * is tapped. initHeader reads the title and anchor id from the launch extras, initView builds the
 * list, and initData triggers the first load. loadLogs fetches one page from the current cursor
 * and keeps only entries that have a playable URL, then stores the server's next cursor or marks
 * the list exhausted. Pull-to-refresh resets the cursor so the next page replaces the list instead
 * of extending it. A LongHolder event posted on EventBus removes the replay whose id it carries.
 */
package com.l99.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanLiveShowOverLogList;
import com.l99.base.CSBaseAct;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.text.TimeUtils;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSLiveOverLogListAct extends CSBaseAct implements XRecyclerView.LoadingListener{
    private XRecyclerView recyclerView;

    /**
     * Paging cursor with three meanings: 0 means the first page (and tells addLogs to replace the
     * list), a positive value is the server's cursor for the next page, and -1 means no more
     * pages.
     */
    private long startId;
    /**
     * Anchor id taken from the "id" extra in initHeader; it defaults to 0 when the extra is
     * missing, and loadLogs then does nothing.
     */
    private long liveId;

    /**
     * Backing list read directly by the adapter; it is changed only inside synchronized blocks in
     * addLogs and removeLog.
     */
    private final List<BeanLiveShowOverLogList.DataEntity.OverLogsEntity> overLogs = new ArrayList<>();

    private OverLogAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard is needed because EventBus throws if the same subscriber registers twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so a destroyed screen stops receiving
        // LongHolder events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initHeader(HeaderBackTopView headerBackTopView) {

        Intent intent = this.getIntent();
        String userName = intent.getStringExtra("name");
        liveId = intent.getLongExtra("id", 0);

        headerBackTopView.setTitle(userName+"直播");
        headerBackTopView.setBackVisible(true);
    }

    /**
     * Packs the name and anchor id under the keys that initHeader reads back.
     */
    public static void start(Activity from, String name, long liveAnchorId){
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putLong("id", liveAnchorId);
        ActivityNav.startActivity(from, CSLiveOverLogListAct.class, params, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void initView() {
        FrameLayout topView = (FrameLayout) findViewById(com.l99.bedchat.R.id.id_content);

        recyclerView = new XRecyclerView(this);
        RecyclerViewConfigurator.setupRecyclerView(this, recyclerView, RecyclerViewConfigurator.LayoutType.GRID_LAYOUT, 1, 2);
        // Load-more starts enabled and is turned off once the server returns no further cursor.
        enableLoadMore(true);
        recyclerView.setBackgroundResource(com.l99.bedchat.R.color.white);
        recyclerView.setLoadingListener(this);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int with = (int) getResources().getDimension(com.l99.bedchat.R.dimen.overlog_width);
        int space = DoveboxApp.itemSpace;

        adapter = new OverLogAdapter();

        recyclerView.setAdapter(adapter);
        // The list fills the id_content container of the layout returned by getLayoutId.
        topView.addView(recyclerView);
    }

    @Override
    protected void initData() {
        loadLogs();
    }

    /**
     * Both early returns skip the request without calling finishRefresh.
     */
    private void loadLogs(){
        if(liveId == 0){
            return;
        }

        if(startId == -1){// 表示没有更多数据
            return;
        }

        // Requests the page that starts at the current cursor; with Retrofit on Android the
        // callback runs on the main thread, where the adapter is updated.
        ApiClient.getInstance().fetchLiveOverLog(liveId, startId)
                .enqueue(new BaseApiCallback<BeanLiveShowOverLogList>(){

                    @Override
                    public void onResponse(Call<BeanLiveShowOverLogList> call, Response<BeanLiveShowOverLogList> response) {
                        super.onResponse(call, response);
                        // Both the refresh and load-more indicators are stopped before any result
                        // checks, so they also end on an empty or unsuccessful response.
                        finishRefresh();
                        if(response == null){
                            return;
                        }

                        BeanLiveShowOverLogList logList = response.body();

                        if(logList != null){

                            if(logList.isSuccess() && logList.data != null){
                                BeanLiveShowOverLogList.DataEntity dataEntity = logList.data;
                                if(dataEntity.over_logs != null){
                                    List<BeanLiveShowOverLogList.DataEntity.OverLogsEntity> vaildLogs = new ArrayList<BeanLiveShowOverLogList.DataEntity.OverLogsEntity>();
                                    for (Iterator<BeanLiveShowOverLogList.DataEntity.OverLogsEntity> iter = dataEntity.over_logs.iterator(); iter.hasNext();) {
                                        BeanLiveShowOverLogList.DataEntity.OverLogsEntity item = iter.next();
                                        // Entries with a null or empty live_url are dropped
                                        // because the viewer plays that URL. For example, a page
                                        // of 5 entries, 2 of them without a URL, adds 3 rows.
                                        if (!TextUtils.isEmpty(item.live_url))
                                            vaildLogs.add(item);
                                    }
                                    // This must run before startId is updated: on a first page or
                                    // refresh, startId is still 0 here, so addLogs clears the old
                                    // rows.
                                    addLogs(vaildLogs);
                                }

                                // Example: a response cursor of 120 makes the next load request
                                // from 120. A cursor of 0 or less ends paging and disables
                                // load-more. If isSuccess is false, startId is left as it was, so
                                // the next load asks for the same page again.
                                if(dataEntity.startId > 0) {
                                    startId = dataEntity.startId;
                                } else {
                                    startId = -1;// 表示没有更多数据
                                    enableLoadMore(false);
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<BeanLiveShowOverLogList> call, Throwable t) {
                        // The cursor is not changed on failure, so the next refresh or load-more
                        // retries the same page.
                        super.onFailure(call, t);
                        finishRefresh();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return com.l99.bedchat.R.layout.base_act_layout;
    }

    /**
     * A startId of 0 here means the page came from the first load or a refresh, so it replaces the
     * list; any other value appends.
     */
    private void addLogs(List<BeanLiveShowOverLogList.DataEntity.OverLogsEntity> logList){

        synchronized (overLogs){
            if(startId == 0){
                overLogs.clear();
            }

            overLogs.addAll(logList);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds one row per entry in overLogs, in list order.
     */
    class OverLogAdapter extends RecyclerView.Adapter<OverLogViewHolder>{

        @Override
        public OverLogViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(OverLogViewHolder overLogViewHolder, int i) {
            //绑定数据
            bindHolder(overLogViewHolder, i);
        }

        @Override
        public int getItemCount() {
            return overLogs.size();
        }



        public OverLogViewHolder createHolder(ViewGroup viewGroup, int viewType){
            View itemView = LayoutInflater.from(CSLiveOverLogListAct.this).inflate(com.l99.bedchat.R.layout.itemview_liveshow_overlog, viewGroup, false);
            return new OverLogViewHolder(itemView);
        }

        public void bindHolder(OverLogViewHolder holder, int position){
            // The entity is captured as final, so a tap opens the replay that was bound to this
            // row.
            final BeanLiveShowOverLogList.DataEntity.OverLogsEntity entity = overLogs.get(position);
            ImageLoader.displayImage(holder.cover, entity.live_image);
            holder.titleView.setText(entity.live_title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSLiveOverLogViewer.start(CSLiveOverLogListAct.this, entity);
                    // Records a click event after the viewer is launched.
                    CommonUtils.trackEvent("vReplayListP_item_click");


                }
            });

            String timeText = TimeUtils.formatParsedDate(entity.create_time, "M月dd日 HH:mm");
            holder.timeView.setText(timeText);
            // watch_num is shown followed by the suffix 观看.
            holder.userNumView.setText(entity.watch_num + "观看");
        }


    }

    class OverLogViewHolder extends RecyclerView.ViewHolder{

        OverLogViewHolder(View itemView){
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(com.l99.bedchat.R.id.photo);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(com.l99.bedchat.R.id.time_text);
            userNumView = (TextView) itemView.findViewById(com.l99.bedchat.R.id.user_num);
        }

        SimpleDraweeView cover;
        TextView titleView;
        TextView timeView;
        TextView userNumView;
    }

    /**
     * Ends both the pull-to-refresh and load-more states of the list.
     */
    private void finishRefresh(){
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    private void enableLoadMore(boolean enable){
        recyclerView.setLoadingMoreEnabled(enable);
    }

    /**
     * Resets the cursor to 0 and turns load-more back on, so the response replaces the list and
     * paging starts over.
     */
    @Override
    public void onRefresh() {
        startId = 0;
        enableLoadMore(true);
        loadLogs();
    }

    @Override
    public void onLoadMore() {
        // loadLogs makes the same check, but this path also turns off the load-more trigger.
        if(startId == -1){// 表示没有更多数据
            enableLoadMore(false);
            return;
        }
        loadLogs();
    }


    @Override
    protected void initListener() {
    }


    /**
     * Removes the replay whose id equals the event value; values of 0 or less, and an empty list,
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongHolder startLiveHolder){

        if(startLiveHolder.getValue() > 0 &&  overLogs.size() > 0){
            for(BeanLiveShowOverLogList.DataEntity.OverLogsEntity item : overLogs){
                if(item.id == startLiveHolder.getValue()){
                    removeLog(item);

                    // Stops the for-each loop right after the removal, because continuing to
                    // iterate a list that was just modified would throw.
                    break;
                }
            }
        }

    }

    /**
     * Removes by object identity or equality on the entity, then rebinds every row.
     */
    private void removeLog(BeanLiveShowOverLogList.DataEntity.OverLogsEntity logEntity){
        synchronized (overLogs){
            overLogs.remove(logEntity);

            adapter.notifyDataSetChanged();
        }

    }

}
