/*
 * Hosts HallFragment by returning its class to the wrapping base activity.
 */
package com.l99.ui.index;

import com.l99.base.CSBaseActWrapFragment;

public class TestActivity extends CSBaseActWrapFragment{
    @Override
    protected Class getFragmentClass() {
        return HallFragment.class;
    }

}
