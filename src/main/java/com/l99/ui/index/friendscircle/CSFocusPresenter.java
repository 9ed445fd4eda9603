/*
 * Fetches pages of dashboards from the API and accumulates them, handing the whole list to the
 * view after each usable page. Favorite mode uses the dovebox list and the other mode uses the
 * timeline. startId is the paging cursor: -1 means the next response starts a fresh list, and each
 * successful response replaces it with the server's cursor. refresh only resets the cursor and
 * list, so callers follow it with loadMore, as onRefreshAgain and the ReloadEvent handler do.
 * EventBus events change like and comment counts on entries the view holds, so onPresenterStart
 * and onPresenterStop must be paired.
 */
package com.l99.ui.index.friendscircle;

import com.l99.api.ApiClient;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.notify.counter.FlaggedTimer;
import com.l99.notify.counter.ReloadEvent;
import com.l99.notify.counter.TimedCounts;
import com.l99.notify.feed.ClearFlags;
import com.l99.notify.feed.ShowFilter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

public class CSFocusPresenter implements FriendsCircleContract.Presenter {


    long startId = -1;
    /**
     * True until the first response in timeline mode. It keeps onListUpdated from posting on the
     * initial load.
     */
    private boolean firstLoad = true;
    private final FriendsCircleContract.View2 view;

    boolean favoriteMode;

    final ArrayList<Dashboard> dashboards = new ArrayList<>();

    public CSFocusPresenter(FriendsCircleContract.View2 view, boolean favoriteMode) {
        this.view = view;
        this.favoriteMode = favoriteMode;
        // Hands itself to the view right away. For CSFocusFragment this fills its presenter field,
        // which onCreate uses on the next line.
        view.setPresenter(this);
    }


    @Override
    public void onPresenterStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPresenterStop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadMore() {
        Call<Response> responseCall = favoriteMode ? ApiClient.getInstance().fetchDoveboxList(startId) : ApiClient.getInstance().fetchTimeline(startId);
        responseCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Runs before the body is checked, while startId still holds its pre-response
                // value, so -1 here means this response answers a first-page request.
                onListUpdated();

                Response resp = response.body();

                if (resp != null && resp.status == 1 && resp.data != null) {
                    // A first page clears earlier entries, so a reload replaces the list instead
                    // of appending to it.
                    if (startId == -1) {
                        dashboards.clear();
                    }
                    startId = resp.data.startId;

                    List<Dashboard> newDashboards = resp.data.dashboards;
                    if (newDashboards != null) {
                        // Entries already held, compared with equals, are dropped from the new
                        // page, so overlapping pages add no duplicates. For example, held [a, b]
                        // and page [b, c] adds only c.
                        newDashboards.removeAll(dashboards);
                        dashboards.addAll(newDashboards);
                    }

                    view.showDashboards(dashboards);
                    if (dashboards.size() == 0) {
                        view.showEmptyState();
                    }
                }

                // Catches a first-page response with no usable body, such as a null body or a
                // status other than 1. The cursor is still -1 and the list is empty, so the view
                // shows its empty state.
                if (startId == -1 && (dashboards == null || dashboards.size() == 0)) {
                    view.showEmptyState();
                }

                view.updateStartId(startId);
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Any transport failure goes to the view's empty state, which in CSFocusFragment
                // also stops the refresh indicator.
                view.showEmptyState();
            }
        });
    }

    @Override
    public void refresh () {
        // Only resets state and fetches nothing. A loadMore call must follow.
        startId = -1;
        dashboards.clear();
    }

    public void onListUpdated() {
        if (!favoriteMode) {
            // Timeline mode only, and only on reloads after the first load. For example, the
            // initial load just clears firstLoad, and a later refresh with startId -1 posts the
            // ShowFilter clear event.
            if (startId == -1 && !firstLoad)
                EventBus.getDefault().post(new ShowFilter(ClearFlags.CLEAR_TIMELINE));
            firstLoad = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlaggedTimer event) {
        // The event's first value is taken as a list position. A position the view doesn't hold
        // yields null and is ignored.
        int position = event.getFirst();
        Dashboard dashboard = view.getDashboard(position);
        if (dashboard != null) {
            dashboard.like_flag = true;
            dashboard.like_num++;
            view.refreshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimedCounts event) {
        int position = event.getSecond();
        Dashboard dashboard = view.getDashboard(position);
        if (dashboard != null) {
            // The third value is added as a delta, so a negative count lowers comment_num.
            dashboard.comment_num += event.getThird();
            view.refreshUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReloadEvent event) {
        // Reloads in full from the first page.
        refresh();
        loadMore();
    }
}
