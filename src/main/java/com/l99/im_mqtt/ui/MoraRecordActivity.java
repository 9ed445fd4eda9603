/*
 * Shows two pages of mora record lists in a pager, with two radio buttons acting as tabs.
 * getContainerView inflates the layout, then initResource finds the views and fills btnList, and
 * then initView attaches the adapter; initView reads viewpager and list_types, so it must run
 * second. btnList drives the adapter: its size is the page count, and each button's position
 * becomes the argument of the fragment on that page. A button click moves the pager, and a page
 * change swaps the tab strip background.
 */
package com.l99.im_mqtt.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoraRecordActivity extends BaseAct implements View.OnClickListener {

	private RadioButton gift_receive, gift_send;
	private MyViewPager viewpager;
	private View rootView, list_types;
	//存放按钮的集合
	private List<RadioButton> btnList = new ArrayList<>();
	private myFragAdapter adapter;
	//存放fragment
	private Map<String, Fragment> fragMap = new HashMap<>();

	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setTitle("");
		headerBackTopView.setBackVisible(true);
	}

	@Override
	protected View getContainerView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.fragment_mora_record_list, null);
		// Order matters: initResource assigns the views that initView uses.
		initResource();
		initView();
		return rootView;
	}

	private void initView() {
		if(adapter == null){
			adapter = new myFragAdapter(getFragmentManager());
		}
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist, since btnList holds two buttons; each selection
				// records the same tracking event and picks the background that matches the page.
				switch (position) {
					case 0:
						CommonUtils.trackEventWithParam("", "myGiftP_type_choose");
						list_types.setBackgroundResource(R.drawable.bg_mypresent_list_2);
						break;
					case 1:
						CommonUtils.trackEventWithParam("", "myGiftP_type_choose");
						list_types.setBackgroundResource(R.drawable.bg_mypresent_list_1);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initResource() {
		if (rootView == null) return;
		viewpager = (MyViewPager) rootView.findViewById(R.id.viewpager_gift);
		//初始化按钮控件
		gift_receive = (RadioButton) rootView.findViewById(R.id.gift_receive);
		gift_send = (RadioButton) rootView.findViewById(R.id.gift_send);
		list_types = rootView.findViewById(R.id.list_types);

		gift_receive.setOnClickListener(this);
		gift_send.setOnClickListener(this);

		// Insertion order sets page order: gift_receive is page 0 and gift_send is page 1,
		// matching the positions used in onClick.
		btnList.add(gift_receive);
		btnList.add(gift_send);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.gift_receive:
				viewpager.setCurrentItem(0);
				break;
			case R.id.gift_send:
				viewpager.setCurrentItem(1);
				break;
		}
	}

	private class myFragAdapter extends FragmentStatePagerAdapter {

		myFragAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			if (btnList == null || btnList.size() <= i) return null;
			// Fragments are cached by the trimmed button text, so two buttons with the same text
			// would share one fragment on both pages.
			String btnTag = btnList.get(i).getText().toString().trim();
			if (fragMap.get(btnTag) == null) {//如果没有,把fragment添加进去
				fragment = new MoraRecordListFrag();
				Bundle bundle = new Bundle();
				// The page index, 0 or 1, is passed under this key; MoraRecordListFrag adds 1 to
				// it to form the record type it requests.
				bundle.putInt("MoraRecordListFrag", i);
				fragment.setArguments(bundle);
				fragMap.put(btnTag, fragment);
			} else {
				fragment = fragMap.get(btnTag);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return btnList.size();
		}


	}
}
