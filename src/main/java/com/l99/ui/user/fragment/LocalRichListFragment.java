/*
 * Shows a ranking of users fetched from the server, either a live gift ranking or a wealth ranking
 * chosen by isLive, with the first three users drawn into a fixed header and the rest shown in a
 * RecyclerView list. The constructor or applyRankFilter turns a tag key into a server rank code
 * through tagMap. loadRank then requests the ranking, and handleResponse routes the body to
 * handleLiveResponse or handleUserResponse, which fill liveUsers and call refreshList. refreshList
 * shows the header only for code "2" in wealth mode or "0" in live mode; header slots are bound
 * through messageHandler, one message per slot. setAdapter must run first, because the handlers
 * stop while adapter is null and bindItem needs the view arrays it creates.
 */
package com.l99.ui.user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.httpclient.CSUserResponse;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.user.adapter.LocalRichItem;
import com.l99.widget.CSTagView;
import com.l99.widget.HeaderBackTopView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class LocalRichListFragment extends BaseRefreshListFragWithEmpty {
	/**
	 * Icons for daily wealth ranks 1 to 3, indexed by rank minus one.
	 */
	private static final int[] RANK_ICON_IDS = new int[] { R.drawable.rank_gold, R.drawable.rank_silver,
			R.drawable.rank_cooper };

	/**
	 * Resource ids of the three header slots, each array in slot order; they are read only by
	 * initViewArrays.
	 */
	private int[] avatarIds, nameIds, genderIds, charmNumIds, charmTitleIds, charmRankIds, moneyRankIds, vipIds,
			rankSubIds, certifIds;
	private SimpleDraweeView[] avatarViews;
	private EmojiconTextView[] nameViews;
	private CSTagView[] genderViews;
	private TextView[] charmNumViews, charmTitleViews;
	/**
	 * Pairings set in initViewArrays: charmLevelViews come from charmRankIds, wealthLevelViews
	 * from moneyRankIds, and moneyRankViews from rankSubIds.
	 */
	private CSTagView[] charmLevelViews, wealthLevelViews, vipViews;
	private ImageView[] moneyRankViews, certifViews;
	/**
	 * Zero means not computed yet; bindItem sets it once to 100dp in pixels.
	 */
	private int avatarSize;

	/**
	 * Selects the endpoint, the tag code table, the default code, tracking event names and the
	 * empty text.
	 */
	private boolean isLive;

	private HeaderBackTopView headerTop;
	private com.zhy.adapter.recyclerview.CommonAdapter adapter;

	/**
	 * update_time from the last non-empty response, handed to setFinishRefreshForRich after each
	 * load.
	 */
	private String updateTime;

	/**
	 * Holds the full server list in both modes, in server order. displayUsers is the list object
	 * the adapter was built on, so refreshList refills it in place rather than replacing it.
	 */
	private List<BedUser> liveUsers = new ArrayList<>();
	private List<BedUser> displayUsers = new ArrayList<>();
	/**
	 * Holds the server rank code, not the tag key passed in.
	 */
	private String rankType = "";
	private final Map<String, String> tagMap = new HashMap<>();
	/**
	 * Sizes the header view arrays; it must not exceed the three ids per slot array.
	 */
	private int rankCount = 3;
	private Drawable placeholder = null;
	private String rankLabel = "";
	private View headerView;
	private FrameLayout headerContainer;
	private String displayName = null;
	/**
	 * Defers header binding until refreshList has returned; each message carries the slot index in
	 * what and the user in obj.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			bindItem(msg.what, (BedUser) msg.obj);
		}
	};

	public LocalRichListFragment() {
	}

	/**
	 * Unknown keys fall back to the day code of the mode. Example: live with "tag_week" gives "1",
	 * live with "x" gives "0", wealth with "x" gives "2".
	 */
	public LocalRichListFragment(String rankType, boolean isLive) {
		this.isLive = isLive;

		// Must follow the isLive assignment, because initTags picks its table by isLive.
		initTags();

		this.rankType = isLive ? (tagMap.get(rankType) == null ? "0" : tagMap.get(rankType))
				: (tagMap.get(rankType) == null ? "2" : tagMap.get(rankType));
	}

	/**
	 * init tags
	 */
	private void initTags() {
		// initialize tags
		if (tagMap.size() == 0 && !isLive) {
			// Wealth codes are day 2, week 0 and month 1; live codes are day 0 and week 1, with no
			// month. The map is filled only while empty, so the table from the first fill stays if
			// isLive later changes.
			tagMap.put("tag_day", "2");
			tagMap.put("tag_week", "0");
			tagMap.put("tag_month", "1");
		} else if (tagMap.size() == 0 && isLive) {
			tagMap.put("tag_day", "0");
			tagMap.put("tag_week", "1");
		}
	}

	/**
	 * bind one of the top three users into the header
	 */
	private void bindItem(final int position, final BedUser user) {
		// Binds one header slot; position 0 to 2 indexes every header view array and comes from
		// the message sent in refreshList.
		charmNumViews[position].setPadding(2, 0, 2, 0);

		charmLevelViews[position].setCharmLevel(user.charm_level);
		charmLevelViews[position].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		wealthLevelViews[position].setWealthLevel(user.wealth_level);
		wealthLevelViews[position].setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		// moneyRank
		int moneyRank = user.daily_wealth_rank;
		// Only ranks 1 to 3 get an icon. Rank 2 shows RANK_ICON_IDS[1]; 0 or 4 hide the view.
		if (!(moneyRank > 0 && moneyRank < 4)) {
			moneyRankViews[position].setVisibility(View.GONE);
		} else {
			moneyRankViews[position].setVisibility(View.VISIBLE);
			moneyRankViews[position].setImageResource(RANK_ICON_IDS[moneyRank - 1]);
		}

		// 设置认证图标
		CommonUtils.setCertifIcon(user.certif, certifViews[position]);

		// vip_flag vip_level vip_type
		if (!TextUtils.isEmpty(user.vip_level) && Integer.valueOf(user.vip_level) > 0) {
			// An empty or non-positive vip_level disables the tag instead of setting it.
			vipViews[position].setVip(Integer.parseInt(user.vip_level), user.vip_flag, user.vip_type);
		} else {
			vipViews[position].setEnabled(false);
		}
		charmTitleViews[position].setText("今日财富消费");

		if (avatarSize == 0) {
			avatarSize = com.l99.image2.CommonUtils.dp2px(DoveboxApp.getInstance(), 100f);
		}
		ImageLoader.displayResizedServerImage(avatarViews[position], user.photo_path, avatarSize, avatarSize);

		// rankLabel is a shared field overwritten per slot, which is why the click listener
		// captures a copy.
		switch (position) {
		case 0:
			rankLabel = "冠军";
			break;
		case 1:
			rankLabel = "亚军";
			break;
		case 2:
			rankLabel = "季军";
			break;
		default:
			break;
		}

		final String clickedLabel = rankLabel; // this avatar's own rank, not the last one bound
		avatarViews[position].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated quick taps are ignored before tracking and navigation.
				if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
					return;
				}

				// 三个排行榜用户点击 统计
				if (!TextUtils.isEmpty(clickedLabel)) {
					CommonUtils.trackEventWithParam(clickedLabel,
							isLive ? "liveTopGiveP_avatar_click" : "fortuneboardP_avatar_click");
				}

				SchemeRouter.openUserSpace(mActivity, user.account_id, false);
			}
		});

		CSTagView tagView = genderViews[position];
		// Server age is used when above 16; otherwise the age from the birthday is used if above
		// 16, and 0 is passed in every other case. Example: age 15 with a birthday giving 20 shows
		// 20.
		if (user.age > 16) {
			tagView.setGenderAge(user.gender, user.age);
		} else {
			if (!TextUtils.isEmpty(user.birthday)) {
				int age = Integer.valueOf(com.l99.bedutils.text.CommonUtils.getAgeFromBirthday(user.birthday));

				// 16岁以上显示年龄
				if (age > 16) {
					tagView.setGenderAge(user.gender, Integer.parseInt(com.l99.bedutils.text.CommonUtils.getAgeFromBirthday(user.birthday)));
				} else {
					tagView.setGenderAge(user.gender, 0);
				}
			} else {
				tagView.setGenderAge(user.gender, 0);
			}
		}
		tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		// pad names shorter than four characters
		displayName = user.name;
		// Example: "Tom" becomes "  Tom"; names of four or more characters are kept. The remark
		// name is the fallback passed to setTextOrDefault.
		if (!TextUtils.isEmpty(user.name) && user.name.length() < 4) {
			displayName = "  " + user.name;
		}
		CommonUtils.setVipTextColor(user.vip_flag, nameViews[position]);
		CommonUtils.setTextOrDefault(nameViews[position], displayName, user.getRemark_name());

		// live_rank_value wins when positive; otherwise money_spent is truncated, so 12.9 shows
		// "12".
		if (user.live_rank_value > 0) {
			charmNumViews[position].setText(user.live_rank_value + "");
		} else {
			charmNumViews[position].setText((int) (user.money_spent) + "");
		}
	}

	/**
	 * isRefresh is carried through to the handlers, where true clears the list before new users
	 * are added.
	 */
	private void loadRank(final boolean isRefresh) {
		Call<CSUserResponse> call = isLive ? ApiClient.getInstance().fetchLiveSendRank(rankType) : ApiClient.getInstance()
				.fetchRankByType(rankType);
		call.enqueue(new BaseApiCallback<CSUserResponse>() {
			@Override
			public void onResponse(Call<CSUserResponse> call, Response<CSUserResponse> response) {
				handleResponse(response.body(), isRefresh);
			}

			@Override
			public void onFailure(Call<CSUserResponse> call, Throwable t) {
				super.onFailure(call, t);
				// A failure that arrives after the fragment is detached or the activity is
				// finishing touches no views.
				if (!isAdded() || mActivity == null || mActivity.isFinishing())
					return;

				setFinishRefresh();
				// The same broadcast is sent on success and failure so listeners always learn the
				// refresh ended.
				DoveboxApp.instance.sendBroadcast(new Intent("finish_refresh_data"));
				setFinishRefreshForRich(updateTime);
				showEmptyView();
			}
		});
	}

	private void handleResponse(CSUserResponse rsp, boolean isRefresh) {
		// Refresh state is finished before the body is checked, so the indicator stops even for a
		// null or unsuccessful body.
		setFinishRefresh();
		DoveboxApp.instance.sendBroadcast(new Intent("finish_refresh_data"));
		headerTop.setActive(true);

		if (rsp == null || !rsp.isSuccess()) {
			showEmptyView();
		} else {
			if (isLive) {
				handleLiveResponse(rsp, isRefresh);
			} else {
				handleUserResponse(rsp, isRefresh);
			}
		}

		// No paging: every response reports no more data, and onRefreshMore does nothing.
		setNotifyHasMore(false);
		if (getActivity() != null) {
			setFinishRefreshForRich(updateTime);
		}
	}

	private void handleLiveResponse(CSUserResponse rsp, boolean isRefresh) {
		// On an empty list or before setAdapter, liveUsers and updateTime keep their previous
		// values.
		if (rsp.data == null || rsp.data.nyx_lives == null || rsp.data.nyx_lives.size() == 0 || adapter == null) {
			showEmptyView();
			return;
		}
		hideEmptyView();
		this.updateTime = rsp.data.update_time;

		if (rsp.data.nyx_lives.size() <= 0) {
			return;
		}

		if (isRefresh) {
			liveUsers.clear();
		}

		for (int i = 0; i < rsp.data.nyx_lives.size(); i++) {
			// Each live entry wraps a user; only the user is kept.
			liveUsers.add(rsp.data.nyx_lives.get(i).user);
		}

		refreshList();
	}

	private void handleUserResponse(CSUserResponse rsp, boolean isRefresh) {
		if (rsp.data == null || rsp.data.users == null || rsp.data.users.size() == 0 || adapter == null) {
			showEmptyView();
			return;
		}
		hideEmptyView();
		this.updateTime = rsp.data.update_time;

		if (rsp.data.users.size() <= 0) {
			return;
		}

		if (isRefresh) {
			liveUsers.clear();
		}

		// With isRefresh false the new users are appended after the existing ones.
		liveUsers.addAll(rsp.data.users);

		refreshList();
	}

	private void refreshList() {
		displayUsers.clear();
		// Header branch. Example: 5 users put indexes 0 to 2 in the header and 3 and 4 in the
		// list; 2 users both go to the header and the list stays empty.
		if (!TextUtils.isEmpty(rankType) && rankType.equals("2") && !isLive) {
			attachHeader();
			for (int i = 0; i < 3; i++) {
				if (i < liveUsers.size()) {
					final BedUser user = liveUsers.get(i);
					android.os.Message msg = android.os.Message.obtain();
					msg.what = i;
					msg.obj = user;
					messageHandler.sendMessage(msg);
				}
			}
			// With exactly three users the sublist is empty; with fewer, nothing is added.
			if (liveUsers.size() >= 3)
				displayUsers.addAll(liveUsers.subList(3, liveUsers.size()));
			updateUI();
		} else if (!TextUtils.isEmpty(rankType) && rankType.equals("0") && isLive) {
			attachHeader();

			for (int i = 0; i < 3; i++) {
				if (i < liveUsers.size()) {
					final BedUser user = liveUsers.get(i);
					android.os.Message msg = android.os.Message.obtain();
					msg.what = i;
					msg.obj = user;
					messageHandler.sendMessage(msg);
				}
			}
			if (liveUsers.size() >= 3)
				displayUsers.addAll(liveUsers.subList(3, liveUsers.size()));
			updateUI();
		} else {
			// Any other code, such as the weekly one, shows every user in the list with the header
			// content removed.
			clearHeader();
			displayUsers.addAll(liveUsers);
			updateUI();
		}
	}

	/**
	 * Re-adds headerView after clearHeader removed it, and registers the container with the
	 * wrapper adapter only while it has no parent.
	 */
	private void attachHeader() {
		if (headerContainer.getChildCount() == 0) {
			headerContainer.addView(headerView);
		}

		if (headerContainer.getParent() == null) {
			RecyclerView.Adapter headerAdapter = mRecyclerView.getAdapter();
			if (headerAdapter instanceof com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper) {
				((com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper) headerAdapter).addHeaderView(headerContainer);
			}
		}
	}

	/**
	 * Only the children are removed; the container stays where it is, so attachHeader just re-adds
	 * headerView.
	 */
	private void clearHeader() {
		headerContainer.removeAllViews();
	}

	/**
	 * headerView must be inflated before this runs, since every slot view is looked up inside it.
	 */
	private void initViewArrays() {
		avatarIds = new int[] { R.id.avatar1, R.id.avatar2, R.id.avatar3 };
		nameIds = new int[] { R.id.name1, R.id.name2, R.id.name3 };
		genderIds = new int[] { R.id.gender1, R.id.gender2, R.id.gender3 };
		charmNumIds = new int[] { R.id.tv_charm_num1, R.id.tv_charm_num2, R.id.tv_charm_num3 };
		charmTitleIds = new int[] { R.id.tv_charm_title1, R.id.tv_charm_title2, R.id.tv_charm_title3 };
		charmRankIds = new int[] { R.id.iv_charm_rank1, R.id.iv_charm_rank2, R.id.iv_charm_rank3 };
		moneyRankIds = new int[] { R.id.iv_money_rank1, R.id.iv_money_rank2, R.id.iv_money_rank3 };
		vipIds = new int[] { R.id.ll_vip1, R.id.ll_vip2, R.id.ll_vip3 };
		rankSubIds = new int[] { R.id.rank_sub1, R.id.rank_sub2, R.id.rank_sub3 };
		certifIds = new int[] { R.id.certif1, R.id.certif2, R.id.certif3 };

		avatarViews = new SimpleDraweeView[rankCount];
		nameViews = new EmojiconTextView[rankCount];
		genderViews = new CSTagView[rankCount];
		charmNumViews = new TextView[rankCount];
		charmTitleViews = new TextView[rankCount];
		charmLevelViews = new CSTagView[rankCount];
		wealthLevelViews = new CSTagView[rankCount];
		vipViews = new CSTagView[rankCount];
		moneyRankViews = new ImageView[rankCount];
		certifViews = new ImageView[rankCount];

		for (int i = 0; i < rankCount; i++) {
			avatarViews[i] = (SimpleDraweeView) headerView.findViewById(avatarIds[i]);
			nameViews[i] = (EmojiconTextView) headerView.findViewById(nameIds[i]);
			genderViews[i] = (CSTagView) headerView.findViewById(genderIds[i]);
			charmNumViews[i] = (TextView) headerView.findViewById(charmNumIds[i]);
			charmTitleViews[i] = (TextView) headerView.findViewById(charmTitleIds[i]);
			charmLevelViews[i] = (CSTagView) headerView.findViewById(charmRankIds[i]);
			wealthLevelViews[i] = (CSTagView) headerView.findViewById(moneyRankIds[i]);
			vipViews[i] = (CSTagView) headerView.findViewById(vipIds[i]);
			moneyRankViews[i] = (ImageView) headerView.findViewById(rankSubIds[i]);
			certifViews[i] = (ImageView) headerView.findViewById(certifIds[i]);
		}
	}

	@Override
	protected void setHeaderTop(HeaderBackTopView headerBackTopView) {
		// Hidden at first; handleResponse activates it once a response arrives.
		headerBackTopView.setVisibility(View.GONE);
		this.headerTop = headerBackTopView;
	}

	@Override
	protected void onRefreshAgain() {
		// Pull to refresh reloads with isRefresh true, replacing the list.
		loadRank(true);
		CommonUtils.trackEvent(isLive ? "liveTopGiveP_refresh" : "fortuneboardP_refresh_pull");
	}

	@Override
	protected void onRefreshMore() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Re-maps the tag key like the constructor; it refetches only once the adapter exists,
	 * otherwise the new code is only stored.
	 */
	public void applyRankFilter(String rankType, boolean isLive) {
		this.isLive = isLive;

		if (tagMap.size() == 0) {
			initTags();
		}

		this.rankType = isLive ? (tagMap.get(rankType) == null ? "0" : tagMap.get(rankType))
				: (tagMap.get(rankType) == null ? "2" : tagMap.get(rankType));

		if (adapter != null) {
			onRefreshAgain();
		}
	}

	@Override
	protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter() {
		// Builds the header before the adapter: the header is inflated with the container for
		// layout params but not attached, the slot views are looked up, and then the container is
		// added and handed to setHeadView.
		setEmptyViewText(isLive ? "送礼榜没人？去直播给主播送点礼物吧" : getString(R.string.empty_msg_local_rich));
		headerContainer = new FrameLayout(mActivity);
		headerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		headerView = LayoutInflater.from(mActivity).inflate(R.layout.layout_rich_header, headerContainer, false);
		initViewArrays();
		headerContainer.addView(headerView);
		setHeadView(headerContainer);

		// The adapter shares the displayUsers list instance, so refreshList changes show after
		// updateUI.
		adapter = new com.zhy.adapter.recyclerview.CommonAdapter(mActivity, R.layout.item_local_rich, displayUsers) {
			@Override
			protected void convert(ViewHolder holder, Object s, int position) {
				bindHolder(holder, (BedUser) s, position);
			}

			// The position offset gives the first list row index 0 in LocalRichItem.bind, along
			// with the rank code.
			protected void bindHolder(ViewHolder holder, final BedUser user, int position) {
				LocalRichItem itemView = (LocalRichItem) holder.itemView;
				itemView.bindViews();
				// position 0 is the header
				itemView.bind(user, position - 1, rankType);
			}
		};
		return adapter;
	}

}
