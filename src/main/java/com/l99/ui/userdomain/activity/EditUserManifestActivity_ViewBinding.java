/*
 * Connects the three view fields of EditUserManifestActivity to views in a layout, and clears them
 * again on unbind.
 */
package com.l99.ui.userdomain.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.l99.bedchat.R;
import com.l99.widget.HeaderBackTopView;

public class EditUserManifestActivity_ViewBinding implements Unbinder{
  private EditUserManifestActivity target;

  @UiThread
  public EditUserManifestActivity_ViewBinding(EditUserManifestActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.mIdTop = Utils.findRequiredViewAsType(source, R.id.id_top, "field 'mIdTop'", HeaderBackTopView.class);
    target.mEtContent = Utils.findRequiredViewAsType(source, com.iqcong.qingcongqi.R.id.et_content, "field 'mEtContent'", EditText.class);
    target.mTvLength = Utils.findRequiredViewAsType(source, R.id.tv_length, "field 'mTvLength'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditUserManifestActivity target = this.target;
    // A second unbind throws; the first one drops the target and nulls its view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIdTop = null;
    target.mEtContent = null;
    target.mTvLength = null;
  }
}
