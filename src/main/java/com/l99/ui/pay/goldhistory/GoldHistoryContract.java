/*
 * Contract between the gold history presenter and view. The view asks for pages and resets, and
 * the presenter sends back logs and the has-more flag, and ends the refresh.
 */
package com.l99.ui.pay.goldhistory;

import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;
import com.l99.ui.gift.voo.GoldLog;

import java.util.ArrayList;

public class GoldHistoryContract {
    interface Presenter extends BasePresenter {
        void loadNextPage();

        void reset();
    }

    interface View2 extends BaseView<Presenter> {
        void loadNextPage();

        void showLogs(ArrayList<GoldLog> logs);

        void setHasMore(boolean hasMore);

        void reset();


    }
}
