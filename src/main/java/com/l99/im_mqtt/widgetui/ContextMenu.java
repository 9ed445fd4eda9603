/*
 * Activity shown as a pop-up menu for a chat message that reports the chosen action to its caller
 * through setResult. The caller's extras decide which rows appear, and every result carries the
 * "position" extra back so the caller knows which message was acted on. A static field holds the
 * live instance from onCreate until onDestroy.
 */
package com.l99.im_mqtt.widgetui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;

public class ContextMenu extends Activity{
	private static ContextMenu mInstanse;
	private int position;

	public static ContextMenu getInstanse(){
		return mInstanse;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstanse = this;
		setContentView(R.layout.context_menu_for_text);
		final View copy_layout = findViewById(R.id.copy_layout);
		final View report_layout=findViewById(R.id.report_layout);
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", -1);
		Long account_id=intent.getLongExtra("accountid",0);
		if(type > 0){
			copy_layout.setVisibility(View.VISIBLE);
		}else {
			copy_layout.setVisibility(View.GONE);
		}
		// Report is hidden for a missing account id, which defaults to 0, and for the current
		// user's own account.
		if(account_id>0 && account_id.longValue()!=DoveboxApp.getInstance().getCurrentUser().account_id)
			report_layout.setVisibility(View.VISIBLE);
		else
			report_layout.setVisibility(View.GONE);

		position = intent.getIntExtra("position", -1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInstanse = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view closes the menu without a result, so the caller
		// receives RESULT_CANCELED.
		finish();
		return true;
	}

	/**
	 * 点击复制按钮后调用该方法
	 */
	public void copy(View v){
		// Result codes are 1 for copy, 2 for delete and 4 for report.
		setResult(1, new Intent().putExtra("position", position));
		finish();
	}

	/**
	 * 点击删除按钮后调用该方法
	 */
	public void delete(View v){
		setResult(2, new Intent().putExtra("position", position));
		finish();
	}
	// 举报
	public void report(View v) {
		setResult(4, new Intent().putExtra("position", position));
		finish();
	}
}
