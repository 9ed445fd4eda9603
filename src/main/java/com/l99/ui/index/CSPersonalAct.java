/*
 * Hosts HomepagePersonalFragment in the base fragment-wrapping activity and calls
 * CommonUtils.showNewActivityDialog each time the activity resumes.
 */
package com.l99.ui.index;

import com.l99.base.CSBaseActWrapFragment;
import com.l99.bedutils.CommonUtils;

public class CSPersonalAct extends CSBaseActWrapFragment {
	@Override
    protected Class getFragmentClass() {
		return HomepagePersonalFragment.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
		CommonUtils.showNewActivityDialog(this);
    }
}
