/*
 * Hosts the two-step province and city picker. It copies the launch extras into fields and stores
 * the "from" extra under the from_where preference that ProCityFragment reads. It then opens the
 * page named by enter_int: 0 for provinces and 1 for cities. Back pops a fragment while more than
 * one is stacked and otherwise closes the activity, both with a slide-right animation.
 */
package com.l99.ui.register.cityInfo;

import android.content.Intent;
import android.view.View;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.base.BaseFrag;
import com.l99.prefs.SpHelper;
import com.l99.widget.HeaderBackTopView;

public class ProvinceActivity extends BaseAct {

	/**
	 * -1 marks that no extras were read; a Bundle without enter_int yields 0 instead.
	 */
	private int enterInt = -1;
	public boolean enterDovebox = false;
	public boolean isMain = false;
	private String fragmentTag;
	public static int currentPage = 0;
	public String from;

	@Override
	protected void setTitleTop(HeaderBackTopView titleTop) {
		titleTop.setVisibility(View.GONE);
	}

	@Override
	protected View getContainerView() {
		readIntent(getIntent());
		showInitialFragment();
		return null;
	}

	private void readIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			enterInt = intent.getExtras().getInt("enter_int");
			enterDovebox = intent.getExtras().getBoolean("enter_dovebox");
			isMain = intent.getExtras().getBoolean("isMain");
			from = intent.getExtras().getString("from");
			SpHelper.putString("from_where", from);
			SpHelper.commit();
		}
	}

	private void showInitialFragment() {
		showFragment(enterInt != -1 ? enterInt : 0);
	}

	public void showFragment(int pageInt) {
		switch (pageInt) {
		case 0:
			fragmentTag = "provinceFragment";
			BaseFrag provinceFragment = new ProvinceFragment();
			addNewFragmentHideActivityTop(provinceFragment, fragmentTag);
			break;

		case 1:
			fragmentTag = "ProCityFragment";
			// Static, so the value is shared by every instance; it is set only here and never
			// reset in this class.
			currentPage = 1;
			BaseFrag cityFragment = new ProCityFragment();
			addNewFragmentHideActivityTop(cityFragment, fragmentTag);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		int count = mFragmentManager.getBackStackEntryCount();
		if(count > 1){
			mFragmentManager.popBackStack();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}else{
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		
	}
}
