/*
 * Loads bed point logs 20 at a time with a cursor, startId, that the server returns with each
 * page, and adds them to one list shown by the view. The most recent request is kept, so
 * onPresenterStop can cancel it. The response callback skips cancelled calls. reset sets the
 * cursor back to 0 and clears the list before a fresh load.
 */
package com.l99.ui.pay.pointhistory;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.ui.gift.voo.GoldLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class PointHistoryPresenter implements PointHistoryContract.Presenter{
    private final PointHistoryContract.View2 view;

    final int pageSize = 20;
    /**
     * 0 means nothing loaded yet. After each non-empty page it holds the server's startId for the
     * next request.
     */
    long startId = 0L;

    final ArrayList<GoldLog> logs = new ArrayList<>();

    private Call<NYXResponse> pendingCall;

    public PointHistoryPresenter(PointHistoryContract.View2 view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onPresenterStart() {
    }

    @Override
    public void loadNextPage() {
        // Only the latest call is kept, so cancelling on stop reaches this request but not earlier
        // ones still running.
        pendingCall = ApiClient.getInstance().fetchBedpointLogs(startId, pageSize);
        pendingCall.enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                // A cancelled call may still reach this callback, so the check stops it touching a
                // destroyed view.
                if (call.isCanceled()) {
                    return;
                }
                NYXResponse msg = response.body();

                view.finishRefresh();

                if (msg != null && msg.isSuccess() && msg.data != null) {
                    if (msg.data.beduserlogs != null) {
                        if(msg.data.beduserlogs.size() > 0){
                            logs.addAll(msg.data.beduserlogs);
                            view.showLogs(logs);
                            // The next request's cursor comes from the response, not from counting
                            // items.
                            startId =  msg.data.startId;
                            // Full page of 20 means more may follow, and fewer means the end.
                            boolean hasMore = msg.data.beduserlogs.size() == pageSize;

                            view.setHasMore(hasMore);

                        }else {
                            // nothing loaded yet: first page came back empty
                            if (startId == 0L) {
                                view.showNoMoreInfo();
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
        startId = 0L;
        logs.clear();

    }

    @Override
    public void onPresenterStop() {
        if (pendingCall != null) {
            pendingCall.cancel();
        }
        // Clears the cursor and list after cancelling, so a later load starts from the beginning.
        reset();
    }
}
