/*
 * Hosts one NotificationChildFragment in the base layout container and hides the header. The
 * fragment receives the launching intent's extras as its arguments, and a tracking event is
 * recorded when the screen is destroyed.
 */
package com.l99.ui.newmessage;

import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.ui.newmessage.fragment.NotificationChildFragment;
import com.l99.widget.HeaderBackTopView;

public class CSNotificationChildAct extends BaseAct {

    private NotificationChildFragment fragment;

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager has already restored the fragment into the
        // container, so that instance is reused; adding a new one here would stack a second copy
        // over it.
        if (savedInstanceState != null
                && mFragmentManager.findFragmentById(R.id.layout_base_act) instanceof NotificationChildFragment) {
            fragment = (NotificationChildFragment) mFragmentManager.findFragmentById(R.id.layout_base_act);
            return;
        }
        fragment = new NotificationChildFragment();
        if(getIntent() != null && getIntent().getExtras() != null){
            fragment.setArguments(getIntent().getExtras());
        }
        mFragmentManager.beginTransaction().add(R.id.layout_base_act, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.trackEvent("aboutMeP_back_click");
    }

    @Override
    protected View getContainerView() {
        return null;
    }
}
