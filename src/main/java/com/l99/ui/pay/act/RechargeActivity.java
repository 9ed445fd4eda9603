/*
 * Hosts the account and recharge screen. The header links to the bill history activity and has a
 * tracked back button. The body holds the recharge fragment, which is added on first creation and
 * receives the intent's extras as its arguments.
 */
package com.l99.ui.pay.act;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.l99.R;
import com.l99.base.BaseAct;
import com.l99.bedutils.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.pay.rechargelongbi.RechargeLongbiFragment;
import com.l99.widget.HeaderBackTopView;

public class RechargeActivity extends BaseAct {

	private View containerView;

	@Override
	protected void setTitleTop(HeaderBackTopView title) {
		title.setTitle("我的账户");
		title.setBackVisible(true);
		title.addRightText("账单明细", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNav.startActivity(RechargeActivity.this,
						CSCostHistoryAct.class, null,
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				CommonUtils.trackEvent("myAccountP_details_click");
			}
		});
		title.getViewTopBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.trackEvent("billP_back_click");
				onBackPressed();
			}
		});
	}

	@Override
	protected View getContainerView() {
		containerView = LayoutInflater.from(this).inflate(
				com.l99.bedchat.R.layout.act_recharge, null);
		TextView qqNumber = (TextView) containerView
				.findViewById(com.l99.bedchat.R.id.qq_number);
		// Passes the view together with the text the layout already gives it.
		CommonUtils.showQqNumber(this, qqNumber, qqNumber.getText().toString());
		return containerView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the fragment added earlier, so adding
		// another here would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		RechargeLongbiFragment frag = new RechargeLongbiFragment();
		if (getIntent() != null && getIntent().getExtras() != null) {
			frag.setArguments(getIntent().getExtras());
		}
		mFragmentManager.beginTransaction()
				.add(com.l99.bedchat.R.id.fl_recharge, frag)
				.commit();
	}

	@Override
	public void onBackPressed() {
		// With exactly one back-stack entry, back closes the activity instead of popping that
		// entry; any other count uses the default handling.
		if (mFragmentManager.getBackStackEntryCount() == 1) {
			finish();
		} else {
			super.onBackPressed();
		}

	}
}
