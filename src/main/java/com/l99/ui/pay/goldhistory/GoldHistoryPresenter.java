/*
 * Loads account records by page number, 20 per page, and adds each page to one list, which is then
 * handed whole to the view. A generation counter makes responses to requests sent before the last
 * stop be dropped. Call reset before loading again to restart from page 1.
 */
package com.l99.ui.pay.goldhistory;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.ui.gift.voo.GoldLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class GoldHistoryPresenter implements GoldHistoryContract.Presenter {
    private final GoldHistoryContract.View2 view;

    private final int pageSize = 20;
    /**
     * 1-based number of the next page to request. It moves forward only after a non-empty page
     * arrives.
     */
    private int page = 1;

    private final ArrayList<GoldLog> logs = new ArrayList<>();

    /**
     * Advances on stop so that responses to requests made before it are ignored.
     */
    private int generation = 0;

    public GoldHistoryPresenter(GoldHistoryContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void loadNextPage() {
        // Captured at request time so the callback can tell whether onPresenterStop ran meanwhile.
        final int requestGeneration = generation;
        ApiClient.getInstance().fetchAccountRecords(page, pageSize).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                if (requestGeneration != generation) {
                    return;
                }
                NYXResponse msg = response.body();
                // Runs before the success check, so the view's refresh ends on failures too.
                view.reset();
                if (msg != null && msg.isSuccess()) {
                    if (msg.data != null && msg.data.logs != null) {
                        if (msg.data.logs.size() > 0) {
                            logs.addAll(msg.data.logs);

                            page++;
                            // A full page of 20 means more may follow, while 13 means the last
                            // page was reached.
                            boolean hasMore = msg.data.logs.size() ==
                                    pageSize;
                            view.setHasMore(hasMore);
                            view.showLogs(logs);

                        } else {  //已加载完所有
                            // Only an empty first page shows the no-more message. An empty later
                            // page leaves the view unchanged.
                            if (page == 1) {
                                view.loadNextPage();
                                view.setHasMore(false);
                            }
                        }

                    }
                }
            }

        });
    }

    @Override
    public void reset() {
        page = 1;
        logs.clear();

    }

    @Override
    public void onPresenterStart() {
    }

    @Override
    public void onPresenterStop() {
        // Responses to requests sent before this point no longer match, so they are ignored.
        generation++;
        reset();
    }
}
