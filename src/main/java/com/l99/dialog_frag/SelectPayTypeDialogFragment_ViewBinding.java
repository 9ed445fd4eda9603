/*
 * Wires SelectPayTypeDialogFragment's annotated view fields and its close handler to views found
 * under a given root, in the form ButterKnife generates. Each findRequired call throws if its id
 * is absent or the view has the wrong type, so the layout must contain all seven ids. unbind
 * reverses the wiring and may run only once per binding.
 */
package com.l99.dialog_frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.l99.bedchat.R;

public class SelectPayTypeDialogFragment_ViewBinding implements Unbinder {
  private SelectPayTypeDialogFragment target;

  private View closeView;

  @UiThread
  public SelectPayTypeDialogFragment_ViewBinding(final SelectPayTypeDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.mWeixinChangeLayer = Utils.findRequiredViewAsType(source, R.id.weixin_change_layer, "field 'mWeixinChangeLayer'", RelativeLayout.class);
    target.mAlipayChangeLayer = Utils.findRequiredViewAsType(source, R.id.alipay_change_layer, "field 'mAlipayChangeLayer'", RelativeLayout.class);
    target.mCbDynamic = Utils.findRequiredViewAsType(source, R.id.cb_dynamic, "field 'mCbDynamic'", CheckBox.class);
    target.mTvConfirm = Utils.findRequiredViewAsType(source, R.id.tv_confirm, "field 'mTvConfirm'", TextView.class);
    target.mWeixinSelect = Utils.findRequiredViewAsType(source, R.id.weixin_select, "field 'mWeixinSelect'", ImageView.class);
    target.mAlipaySelect = Utils.findRequiredViewAsType(source, R.id.alipay_select, "field 'mAlipaySelect'", ImageView.class);
    // The close view is kept in a field so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // The debouncing listener drops rapid repeat taps before forwarding to close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectPayTypeDialogFragment target = this.target;
    // A second unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, so the fragment must not touch them after unbind.
    target.mWeixinChangeLayer = null;
    target.mAlipayChangeLayer = null;
    target.mCbDynamic = null;
    target.mTvConfirm = null;
    target.mWeixinSelect = null;
    target.mAlipaySelect = null;

    // Detaching the listener drops its reference to target, which is held through the anonymous
    // class.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
