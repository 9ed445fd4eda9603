/*
 * View and presenter interfaces for the gift panel: the view receives the gift list, balances,
 * page count and send results, and the presenter sends a chosen Present.
 */
package com.l99.liveshow;

import com.l99.api.nyx.data.Present;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.List;

public class LiveShowGiftContract {

    interface GiftView extends BaseView<Object> {

        void addGifts(List<Present> gifts);

        void updateBalances(double bedMoneyBalance, double bedPointBalance);

        void setPageCount(int count);

        void onSendSuccess(Present present);

        void showSendError(int code, String message);

        boolean isSendLocked();

    }

    interface GiftPresenter extends BasePresenter {

        void sendGift(Present gift);
    }
}
