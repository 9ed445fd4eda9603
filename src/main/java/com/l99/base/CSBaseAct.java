/*
 * Abstract activity base for layouts that supply their own header. onCreate requests no title,
 * grabs the app and session singletons, sets the layout from getLayoutId, and initializes the
 * header if present. It then runs initView, initListener and initData in that order. Back finishes
 * the activity with a slide animation, and one lazily built loading dialog is reused.
 */
package com.l99.base;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.ui.ScreenUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.widget.HeaderBackTopView;
import com.umeng.analytics.MobclickAgent;

public abstract class CSBaseAct extends SimpeBaseAct {
	protected DoveboxApp mApplication;
	protected AppSessionState mDataManager;
	protected FragmentManager mFragmentManager;
	protected Dialog mProgressDialog;
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mApplication = DoveboxApp.getInstance();
		mDataManager = AppSessionState.getInstance();
		mFragmentManager = getFragmentManager();
		// A layout id of 0 skips setContentView. In that case no id_top view can be found and
		// initHeader is not called.
		if (getLayoutId() != 0)
			setContentView(getLayoutId());
		HeaderBackTopView top = (HeaderBackTopView)findViewById(R.id.id_top);
		if (top != null) {
			initHeader(top);
		}
		ScreenUtils.setStatusBarStyle(this);
		// initView runs before initListener, so listeners can attach to views that already exist,
		// and initData runs last.
		initView();
		initListener();
		initData();
	}

	protected abstract void initHeader(HeaderBackTopView top);
	

	protected abstract void initView();
	
	
	protected abstract void initData();
	
	protected abstract void initListener();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Calls finish directly instead of super.onBackPressed, so the activity closes even when
		// fragments are on the back stack.
		finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	protected void showLoadingDialog() {
		showLoadingDialog(null);
	}

	protected void showLoadingDialog(String msg) {
		// Built only once, so a message passed on a later call is ignored and the first dialog is
		// shown again.
		if (mProgressDialog == null) {
			if (TextUtils.isEmpty(msg)) {
				mProgressDialog = DialogHelper.showLoadingDialog((Context) this, getString(R.string.loading));
			}else {
				mProgressDialog = DialogHelper.showLoadingDialog((Context) this, msg);
			}
		}
		mProgressDialog.show();

	}

	protected void hideLoadingDialog() {
		// Dismisses whenever a dialog has been created, even if it is not currently showing.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
}
