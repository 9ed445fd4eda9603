/*
 * Presenter for the gift panel. On start it loads the gift list and the user's balances, and
 * sendGift sends a chosen gift to the current anchor. Gift lists are cached in session state: a
 * cached non-empty list is reused with its selections cleared, otherwise the list is fetched and
 * showPresents caches it. All results go to the view given to the constructor, which binds to this
 * presenter at once.
 */
package com.l99.liveshow;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.Present;
import com.l99.model.GiftResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PresentPresenter implements LiveShowGiftContract.GiftPresenter {

    private final LiveShowGiftContract.GiftView view;

    public PresentPresenter(LiveShowGiftContract.GiftView view) {
        this.view = view;

        view.setPresenter(this);
    }

    @Override
    public void onPresenterStart() {

        loadPresents();
        // The two loads are independent asynchronous steps, so gifts and balances may reach the
        // view in either order.
        loadBalance();
    }

    private void loadBalance() {

        ApiClient.getInstance()
                .fetchAccountInfo()
                .enqueue(new BaseApiCallback<NYXResponse>() {
                    @Override
                    public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {

                        showBalance(response.body());
                    }

                    @Override
                    public void onFailure(Call<NYXResponse> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    private void showBalance(NYXResponse response) {
        // A null body or null data leaves the balances as they are; request failures reach only
        // the base callback.
        if (response == null || response.data == null) {
            return;
        }

        view.updateBalances(response.data.longbi_money, response.data.bed_money);
    }

    private void loadPresents() {

        List<Present> presentList = AppSessionState.getInstance().getPresentList();
        if (presentList != null && presentList.size() > 0) {
            // Selection is cleared in place on the cached Present objects, so a pick from an
            // earlier opening does not carry over.
            for (int i = 0; i < presentList.size(); i++) {
                presentList.get(i).setSelected(false);
            }
            showPresents(presentList);
            return;
        }

        ApiClient.getInstance()
                .fetchPresentLiveList()
                .enqueue(new BaseApiCallback<GiftResponse>() {
                    @Override
                    public void onResponse(Call<GiftResponse> call, Response<GiftResponse> response) {

                        handlePresentResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<GiftResponse> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    private void handlePresentResponse(GiftResponse giftResponse) {
        // Only the NYX success code with data counts; anything else leaves the panel unchanged.
        if (giftResponse == null || giftResponse.getCode() != ResponseCode.NYX_CODE_SUCCESS || giftResponse.getData() == null) {
           return;
        }

        showPresents(giftResponse.getData().getPresents());
    }

    private void showPresents(List<Present> presentList) {

        if (presentList != null && presentList.size() > 0) {
            // Stored in the session before display, so the next start reuses this list without a
            // request.
            AppSessionState.getInstance().setPresentList(presentList);
            view.addGifts(presentList);

            final int countOnThisPage = presentList.size();
            // Eight gifts per page, rounded up: 17 gifts give ceil(2.125) = 3 pages, and since
            // empty lists never get here the count is at least 1.
            int pages = (int) Math.ceil(countOnThisPage / 8.0);
            view.setPageCount(pages);
        }
    }

    @Override
    public void sendGift(final Present present) {

        // A zero anchor id or present id stops before any request is sent.
        if (AppSessionState.getInstance().getLiveAnchorId() == 0L
                || present.getPresent_id() == 0L) {
            return;
        }

        // The view's send-lock state is sent as the anonymous flag.
        final boolean anonymous = view.isSendLocked();
        ApiClient.getInstance()
                .sendPresentLive(present.getPresent_id(),
                        AppSessionState.getInstance().getLiveAnchorId(),
                        anonymous)
                .enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
                    @Override
                    public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call,
                            retrofit2.Response<com.l99.dovebox.common.data.dto.Response> response) {
                        super.onResponse(call, response);

                        com.l99.dovebox.common.data.dto.Response responseBean = response.body();
                        // A null body ends quietly; a rejected send passes the server code and
                        // message to the view, and transport errors reach only the base callback.
                        if (responseBean == null) {
                            return;
                        }

                        if (responseBean.isSuccess()) {
                            view.onSendSuccess(present);
                            return;
                        }

                        view.showSendError(responseBean.getCode(), responseBean.getMsg());
                    }
                });
    }

    @Override
    public void onPresenterStop() {

    }
}
