/*
 * Hosts CSUnlockedHallFrag through the base fragment-wrapping activity and shows a header with a
 * back button and an empty title.
 */
package com.l99.ui.personal;

import android.view.View;

import com.l99.base.CSBaseActWrapFragment;
import com.l99.widget.HeaderBackTopView;

public class CSTaskCenterAct extends CSBaseActWrapFragment {
    @Override
    protected Class getFragmentClass() {
        return CSUnlockedHallFrag.class;
    }

    @Override
    protected void initHeader(HeaderBackTopView headerViewTop) {
        headerViewTop.setVisibility(View.VISIBLE);
        headerViewTop.setBackVisible(true);
        headerViewTop.setTitle("");
    }
}
