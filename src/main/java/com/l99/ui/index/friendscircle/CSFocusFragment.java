/*
 * Shows a refreshable list of dashboard entries in favorite mode or timeline mode, acting as the
 * view half of FriendsCircleContract. onCreate reads the mode from the arguments and builds a
 * CSFocusPresenter, which calls setPresenter back on this fragment, then starts it. Refresh and
 * load-more gestures go to the presenter, which answers through showDashboards and showEmptyState.
 * The fragment keeps its own copy of the entries for the adapter, and the presenter's event
 * handlers reach single entries through getDashboard and refreshUI.
 */
package com.l99.ui.index.friendscircle;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.notify.counter.NamedTimestamp;
import com.l99.ui.moment.MomentAdapter;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CSFocusFragment extends BaseRefreshListFragWithEmpty implements
        FriendsCircleContract.View2 {

    /**
     * Backing list handed to the adapter once. showDashboards refills it in place, so the
     * adapter's reference stays valid.
     */
    ArrayList<Dashboard> dashboards = new ArrayList<>();
    /**
     * Set from the arguments in onCreate. It picks the header title, whether the publish button
     * appears, and which feed the presenter fetches.
     */
    boolean favoriteMode;

    public MomentAdapter adapter;
    private FriendsCircleContract.Presenter presenter;

    @Override
    public void setPresenter(@NonNull FriendsCircleContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView mHeader) {
        mHeader.setBackVisible(true);
        mHeader.setTitle(favoriteMode ? "我的赞" : "朋友圈");
    }

    @Override
    protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter() {
        if (!favoriteMode) {
            showBtnPublish();
        }
        // The adapter holds the same dashboards instance that showDashboards clears and refills.
        adapter = new MomentAdapter(mActivity, R.layout.read_default_item, dashboards);
        return adapter;
    }


    @Override
    public void showEmptyState() {
        // 停止刷新
        finishRefresh();
        if (getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        showEmptyView();
    }

    public void finishRefresh() {
        setFinishRefresh();
    }

    @Override
    public Dashboard getDashboard(int position) {
        // Returns null for any position outside the list, and the presenter's handlers skip null.
        // For example, with 3 entries, position 3 or -1 gives null.
        if (dashboards.size() > 0 && position < dashboards.size() && position >= 0) {
            return dashboards.get(position);
        }
        return null;
    }

    @Override
    public void refreshUI() {
        updateUI();
    }


    @Override
    protected void onRefreshMore() {
        presenter.loadMore();
    }

    @Override
    protected void onRefreshAgain() {
        // refresh resets the presenter's cursor to -1 and empties its list, so the following
        // loadMore fetches a first page that replaces the list instead of appending to it.
        presenter.refresh();
        presenter.loadMore();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args!= null) {
            favoriteMode = args.getBoolean(CSFavoriteActivity.EXTRA_FROM_FAVORITE);
        }
        // the presenter binds itself to this view through setPresenter
        new CSFocusPresenter(this, favoriteMode);
        // presenter is only non-null here because the constructor above called setPresenter on
        // this fragment.
        presenter.onPresenterStart();

        // Registering an already registered subscriber makes EventBus throw, so the check guards
        // against a second onCreate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPresenterStop unregisters the presenter from EventBus as well, so both subscribers
        // stop receiving events together.
        EventBus.getDefault().unregister(this);
        presenter.onPresenterStop();
    }

    public void bindPresenter(@NonNull FriendsCircleContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void updateStartId(long startId) {
    }

    @Override
    public void showDashboards(ArrayList<Dashboard> dashboards) {
        // The refresh indicator stops on every result, including a null list.
        finishRefresh();
        if (dashboards != null) {
            // The presenter passes its own accumulated list, so the whole page set is copied in,
            // not just the newest page.
            this.dashboards.clear();

            this.dashboards.addAll(dashboards);

            updateUI();
        } else {
            showEmptyState();
        }
        showEmptyView();
        hideEmptyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedTimestamp event) {
        CommonUtils.showBindPhoneDialog(event.getLabel(), mFragmentManager);
    }
}
