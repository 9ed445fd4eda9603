/*
 * Catches the back key before the input method can consume it and sends it to the hosting
 * activity.
 */
package com.l99.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextPreIme extends EditText {
	public EditTextPreIme(Context context) {
		super(context);
	}
	
	public EditTextPreIme(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EditTextPreIme(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event){
		// Both down and up are consumed, and only up calls onBackPressed. The context must be an
		// Activity, or the cast throws.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				((Activity)getContext()).onBackPressed();
			}
			return true;
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
