/*
 * Static keyboard helpers that work through the app-wide InputMethodManager, plus a setText that
 * skips null. Each helper returns quietly when its Activity, view or the service is null.
 */
package com.l99.ui.userinfo.activity.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.l99.DoveboxApp;

public class InputMethodUtils {

	/**
	 * Hides the keyboard for whichever window owns the token, with no extra flags.
	 */
	public static void hideSoftInputByToken(IBinder token) {
		InputMethodManager imm = (InputMethodManager) DoveboxApp.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}

	/**
	 * Toggles the keyboard only when the window's softInputMode equals
	 * SOFT_INPUT_STATE_UNSPECIFIED exactly.
	 */
	public static void toggleSoftInputIfUnset(Activity activity) {
		if (null == activity) {
			return;
		}
		int softInputMode = activity.getWindow().getAttributes().softInputMode;
		// The whole mode field is compared, so any adjust flag set alongside an unspecified state
		// makes this false.
		if (softInputMode == LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) DoveboxApp
					.getInstance().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (null != imm) {
				// 非强制的状态
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	public static void hideSoftInputForView(Activity activity, View view) {
		if (null == activity) {
			return;
		}
		if (null == view) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) DoveboxApp.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * A null string leaves the view's current text unchanged instead of clearing it.
	 */
	public static void setTextIfNotNull(TextView view, String str) {
		if (null == view) {
			return;
		}
		if (null == str) {
			return;
		}
		view.setText(str);
	}
}
