package com.l99.ui.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.base.BaseFrag;
import com.l99.widget.HeaderBackTopView;

/**
 * Placeholder screen: an empty page, and the click and header hooks do nothing.
 */
public class CSFMProgramFrag extends BaseFrag implements View.OnClickListener {

    @Override
    protected View getContainerView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // an empty page: BaseFrag adds whatever this returns, and a null child would throw
        return new View(inflater.getContext());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {

    }
}
