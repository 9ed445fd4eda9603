/*
 * Groups the introduction dialog's presenter and view interfaces: the presenter declares the four
 * account actions, and the view adds nothing to BaseView.
 */
package com.l99.liveshow;

import com.l99.mvp.BasePresenter;
import com.l99.mvp.BaseView;

public class LiveShowContract {

    interface IntroductionPresenter extends BasePresenter {

        void loadIntroduction(String account_id);

        void setSuperuser(String account_id, boolean superuser);

        void sendGift(String account_id);

        void sendTip(String account_id);
    }

    interface IntroductionView extends BaseView {

    }

}
