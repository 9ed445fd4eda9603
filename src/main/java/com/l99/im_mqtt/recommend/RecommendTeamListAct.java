/*
 * Activity whose getFragmentClass names MqTeamListFragment for the base class to host. The header
 * is made visible with a back button and a fixed title. openPage starts it with slide-in and
 * slide-out animations.
 */
package com.l99.im_mqtt.recommend;

import android.app.Activity;
import android.view.View;

import com.l99.R;
import com.l99.base.CSBaseActWrapFragment;
import com.l99.prefs.ActivityNav;
import com.l99.widget.HeaderBackTopView;

public class RecommendTeamListAct extends CSBaseActWrapFragment {

    @Override
    protected Class getFragmentClass() {
        return MqTeamListFragment.class;
    }

    public static void openPage(Activity activity) {
        ActivityNav.startActivity(activity, RecommendTeamListAct.class, R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    protected void initHeader(HeaderBackTopView headerView) {
        super.initHeader(headerView);
        headerView.setVisibility(View.VISIBLE);
        headerView.setBackVisible(true);
        headerView.setTitle("群聊");

    }


}
