/*
 * Wires DebrisSuccessDialogFrag's view fields and click handler to views in its layout and undoes
 * that on unbind. The constructor looks up each required view by id and fails with a message
 * naming the field or method if one is missing or of the wrong type. Both buttons forward to the
 * same onViewClicked through debouncing listeners. unbind nulls the fragment's fields, removes the
 * listeners and may run only once.
 */
package com.l99.dialog_frag;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.l99.bedchat.R;

public class DebrisSuccessDialogFrag_ViewBinding implements Unbinder {
  private DebrisSuccessDialogFrag target;

  private View closeView;
  private View confirmView;

  @UiThread
  public DebrisSuccessDialogFrag_ViewBinding(DebrisSuccessDialogFrag fragment, View view) {
    this.target = fragment;

    fragment.mBgView=Utils.findRequiredViewAsType(view, R.id.bg_debris, "field 'mBgView'", ImageView.class);
    fragment.mDesView=Utils.findRequiredViewAsType(view, R.id.des, "field 'mDesView'", TextView.class);
    this.closeView = Utils.findRequiredView(view, R.id.close, "method 'onViewClicked'");
    // DebouncingOnClickListener drops further clicks that arrive in quick succession, so one tap
    // yields one onViewClicked call.
    closeView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
    this.confirmView = Utils.findRequiredView(view, R.id.confirm, "method 'onViewClicked'");
    confirmView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DebrisSuccessDialogFrag fragment = this.target;
    // A null target means unbind already ran; calling it again throws.
    if (fragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first marks this binding as spent for any later unbind call.
    this.target = null;
    fragment.mBgView = null;
    fragment.mDesView = null;
    this.closeView.setOnClickListener(null);
    this.closeView = null;
    this.confirmView.setOnClickListener(null);
    this.confirmView = null;
  }
}
