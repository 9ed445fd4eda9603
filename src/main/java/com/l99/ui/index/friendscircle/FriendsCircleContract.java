/*
 * Pairs the list view and the presenter: the presenter drives loading and paging, and the view
 * renders dashboards, exposes entries by position for in-place updates, and shows the empty state.
 */
package com.l99.ui.index.friendscircle;

import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.ArrayList;

public class FriendsCircleContract {
    interface View2 extends BaseView<Presenter> {

        /**
         * Must return null for positions the view doesn't hold, since the presenter's handlers
         * check for null.
         */
        Dashboard getDashboard(int position);

        void refreshUI();

        void updateStartId(long startId);

        void showDashboards(ArrayList<Dashboard> dashboards);

        void showEmptyState();
    }

    interface Presenter extends BasePresenter {


        void loadMore();

        void refresh();
    }
}
