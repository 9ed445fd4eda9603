/*
 * Hosts the ranking screen: it hides the base header, and only on a fresh start adds a
 * RankFragment into the base layout container, so the fragment manager restores the existing
 * fragment after recreation.
 */
package com.l99.ui.index.adapter;

import android.os.Bundle;
import android.view.View;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.ui.index.RankFragment;
import com.l99.widget.HeaderBackTopView;

/**
 *  排行界面
 */
public class CSRankActivity extends BaseAct {

    private RankFragment rankFragment;

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the earlier fragment is brought back by the framework, so adding
        // again would stack a second copy; rankFragment then stays null.
        if (savedInstanceState == null) {
            rankFragment = new RankFragment();
            mFragmentManager.beginTransaction().add(R.id.layout_base_act, rankFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getContainerView() {
        return null;
    }

}
