package com.l99;

import android.content.Context;

import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;

/**
 * The pull-to-refresh header of the app's lists: XRecyclerView's arrow header.
 */
public class BedArrowRefreshHeader extends ArrowRefreshHeader {

    public BedArrowRefreshHeader(Context context) {
        super(context);
    }
}
