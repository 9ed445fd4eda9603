/*
 * Binds the pager and the bottom tab bar of the given layout onto fields of a
 * HomePageTabsActivity, and clears them again on unbind. A missing view or one of another type
 * makes the constructor throw.
 */
package com.l99.ui.index;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.l99.bedchat.R;

public class HomePageTabsActivity_ViewBinding implements Unbinder {
  private HomePageTabsActivity target;

  @UiThread
  public HomePageTabsActivity_ViewBinding(HomePageTabsActivity target, View source) {
    this.target = target;

    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
    target.mTablayoutBottom = Utils.findRequiredViewAsType(source, R.id.tablayout_bottom, "field 'mTablayoutBottom'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePageTabsActivity target = this.target;
    // The target is dropped on the first call, so any later unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewpager = null;
    target.mTablayoutBottom = null;
  }
}
