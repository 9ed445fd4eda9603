/*
 * Shows the current user's fans as a paged list, fetched with relationship type 2 and a
 * startId/endId cursor returned by each response. refreshFans clears the list and requests with -1
 * cursors, while onRefreshMore continues from the stored cursor. The "new_fans" extra gives how
 * many of the first listed fans are flagged as new. newFansMarked counts the flags handed out
 * across pages and is reset only by refreshFans. The first non-empty page also sends a one-time
 * broadcast when there are new fans.
 */
package com.l99.ui.userdomain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseRefreshListAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.ui.newmessage.adapter.FriendContactAdapter;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NewFansActivity extends BaseRefreshListAct implements View.OnClickListener {
    private final List<NYXUser> users = new ArrayList<>();
    private FriendContactAdapter adapter;
    private final int fansType = 2;
    private long startId = 0;
    private long endId = 0;
    /**
     * Number of new fans passed in by the caller; 0 when the extra is absent.
     */
    private long newFansCount;
    private int newFansMarked = 0;
    /**
     * Keeps the refresh broadcast to once per activity instance, even across repeated refreshes.
     */
    private boolean broadcastSent = false;

    @Override
    protected void setTitleTop(HeaderBackTopView tv_title_top) {
        tv_title_top.setBackVisible(true);
        tv_title_top.setTitle("粉丝");
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                newFansCount = extras.getLong("new_fans");
        }
    }

    public void refreshFans() {
        newFansMarked = 0;
        loadFans(-1, -1, true);
    }

    private void loadFans(long startId, long endId, boolean needClear) {
        ApiClient.getInstance().fetchRelationship(fansType, startId, endId).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                onFansLoaded(response.body(), needClear);
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                // A failure that arrives after the activity started finishing is dropped, so no
                // views are touched.
                if (isFinishing()) {
                    return;
                }
                setFinishRefresh();
                showEmptyView();
            }
        });
    }

    private void onFansLoaded(NYXResponse fansResponse, boolean isFirst) {
        setFinishRefresh();
        if (fansResponse != null && fansResponse.isSuccess()) {
            // The cursor is stored before checking for users, so a page with no users still
            // updates it.
            startId = fansResponse.data.startId;
            endId = fansResponse.data.endId;
            if (fansResponse.data.users != null && fansResponse.data.users.size() > 0) {
                if (isFirst) {
                    if (!broadcastSent && newFansCount > 0) {
                        sendBroadcast(new Intent("refresh_new_add_fans_number"));
                        broadcastSent = true;
                    }
                    hideEmptyView();
                    // Old entries are cleared only once a first page that has users arrives.
                    users.clear();
                }
                int firstNew = users.size();
                users.addAll(fansResponse.data.users);
                int count = users.size();
                // Flags continue across pages: with new_fans 5, a first page of 3 marks all 3, and
                // a next page of 4 marks only its first 2.
                for (int i = firstNew; i < count; i++) {
                    if (newFansMarked < newFansCount) {
                        users.get(i).is_new_add_fans = true;
                        newFansMarked++;
                    }
                }
                // The fans tag badge count comes from session state, not from new_fans.
                int fansTagCount = AppSessionState.getInstance().getNewFansCount();
                adapter.setTagCount("tag_fans", fansTagCount);
                updateUI();
                // A positive startId is taken to mean another page exists.
                setNotifyHasMore(startId > 0);
            } else {
                if (isFirst) {
                    showEmptyView();
                }
                setNotifyHasMore(false);
            }
        } else {
            if (isFirst) {
                showEmptyView();
            }
            setNotifyHasMore(false);
        }
    }

    @Override
    protected void onRefreshMore() {
        loadFans(startId, endId, false);
    }

    @Override
    protected void onRefreshAgain() {
        refreshFans();
    }

    @Override
    protected CommonAdapter setAdapter() {
        adapter = new FriendContactAdapter(NewFansActivity.this, R.layout.item_contact_friend_list, users);
        return adapter;
    }

    @Override
    public void showEmptyView() {
        setEmptyViewText(getResources().getString(R.string.warm_no_more_message));
        super.showEmptyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_allcomment_foot:
                // The footer click loads the next page from the stored cursor.
                onRefreshMore();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setNotifyHasMore(boolean hasMore) {

    }

    @Override
    public void onBackPressed() {
        // Records the back click as a tracking event before closing with a slide-out animation.
        CommonUtils.trackEvent("myPageFansP_back_click");
        finish();
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }
}
