/*
 * Abstract fragment base that wraps the subclass's view in a vertical LinearLayout. The layout
 * stacks a new header, an optional title view, and the container view stretched to match the
 * parent. setHeaderTop is called after the container view exists. The wrapper consumes every touch
 * event. Page start and end are reported to Umeng, the fragment is handed to LeakCanary's
 * RefWatcher after its view is destroyed, and a loading dialog is created lazily and reused.
 */
package com.l99.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.cache.CacheManager;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.widget.HeaderBackTopView;
import com.squareup.leakcanary.RefWatcher;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFrag extends Fragment {
	protected HeaderBackTopView mTop;
	protected Activity mActivity;
	protected FragmentManager mFragmentManager;
	protected LinearLayout llayout;
	protected CacheManager mCache;
	private Dialog mLoadingDialog;
	protected boolean useBackground = true;
	/**
	 * Simple class name of the concrete fragment, used as the Umeng page name.
	 */
	protected String tag = this.getClass().getSimpleName();

	public BaseFrag() {
		super();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The watcher may be null, in which case no leak watch is registered.
		RefWatcher refWatcher = DoveboxApp.getRefWatcher();
		if (refWatcher != null) {
			refWatcher.watch(this);
		}
	}

	protected abstract View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected View getViewTitle(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	protected abstract void setHeaderTop(HeaderBackTopView top);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs a non-null container, since its context is read directly. mActivity and
		// mFragmentManager stay unset when no activity is attached.
		Context context = container.getContext();
		if (getActivity() != null) {
			mActivity = getActivity();
			mFragmentManager = mActivity.getFragmentManager();
		}
		mCache = CacheManager.getInstance(context);
		llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.VERTICAL);
		mTop = new HeaderBackTopView(context);
		llayout.addView(mTop);

		View titleView = getViewTitle(inflater, container, savedInstanceState);
		if (titleView != null) {
			llayout.addView(titleView);
		}

		View containerView = getContainerView(inflater, container, savedInstanceState);
		// Called after getContainerView, so a subclass can configure the header using views it
		// just built.
		setHeaderTop(mTop);
		llayout.addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// swallow touches so they do not reach views underneath this fragment
		llayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return llayout;
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}


	protected void showLoadingDialog() {
		showLoadingDialog(null);
	}
	
	protected void showLoadingDialog(String msg) {
		// The dialog is built only once. A message passed on a later call is ignored and the first
		// dialog is shown again. Nothing is shown if there is no activity or it is finishing.
		if (mLoadingDialog == null) {
			Activity mActivity = getActivity();
			if (mActivity == null) {
				return;
			}

			if (mActivity.isFinishing()) {
				return;
			}
			if (TextUtils.isEmpty(msg)) {
				mLoadingDialog = DialogHelper.showLoadingDialog((Context) mActivity, getString(R.string.loading));
			}else {
				mLoadingDialog = DialogHelper.showLoadingDialog((Context) mActivity, msg);
			}
		}
		mLoadingDialog.show();
	}


	protected void hideLoadingDialog() {
		// Dismisses only a dialog that exists and is currently showing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

}
