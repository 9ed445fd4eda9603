package com.l99.ui.index;

import com.l99.base.CSBaseActWrapFragment;

/**
 * FM program page (SchemeRouter.openFmProgram): a shell around CSFMProgramFrag.
 */
public class CSFMProgramAct extends CSBaseActWrapFragment {

    @Override
    protected Class getFragmentClass() {
        return CSFMProgramFrag.class;
    }
}
