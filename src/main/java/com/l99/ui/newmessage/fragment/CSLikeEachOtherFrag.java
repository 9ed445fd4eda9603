/*
 * Shows a paged list of users for one relation type, taken from the "type" argument, with
 * pull-to-refresh, load-more, a search shortcut and an empty view. Refresh and load-more ask
 * NotificationPresenterImpl, which answers through showData, showError and hideLoading. A long
 * press sends sendGift for that user, and the row is removed when onGiftSent comes back. startId
 * is the paging cursor returned by the server, and isRefreshing marks a request in flight. For
 * type 3, a completed refresh also calls the presenter's toggleFollow, timed by the pendingLoad
 * and visibility flags.
 */
package com.l99.ui.newmessage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.nyx.data.NYXResponseData;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.interfaces.OnItemLongClickListener;
import com.l99.interfaces.OnItemClickListener;
import com.l99.ui.newmessage.FriendSearchAct;
import com.l99.ui.newmessage.adapter.LikeAdapter;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.SwipeMenuLayout;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CSLikeEachOtherFrag extends BaseFrag implements XRecyclerView.LoadingListener, NotificationContract.NotificationView {

    private XRecyclerView recyclerView;
    NotificationContract.NotificationPresenter presenter;

    private int type;
    /**
     * Paging cursor from the last reply; 0 means no further page is known.
     */
    long startId;

    private LikeAdapter adapter;

    List<NYXUser> users = new ArrayList<>();

    private boolean isRefreshing;
    private boolean pendingLoad;//是否等待加载。
    private boolean viewCreated;
    /**
     * Latches true the first time the tab becomes visible and is never cleared.
     */
    private boolean userVisible;
    private boolean isRefreshRequest;//判断此次加载是刷新加载还是分页加载。
    private View emptyView;
    private TextView emptyText;
    private View searchView;

    @Override
    public void setPresenter(NotificationContract.NotificationPresenter o) {
        bindPresenter(o);
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView headerView) {
        headerView.setVisibility(View.GONE);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key defaults to 1; without any arguments, type stays 0 and pendingLoad
            // stays false.
            type = bundle.getInt("type", 1);
            pendingLoad = true;
        }
        if (users == null) {
            users = new ArrayList<>();
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.like_me, null);
        // the presenter hands itself back through setPresenter
        new NotificationPresenterImpl(this, type);
        // setupViews must run first so the loading listener is attached before refresh starts the
        // first load through onRefresh.
        setupViews(view);
        recyclerView.refresh();
        viewCreated = true;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            userVisible = true;
        }

        // Before the view exists the recycler view is still null, so only the userVisible latch is
        // kept.
        if (!viewCreated)
            return;

        // Becoming visible with an empty list and nothing in flight starts a fresh load, for
        // example after an earlier empty reply.
        if (isVisibleToUser && users.size() == 0 && !isRefreshing) {
            pendingLoad = false;
            recyclerView.refresh();
        }

        // If data is already shown when the tab becomes visible while a load is pending, the
        // deferred toggleFollow for type 3 runs now, but only when the last load was a refresh.
        if (pendingLoad && isVisibleToUser && users.size() > 0 && !isRefreshing) {
            pendingLoad = false;
            if (isRefreshRequest && type == 3) {
                presenter.toggleFollow(type);
            }
        }
    }

    private void setupViews(View view) {
        searchView = view.findViewById(R.id.fl_search);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent(activity, FriendSearchAct.class);
                    SchemeRouter.startWithTransition(activity, intent);
                }
            }
        });

        recyclerView = (XRecyclerView) view.findViewById(R.id.likeMeItemsRecyclerView);
        emptyView = view.findViewById(R.id.empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        setEmptyText(type == 1 ? "暂时没有新的关注"
                : type == 3 ? "暂时没有新的好友。互相关注即可成为好友，多去关注别人吧~"
                : "");
        RecyclerViewConfigurator.setupRecyclerView(mActivity, recyclerView,
                RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);

        recyclerView.setLoadingListener(this);
        enableLoadMore(true);
        if (adapter == null) {
            adapter = new LikeAdapter(mActivity, users, type);
        }
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (users.get(position) != null) {
                    SchemeRouter.openUserSpace(mActivity, users.get(position).account_id, false);
                }
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position) {
                if (users.get(position) != null) {
                    CSLikeEachOtherFrag act = type == 1 ? CSLikeEachOtherFrag.this : CSLikeEachOtherFrag.this;
                    act.deleteUser(position);
                }
            }
        });
    }

    protected void deleteUser(int position) {
        if (recyclerView.getLayoutManager() != null) {
            // The layout position is one ahead of the data index, so data row 2 is looked up at
            // position 3 and that row's open swipe menu is closed.
            int targetId = position + 1;
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) recyclerView.getLayoutManager().findViewByPosition(targetId);
            if (swipeMenuLayout != null) {
                swipeMenuLayout.closeMenu();
            }
        }
        // Only asks the presenter; the row stays in the list until onGiftSent reports the same
        // position back.
        presenter.sendGift(users.get(position).account_id + "", position);
    }

    private void setEmptyText(String text) {
        emptyText.setText(text);
    }

    private void enableLoadMore(boolean enable) {
        recyclerView.setLoadingMoreEnabled(enable);
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        isRefreshing = true;
        presenter.loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        /**分页请求 加载更多*/
        isRefreshing = true;
        // isRefreshing also covers load-more, so it means any request in flight; startId is the
        // cursor from the previous reply.
        presenter.loadPage(startId);
    }

    public void bindPresenter(NotificationContract.NotificationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showData(NYXResponseData data, boolean isRefresh) {
        isRefreshRequest = isRefresh;
        if (isRefresh) {
            // A refresh replaces the list; a page reply appends to it.
            users.clear();
        }
        // A positive cursor means another page exists and keeps load-more on; 0 or less turns it
        // off until a later reply brings a cursor.
        if (data.getStartId() > 0) {
            startId = data.getStartId();
            enableLoadMore(true);
        } else {
            enableLoadMore(false);
        }
        if (data.getUsers() != null) {
            users.addAll(data.getUsers());
            // For type 1, the whole accumulated list is also stored in AppSessionState.
            if (type == 1)
                AppSessionState.getInstance().setNearbyUsers(users);
            adapter.notifyDataSetChanged();
        } else {
            // With no users in the reply, the adapter is still notified when the list is empty, so
            // rows dropped by the clear above disappear.
            if (users.size() == 0) {
                adapter.notifyDataSetChanged();
            }
        }
        updateEmptyView();
        // Precedence groups this as two alternatives, both needing type 3 and a refresh: the tab
        // has been visible, or no load is pending; otherwise setUserVisibleHint runs toggleFollow
        // later.
        if (userVisible && isRefresh && type == 3 || (!pendingLoad && isRefresh) && type == 3) {
            presenter.toggleFollow(type);
        }
    }

    protected void updateEmptyView() {
        emptyView.setVisibility(users.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void stopRefreshAndLoad() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void showError() {
        updateEmptyView();
        // Keeps load-more available after a failed request when a cursor exists, so the user can
        // retry from the same cursor.
        if (startId != 0) {
            enableLoadMore(true);
        }
    }

    @Override
    public void hideLoading() {
        isRefreshing = false;
        stopRefreshAndLoad();
        // The empty view is re-evaluated here only when no cursor is known.
        if (startId == 0) {
            updateEmptyView();
        }
    }

    @Override
    public void onFollowed() { }

    @Override
    public void onFollowFailed() { }

    @Override
    public void onGiftSent(int position) {
        // Guards against a position that no longer exists, for example if the list was refreshed
        // while the request was out.
        if (users.size() > position && users.get(position) != null) {
            users.remove(position);
            //刷新页面
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToast(String toast) {
        if (!TextUtils.isEmpty(toast)) {
            ToastUtil.show(toast);
        } else {
            ToastUtil.show(type == 1 ? "" : "");
        }
    }
}
