/*
 * Shows the current user's visitor list, fetched 20 per page from the settings-space endpoint into
 * `accessUsers`, which backs the RecyclerView adapter. The base class's refresh and load-more
 * callbacks call `loadAccessList`. That method sets `pageIndex` and sends the request, and
 * `handleResponse` merges the page, sets the has-more flag, shows or hides the empty view and ends
 * the refresh. Tapping an item clears its "new visitor" mark, then opens login if no user is
 * signed in, or else that visitor's space.
 */
package com.l99.ui.personal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.data.NYXSettingspaceResponse;
import com.l99.base.BaseRefreshListAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.prefs.ActivityNav;
import com.l99.ui.login.Login;
import com.l99.ui.userinfo.adapter.AccessUserItem;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AccessListAct extends BaseRefreshListAct {

    /**
     * One-based page number of the last page requested; it also decides the has-more flag and
     * whether the empty view may show.
     */
    private int pageIndex = 1;
    private List<BedUser> accessUsers = new ArrayList<>();
    private CommonAdapter<BedUser> adapter;
    /**
     * How many of the first list entries count as new visits; taken from the intent in
     * `setAdapter` and zeroed by any clean reload.
     */
    private int newAccessNum;
    /**
     * Stays true until a non-empty page arrives; `onRefreshAgain` uses it to choose which kind of
     * first load to do.
     */
    private boolean firstLoad = true;

    /**
     * The page number changes before the request goes out, so after a failed load-more `pageIndex`
     * still points at the page that never arrived.
     */
    private void loadAccessList(final boolean withClean) {
        if (withClean) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        ApiClient.getInstance().fetchSettingsSpace(pageIndex, 20).enqueue(new BaseApiCallback<NYXSettingspaceResponse>() {
            @Override
            public void onResponse(Call<NYXSettingspaceResponse> call, Response<NYXSettingspaceResponse> response) {
                handleResponse(response.body(), withClean);
            }
        });
    }

    private void handleResponse(NYXSettingspaceResponse data, final boolean withClean) {
        if (data != null && data.isSuccess()) {
            // A null adapter is handled the same way as an empty page: a clean load empties the
            // list and paging stops.
            if (data.getData() == null || data.getData().getHits() == null || data.getData().getHits().size() == 0 || adapter == null) {
                if (withClean) {
                    accessUsers.clear();
                }
                setNotifyHasMore(false);
                updateEmptyView();
            } else {
                firstLoad = false;
                if (withClean) {
                    newAccessNum = 0;
                    accessUsers.clear();
                    accessUsers.addAll(data.getData().getHits());
                } else {
                    accessUsers.addAll(data.getData().getHits());
                    // Runs over the whole list after the append, so the first `newAccessNum`
                    // entries get marked as new; with `newAccessNum` 5 and 20 users, indices 0 to
                    // 4 are marked.
                    for (int i = 0; i < accessUsers.size(); i++) {
                        if (i < newAccessNum)
                            accessUsers.get(i).isNewAccess = true;
                    }
                }
            }
            updateUI();
            // More pages are expected only when every page so far was full; for example, page 2
            // with 40 users gives true and 35 users gives false.
            setNotifyHasMore(accessUsers.size() == pageIndex * 20);
        } else {
            setNotifyHasMore(false);
            updateEmptyView();
        }
        setFinishRefresh();
    }

    @Override
    protected CommonAdapter setAdapter() {
        // The extra is optional; without it no visitor is marked as new.
        if (getIntent() != null && getIntent().getExtras() != null) {
            newAccessNum = getIntent().getExtras().getInt("new_access_num_key", 0);
        }
        adapter = new CommonAdapter<BedUser>(this, R.layout.item_access_user, accessUsers) {

            @Override
            protected void convert(ViewHolder holder, final BedUser item, int i) {
                final AccessUserItem itemView = (AccessUserItem) holder.itemView;
                itemView.initViews();
                itemView.bindUser(item);
            }
        };
        final Activity activity = this;
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes the backing list directly, because the adapter was built on
                // that same list.
                BedUser user = accessUsers.get(position);
                user.isNewAccess = false;
                updateUI();
                if (DoveboxApp.getInstance().getCurrentUser() == null) {
                    ActivityNav.startActivity(activity, Login.class, com.l99.R.anim.slide_in_from_bottom,
                            com.l99.R.anim.slide_out_to_top);
                } else {
                    CommonUtils.trackEvent("reviewedMeP_user_click");
                    long accountId = user.account_id;
                    Navigator.openUserSpace(activity, accountId);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        return adapter;
    }


    @Override
    protected void onRefreshMore() {
        loadAccessList(false);
    }

    @Override
    protected void onRefreshAgain() {
        if (firstLoad) {
            // Starting at 0 lets the increment in `loadAccessList` request page 1 through the
            // append branch, so the first page gets the new-visitor marks. Later refreshes go
            // through the clean branch, which sets `newAccessNum` to 0.
            pageIndex = 0;
            loadAccessList(false);
        } else {
            loadAccessList(true);
        }
    }

    public void updateEmptyView() {
        // The "no visitors" text is shown only while on the first page; an empty later page just
        // hides the empty view.
        if (pageIndex <= 1) {
            setEmptyViewText(getString(R.string.warm_no_visitor));
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle(getString(R.string.accessed_history));
        headerBackTopView.setBackVisible(true);
    }

}
