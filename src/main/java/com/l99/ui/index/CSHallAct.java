/*
 * Hosts HomepageBigHallFragment through the wrapper base activity and checks for the new-activity
 * dialog on each resume.
 */
package com.l99.ui.index;

import com.l99.base.CSBaseActWrapFragment;
import com.l99.bedutils.CommonUtils;

public class CSHallAct extends CSBaseActWrapFragment {

    @Override
    protected Class getFragmentClass() {
        return HomepageBigHallFragment.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.showNewActivityDialog(this);
    }
}
