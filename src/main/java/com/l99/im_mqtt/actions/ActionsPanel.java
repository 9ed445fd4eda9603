/*
 * Shows a list of chat actions as swipeable pages with a row of dot indicators under them. The
 * layout is inflated into the panel when it is constructed. setActions then wires a ViewPager to
 * an ActionsPagerAdapter built from the list and draws the indicator. A page-change listener
 * redraws the dots on every page selection, so the highlighted dot follows the visible page.
 */
package com.l99.im_mqtt.actions;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.l99.bedchat.R;
import com.calmeto.mqttsdk.utils.Null;

import java.util.List;

public class ActionsPanel extends FrameLayout{
	private View mRootView;
	
	public ActionsPanel(Context paramContext) {
		this(paramContext, null);
	}
	
	public ActionsPanel(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		// With attachToRoot true, inflate returns the root passed in, so mRootView is this panel
		// and later lookups search the inflated children.
		mRootView = LayoutInflater.from(paramContext).inflate(R.layout.view_actions_layout, this, true);
	}
	
	public void setActions(List<BaseAction> actions) {
		// A null or empty list returns early, so any pager set up by an earlier call stays as it
		// was.
		if (Null.isEmpty(actions)) {
			return;
		}
		init(mRootView, actions);
	}
	
	private void init(View paramView, List<BaseAction> paramList) {
		ViewPager localViewPager = (ViewPager) paramView.findViewById(R.id.viewPager);
		final ViewGroup indicator = (ViewGroup) paramView.findViewById(R.id.actions_page_indicator);		
		ActionsPagerAdapter localActionsPagerAdapter = new ActionsPagerAdapter(localViewPager, paramList);
		localViewPager.setAdapter(localActionsPagerAdapter);
		// The dot count comes from the adapter's page count, not from the size of the action list.
		final int count = localActionsPagerAdapter.getCount();
		initPageListener(indicator, count, localViewPager);
	}
	
	private void initPageListener(final ViewGroup indicator, final int count , final ViewPager viewPager) {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
				
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			public void onPageSelected(int position) {
				setIndicator(indicator, count, position);
			}
		});
		// The first page is drawn here because the listener only runs when the selected page
		// changes.
		setIndicator(indicator, count, 0);
	}
	
	private void setIndicator(ViewGroup indicator, int count, int position) {
		// With one page or none, the indicator is left empty rather than showing a lone dot.
		if (count <= 1) {
			indicator.removeAllViews();
		} else {
			// Dots are rebuilt from scratch each time; for example, count 3 and position 1 gives
			// unselected, selected, unselected.
			indicator.removeAllViews();
			for(int i =0;i< count; i++) {
				ImageView imageView = new ImageView(indicator.getContext());
				imageView.setId(i);
				int resId = i == position ? R.drawable.action_page_selected: R.drawable.action_page_unselected;
				imageView.setBackgroundResource(resId);
				indicator.addView(imageView);
			}
		}
	}
	
}
