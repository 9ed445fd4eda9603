/*
 * Abstract activity base that inflates one shared shell layout with a header, a guide overlay and
 * a content frame. It places the view from getContainerView into that frame, then hands the header
 * to setTitleTop and calls init. onCreate sets a translucent window format before initActivity
 * runs. initActivity builds the shell only while mRootView is null, but it re-runs setTitleTop and
 * init on every call. Resume and pause report page start and end to Umeng under the class's simple
 * name. Helper methods manage ListView empty views and push fragments onto the back stack,
 * optionally hiding the header.
 */
package com.l99.base;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.bedutils.cache.CacheManager;
import com.l99.bedutils.ui.ScreenUtils;
import com.l99.widget.HeaderBackTopView;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("CutPasteId")
public abstract class BaseAct extends SimpeBaseAct {

	protected CacheManager aCache;

	protected ViewGroup mRootView;
	protected HeaderBackTopView top;
	/**
	 * Simple class name of the concrete subclass, used as the Umeng page name in onResume and
	 * onPause.
	 */
	protected String tag = this.getClass().getSimpleName();
	public ImageView ivBtn, ivText;
	public FrameLayout guide;
	public RelativeLayout mRlContent;
	public FragmentManager mFragmentManager;

	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(tag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(tag);
	}

	public void setBackground() {
		// mRootView must already exist. Subclasses may call this from getContainerView because
		// initActivity assigns mRootView before it calls that method.
		mRootView.setBackgroundColor(ActivityCompat.getColor(this,R.color.bg_main));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.initActivity();
	}

	protected abstract void setTitleTop(HeaderBackTopView mTop);

	protected void init() {

	}
	
	protected void initActivity() {
		mFragmentManager = getFragmentManager();
		if (mRootView == null) {
			// A window feature must be requested before content is added, so this has to stay
			// ahead of setContentView below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			aCache = CacheManager.getInstance(getApplicationContext());
			mRootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.base_act_layout, null);
            top = (HeaderBackTopView) mRootView.findViewById(R.id.id_top);
            guide = (FrameLayout) mRootView.findViewById(R.id.base_layout);
            ivText = (ImageView) mRootView.findViewById(R.id.iv_guide_text);
            ivBtn = (ImageView) mRootView.findViewById(R.id.iv_guide_item);
            mRlContent = (RelativeLayout) mRootView.findViewById(R.id.rl_content);

            setContentView(mRootView);

			ScreenUtils.setStatusBarStyle(this);

			// Removes the window background, so only the root view's own background is drawn
			// behind the content.
			getWindow().setBackgroundDrawable(null);

			FrameLayout mContent = (FrameLayout) mRootView.findViewById(R.id.id_content);

			// Runs after setContentView and after top, guide and the other shell fields are
			// assigned, so a subclass can use them while building its view. A null return leaves
			// the content frame empty.
			View containerView = getContainerView();
			if (containerView != null) {
				mContent.addView(containerView);
			}
		}


        // Reached even when the shell already existed, so setTitleTop and init run again on each
        // initActivity call.
        setTitleTop(top);
        init();
	}

	/**
	 *
	 * @param listview           待设置的ListView
	 * @param imgID              要显示的图片ID
	 * @param resIDtext          要显示的文字ID
	 */
	public void setEmpty(ListView listview, int imgID, int resIDtext) {
		// A null list is ignored. An existing empty view is reused and must contain the nomoredata
		// and nomoredesc ids, because both are looked up and written unconditionally.
		if (null == listview)
			return;
		View viewEmpty = null;
		if (listview.getEmptyView() == null) {
			viewEmpty = LayoutInflater.from(BaseAct.this).inflate(R.layout.empty_view, null);
			listview.setEmptyView(viewEmpty);
		}
		else
			viewEmpty = listview.getEmptyView();

		((ImageView) viewEmpty.findViewById(R.id.nomoredata)).setImageResource(imgID);
		((TextView) viewEmpty.findViewById(R.id.nomoredesc)).setText(resIDtext);
	}

	/**
	 *
	 * @param listview           待设置的ListView
	 * @param imgID              要显示的图片ID
	 * @param str              要显示的文字
	 */
	public void setEmpty(ListView listview, int imgID, String str) {
		if (null == listview)
			return;
		// Unlike the int overload, an already-set empty view is left unchanged. Once an empty view
		// exists, the image and text of later calls are not applied.
		if (listview.getEmptyView() != null) {
			return;
		}

		View viewEmpty = null;
		viewEmpty = LayoutInflater.from(BaseAct.this).inflate(R.layout.empty_view, null);

		((ImageView) viewEmpty.findViewById(R.id.nomoredata)).setImageResource(imgID);
		((TextView) viewEmpty.findViewById(R.id.nomoredesc)).setText(str);
		listview.setEmptyView(viewEmpty);
	}

	public void hideEmpty(final ListView listView){
		if (null == listView)
			return;

		// Acts only when no adapter is set. It installs a zero-item adapter and clears the empty
		// view. A list that already has an adapter is left untouched.
		if(listView.getAdapter() == null){
			listView.setAdapter(new BaseAdapter() {

				@Override
				public int getCount() {
					return 0;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return null;
				}

			});
			listView.setEmptyView(null);
		}
	}

	protected abstract View getContainerView();

	public HeaderBackTopView getTop(){
		return top;
	}


	public void hideTop() {
		// Hides the header only while it is visible; a header that is already hidden or gone keeps
		// its state.
		if (top != null && top.getVisibility() == View.VISIBLE) {
			top.setVisibility(View.GONE);
		}
	}

	public void replaceNewFragmentHideActivityTop(BaseFrag fragment, String tag, boolean showTop) {
		replaceNewFragmentHideActivityTop(R.id.layout_base_act, fragment, tag, showTop);
	}

	public void replaceNewFragmentHideActivityTop(int layoutId, BaseFrag fragment, String tag) {
		replaceNewFragmentHideActivityTop(layoutId, fragment, tag, true);
	}

	/**
	 * Replaces whatever sits in layoutId and records the transaction on the back stack under tag,
	 * so back restores the previous fragment. commitAllowingStateLoss lets the commit go through
	 * even after state is saved. The header is hidden only when showTop is false. The
	 * three-argument overload passes true, and the two-argument one targets layout_base_act.
	 */
	public void replaceNewFragmentHideActivityTop(int layoutId, BaseFrag fragment, String tag, boolean showTop) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(layoutId, fragment, tag);
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
		if (!showTop) {
			hideTop();
		}
	}

	public void addNewFragmentHideActivityTop(BaseFrag fragment, String tag) {
		addNewFragmentHideActivityTop(R.id.id_content, fragment, tag);
	}

	/**
	 * Adds the fragment on top of the existing one instead of replacing it, and always hides the
	 * header. The two-argument overload targets the id_content frame.
	 */
	public void addNewFragmentHideActivityTop(int layoutId, BaseFrag fragment, String tag) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(layoutId, fragment, tag);
		ft.addToBackStack(tag);
		ft.commitAllowingStateLoss();
		hideTop();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Set after super.onBackPressed, so the slide animation applies to the pop or finish that
		// call just triggered.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}



}
