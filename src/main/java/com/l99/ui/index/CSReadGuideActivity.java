/*
 * Shows the old guide fragment when the saved flag old_guide_read_frag is true, otherwise the new
 * one.
 */
package com.l99.ui.index;

import com.l99.base.CSBaseActWrapFragment;
import com.l99.prefs.SpHelper;

public class CSReadGuideActivity extends CSBaseActWrapFragment
{
    @Override
    protected Class getFragmentClass()
    {
        boolean useOldGuide = SpHelper.getBoolean("old_guide_read_frag", false);
        return useOldGuide ? CSGuideReadFragment.class : CSNewGuideReadFragment.class;
    }
}
