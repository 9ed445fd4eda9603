/*
 * Base for Activity-bound popups: the constructor records the display metrics, sets a transparent
 * background and installs the view from createView as content.
 */
package com.l99.dovebox.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

public abstract  class  BasePopupWindow  extends PopupWindow{
	protected Activity activity;
	protected BasePopupWindow popup;

	protected DisplayMetrics metrics;
	
	public BasePopupWindow(Activity activity, Bundle savdInstanceState) {
		super(activity);
		this.activity = activity;
		popup = this;

		metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// createView runs before subclass constructors and field initializers, so it may rely only
		// on activity and metrics.
		popup.setContentView(createView(savdInstanceState));
	}


	public abstract View createView(Bundle savedInstanceState);
}
