/*
 * Hosts the VIP purchase screen: the activity hides its own title bar and places a VIPBuyFragment
 * into the base layout, passing the launching intent's extras as its arguments. Back presses first
 * unwind the fragment back stack. Only when one entry or fewer remains does it log an event and
 * finish, with a slide-out animation either way.
 */
package com.l99.ui.personal;

import android.os.Bundle;
import android.view.View;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.bedutils.CommonUtils;
import com.l99.ui.personal.frag.VIPBuyFragment;
import com.l99.widget.HeaderBackTopView;

public class VIPCenterAct extends BaseAct {
	private boolean isFromUserList = false;
	private View baseLayout;

	@Override
	protected View getContainerView() {
		setBackground();
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			isFromUserList = bun.getBoolean("is_from_userlist", false);
		}
		baseLayout = getLayoutInflater().inflate(com.l99.bedchat.R.layout.base_act_layout, null);
		VIPBuyFragment vipBuyFra = new VIPBuyFragment();
		if (null != bun) {
			vipBuyFra.setArguments(bun);
		}
		replaceNewFragmentHideActivityTop(com.l99.bedchat.R.id.layout_base_act, vipBuyFra, vipBuyFra.getClass().getName());
		return baseLayout;
	}

	@Override
	protected void setTitleTop(HeaderBackTopView titleTop) {
		titleTop.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// A count of one means only the first fragment is left, so the activity itself closes
		// instead of popping it.
		if (mFragmentManager.getBackStackEntryCount() > 1) {
			mFragmentManager.popBackStack();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} else {
			CommonUtils.trackEventWithParam("buyvip_back", "buyvip_back");
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

}
