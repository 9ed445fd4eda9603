/*
 * Shows the current user's blacklist as a pull-to-refresh, paged list built on
 * BaseRefreshListFragWithEmpty. A refresh resets the paging cursor startId to 0, and a load-more
 * reuses the cursor the server returned. handleResponse clears users on the first page, appends
 * each page, and switches between the list and an empty-state message. Tapping a row opens that
 * user's space. A broadcast receiver, registered in onCreate and unregistered in onDestroy, drops
 * a row when BlackListItem reports a successful removal by position.
 */
package com.l99.ui.personal.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXResponseData;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BlackListFragment extends BaseRefreshListFragWithEmpty {

    /**
     * Paging cursor: 0 means the first page is next, and each successful response with data
     * replaces it with the server's value.
     */
    private Long startId = 0l;
    private NYXResponseData responseData;
    private final List<NYXUser> users = new java.util.ArrayList<NYXUser>(); // the adapter's list, filled in place
    private NYXUser currentUser;
    private CommonAdapter adapter;

    private CancelBlackReceiver receiver;

    @Override
    protected void setHeaderTop(HeaderBackTopView header) {
        header.setTitle(getString(R.string.str_heimingdan));
        header.setBackVisible(true);
    }

    /**
     * currentUser is fetched on the first load and kept afterwards. A null body or a network
     * failure both end in the empty state.
     */
    private void loadBlackList(Long startId) {
        if (currentUser == null) {
            currentUser = DoveboxApp.getInstance().getCurrentUser();
        }
        ApiClient.getInstance().fetchBlacklist(startId).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                super.onResponse(call, response);
                NYXResponse resp = response.body();
                if (resp == null) {
                    showEmptyState();
                    return;
                }
                handleResponse(resp);
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                showEmptyState();
            }
        });
    }

    private void handleResponse(final NYXResponse resp) {
        // Stopping the refresh indicator first covers every exit of this method, including the
        // error toast path.
        setFinishRefresh();
        if (resp.isSuccess()) {
            responseData = resp.data;
            if (responseData != null) {
                // A cursor of 0 marks a fresh refresh, so old rows are dropped before the first
                // page is added; later pages only append. For example, a refresh with 0 clears the
                // list, the server returns 42, and the next load-more asks for 42 and adds to the
                // end.
                if (startId == 0) users.clear();
                startId = responseData.startId;
                if (responseData.users != null) users.addAll(responseData.users);
                // The empty state shows when the accumulated list is still empty, after a failure
                // response, or when data is missing. A later page with no users keeps the rows
                // already shown.
                if (users.size() > 0) {
                    setFinishRefresh();
                    hideEmptyView();
                    updateUI();
                    return;
                }
            }
        } else {
            ToastUtil.show(resp.getMsg());
        }
        showEmptyState();
    }

    private void showEmptyState() {
        setFinishRefresh();
        setEmptyViewText(DoveboxApp.getInstance().getString(R.string.warn_no_more_blacklist));
        showEmptyView();
    }


    @Override
    protected void onRefreshMore() {
        // Load-more runs only with a positive cursor, so a server cursor of 0 or below ends
        // paging.
        if (startId > 0) {
            loadBlackList(startId);
        }
    }

    @Override
    protected void onRefreshAgain() {
        startId = 0l;
        loadBlackList(startId);
    }

    @Override
    protected MultiItemTypeAdapter setAdapter() {
        // Each row's layout root is a BlackListItem; its child views are looked up again, and the
        // user and position bound, on every bind.
        adapter = new CommonAdapter<NYXUser>(mActivity, R.layout.item_blacklist, users) {
            @Override
            protected void convert(ViewHolder holder, final NYXUser user, int position) {
                bindItem(holder, user, position);
            }

            protected void bindItem(ViewHolder holder, final NYXUser user, int position) {
                BlackListItem itemView = (BlackListItem) holder.itemView;
                itemView.bindViews();
                itemView.bindUser(user, position);
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (getActivity() == null || users == null)
                    return;
                if (users.size() == 0)
                    return;
                // Opens the tapped user's space using the row's account_id converted to Long.
                Navigator.openUserSpace(getActivity(), Long.valueOf(users.get(position).account_id));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        return adapter;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new CancelBlackReceiver();
        IntentFilter filter = new IntentFilter("cancel_black_list");
        // Registered on the application object rather than the activity, so the unregister in
        // onDestroy must use the same object.
        DoveboxApp.instance.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        DoveboxApp.instance.unregisterReceiver(receiver);
        super.onDestroy();
    }

    private class CancelBlackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cancel_black_list")) {
                int position = intent.getIntExtra("position", -1);
                // The position comes from the row's last bind; a missing extra (-1) or an index
                // past the list end is ignored.
                if (position > -1 && users.size() > position) {
                    users.remove(position);
                    updateUI(); // the list shows the wrapper, which the inner adapter does not notify
                }
            }
        }
    }
}
