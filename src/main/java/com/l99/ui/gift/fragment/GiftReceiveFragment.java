/*
 * Shows a paged list of gifts received, either by the signed-in user or by another account passed
 * in the arguments. setAdapter chooses the account and builds an adapter over the shared logs
 * list. A pull to refresh resets startId to -1 and calls loadLogs, while loading more reuses the
 * server's cursor. handleResponse then replaces or appends entries and redraws. accountId is set
 * only in setAdapter, so a load that runs before it sends 0.
 */
package com.l99.ui.gift.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.Present;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.gift.view.PresentLogItem;
import com.l99.ui.gift.voo.PresentLog;
import com.l99.ui.login.Login;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class GiftReceiveFragment extends BaseRefreshListFragWithEmpty {
    private CommonAdapter adapter;
    /**
     * Backing list handed to the adapter; it is changed in place so the adapter sees every update.
     */
    private ArrayList<PresentLog> logs = new ArrayList<>();
    /**
     * Server paging cursor; zero or below means the next response is treated as the first page and
     * replaces the list.
     */
    private Long startId = -1L;
    private long accountId;
    /**
     * Starts at 10 for the first request and is raised to 20 after a first page arrives; a refresh
     * does not lower it again.
     */
    private int pageSize = 10;
    private boolean notMySelf = false ;
    /**
     * Posts the 2-second fallback in loadLogs that stops the refresh indicator.
     */
    private Handler handler = new Handler() ;
    private boolean fromMessageGift ;
    private long myAccountId = 0L ;
    /**
     * Per-instance guard that sits on top of the stored preference, so the guide dialog opens at
     * most once per fragment.
     */
    private boolean firstGuideShown = false;

    /**
     * Ends the refresh before the attached check, so the indicator stops even when the fragment
     * has left its activity.
     */
    private void handleResponse(NYXResponse nyxResponse) {
        setFinishRefresh();

        if (getActivity() == null || !isAdded()) return;

        // A missing body or data shows the empty view but leaves the entries already listed
        // untouched.
        if (nyxResponse == null || nyxResponse.data == null) {
            showEmptyView();
            return;
        }

        if (nyxResponse.data.present_logs != null) {
            // This local shadows the field and is used only to decide hasMore; e.g. a server
            // startId of 0 with 5 logs still appends them but reports no more pages.
            final long startId = nyxResponse.data.startId;
            setNotifyHasMore(!(startId <= 0 || nyxResponse.data.present_logs.size() == 0));

            // On a first page (refresh or initial load) the list is replaced rather than appended.
            if (this.startId <= 0) {
                logs.clear();
                logs.addAll(nyxResponse.data.present_logs);
                this.startId = nyxResponse.data.startId;
                pageSize = 20;
            } else {
                logs.addAll(nyxResponse.data.present_logs);
            }
            // Each non-empty batch offers its first present to the guide; showFirstGuide's own
            // checks keep it from repeating.
            if (!nyxResponse.data.present_logs.isEmpty()) {
                showFirstGuide(nyxResponse.data.present_logs.get(0).present);
            }
        }

        // The cursor is updated even when present_logs is null, so the next load-more continues
        // from the server's value.
        startId = nyxResponse.data.startId;
        updateUI();
        // Decided on the whole accumulated list, not on this batch.
        if (logs == null || logs.size() == 0) {
            setNotifyHasMore(false) ;
            if (!isAdded()) return;
                showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    /**
     * Runs only on the user's own list and only while the "my_gift_list_first" preference is still
     * true. The preference is cleared and committed before the dialog opens, so later sessions
     * skip it.
     */
    private void showFirstGuide(Present present) {
        if(notMySelf) {
            return;
        }
        if(!firstGuideShown) {
            if (SpHelper.getBoolean("my_gift_list_first", true)) {
                firstGuideShown = true;
                SpHelper.putBoolean("my_gift_list_first", false);
                SpHelper.commit();
                DialogHelper.showGiftPointGuide(getActivity(), null, true, present);
            }
        }
    }

    @Override
    public void showEmptyView() {
        // The text must be set before the base class shows the view.
        setEmptyViewText(getString(R.string.warm_no_more_present));
        super.showEmptyView() ;
    }

    /**
     * The parameter shadows the field. Results go through handleResponse, while a failure only
     * ends the refresh and shows the empty view if the activity is still alive.
     */
    public void loadLogs(long startId) {
            ApiClient.getInstance().fetchPresentLogs(accountId, startId, pageSize, fromMessageGift)
                    .enqueue(new BaseApiCallback<NYXResponse>() {
                        @Override
                        public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                            handleResponse(response.body());
                        }

                        @Override
                        public void onFailure(Call<NYXResponse> call, Throwable t) {
                            super.onFailure(call, t);
                            if(mActivity ==null || !isAdded()){return;} ;
                            if(mActivity.isFinishing()){return;} ;
                            setFinishRefresh() ;
                            showEmptyView() ;
                        }
                    });
        // Stops the refresh indicator after 2 seconds whether or not the request has answered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setFinishRefresh() ;
            }
        },2000);
    }
    @Override
    protected void onRefreshMore() {
        loadLogs(startId);
    }

    @Override
    protected void onRefreshAgain() {
        // Resetting to -1 makes handleResponse clear the list instead of appending.
        startId = -1L;
        loadLogs(startId);
        CommonUtils.trackEvent("receivedGiftsP_refresh_pull");
    }

    @Override
    protected MultiItemTypeAdapter setAdapter() {
        // Resolves which account to list. A positive "accountId" argument that differs from the
        // signed-in user's id means another account. With nobody signed in, myAccountId stays 0,
        // so any positive argument counts as another account. E.g. argument 42 with signed-in id
        // 42 lists the user's own gifts.
        if(DoveboxApp.getInstance().getCurrentUser()!= null){
            myAccountId = DoveboxApp.getInstance().getCurrentUser().account_id ;
        }
        if(getArguments() != null && getArguments().getLong("accountId" ,0L) > 0 && (getArguments() != null && getArguments().getLong("accountId" ,0L) != myAccountId)){
            accountId = getArguments().getLong("accountId", 0);
            notMySelf = true;
        } else if(DoveboxApp.getInstance().getCurrentUser() == null) {
            if(mActivity != null){
                ActivityNav.startActivity(mActivity, Login.class, 1, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
            }
        }else {
            accountId = DoveboxApp.getInstance().getCurrentUser().account_id;
        }
        adapter = new CommonAdapter(mActivity, R.layout.item_present_log, logs) {
            @Override
            protected void convert(ViewHolder holder, Object o, int position) {
                bindItem(holder, (PresentLog) o, position);
            }

            // bindViews runs before the null check so the row's child lookups exist. Entries
            // without a sender skip the rest of the binding.
            protected void bindItem(ViewHolder holder, PresentLog log, int position) {
                PresentLogItem item = (PresentLogItem) holder.itemView;
                item.bindViews();

                if (log == null || log.from_account == null) return;

                // notMySelf must reach the row before bindLog, which reads it.
                item.setNotMySelf(notMySelf);
                item.setPosition(position);
                item.bindLog(log);
            }
        };
        return adapter;
    }
    @Override
    protected void setHeaderTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE) ;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Forwarded to fetchPresentLogs on every load.
            fromMessageGift = bundle.getBoolean("MessageGiftFragment", false);
        }
    }
}
