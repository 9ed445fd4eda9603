/*
 * Hosts a single received-gifts fragment flagged with "MessageGiftFragment", added through
 * addNewFragmentHideActivityTop, and hides the activity's own header. A back press pops the
 * fragment back stack while it holds more than one entry and otherwise finishes the activity, with
 * the same slide animation either way.
 */
package com.l99.ui.gift.activity;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.ui.gift.fragment.GiftReceiveFragment;
import com.l99.widget.HeaderBackTopView;

public class PresentOverListLogActivity extends BaseAct {
    private GiftReceiveFragment fragment;

    @Override
    protected View getContainerView() {

        // The fragment is created once and reused if getContainerView runs again.
        if (fragment == null) {
            fragment = new GiftReceiveFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("MessageGiftFragment", true);
            fragment.setArguments(bundle);
        }
        addNewFragmentHideActivityTop(R.id.layout_base_act, fragment, "PresentOverListLogActivity");
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView title) {
        title.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();

        if (fm.getBackStackEntryCount() > 1) {

            fm.popBackStack();

            overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        } else {
            finish();
            overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
        }
    }

}
