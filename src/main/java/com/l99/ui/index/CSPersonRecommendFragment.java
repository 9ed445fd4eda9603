/*
 * Shows recommended users one page at a time in a horizontal RecyclerViewPager, with dislike and
 * like buttons that report the current user to the server and then remove it from the list.
 * position tracks the visible page; page changes and removals update it, and it drives preloading
 * when fewer than preloadCount users remain ahead. swipeCount counts forward swipes and handled
 * users. checkLimit uses it to ask for personal tags after three when no temperament is known, and
 * to stop non-VIP users at a stored limit, pushing the pager back one page in each case.
 * Temperament state is fetched at start and again on ProfileUpdatedEvent.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseGift;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXSpaceResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.httpclient.CSUserResponse;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SendGifGuideDialogFragment;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.chat.text.ProfileUpdatedEvent;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.adapter.RecommendUserAdapter;
import com.l99.ui.newmessage.focusperson.relation.RelationshipDao;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.recyclerviewpager.RecyclerViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSPersonRecommendFragment extends BaseFrag implements View.OnClickListener {
	View rootView;
	RecyclerViewPager viewPager;
	RecommendUserAdapter adapter;
	Button dislikeButton;
	Button likeButton;
	Dialog dialog;
	private View emptyView;
	private View btnLayout;

	/**
	 * Net count of forward page changes and handled users; backward swipes lower it but never
	 * below zero, and each limit dialog lowers it by one after showing.
	 */
	private int swipeCount;
	/**
	 * Becomes true only when a temperament exists while the profile dialog is open; while it stays
	 * false, checkLimit keeps prompting at three swipes.
	 */
	private boolean hasTemperament;
	
	/**
	 * Shared with RecommendUserAdapter; new results are appended to earlier ones, and removals go
	 * through adapter.removeItem.
	 */
	final List<BedUser> users = new ArrayList<>();

	int position = 0;
	int loadThreshold = 3;
	boolean autoScroll = true;
	/**
	 * More users are requested whenever fewer than this many remain from position to the end of
	 * the list.
	 */
	final int preloadCount = 3;

	@Override
	protected void setHeaderTop(HeaderBackTopView headerView) {
		headerView.setVisibility(View.GONE);
	}

	@Override
	protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.friend_recommend, container, false);

		// Views and the adapter must exist before the requests start, because their callbacks
		// update emptyView, btnLayout and the adapter.
		initViews();
		loadRecommendUsers();
		loadTemperament();
		bindListeners();

		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initViews() {
		viewPager = (RecyclerViewPager) rootView.findViewById(R.id.viewpager);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		viewPager.setLayoutManager(llm);

		adapter = new RecommendUserAdapter(getActivity(), users);
		viewPager.setAdapter(adapter);
		btnLayout = rootView.findViewById(R.id.btn_layout);
		emptyView = rootView.findViewById(R.id.empty_view);
		// Tapping the empty view retries the recommendation request.
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRecommendUsers();
			}
		});
		View emptyText = emptyView.findViewById(R.id.empty_text);
		if (emptyText != null && emptyText instanceof TextView) {
			((TextView) emptyText).setText(getString(R.string.have_no_data));
		}

		dislikeButton = (Button) rootView.findViewById(R.id.dislike);
		likeButton = (Button) rootView.findViewById(R.id.like);
	}

	private void loadRecommendUsers() {
		ApiClient.getInstance().findRecommendAccounts().enqueue(
			new BaseApiCallback<CSUserResponse>() {
				@Override
				public void onResponse(Call<CSUserResponse> call, Response<CSUserResponse> response) {
					super.onResponse(call, response);
					final CSUserResponse userResponse = response.body();
					// A null body leaves the current views unchanged.
					if (userResponse == null) {
						return;
					}
					handleUsers(userResponse);
				}

				@Override
				public void onFailure(Call<CSUserResponse> call, Throwable t) {
					super.onFailure(call, t);
					showEmpty();
				}
			}.setLoadingDialogEnable(mFragmentManager)
		);
	}

	private void handleUsers(final CSUserResponse userResponse) {
		if (userResponse.isSuccess() && userResponse.data != null) {
			if (userResponse.data.users == null || userResponse.data.users.size() == 0) {
				showEmpty();
			} else {
				if(userResponse.data.users.size() > 3) {
					adapter.ownAccountId  = (int) userResponse.data.users.get(3).account_id;
				}
				
				// Users are appended on the main thread together with the adapter notification, so
				// an existing list keeps its items and position.
				MainThreadHandler.getInstance().post(new Runnable() {
					@Override public void run() {
						users.addAll(userResponse.data.users);
						adapter.notifyDataSetChanged();
					}
				});

				showContent();
			}
		} else {
			ToastUtil.show(userResponse.getMsg());
		}
	}

	private void showContent() {
		emptyView.setVisibility(View.GONE);
		btnLayout.setVisibility(View.VISIBLE);
	}

	private void loadTemperament() {
		ApiClient.getInstance().fetchSpace(DoveboxApp.getInstance().getCurrentUser().account_id).enqueue(
			new BaseApiCallback<NYXSpaceResponse>() {
				@Override
				public void onResponse(Call<NYXSpaceResponse> call, Response<NYXSpaceResponse> response) {
					super.onResponse(call, response);
					handleTemperament(response.body());
				}

				@Override
				public void onFailure(Call<NYXSpaceResponse> call, Throwable t) {
					super.onFailure(call, t);
				}
			}
		);
	}

	/**
	 * Stores whether a temperament exists under fromFriendRecommendLimit, which
	 * showCompleteProfileDialog reads; a null response or null data changes nothing.
	 */
	private void handleTemperament(NYXSpaceResponse nyxSpaceResponse) {
		if (nyxSpaceResponse != null && nyxSpaceResponse.data != null) {
			if (nyxSpaceResponse.data.temperament_obj == null) {
				SpHelper.putBoolean("fromFriendRecommendLimit", false);
				hasTemperament = false;
			} else {
				SpHelper.putBoolean("fromFriendRecommendLimit", true);
				// hasTemperament becomes true only when the profile dialog is open at this moment,
				// and that dialog is then dismissed.
				if (dialog != null && dialog.isShowing()) {
					hasTemperament = true;
					dialog.dismiss();
				}
			}
			SpHelper.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dislike:
			// canOperate returns true when the action must be skipped: a repeated tap, an empty
			// list, a missing or hidden pager, or a position past the end.
			if(canOperate()) {
				return;
			}
			dislikeCurrent();
			break;
		case R.id.like:
			if(canOperate()) {
				return;
			}
			likeCurrent();
			break;
		}
	}

	private void dislikeCurrent() {
		// The user is removed only after the server responds, through onUserHandled.
		final BedUser user = users.get(position);
		ApiClient.getInstance().addSlide(user.account_id, 1).enqueue(
			new BaseApiCallback<NYXResponse>() {
				@Override
				public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
					super.onResponse(call, response);
					onUserHandled();
				}
			}.setLoadingDialogEnable(mFragmentManager)
		);
	}

	/**
	 * Removes the current user, counts the action toward the limits, keeps position inside the
	 * shortened list and preloads more if needed.
	 */
	private void onUserHandled() {
		adapter.removeItem(position);
		if (users.size() == 0) {
			showEmpty();
		}

		swipeCount++;
		checkLimit();

		// Example: with 3 users at position 2, removal leaves size 2, so position drops to 1; then
		// 2 - 1 = 1 < 3 triggers a new request.
		if (position == users.size() && position > 0) {
			--position;
		}

		if (users.size() - position < preloadCount) {
			loadRecommendUsers();
		}
	}

	private void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		btnLayout.setVisibility(View.INVISIBLE);
	}

	private void likeCurrent() {
		final BedUser user = users.get(position);
		CommonUtils.trackEvent("recommendP_like_choose");
		ApiClient.getInstance().addRelationship(user.account_id+"").enqueue(
			new BaseApiCallback<ResponseGift>() {
				@Override
				public void onResponse(Call<ResponseGift> call, Response<ResponseGift> response) {
					super.onResponse(call, response);
					handleLikeResult(response.body(), user);
				}

				@Override
				public void onFailure(Call<ResponseGift> call, Throwable t) {
					super.onFailure(call, t);
				}
			}.setLoadingDialogEnable(mFragmentManager)
		);
	}

	private void handleLikeResult(ResponseGift responseGift, BedUser user) {
		// On success the user is removed, a follow record with follow set to 1 is saved locally
		// and the gift guide may open; otherwise the server's message, or a generic failure text,
		// is shown.
		if (responseGift != null && responseGift.isSuccess()) {
			onUserHandled();
			showAttentionToast();
			NYXUser nyxUser = new NYXUser();
			nyxUser.account_id = user.account_id;
			nyxUser.name = user.name;
			nyxUser.photo_path = user.photo_path;
			nyxUser.gender = user.gender;
			nyxUser.follow = 1;
			nyxUser.vip_flag = user.vip_flag;
			RelationshipDao.getInstance().saveUser(nyxUser, 0);
			showSendGifGuide(nyxUser);
		} else if (responseGift != null && !TextUtils.isEmpty(responseGift.getMsg())) {
			ToastUtil.show(responseGift.getMsg());
		} else {
			ToastUtil.showRes(R.string.attention_fail);
		}
	}

	private void showSendGifGuide(NYXUser nyxUser) {
		NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
		if (currentUser != null) {
			// The pref key combines the current account id with a fixed suffix, so the guide is
			// tracked per account.
			if (!SpHelper.getBoolean(currentUser.account_id + "has_showed_focus_sendgif_guide", false)) {
				SendGifGuideDialogFragment sendGifGuideDialogFragment = (SendGifGuideDialogFragment) DialogFragmentHelper.showFragment(mFragmentManager, SendGifGuideDialogFragment.class);
				if (sendGifGuideDialogFragment != null) {
					sendGifGuideDialogFragment.setUser(nyxUser);
				}
			}
		}
	}

	/**
	 * Ensures the success toast is shown once per fragment instance.
	 */
	private boolean firstAttention = true;
	private void showAttentionToast() {
		if (firstAttention) {
			firstAttention = false;
			ToastUtil.showRes(R.string.attention_successful);
		}
	}

	private void bindListeners() {
		dislikeButton.setOnClickListener(this);
		likeButton.setOnClickListener(this);
		
		viewPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void onPageChanged(final int oldPosition, final int newPosition) {
				CommonUtils.trackEvent("recommendP_avatar_slide");
				position = newPosition;

				if (users.size() - position < preloadCount) {
					loadRecommendUsers();
				}

				// A move to the same or a later page counts as a forward swipe; moving back lowers
				// the count, floored at zero.
				if (newPosition >= oldPosition) {
					swipeCount++;
					checkLimit();
				} else {
					swipeCount--;
					if (swipeCount < 0) {
						swipeCount = 0;
					}
				}
			}
		});
	}

	/**
	 * 切换次数达到3次且未填写个人标签时提示填写个人标签，然后检查非会员的操作次数限制
	 */
	private void checkLimit() {
		// Both checks run on each call; for example, on the third forward swipe without a
		// temperament, the profile dialog lowers swipeCount to 2 before checkVipLimit compares it.
		if (swipeCount >= 3 && !hasTemperament) {
			showCompleteProfileDialog();
		}

		checkVipLimit();
	}
	
	private boolean canOperate() {
		return com.l99.bedutils.text.CommonUtils.isRepeatTapOne()
				|| users.size() == 0 
				|| viewPager == null 
				|| viewPager.getVisibility() == View.GONE
				|| position >= users.size();
	}

	/**
	 * 非会员操作次数达到上限后不再允许操作
	 */
	private boolean checkVipLimit() {
		// Example: if the stored limit is missing, it defaults to 5, so the fifth counted swipe
		// shows the dialog, moves back one page (or shows the empty view at position 0) and
		// returns swipeCount to 4. checkLimit ignores the return value.
		if (!DoveboxApp.getInstance().getCurrentUser().isVip()) {
			int repeatLimitIndex = SpHelper.getInt("recommend_limit_num", 5);
			if (swipeCount >= repeatLimitIndex) {
				Activity context = getActivity();
				// The dialog is skipped when the fragment is detached or its activity is
				// finishing, and swipeCount is then left unchanged.
				if (context != null && !context.isFinishing()) {
					DialogHelper.showSingleButtonDialog(mActivity, context.getString(R.string.nice_btn_label)).show();
					if (position > 0) {
						viewPager.smoothScrollToPosition(position - 1);
					} else {
						showEmpty();
					}
					swipeCount--;
					return true;
				}
			}
		}
		return false;
	}

	private void showCompleteProfileDialog() {
		// Returns with no change when the profile is complete and the stored flag (default true)
		// is set; in that case swipeCount is not lowered.
		if (CommonUtils.isProfileComplete() && SpHelper.getBoolean("fromFriendRecommendLimit", true)) {
			return;
		}

		// The dialog is built once and reused; later calls only show it again.
		if (dialog == null) {
			dialog = DialogHelper.showConfirmCancelDialog(
				getActivity(),
				null,
				"请完善个人标签，才能为你推荐更多的用户哦~",
				0,
				new ConfirmListener2() {
					@Override
					public void confirmListener() {
						SchemeRouter.openEditUserInfo(getActivity(), DoveboxApp.getInstance().getCurrentUser().account_id);
					}
				},
				null
			);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		} else {
			dialog.show();
		}

		// Undoes the swipe that triggered the prompt and, without a temperament, moves the pager
		// back one page, or shows the empty view when it is already on the first page.
		swipeCount--;

		if (!hasTemperament) {
			if (position > 0) {
				viewPager.smoothScrollToPosition(position - 1);
			} else {
				showEmpty();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The check avoids registering twice when the view is created again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Users are cleared with the view; a new view reloads them because getContainerView calls
		// loadRecommendUsers.
		EventBus.getDefault().unregister(this);
		users.clear();
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ProfileUpdatedEvent event) {
		loadTemperament();
	}
}
