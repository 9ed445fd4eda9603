/*
 * Shows the users who liked one dashboard item in a grid, with pull-to-refresh and paging.
 * getContainerView reads the extras, builds the list and its header, attaches the adapter and
 * starts a refresh. onRefresh and onLoadMore both call loadPersons, and each reply goes to
 * onLikesLoaded. The field startId is the paging cursor these methods share: zero means the first
 * page, and each reply supplies the next value. The view count from the extras switches both the
 * header text and the title between a reading record and a like list.
 */
package com.l99.dashboard.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.dashboard.adapter.SameBedPersonAdapter;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class CSSameBedPersons extends BaseAct implements XRecyclerView.LoadingListener {

    private int pinNum;
    private CSSameBedPersons activity;
    private int sameBedCount;
    private LayoutInflater inflater;
    private View containerView;
    private long dashboardId;
    private XRecyclerView recyclerView;

    private SameBedPersonAdapter adapter;
    List<UserFull> persons = new ArrayList<>();

    private long startId;
    private TextView viewsNumView;

    @Override
    protected View getContainerView() {
        // Extras must be read first, because updateViewsText in initViews and the title both use
        // pinNum and sameBedCount.
        readIntentExtras();
        activity = this;
        inflater = LayoutInflater.from(activity);
        initViews();
        setupAdapter();
        return containerView;
    }

    private void initViews() {
        containerView = inflater.inflate(R.layout.same_bed_persons, null);
        recyclerView = (XRecyclerView) containerView.findViewById(R.id.xrecyclerview);
        View headerView = inflater.inflate(R.layout.same_bed_header, null);
        viewsNumView = (TextView) headerView.findViewById(R.id.views_num);
        updateViewsText();
        RecyclerViewConfigurator.setupRecyclerView(activity, recyclerView, RecyclerViewConfigurator.LayoutType.GRID_LAYOUT, 1, 6);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        recyclerView.addHeaderView(headerView);
    }

    private void updateViewsText() {
        if (sameBedCount > 0) {
            // With sameBedCount 12 and pinNum 3 the header reads "12人浏览,3点赞"; with no view count
            // only the like count is shown.
            viewsNumView.setText(sameBedCount + "人浏览," + pinNum + "点赞");
        } else {
            viewsNumView.setText(pinNum + "人点赞");
        }
    }

    private void setupAdapter() {
        adapter = new SameBedPersonAdapter(activity, persons);
        recyclerView.setAdapter(adapter);
        // The refresh starts here, after the listener from initViews and the adapter are in place,
        // so onRefresh sends the first request.
        recyclerView.refresh();
    }

    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            dashboardId = getIntent().getLongExtra("dashboard_id", 0);
            pinNum = getIntent().getIntExtra("pinNum", 0);
            sameBedCount = getIntent().getIntExtra("same_bed", 0);
        }
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle(sameBedCount > 0 ? "阅读记录" : "点赞列表");
        headerBackTopView.setBackVisible(true);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes onLikesLoaded replace the list instead of appending to it.
        startId = 0;
        loadPersons();
    }

    @Override
    public void onLoadMore() {
        loadPersons();
    }

    private void loadPersons() {
        ApiClient.getInstance().fetchDoveboxLikeList(dashboardId, startId).enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                onLikesLoaded(response.body());
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                // Both indicators are stopped on failure so the list does not stay in a loading
                // state; the cursor is left unchanged, so the next load asks for the same page
                // again.
                finishLoading();
            }
        });
    }

    private void finishLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    private void enableLoadMore(boolean enabled) {
        recyclerView.setLoadingMoreEnabled(enabled);
    }

    private void onLikesLoaded(Response r) {
        // Runs before the checks, so the indicators stop even when the body is null or
        // unsuccessful; in that case the list and cursor are kept.
        finishLoading();
        if (r != null && r.data != null && r.isSuccess()) {
            List<UserFull> likeList = r.data.likes;
            if (startId == 0) {
                persons.clear();
            }
            persons.addAll(likeList);
            adapter.notifyDataSetChanged();

            // Example: a first reply with startId 40 makes the next load-more request start from
            // 40; a reply with startId 0 turns load more off.
            startId = r.data.startId;
            enableLoadMore(startId > 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(recyclerView != null) {
            recyclerView.removeAllViews();
        }
    }
}
