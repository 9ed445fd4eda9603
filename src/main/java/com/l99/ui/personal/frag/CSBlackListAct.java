/*
 * Hosts BlackListFragment in the base container, hiding the activity's title bar and passing the
 * intent extras on as fragment arguments.
 */
package com.l99.ui.personal.frag;

import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

public class CSBlackListAct extends BaseAct {

    private BlackListFragment listFragment;

    @Override
    protected View getContainerView() {
        return null;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView titleTop) {
        titleTop.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second list.
        if (savedInstanceState != null) {
            return;
        }
        listFragment = new BlackListFragment();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                listFragment.setArguments(getIntent().getExtras());
            }
        }
        mFragmentManager.beginTransaction().add(R.id.layout_base_act, listFragment).commit();
    }
}
