/*
 * Hosts MsgFragment through its base wrapper, and on each resume asks CommonUtils to show the
 * new-activity dialog.
 */
package com.l99.ui.index;

import com.l99.base.CSBaseActWrapFragment;
import com.l99.bedutils.CommonUtils;

/**
 * 消息主页Activity
 */
public class CSMsgAct extends CSBaseActWrapFragment {

    @Override
    protected Class getFragmentClass() {
        return MsgFragment.class;
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.showNewActivityDialog(this);
    }
}
