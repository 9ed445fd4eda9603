/*
 * Shows a paged list of gifts sent by the signed-in user or by another account passed in the
 * arguments, with a fixed page size of 20. setAdapter resolves the account exactly as the receive
 * list does. loadLogs fetches a batch from the cursor, and handleResponse merges it according to
 * whether it is a first page, whether the cursor ended, and whose list is shown. When another
 * account's list is shown, anonymous entries are dropped before they reach the shared logs list.
 */
package com.l99.ui.gift.fragment;

import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.gift.view.PresentSendLogItem;
import com.l99.ui.gift.voo.PresentLog;
import com.l99.ui.login.Login;
import com.l99.util.L;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 *
 * 我的礼物送出列表
 */
public class GiftSendFragment extends BaseRefreshListFragWithEmpty implements View.OnClickListener {

    private CommonAdapter adapter;

    /**
     * Used both as the request size and as the threshold for ending paging: a batch shorter than
     * this means no more pages.
     */
    private final int pageSize = 20;

    private ArrayList<PresentLog> logs = new ArrayList<>();

    /**
     * Server cursor; -1 marks a first page and 0 returned by the server marks the end of the data.
     */
    private Long startId = -1L;

    private long accountId;

    /**
     * Set in setAdapter; controls whether anonymous gifts are filtered out of each batch.
     */
    private boolean notMySelf = false;

    private long myAccountId = 0L ;


    @Override
    protected void onRefreshMore() {
        loadLogs(startId);
    }

    @Override
    protected void onRefreshAgain() {
        // Resetting to -1 makes handleResponse clear the list and apply the first-page empty
        // check.
        startId = -1L;
        loadLogs(startId);
        CommonUtils.trackEvent("givedGiftP_refresh_pull");
    }
    @Override
    public void showEmptyView() {
        setEmptyViewText(getString(R.string.warm_no_more_present02));
        super.showEmptyView();
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    protected MultiItemTypeAdapter setAdapter() {
        if(DoveboxApp.getInstance().getCurrentUser()!= null){
            myAccountId = DoveboxApp.getInstance().getCurrentUser().account_id ;
        }
        if(getArguments() != null && getArguments().getLong("accountId" ,0L) > 0 && (getArguments() != null && getArguments().getLong("accountId" ,0L) != myAccountId)){
            accountId = getArguments().getLong("accountId", 0);
            notMySelf = true;
        }else if(DoveboxApp.getInstance().getCurrentUser() == null) {
            if(mActivity != null){
                ActivityNav.startActivity(mActivity, Login.class, 1, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
            }
        } else {
            accountId = DoveboxApp.getInstance().getCurrentUser().account_id;
        }
        adapter = new CommonAdapter(mActivity, R.layout.item_present_send_log, logs) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (PresentLog) item, position);
            }

            // bindViews runs first so the row is ready. Entries without a recipient are not bound,
            // which also keeps the row's click handler from reading a null to_account.
            protected void bindItem(ViewHolder holder, PresentLog log, int position) {
                PresentSendLogItem item = (PresentSendLogItem) holder.itemView;
                item.bindViews();
                if (log == null || log.to_account == null) {
                    return;
                }
                item.bindLog(log);
            }
        };
        return adapter;
    }
    @Override
    protected void setHeaderTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE) ;
    }
    /**
     * No fallback timer here: a failure only ends the refresh, and the list and empty view stay as
     * they were.
     */
    public void loadLogs(long startId) {
        ApiClient.getInstance().fetchPresentGiveLogs(accountId, startId, pageSize).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                handleResponse(response.body());
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                setFinishRefresh() ;
            }
        });
    }
    /**
     * A null body or null data returns silently, with no empty view and no change to the list.
     */
    private void handleResponse(NYXResponse response) {
        setFinishRefresh() ;
        if(getActivity() == null || !isAdded()){
            return;
        }
        if (response == null) {
            return;
        }
        if(response.data == null){
            return;
        }
        // A first page with no entries clears the list, stops paging and shows the empty text.
        if(startId == -1){
            if((response.data.present_logs == null || response.data.present_logs.size() == 0)){
                if(logs != null){
                    logs.clear();
                }
                updateUI();
                setNotifyHasMore(false) ;
                showEmptyView() ;
                return ;
            }
        }
        // Unsuccessful responses change nothing beyond ending the refresh.
        if (response.isSuccess()) {
            if (startId < 0) {
                if(logs != null){
                    logs.clear();
                }
            }
            // The cursor is stored before the branch below, so the tests read the new server
            // value.
            startId = response.data.startId;

            // Normal page: entries present and the server cursor not yet 0.
            if(response.data.present_logs != null && (startId != 0L || logs == null)) {
                int size = 0;
                setNotifyHasMore(true);
                // Another account's list keeps only non-anonymous entries; e.g. a batch of 20 with
                // 3 anonymous gifts adds 17 rows.
                if (notMySelf) {
                    L.setLevel(3);
                    List<PresentLog> logslist = new ArrayList<>();
                    for (int i = 0 ; i < response.data.present_logs.size();i++){
                        PresentLog log = response.data.present_logs.get(i);
                        if(!log.anony_flag){
                            logslist.add(log) ;
                        }else {
                            size ++ ;
                        }
                    }
                    logs.addAll(logslist);
                } else {
                    logs.addAll(response.data.present_logs);
                }
                updateUI();
                if(notMySelf){
                    // This batch's kept and dropped entries together against pageSize.
                    if(response.data.present_logs.size() < pageSize){
                        setNotifyHasMore(false) ;
                    }
                }else {
                    if(response.data.present_logs.size() < pageSize){ // this batch, not the whole list
                        setNotifyHasMore(false) ;
                    }
                }
            }else if(response.data.present_logs == null && startId != 0L){
                setNotifyHasMore(false) ;
            }else{
                setNotifyHasMore(false) ;
                if(response.data.present_logs != null){
                    if(notMySelf){
                        List<PresentLog> logslist = new ArrayList<>();
                        for (int i = 0 ; i < response.data.present_logs.size();i++){
                            PresentLog log = response.data.present_logs.get(i);
                            if(!log.anony_flag){
                                logslist.add(log) ;
                            }
                        }
                        logs.addAll(logslist);
                    }else {
                        logs.addAll(response.data.present_logs);
                    }
                    updateUI();
                }
            }
            // Reached after every successful response that passes the first-page empty check.
            hideEmptyView() ;
        }

    }
}
