package com.l99.ui.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.base.BaseFrag;
import com.l99.widget.HeaderBackTopView;

/**
 * Placeholder screen: no content view is supplied, and the click and header hooks do nothing.
 */
public class CSFMProgramFrag extends BaseFrag implements View.OnClickListener {

    @Override
    protected View getContainerView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {

    }
}
