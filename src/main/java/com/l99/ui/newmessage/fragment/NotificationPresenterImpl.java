/*
 * Implements the notification presenter over ApiClient, passing each asynchronous result to the
 * view it was built with. Every request is made for the targetId given at construction. Pages are
 * fetched by startId, and 0 marks the first page, so showData gets refreshAll true only for that
 * page. toggleFollow and sendGift each send one request and report the outcome through the view's
 * callbacks.
 */
package com.l99.ui.newmessage.fragment;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.BeanUserrecommonedLikeList;
import com.l99.api.nyx.data.NYXResponse;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationPresenterImpl implements NotificationContract.NotificationPresenter {

    NotificationContract.NotificationView view;
    int targetId;

    /**
     * Calls setPresenter on the view so that the view and the presenter reference each other.
     */
    public NotificationPresenterImpl(NotificationContract.NotificationView view, int targetId) {
        view.setPresenter(this);
        this.view = view;
        this.targetId = targetId;
    }

    private void fetchPage(final long startId) {
        ApiClient.getInstance().fetchRelationship(targetId, startId, 0L).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {

                // hideLoading runs on every response; success needs a body with the NYX success
                // code, and a success without data calls neither showData nor showError.
                view.hideLoading();
                if (response != null && response.body() != null && response.body().getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                    if (response.body().getData() != null) {
                        view.showData(response.body().getData(), startId == 0);
                    }
                } else {
                    view.showError();
                }
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                // A failed call only hides loading; no error is shown.
                super.onFailure(call, t);
                view.hideLoading();
            }
        });
    }

    @Override
    public void loadFirstPage() {
        // startId 0 marks the first page, which is how showData learns to replace everything.
        fetchPage(0);
    }

    @Override
    public void loadPage(long cursor) {
        fetchPage(cursor);
    }


    @Override
    public void toggleFollow(int uid) {
        // Sends clearLikeCount for targetId and reports through onFollowed or onFollowFailed; with
        // no onFailure override here, a failed call gets only BaseApiCallback's handling.
        ApiClient.getInstance().clearLikeCount(targetId).enqueue(new BaseApiCallback<BeanUserrecommonedLikeList>() {
            @Override
            public void onResponse(Call<BeanUserrecommonedLikeList> call, Response<BeanUserrecommonedLikeList> response) {
                if (response != null && response.body() != null && response.body().isSuccess()) {
                    view.onFollowed();
                } else {
                    view.onFollowFailed();
                }
            }

        });
    }

    @Override
    public void sendGift(String target, final int giftCount) {
        ApiClient.getInstance().deleteRelationship(target).enqueue(new BaseApiCallback<ResponseGift>() {
            @Override
            public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
                ResponseGift gift = response.body();
                if (gift != null && gift.isSuccess()) {
                    view.onGiftSent(giftCount);
                } else {
                    view.showToast(gift != null ? gift.getMsg() : null);
                }
            }

            @Override
            public void onFailure(Call<ResponseGift> call, Throwable t) {
                super.onFailure(call, t);
                // A failed call shows a toast with null text.
                view.showToast(null);
            }
        });
    }

    /**
     * No setup or teardown is done here; every request starts from an explicit call.
     */
    @Override
    public void onPresenterStart() {

    }

    @Override
    public void onPresenterStop() {

    }
}
