/*
 * Binds FriendSearchAct's four view fields and its cancel click to views found under a source
 * view, then clears them on unbind. Each findRequired call throws if the view is missing or has
 * the wrong type, and the message names the field or method that needed it.
 */
package com.l99.ui.newmessage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.l99.bedchat.R;
import com.l99.widget.EditTextWrapper;

public class FriendSearchAct_ViewBinding implements Unbinder {
    private FriendSearchAct target;

    private View cancelView;

    @UiThread
    public FriendSearchAct_ViewBinding(FriendSearchAct target, View source) {
        this.target = target;

        target.mSearchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'mSearchText'", EditTextWrapper.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, com.iqcong.qingcongqi.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mEmptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyText'", TextView.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", LinearLayout.class);
        cancelView = Utils.findRequiredView(source, R.id.cancel, "method 'onViewClicked'");
        // DebouncingOnClickListener ignores further clicks that arrive in quick succession, so
        // rapid taps on cancel call onViewClicked once.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FriendSearchAct target = this.target;
        // A second unbind throws, because the first call nulls target. Nulling the fields and
        // removing the click listener drops this object's references to the activity and its
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchText = null;
        target.mRecyclerView = null;
        target.mEmptyText = null;
        target.mEmptyView = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
    }
}
