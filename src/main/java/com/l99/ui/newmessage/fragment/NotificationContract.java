/*
 * Declares the view and presenter pair for a notification screen: the presenter loads pages by
 * cursor and runs follow and gift requests, while the view receives data, errors, toasts, loading
 * state and the results of those requests.
 */
package com.l99.ui.newmessage.fragment;

import com.l99.api.nyx.data.NYXResponseData;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

public class NotificationContract {

    interface NotificationView extends BaseView<NotificationPresenter> {
        void showData(NYXResponseData data, boolean refreshAll);

        void showToast(String msg);

        void showError();

        void hideLoading();

        void onGiftSent(int giftId);

        void onFollowed();

        void onFollowFailed();
    }

    interface NotificationPresenter extends BasePresenter {

        void loadFirstPage();

        void loadPage(long cursor);

        void toggleFollow(int uid);

        void sendGift(String target, int giftId);

    }
}
