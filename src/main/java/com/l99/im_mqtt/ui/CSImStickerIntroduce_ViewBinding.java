/*
 * Connects CSImStickerIntroduce to its layout. The constructor looks up the four view fields and
 * routes clicks on R.id.ll_item to onViewClicked. unbind clears those fields and removes the
 * listener, and it may run only once.
 */
package com.l99.im_mqtt.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;

public class CSImStickerIntroduce_ViewBinding implements Unbinder {
  private CSImStickerIntroduce target;

  private View llItemView;

  @UiThread
  public CSImStickerIntroduce_ViewBinding(CSImStickerIntroduce target) {
    // Uses the window's decor view as the root, so lookups search the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CSImStickerIntroduce_ViewBinding(final CSImStickerIntroduce target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the view is missing or has another type. The string names
    // the field in that error.
    target.mIvBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'mIvBackground'", SimpleDraweeView.class);
    target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", SimpleDraweeView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_item, "method 'onViewClicked'");
    llItemView = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CSImStickerIntroduce target = this.target;
    // A second call to unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBackground = null;
    target.mIvPhoto = null;
    target.mTvName = null;
    target.mTvDesc = null;

    // Removing the listener stops the view from keeping a reference to the activity.
    llItemView.setOnClickListener(null);
    llItemView = null;
  }
}
