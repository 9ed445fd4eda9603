package com.l99.liveshow;

import com.l99.api.nyx.data.Present;
import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

import java.util.List;

/**
 * Contract for the gift panel: the view lists Present items and the presenter is told which one is
 * chosen.
 */
public class LiveShowGiftContract {

    interface GiftView extends BaseView<GiftPresenter> {

        void showGifts(List<Present> presents);

        void showGift(Present gift);

        void showItemMessage(int giftCount, String giftName);

        void setLocation(double latitude, double longitude);

        void showCount(int giftCount);

        boolean hasGifts();

    }

    interface GiftPresenter extends BasePresenter {

        void onGiftSelected(Present gift);
    }
}
