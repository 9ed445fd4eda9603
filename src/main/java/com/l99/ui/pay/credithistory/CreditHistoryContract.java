/*
 * Pairs the credit history list view with its presenter: the presenter issues first-page and
 * cursor-based requests, and the view receives refreshed, appended or failed results.
 */
package com.l99.ui.pay.credithistory;

import com.l99.api.nyx.data.CSCreditCostResponse;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

public class CreditHistoryContract {
    interface CreditHistoryView extends BaseView<CreditHistoryPresenter>{

        void onRequestFailed();

        void onMoreLoaded(CSCreditCostResponse.CreditDataBean data);

        void onRefreshLoaded(CSCreditCostResponse.CreditDataBean data);

    }

    interface CreditHistoryPresenter extends BasePresenter{

        void loadFirstPage();

        void loadMore(long startId);

    }
}
