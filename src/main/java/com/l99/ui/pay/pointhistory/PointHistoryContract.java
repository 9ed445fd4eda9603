/*
 * Contract between the point history presenter and view. The view requests pages and resets, and
 * the presenter returns logs and the has-more flag, ends refreshing, and flags an empty first
 * page.
 */
package com.l99.ui.pay.pointhistory;

import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;
import com.l99.ui.gift.voo.GoldLog;

import java.util.ArrayList;

public class PointHistoryContract {
    interface Presenter extends BasePresenter {
        void loadNextPage();

        void reset();
    }

    interface View2 extends BaseView<Presenter> {
        void finishRefresh();

        void showLogs(ArrayList<GoldLog> logs);

        void setHasMore(boolean hasMore);

        void showNoMoreInfo();


    }
}
