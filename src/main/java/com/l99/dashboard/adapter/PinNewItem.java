/*
 * Handles a tap by opening the space of the user whose id is the Long tag on the clicked view,
 * after filtering repeat taps. A signed-out user is sent to the login screen with a slide-up
 * animation instead. The constructor's context is cast to Activity on each tap, so the view must
 * be created with an activity context.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.l99.DoveboxApp;
import com.l99.R;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.text.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.login.Login;

public class PinNewItem extends RelativeLayout implements View.OnClickListener {

	private Context context;

	public PinNewItem(Context context) {
		this(context, null);
	}

	public PinNewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isRepeatTapOne()) {
			return;
		}
		Activity activity = (Activity) context;
		if (DoveboxApp.getInstance().getCurrentUser() == null) {
			ActivityNav.startActivity(activity, Login.class,
					360, R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top);
			return;
		}
		// The tag must be a Long, or this cast throws ClassCastException.
		Long tag = (Long) v.getTag();
		Navigator.openUserSpace(activity, tag);
	}

}
