/*
 * Hosts a two-page hall: a broadcast page at position 0 and a team list at position 1, switched by
 * two radio buttons or by swiping the ViewPager. currentTab holds the active page name. Page
 * selection writes it to the session state, and restoreTab reads it back when the view is built or
 * the fragment is shown again. The fragment also listens on the default EventBus for filter, @-me
 * and red-packet events; it re-posts the chosen hall type as an IntHolder and drops in a
 * red-packet banner that a Handler timer hides. View-bound state (page cache, handler, animator)
 * is released in onDestroyView.
 */
package com.l99.ui.index;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.CommonUtils;
import com.l99.diyview.ViewDynamicAnimation;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.notify.AtMeSelectedEvent;
import com.l99.notify.RedPacketEvent;
import com.l99.chat.group.CountHolder;
import com.l99.chat.group.IntHolder;
import com.l99.interfaces.ConfirmListener;
import com.l99.im_mqtt.myteam.MqMyTeamListAct;
import com.l99.im_mqtt.recommend.MqTeamListFragment;
import com.l99.prefs.ActivityNav;
import com.l99.ui.post.activity.PublishBroadcastActivity;
import com.l99.videocall.VideoChatViewService;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.NewMarqueeView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomepageBigHallFragment extends BaseFrag implements View.OnClickListener, HallFragment.OnEffectListener {

	private ViewPager viewPager;
	protected RadioButton topTitleRadio;
	private RadioButton bedTalkRadio;
	private RelativeLayout rightFuncLayout;
	private RelativeLayout leftFuncLayout;
	private TextView rightFuncText;
    /**
     * Emptied and set to null in onDestroy.
     */
    public HashMap<String, Bitmap> bitmapCache;
	/**
	 * Filter passed to the broadcast-filter dialog; kept apart from the static
	 * HallFragment.hallType that the dialog callback and the CountHolder handler read and set.
	 */
	protected int hallType;
	private HallPagerAdapter pagerAdapter;
	/**
	 * Its length sets the pager's page count, and its strings are the two values selectTab
	 * accepts.
	 */
	private String[] tabNames = {"broadcast_station", "bed_talk"};
	/**
	 * Pages keyed by pager position; getItem dereferences it without a null check, so it must
	 * exist whenever the pager asks for pages.
	 */
	public HashMap<Integer, Fragment> fragmentCache;
	private String currentTab = "broadcast_station";
	private ImageView downArrow;
	private ViewDynamicAnimation dynamicAnim;
	private NewMarqueeView marqueeView;
	private View redPacketView;
	/**
	 * Runs the delayed hide of the red packet; onDestroyView sets it to null and getContainerView
	 * makes a new one.
	 */
	private Handler handler = new Handler();
	/**
	 * Id of the last red packet that started a hide timer; a timer is only restarted when an event
	 * carries a different id.
	 */
	private long redPacketId;
	/**
	 * Built on the first showRedPacket call and reused after that; onDestroyView drops it.
	 */
	private AnimatorSet redPacketAnimator;
	private View redPacketUp;
	private View redPacketDown;

	@Override
	protected void setHeaderTop(HeaderBackTopView header) {
		header.setVisibility(View.GONE);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Leaves the big hall on the MQTT agent whenever the fragment detaches.
		MQTTAgent.getInstance().logoutBigHall();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Resets the shared static filter to type 0, which the filter dialog labels as all
        // broadcasts.
        HallFragment.hallType = 0;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
        if(bitmapCache != null ) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        EventBus.getDefault().unregister(this);
    }
	
	@Override
	protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		 
		 View view = inflater.inflate(R.layout.layout_big_hall_frag, container, false);
		 // onDestroyView nulls the handler, so a rebuilt view needs a fresh one before red-packet
		 // events arrive.
		 if (handler == null)
			 handler = new Handler();
		
		 initViews(view);
		 
		 // Created after the adapter is attached but before restoreTab moves the pager.
		 fragmentCache = new HashMap<Integer, Fragment>();
		
		 restoreTab();
		 
		 return view;
	}

	// Reopens the tab that was stored when a page was last selected.
	private void restoreTab() {
		String tab = "broadcast_station";
		// Any stored value other than "broadcast_station" opens the team page: a stored "bed_talk"
		// gives page 1, while an empty value keeps page 0.
		if (!TextUtils.isEmpty(AppSessionState.getInstance().getHallTab())) {
			if (!AppSessionState.getInstance().getHallTab().equals("broadcast_station"))
				tab = "bed_talk";
		}
		selectTab(tab);
	}
	
	@Override
	public void onEffectReceived(BroadcastInfoData.Effect effect) {
		int giftType = effect.gif_flag;
		// Only effects with a positive present_id are played, keyed by that id as a string.
		if (effect.present_id > 0) {
			dynamicAnim.playEffect(String.valueOf(effect.present_id), effect);
		}
	}

	@Override
	public void onClick(View v) {
		String tab;
		switch (v.getId()) {
		case R.id.rb_view_top_title:
		case R.id.iv_down:
			tab = "broadcast_station";
			// Tapping the title or arrow while the broadcast page is already active opens the
			// filter dialog instead of switching.
			if (currentTab.equals(tab)) {
				showTypeDialog();
				return;
			}
			break;
		case R.id.tv_bed_talk:
			tab = "bed_talk";
			break;
		case R.id.rl_right_func:
			// The right button publishes a broadcast on page 0 and opens the team list activity on
			// page 1.
			if ("broadcast_station".equals(currentTab)) {
				// Publishing is refused with a toast while a video chat is running.
				if (VideoChatViewService.isRunning()) {
					ToastUtil.show(DoveboxApp.getInstance().getString(R.string.video_chat_busy));
					return;
				}
				trackClick("hallP_release_click");
				ActivityNav.startActivity(mActivity, PublishBroadcastActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			} else if("bed_talk".equals(currentTab)) {
						trackClick("groupListP_add_click");
						ActivityNav.startActivity(mActivity, MqMyTeamListAct.class, com.l99.R.anim.slide_in_from_right,
								com.l99.R.anim.slide_out_to_left);
			} else return;
			return;
		case R.id.redPacket:
			SchemeRouter.openRedPacketRain(mActivity, redPacketId);
			// Stops the drop-and-pulse animation, but the banner stays visible, since
			// hideRedPacket is not called.
			if (redPacketAnimator != null && redPacketAnimator.isRunning()) {
				redPacketAnimator.end();
				redPacketAnimator.cancel();
			}
			return;
		case R.id.rl_left_func:

			// Taps that the helper reports as repeats are ignored, so one burst of taps cannot
			// finish the activity twice.
			if (com.l99.bedutils.text.CommonUtils.isRepeatTapFour()) {
				return;
			}
			if (topTitleRadio != null && topTitleRadio.isChecked()) {
				trackClick("hallP_back_click");
			} else if (bedTalkRadio != null) {
				bedTalkRadio.isChecked();
			}
			if (mActivity != null && !mActivity.isFinishing()) {
				mActivity.finish();
				mActivity.overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
			}
			return;
		default :
			return;
		}

		// Only the two tab cases reach this point; every other case returns early.
		selectTab(tab);
	}
	
	private void trackClick(String eventId) {
		CommonUtils.trackEvent(eventId);
	}

	private void initViews(View view) {
		viewPager = (ViewPager)view.findViewById(R.id.viewpager);

		topTitleRadio = (RadioButton) view.findViewById(R.id.rb_view_top_title);
		bedTalkRadio = (RadioButton) view.findViewById(R.id.tv_bed_talk);
		rightFuncText = (TextView) view.findViewById(R.id.tv_right_func);
		downArrow = (ImageView) view.findViewById(R.id.iv_down);
		leftFuncLayout = (RelativeLayout) view.findViewById(R.id.rl_left_func);
		rightFuncLayout = (RelativeLayout) view.findViewById(R.id.rl_right_func);

		marqueeView = (NewMarqueeView) view.findViewById(R.id.marqueeView);
		redPacketView = view.findViewById(R.id.redPacket);
		redPacketDown = view.findViewById(R.id.redPacket_down);
		redPacketUp = view.findViewById(R.id.redPacket_up);
		dynamicAnim = (ViewDynamicAnimation) view.findViewById(R.id.view_dynamic_anim);
		dynamicAnim.setMarqueeView(marqueeView);
		marqueeView.setHallMarquessAnim(true);
		view.findViewById(R.id.anchors_list).setVisibility(View.VISIBLE); // the recommended anchors load when shown

		topTitleRadio.setOnClickListener(this);
		bedTalkRadio.setOnClickListener(this);
		leftFuncLayout.setOnClickListener(this);
		rightFuncLayout.setOnClickListener(this);
		redPacketView.setOnClickListener(this);
		downArrow.setOnClickListener(this);

		if (pagerAdapter == null)
			pagerAdapter = Build.VERSION.SDK_INT >= 17 ? new HallPagerAdapter(getChildFragmentManager()) : new HallPagerAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		
		// Keeps the radios, currentTab, the right-button icon and the stored session tab in step,
		// whether the page changed by swipe or by setCurrentItem.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					topTitleRadio.setChecked(true);
					bedTalkRadio.setChecked(false);
					currentTab = "broadcast_station";
					rightFuncText.setBackgroundResource(R.drawable.icon_release_selector);
					if(!topTitleRadio.isChecked()){
						topTitleRadio.setChecked(true);
					}
					break;
				case 1:
					bedTalkRadio.setChecked(true);
					topTitleRadio.setChecked(false);
					currentTab = "bed_talk";
					rightFuncText.setBackgroundResource(R.drawable.icon_add_group);
					if(!bedTalkRadio.isChecked()){
						bedTalkRadio.setChecked(true);
					}
					break;
				}
				// Stored so that restoreTab reopens this page later.
				AppSessionState.getInstance().setHallTab(currentTab);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	public void selectTab(String tab) {
		// currentTab takes tab as given, before the empty check. The page listener overwrites it
		// only when the page actually changes. An unknown name is stored, but the pager does not
		// move.
		currentTab = tab;
		if (TextUtils.isEmpty(tab))
			tab = "broadcast_station";
		if ("broadcast_station".equals(tab))
			viewPager.setCurrentItem(0);
		else if ("bed_talk".equals(tab))
			viewPager.setCurrentItem(1);
		else
			return;
	}
	
	protected void showTypeDialog() {
		// onConfirm reads the static HallFragment.hallType, not the field. It sets the title and
		// re-posts that type as an IntHolder; types other than 0, 1, 4 and 5 change nothing. Type
		// 5 also resets the field to 0.
		Dialog dialog = DialogHelper.showBroadcastFilter(mActivity, hallType, new ConfirmListener() {

			@Override
			public void onConfirm() {
				switch (HallFragment.hallType){
				case 0:
					topTitleRadio.setText(R.string.all_brocast);
					EventBus.getDefault().post(new IntHolder(0));
					break;
				case 1:
					topTitleRadio.setText(R.string.system_brocast);
					EventBus.getDefault().post(new IntHolder(1));
					break;
				case 5:
					topTitleRadio.setText(R.string.at_me);
					hallType = 0;
					EventBus.getDefault().post(new IntHolder(5));
					break;
				case 4:
					topTitleRadio.setText(R.string.my_brocast);
					EventBus.getDefault().post(new IntHolder(4));
					break;
				}
			}
			
		});
		// Rotates the arrow along with the dialog.
		CommonUtils.rotateArrowOnDialog(dialog, downArrow);
		dialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CountHolder countHolder) {
		selectTab("broadcast_station");
		HallFragment.hallType = countHolder.getCount();
		if (5==HallFragment.hallType) {
			topTitleRadio.setText(R.string.at_me);
			hallType = 0;
		} else {
			topTitleRadio.setText(R.string.all_brocast);
		}
		EventBus.getDefault().post(new IntHolder(HallFragment.hallType));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Passes the shown state on to the team page if it has been created, then reopens the
			// stored tab.
			if ((fragmentCache != null) && (fragmentCache.containsKey(1))) {
				fragmentCache.get(1).onHiddenChanged(hidden);
			}
			restoreTab();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (fragmentCache != null) {
			fragmentCache.clear();
			fragmentCache = null;
		}
		// Drops any pending red-packet hide before the handler is released.
		handler.removeCallbacksAndMessages(null);
		// The handler stays null until the view is created again, and the red-packet code checks
		// for null before posting.
		handler = null;
		if (redPacketAnimator != null) {
			// Listeners are removed before ending, and the set is dropped, so the next
			// showRedPacket builds a new set bound to the new view's banner.
			redPacketAnimator.removeAllListeners();
			redPacketAnimator.end();
			redPacketAnimator.cancel();
			redPacketAnimator = null;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(AtMeSelectedEvent event) {
		// The @-me choice resets the field filter to 0 and centres the title text.
		hallType = 0;
		topTitleRadio.setText(R.string.at_me);
		topTitleRadio.setGravity(Gravity.CENTER);
	}

	// Type 1 withdraws the red packet; any other type shows it and hides it again after the given seconds.
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RedPacketEvent event) {
		final long id = event.getId();
		final int type = event.getType();
		// A hidden banner drops in for any type other than 1.
		if (redPacketView != null && redPacketView.getVisibility() != View.VISIBLE && type != 1) {
			showRedPacket();
		} else if (redPacketView != null && redPacketView.getVisibility() == View.VISIBLE && redPacketId != id) {
			if (type != 1)
				showRedPacket();
		} else if (redPacketView != null && redPacketView.getVisibility() == View.VISIBLE && redPacketId == id && type == 1) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			hideRedPacket();
		}
		// Only a new id that is not a withdrawal restarts the timer. A repeat of the same id
		// leaves the running timer alone. For example, showSeconds 5 posts the hide 5000 ms later.
		// With no handler, no hide is scheduled.
		if (redPacketId != id && type != 1) {
			redPacketId = id;
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideRedPacket();
					}
				}, event.getShowSeconds() * 1000);
			}
		}
	}

	private void hideRedPacket() {
		if (redPacketView != null) {
			redPacketView.setVisibility(View.GONE);
			// Stops the endless pulse so it does not keep running behind a gone view.
			if (redPacketAnimator != null && redPacketAnimator.isRunning()) {
				redPacketAnimator.end();
				redPacketAnimator.cancel();
			}
		}
	}
	
	private void showRedPacket() {
		if (redPacketAnimator == null) {
			// The banner falls from one screen height above to its place over 2000 ms with a
			// bounce.
			redPacketAnimator = new AnimatorSet();
			ObjectAnimator translate = ObjectAnimator.ofFloat(redPacketView, "translationY", -DoveboxApp.screenHeight,
					0);
			translate.setInterpolator(new BounceInterpolator());
			translate.setDuration(2000);

			// The lower image pulses scale 1 → 0.9 → 1, then holds at 1 over each 1000 ms cycle,
			// repeating without end.
			ObjectAnimator animateUpX = ObjectAnimator.ofFloat(redPacketDown, "scaleX", 1.f, .9f, 1f,1f,1f);
			animateUpX.setRepeatMode(ValueAnimator.RESTART);
			animateUpX.setRepeatCount(ObjectAnimator.INFINITE);
			animateUpX.setDuration(1000);

			ObjectAnimator animateUpY = ObjectAnimator.ofFloat(redPacketDown, "scaleY", 1.f, .9f, 1f,1f,1f);
			animateUpY.setRepeatMode(ValueAnimator.RESTART);
			animateUpY.setRepeatCount(ObjectAnimator.INFINITE);
			animateUpY.setDuration(1000);

			// Both scale animators start together once the drop finishes.
			redPacketAnimator.play(animateUpX).with(animateUpY).after(translate);
			redPacketAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					if (redPacketView != null)
							redPacketView.setVisibility(View.VISIBLE);
				}
			});
		}
		redPacketAnimator.start();
	}

	/**
	 * Creates pages lazily and keeps them in fragmentCache, so a later request for the same
	 * position returns the same instance.
	 */
	class HallPagerAdapter extends FragmentPagerAdapter {

		public HallPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			
			switch (position) {
			case 0:
				if (fragmentCache.get(position) == null) {
					HallFragment hallFragment = new HallFragment();
					// Effects received on the broadcast page are played through this fragment's
					// animation view.
					hallFragment.setEffectListener(HomepageBigHallFragment.this);
					fragment = hallFragment;
					fragmentCache.put(position, fragment);
				} else {
					fragment = fragmentCache.get(position);
				}
				break;
			case 1:
				// The click is tracked each time the adapter is asked for the team page, including
				// when the cached instance is returned.
				trackClick("hallP_groupList_click");
				if (fragmentCache.get(position) == null) {
					fragment = new MqTeamListFragment();
					fragmentCache.put(position, fragment);
				} else {
					fragment = fragmentCache.get(position);
				}
				break;
			}
			
			// Positions other than 0 and 1 yield null; getCount keeps the pager to two pages.
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows tabNames: the broadcast page and the team list.
			return tabNames.length;
		}

	}
}
