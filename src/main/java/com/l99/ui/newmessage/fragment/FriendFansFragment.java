/*
 * Lists the current user's fans in a refreshable, paged list built on
 * BaseRefreshListFragWithEmpty, calling fetchRelationship with the startId and endId cursors from
 * the last reply. A refresh zeroes both cursors, load-more reuses them, and handleFansResponse
 * clears, appends or shows the empty view. A FocusChangedEvent schedules a refresh one second
 * later through RefreshHandler, so bursts of follow changes collapse into one reload. Outside
 * CSGoodFriendsAct, first-page reloads after the first set the adapter's unread count to 0.
 * Leaving the view after it was shown zeroes the session's new fans count.
 */
package com.l99.ui.newmessage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.AppSessionState;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.ui.newmessage.adapter.FriendContactAdapter;
import com.l99.ui.newmessage.focusperson.FocusChangedEvent;
import com.l99.ui.personal.CSGoodFriendsAct;
import com.l99.widget.HeaderBackTopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class FriendFansFragment extends BaseRefreshListFragWithEmpty {

    private ArrayList<NYXUser> users = new ArrayList<NYXUser>();

    private FriendContactAdapter adapter;
    private ArrayList<String> friendIds;
    private boolean needRefreshOnExit;

    private long startId = 0;
    private long endId = 0;
    /**
     * True until the first successful first-page reply, which keeps the adapter's initial unread
     * count.
     */
    private boolean isFirstLoad;

    /**
     * Holds the fragment only through a weak reference; it is built on the main thread in
     * onCreateView, so handleMessage runs there even though the event arrives on a background
     * thread.
     */
    private static class RefreshHandler extends Handler {

        private WeakReference<FriendFansFragment> fragmentRef;
        public RefreshHandler(FriendFansFragment fragment) {
            fragmentRef = new WeakReference<FriendFansFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            fragmentRef.get().onRefreshAgain();
        }
    }

    private RefreshHandler refreshHandler;
    private boolean fromWeb;

    @Override
    protected void setHeaderTop(HeaderBackTopView headerView) {
        headerView.setVisibility(View.GONE);
    }

    @Override
    protected void onRefreshMore() {
        requestFans();
    }

    @Override
    protected void onRefreshAgain() {
        // Zeroed cursors make requestFans ask for the first page, which handleFansResponse treats
        // as a replacement.
        startId = 0;
        endId = 0;
        requestFans();
    }

    @Override
    protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            friendIds = bundle.getStringArrayList("friendArr");
            fromWeb = bundle.getBoolean("from_web", false);
        }
        adapter = new FriendContactAdapter(mActivity, R.layout.item_contact_friend_list,
                users);
        adapter.setTagCount("tag_fans", 0);
        isFirstLoad = true;
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshHandler = new RefreshHandler(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Latches once the tab has been shown; onDestroyView uses it to decide whether to zero
            // the new fans count.
            needRefreshOnExit = isVisibleToUser;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (!(mActivity instanceof CSGoodFriendsAct)) {
            if (needRefreshOnExit) {
                AppSessionState.getInstance().setNewFansCount(0);
            }
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(FocusChangedEvent event) {
        // Dropping any pending message restarts the one-second wait, so three follow changes
        // within a second cause a single reload.
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private void requestFans() {
        ApiClient.getInstance().fetchRelationship(2, startId, endId).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                handleFansResponse(response.body());
            }
            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                // Ends the refresh indicator on network failure as well.
                setFinishRefresh();
            }
        });
    }

    private void handleFansResponse(NYXResponse response) {
        // Stopped before the attach check so the indicator ends even when the result is discarded.
        setFinishRefresh();
        if (getActivity() == null || !isAdded()) {
            return;
        }
        boolean hasMore = false;
        if (response != null && response.isSuccess()) {
            resetUnreadCount();
            List<NYXUser> nearUsers = response.data.users;
            // startId is still the cursor used for this request, so 0 means this reply is the
            // first page and replaces the list.
            if (startId == 0) {
                if (nearUsers == null || nearUsers.size() == 0) {
                    setEmptyViewText(getString(R.string.no_more_fans));
                    showEmptyView();
                }
                users.clear();
            }
            if (nearUsers != null && nearUsers.size() > 0) {
                // A page is appended when the list is empty or when its first user differs from
                // the list's first user; a page starting with the same user is skipped.
                boolean needClear = users.size() > 0 && users.get(0).account_id
                        != nearUsers.get(0).account_id;
                if (needClear || users.size() == 0) {
                    users.addAll(nearUsers);
                }
                updateUI();
                startId = response.data.startId;
                endId = response.data.endId;
                // A positive startId in the reply marks another page; otherwise load-more is
                // turned off.
                if (startId > 0) {
                    hasMore = true;
                }
            }
            setNotifyHasMore(hasMore);
        } else {
            setNotifyHasMore(false);
            setEmptyViewText(getString(R.string.no_more_fans));
            showEmptyView();
        }
    }

    private void resetUnreadCount() {
        if (mActivity instanceof CSGoodFriendsAct) {
            return;
        }
        // Only first-page replies count here: the first one keeps the adapter's unread count, and
        // later ones set it to 0.
        if (startId == 0) {
            if (!isFirstLoad) {
                adapter.setUnreadCount(0);
            }
            isFirstLoad = false;
        }
    }

}
