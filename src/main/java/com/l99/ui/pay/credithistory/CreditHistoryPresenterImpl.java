/*
 * Fetches point cost logs through the API client and routes each result to the view, using the
 * cursor to tell a first page from a later one.
 */
package com.l99.ui.pay.credithistory;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.CSCreditCostResponse;

import retrofit2.Call;
import retrofit2.Response;

public class CreditHistoryPresenterImpl implements CreditHistoryContract.CreditHistoryPresenter {

    private CreditHistoryContract.CreditHistoryView view;

    public CreditHistoryPresenterImpl(CreditHistoryContract.CreditHistoryView view) {
        this.view = view;
        // Registers itself with the view during construction, so the view holds this presenter as
        // soon as it is built.
        this.view.setPresenter(this);
    }

    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }

    @Override
    public void loadFirstPage() {
        requestLogs(0);
    }

    @Override
    public void loadMore(long startId) {
        requestLogs(startId);
    }

    private void requestLogs(final long startId) {
        ApiClient.getInstance().fetchCreditCost(startId).enqueue(new BaseApiCallback<CSCreditCostResponse>() {
            @Override
            public void onResponse(Call<CSCreditCostResponse> call, Response<CSCreditCostResponse> response) {
                super.onResponse(call, response);

                // A missing body, an unsuccessful result and a network failure all end in
                // onRequestFailed, which lets the view stop refreshing.
                if (response.body() == null || !response.body().isSuccess()) {
                    view.onRequestFailed();
                    return;
                }

                // Cursor 0 marks a refresh, so its data replaces the list; any other cursor
                // appends to it.
                if (startId == 0) {
                    view.onRefreshLoaded(response.body().getData());
                } else {
                    view.onMoreLoaded(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<CSCreditCostResponse> call, Throwable t) {
                super.onFailure(call, t);
                view.onRequestFailed();
            }
        });
    }

}
