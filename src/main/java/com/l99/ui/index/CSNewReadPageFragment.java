/*
 * Shows one category's article list in a pull-to-refresh XRecyclerView and loads it page by page,
 * passing the id of the previous page's last item as the cursor. The GuideType argument supplies
 * the category id and any sub-categories. These decide between a grid, staggered or linear layout
 * and whether a horizontal sub-category strip is shown, and one category id also gets an
 * auto-scrolling advert banner header. onRefresh resets the cursor and onLoadMore continues from
 * it, and network callbacks post list changes to the main thread. EventBus events raise comment
 * counts in the shared items list, or scroll back to the top or refresh when the category id
 * arrives again.
 */
package com.l99.ui.index;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.api.nyx.data.Advertisement;
import com.l99.api.nyx.data.AdvertisementResponse;
import com.l99.api.nyx.data.GuideType;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.media.NetworkUtils;
import com.l99.notify.IndexHolder;
import com.l99.notify.counter.TimedCounts;
import com.l99.chat.group.IdNamePair;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.interfaces.OnItemClickListener;
import com.l99.liveshow.WrapGridLayoutManager;
import com.l99.liveshow.WrapLinearLayoutManager;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.adapter.NewReadAdapter;
import com.l99.ui.login.Login;
import com.l99.ui.personal.CSActivityAct;
import com.l99.widget.DotsLinearLayout;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.l99.widget.looperviewpagerall.CSBaseLooperViewPagerAdapter;
import com.l99.widget.looperviewpagerall.CSLooperViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as its own XRecyclerView loading listener, so pull-down calls onRefresh and reaching the
 * end calls onLoadMore.
 */
public class CSNewReadPageFragment extends BaseFrag implements XRecyclerView.LoadingListener {
	private CSLooperViewPager bannerPager;
	private DotsLinearLayout dotsLayout;
	private XRecyclerView recyclerView;
	private RecyclerView subCategoryView;
	/**
	 * After setupContent, contentAdapter and listAdapter refer to the same NewReadAdapter;
	 * ReadPageHandler notifies through listAdapter.
	 */
	private RecyclerView.Adapter contentAdapter;
	private RecyclerView.Adapter listAdapter;
	private GuideAdapter subCategoryAdapter;
	private BannerAdapter bannerAdapter;

	private LinearLayoutManager linearLayoutManager;
	private GridLayoutManager gridLayoutManager;
	private StaggeredGridLayoutManager staggeredLayoutManager;

	private String categoryId;
	private String categoryName;
	/**
	 * Paging cursor: null or empty requests the first page, a real id continues after that item,
	 * and "-1" means no further pages exist.
	 */
	private String lastId;
	/**
	 * Buffer for findFirstVisibleItemPositions, resized to the staggered manager's span count
	 * before each use.
	 */
	private int[] lastPositions;

	private View backgroundView;
	/**
	 * Passed to CSNewGuideReadFragment.getSortRule on every load and never changed in this class.
	 */
	private int guideTypeIndex = 0;
	private int subTypeId = 0; // 二级分类id
	private final List<BeanNewReadCategoryList> items = new ArrayList<BeanNewReadCategoryList>();
	private ArrayList<Advertisement> adverts = new ArrayList<Advertisement>();

	private long sinceId = -1;

	private int pageNumber = 1;
	/**
	 * Created with the fragment and held for its whole life; it only keeps a weak reference back.
	 */
	private ReadPageHandler handler = new ReadPageHandler(this);
	/**
	 * Makes the global-layout width fit run once per created view; initViews and onDestroyView
	 * reset it.
	 */
	private boolean subCategoryReady = false;
	/**
	 * Stays an empty list unless the argument's GuideType carries sub-categories; a non-empty list
	 * switches on the strip and the grid layout.
	 */
	private List<GuideType> subTypes = new ArrayList<GuideType>();

	@Override
	protected void setHeaderTop(HeaderBackTopView headerTop) {
		headerTop.setVisibility(View.GONE);
	}

	@Override
	protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The check avoids a second registration when the view is created again; onDestroyView
		// unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Only the "guide_type" entry written by newInstance is read here; the other argument keys
		// are ignored.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			GuideType type = (GuideType) bundle.getSerializable("guide_type");
			if (type != null) {
				categoryId = type.getId();
				categoryName = type.getCategory_name();
			}
			if (type != null && type.getSubs() != null) {
				subTypes = type.getSubs();
			}
		}

		final View view = inflater.inflate(R.layout.read_pagerfragment_layout,
				null);
		// initViews must run first because setupContent uses recyclerView and replaces the layout
		// manager that initViews configured.
		initViews(view);
		setupContent();
		return view;
	}

	private void bindPageListener() {
		bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				dotsLayout.setCurrentPositionDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setupContent() {
		// The adapter gets the items list itself, so the later clear and addAll calls in loadData
		// change what it shows.
		contentAdapter = new NewReadAdapter(mActivity, items);

		// Sub-categories take precedence: a page with subs uses the 2-column grid even when its id
		// matches the staggered id. Without subs, that id gets the staggered layout and every
		// other id gets the linear layout.
		if (subTypes != null && subTypes.size() > 0) {
			setupGridLayout();
		} else if ("5948d3a31dfa1658a0331135".equals(categoryId)) {
			setupStaggeredLayout();
		} else {
			setupLinearLayout();
		}

		((NewReadAdapter) contentAdapter).setCategory(categoryId, categoryName);
		recyclerView.setAdapter(contentAdapter);
		this.listAdapter = contentAdapter;
		// Starts the pull-to-refresh, which reaches onRefresh through the listener set in
		// initViews and loads the first page.
		recyclerView.refresh();
	}

	public boolean isVideoCategory() {
		return "59000c278b6b274d3727b48d".equals(categoryId);
	}

	public boolean isRecommendCategory() {
		return "595f4c7981cbccf5a9403360".equals(categoryId);
	}

	private void setupGridLayout() {
		gridLayoutManager = new WrapGridLayoutManager(mActivity, 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(gridLayoutManager);
	}

	private void setupLinearLayout() {
		linearLayoutManager = new WrapLinearLayoutManager(mActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	private void setupStaggeredLayout() {
		staggeredLayoutManager = new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL);
		// With GAP_HANDLING_NONE items are not rebalanced between columns automatically; the
		// scroll listener calls invalidateSpanAssignments near the top instead.
		staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		staggeredLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(staggeredLayoutManager);
	}

	private void initViews(View view) {
		recyclerView = (XRecyclerView) view
				.findViewById(R.id.read_XRecyclerView);
		// The linear setup here is temporary, because setupContent installs the layout manager
		// chosen from the arguments.
		RecyclerViewConfigurator.setupRecyclerView(mActivity, recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
		setLoadMoreEnabled(true);

		subCategoryView = (RecyclerView) view
				.findViewById(R.id.video_sub_category);
		backgroundView = view.findViewById(R.id.bgView);

		// The strip and its background view are shown or hidden together, only changing visibility
		// when it differs from the wanted state.
		if (subTypes != null && subTypes.size() > 0) {
			if (subCategoryView.getVisibility() != View.VISIBLE) {
				backgroundView.setVisibility(View.VISIBLE);
				subCategoryView.setVisibility(View.VISIBLE);
			}
			subCategoryAdapter = new GuideAdapter(mActivity, subTypes);
			subCategoryView.setAdapter(subCategoryAdapter);
			setupHorizontalLayout(subCategoryView);
			subCategoryReady = false;
			setupSubCategoryListeners();

			if (isVideoCategory()) {
				// For the id checked by isVideoCategory, stores the current subTypeId, which is
				// still 0 at this point, under "Video_subtype".
				SpHelper.putInt("Video_subtype", subTypeId);
				SpHelper.commit();
			}
		} else {
			if (subCategoryView.getVisibility() == View.VISIBLE) {
				backgroundView.setVisibility(View.GONE);
				subCategoryView.setVisibility(View.GONE);
			}
		}

		recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		recyclerView.setBackgroundResource(R.drawable.bg_loading);//避免下拉白色背景
		recyclerView.setLoadingListener(this);
		// Setup the header
		final LayoutInflater headerInflater = LayoutInflater.from(mActivity);
		// Only the id checked by isRecommendCategory gets the banner header. On other pages
		// bannerPager and dotsLayout stay null, and onRefresh never loads adverts there.
		if (isRecommendCategory()) {
			final View headerView = headerInflater.inflate(
					R.layout.header_all_content_recommend, recyclerView, false);
			ViewGroup.LayoutParams params = headerView.getLayoutParams();
			params.width = DoveboxApp.screenWidth;
			// The banner is full screen width and one third as tall; for example, 1080 pixels wide
			// gives a height of 360.
			params.height = DoveboxApp.screenWidth / 3;

			bannerPager = (CSLooperViewPager) headerView
					.findViewById(R.id.viewpager);
			dotsLayout = (DotsLinearLayout) headerView.findViewById(R.id.ll);

			recyclerView.addHeaderView(headerView);

			bindPageListener();

		}
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Posts IndexHolder GONE while the list moves and VISIBLE once it settles, so
				// subscribers can hide and reshow their views.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					EventBus.getDefault().post(new IndexHolder(View.GONE));
				} else {
					EventBus.getDefault().post(new IndexHolder(View.VISIBLE));
					if ("5948d3a31dfa1658a0331135".equals(categoryId)) {
						// If setupContent did not create the staggered manager, it is taken from
						// the RecyclerView when it is one; otherwise the check stops here.
						if (staggeredLayoutManager == null) {
							if (!(CSNewReadPageFragment.this.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
								return;
							}
							lastPositions = new int[3];
							staggeredLayoutManager = (StaggeredGridLayoutManager) CSNewReadPageFragment.this.recyclerView
									.getLayoutManager();
						}

						boolean findFirstCompletelyVisibleItemIndex = false;
						if (lastPositions == null || lastPositions.length != staggeredLayoutManager.getSpanCount()) {
							lastPositions = new int[staggeredLayoutManager.getSpanCount()];
						}
						// Gets the first visible position of each column. If any column starts at
						// position 0, 1 or 2, the spans are reassigned to close gaps near the top.
						// For example, [0,1] triggers it and [8,9] does not.
						int[] last = staggeredLayoutManager
								.findFirstVisibleItemPositions(lastPositions);
						for (int lastPos : last) {
							if (lastPos == 0 || lastPos == 1 || lastPos == 2) {
								findFirstCompletelyVisibleItemIndex = true;
								break;
							}
						}
						if (findFirstCompletelyVisibleItemIndex || last.length == 0) {
							staggeredLayoutManager.invalidateSpanAssignments();
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	private void setupSubCategoryListeners() {
		subCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View itemView, int position) {
				// The position indexes subTypes, the same list the strip's adapter displays.
				GuideType type = subTypes.get(position);
				// When a category id is set, the tap switches categoryId to the sub-category's id
				// and clears the cursor so the refresh fetches its first page. Without a category
				// id, the tap only stores the sub type id in preferences.
				if (!TextUtils.isEmpty(categoryId)) {
					categoryId = type.getId();
					lastId = null;
				} else {
					subTypeId = type.type_id;
					SpHelper.putInt("Video_subtype", subTypeId);
					SpHelper.commit();
				}
				subCategoryAdapter.setSelectedPosition(position);
				// The refresh reaches onRefresh and reloads the list for the new selection.
				recyclerView.refresh();
				subCategoryAdapter.notifyDataSetChanged();
			}
		});

		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Fits the strip's width on the first layout pass, then notifies its adapter so
				// items bind with the fitted size.
				if (!subCategoryReady) {
					CommonUtils.fitRecyclerViewWidth(subCategoryView);
					subCategoryReady = true;
					if (subCategoryAdapter != null) {
						subCategoryAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		subCategoryView.getViewTreeObserver().addOnGlobalLayoutListener(
				listener);
		// initViews sets the flag to false just before calling this, so at that call the listener
		// stays attached and later layout passes are skipped by the flag.
		if (subCategoryReady) {
			if (Build.VERSION.SDK_INT >= 16) {
				subCategoryView.getViewTreeObserver()
						.removeOnGlobalLayoutListener(listener);
			} else {
				//noinspection deprecation
				subCategoryView.getViewTreeObserver()
						.removeGlobalOnLayoutListener(listener);
			}
		}
	}

	private void setupHorizontalLayout(RecyclerView recyclerView) {
		LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(
				mActivity);
		recyclerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(recyclerLayoutManager);
	}

	private void setLoadMoreEnabled(boolean canLoadMore) {
		recyclerView.setLoadingMoreEnabled(canLoadMore);
	}

	/**
	 * The type must not be null, since its fields are read while building the arguments.
	 */
	public static Fragment newInstance(GuideType type) {
		Bundle args = new Bundle();
		args.putSerializable("guide_type", type);
		args.putInt("type_id", type.type_id);
		args.putString("type_name", type.name);
		args.putString("category_id", type.getId());
		Fragment fragment = new CSNewReadPageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		sinceId = -1;
		lastId = null;
		// Adverts are requested only while the list is empty, so later refreshes keep the banner
		// that was already loaded.
		if (isRecommendCategory() && adverts.size() == 0) {
			loadAdverts();
		}
		loadData();
	}

	private void loadAdverts() {
		ApiClient.getInstance().fetchAdvertisements().enqueue(new BaseApiCallback<AdvertisementResponse>() {
			@Override
			public void onResponse(Call<AdvertisementResponse> call, Response<AdvertisementResponse> response) {
				onAdvertsLoaded(response.body());
			}

			@Override
			public void onFailure(Call<AdvertisementResponse> call, Throwable t) {
				super.onFailure(call, t);
				onLoadFailed();
			}
		});
	}

	private void onAdvertsLoaded(AdvertisementResponse response) {
		// The response can arrive after the fragment has left its activity, and then nothing is
		// touched.
		if (!isAdded()) {
			return;
		}

		if (mActivity == null) {
			return;
		}
		boolean succeeded = response != null && response.isSuccess();
		if (!succeeded) {
			NetworkUtils.showNetworkError();
		} else {
			// A successful response with no adverts leaves the current banner unchanged.
			boolean hasAdverts = response.data != null && response.data.adverts != null && response.data.adverts.size() != 0;
			if (!hasAdverts) {
				return;
			}

			adverts.clear();
			adverts.addAll(response.data.adverts);

			// The dot count is updated before the pager adapter is set or notified, so the dots
			// match the new number of pages.
			dotsLayout.setDotCount(adverts.size());
			// The first load creates the adapter over the adverts list itself. Later loads refill
			// that same list and notify, stopping auto-scroll around the change.
			if (bannerAdapter == null) {
				bannerPager.stopAutoScroll();

				bannerAdapter = new BannerAdapter(mActivity, adverts);
				bannerPager.setAdapter(bannerAdapter);
				bannerPager.startAutoScroll();
			} else {
				bannerPager.stopAutoScroll();
				bannerAdapter.notifyDataSetChanged();
				bannerPager.startAutoScroll();
			}
		}
	}

	private void handleAdvertClick(Advertisement advert) {
		if (advert == null) {
			return;
		}
		// Click tracking runs only for descriptions of at most 256 characters.
		if (mActivity != null && advert.advert_desc != null && advert.advert_desc.length() <= 256) {
			CommonUtils.trackEventWithParam(advert.advert_desc, "click_ad");
		}

		// Type 2 reads data as a numeric dashboard id, type 0 opens the link, and type 1 opens the
		// mall or, when no user is logged in, the login screen. Other types do nothing.
		if (advert.advert_type == 2) { // open a dash-board
			if (!TextUtils.isEmpty(advert.data)) {
				Navigator.openDashboard(mActivity, Long.parseLong(advert.data), 10, true);
			}
		} else if (advert.advert_type == 0) { // open a url
			// Links containing "ticket=" open inside CSActivityAct with isShouldAddTicket set.
			// Other http links go to an external ACTION_VIEW handler, and anything else shows a
			// toast.
			if (advert.link != null && advert.link.contains("ticket=")) {
				Bundle bundle = new Bundle();
				bundle.putString("url", advert.link);
				bundle.putBoolean("isShouldAddTicket", true);
				ActivityNav.startActivity(getActivity(), CSActivityAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			} else if (!TextUtils.isEmpty(advert.link) && advert.link.startsWith("http")) {
				Uri uri = Uri.parse(advert.link);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(it);
			} else {
				ToastUtil.show("你访问的内容暂时不可用");
			}
		} else if (advert.advert_type == 1) {
			if (DoveboxApp.getInstance().getCurrentUser() == null) {
				ActivityNav.startActivity(mActivity, Login.class, 1, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
			} else {
				Navigator.openMall(mActivity, true);
			}
		}
	}

	@Override
	public void onLoadMore() {
		loadData();
	}

	private void loadData() {
		pageNumber = CSNewGuideReadFragment.getSortRule(guideTypeIndex);
		// The "-1" end marker stops both spinners without sending a request.
		if (lastId != null && lastId.equals("-1")) {
			stopRefreshing();
			return;
		}
		// Errors thrown while building or queueing the call are caught so the spinners still stop.
		try {
			ApiClient.getInstance().fetchNewReadCategories(categoryId, lastId).enqueue(new BaseApiCallback<List<BeanNewReadCategoryList>>() {
				@Override
				public void onResponse(Call<List<BeanNewReadCategoryList>> call, Response<List<BeanNewReadCategoryList>> response) {
					super.onResponse(call, response);
					// Both spinners stop on every response, before any of the checks below can
					// return early.
					stopRefreshing();
					if (response == null || !response.isSuccessful()) {
						return;
					}
					if (response.body() == null) {
						return;
					}
					// Clears the loading background that initViews set, once a usable body has
					// arrived.
					recyclerView.setBackgroundResource(0);

					// Taken before lastId is advanced below. After onRefresh, lastId is null, so
					// this is true for that request.
					final boolean isFirstPage = TextUtils.isEmpty(lastId);
					final List<BeanNewReadCategoryList> pageItems = response.body();
					int count = pageItems.size();
					if (count > 0) {
						if (!isAdded()) {
							return;
						}
						if (getActivity() == null) {
							return;
						}
						if (getActivity().isFinishing()) {
							return;
						}
						final BeanNewReadCategoryList last = pageItems
								.get(pageItems.size() - 1);
						// The last item's id becomes the next cursor; for example, a page ending
						// in item "a1" makes the next call pass "a1". A missing id ends paging.
						if (last != null && !TextUtils.isEmpty(last.id)) {
							lastId = last.id;
						} else {
							lastId = "-1";
						}

						// items is shared with NewReadAdapter and changed only on the main thread,
						// inside posted runnables. The clear, append and notify therefore happen together.
						MainThreadHandler.getInstance().post(new Runnable() {
							@Override
							public void run() {
								// A first page replaces the list; later pages are appended to it.
								if (isFirstPage) {
									items.clear();
								}
								items.addAll(pageItems);
								contentAdapter.notifyDataSetChanged();
								if (isFirstPage) { // 首次请求时, 滚动至首项:
									recyclerView.scrollToPosition(0);
								}
							}
						});
					} else {
						// An empty page ends paging. If it was the first page, the list is also
						// emptied so stale items disappear.
						lastId = "-1";
						if (isFirstPage) {
							MainThreadHandler.getInstance().post(new Runnable() {
								@Override
								public void run() {
									items.clear();
									contentAdapter.notifyDataSetChanged();
								}
							});
						}
					}
				}

				@Override
				public void onFailure(Call<List<BeanNewReadCategoryList>> call, Throwable t) {
					super.onFailure(call, t);
					stopRefreshing();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			stopRefreshing();
		}
	}

	private void stopRefreshing() {
		// Both calls touch views, so they are posted to the main thread; callers may run in
		// network callbacks.
		MainThreadHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			}
		});
	}

	private void onLoadFailed() {
		stopRefreshing();
	}

	/**
	 * Static with a weak reference, so a queued message does not keep the fragment alive. Any
	 * message refreshes listAdapter, unless the fragment is gone or no adapter is set.
	 */
	public static class ReadPageHandler extends Handler {
		private WeakReference<CSNewReadPageFragment> fragmentRef;

		public ReadPageHandler(CSNewReadPageFragment fragment) {
			super();
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			CSNewReadPageFragment fragment = fragmentRef.get();
			if (fragment == null)
				return;
			if (fragment.listAdapter != null)
				fragment.listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		subCategoryReady = false;
		// Pairs with the registration in getContainerView.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBackgroundThread(TimedCounts counts) {
		long id = counts.getDashboardId();
		boolean dataChanged = false;
		// Only these two category ids react. Every item whose dashboard id equals getDashboardId()
		// gets getThird() added to its comment count.
		if ("594f25acd2774e131ce056e1".equals(categoryId) || categoryId.equals("595f4c7981cbccf5a9403360")) {
			// Every matching entry is updated, duplicates included; for example, a count of 5 with
			// getThird() 2 becomes 7.
			for (int i = 0; i < items.size(); i++) {
				BeanNewReadCategoryList item = items.get(i);
				if (item != null && item.getDashboardId() == id) {
					item
							.setComment_num(item.getComment_num() + counts.getThird());
					dataChanged = true;
				}
			}
		}
		if (dataChanged) {
			// The adapter refresh is handed to the handler.
			handler.sendEmptyMessage(0);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IdNamePair pair) {
		// The id to compare comes from the pair's name field.
		String curId = pair.getName();
		if (TextUtils.isEmpty(curId)) {
			return;
		}
		// For the id checked by isVideoCategory, while the strip is showing, the grid manager
		// decides the action. If position 1 is the first fully visible item, the list refreshes;
		// otherwise it scrolls to the top.
		if ("59000c278b6b274d3727b48d".equals(curId) && subCategoryView.getVisibility() == View.VISIBLE) {//是否为视频页
			if (recyclerView == null) {
				return;
			}
			if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 1) {
				recyclerView.refresh();
			} else {
				recyclerView.scrollToPosition(0);
			}
		} else if (curId.equals(categoryId)) {
			// grid and staggered pages have no linearLayoutManager: there the top is where the list cannot scroll up
			if (linearLayoutManager != null ? linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 1
					: !recyclerView.canScrollVertically(-1)) {
				recyclerView.refresh();
			} else {
				recyclerView.scrollToPosition(0);
			}

		}
		return;
	}

	/**
	 * An inner class, so banner clicks can call the fragment's handleAdvertClick and getActivity.
	 */
	private class BannerAdapter extends CSBaseLooperViewPagerAdapter {
		private LayoutInflater inflater;
		private ArrayList<Advertisement> banners;

		BannerAdapter(Context context, ArrayList<Advertisement> advertisements) {
			inflater = LayoutInflater.from(context);
			// Keeps the fragment's adverts list by reference, so refills in onAdvertsLoaded show
			// up after notifyDataSetChanged.
			banners = advertisements;
		}

		@Override
		public int getRealCount() {
			return banners != null ? banners.size() : 0;
		}

		@Override
		public Object instantItem(ViewGroup container, final int realPosition) {
			View view =
					inflater.inflate(R.layout.category_article_item,
							container, false);
			final Advertisement advert = banners.get(realPosition);
			SimpleDraweeView draweeView =
					(SimpleDraweeView) view.findViewById(R.id.image);
			ImageLoader.displaySizedImage(draweeView, advert.picture, 0, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.trackEvent("readP_banner_click");
					// Links with the app's own scheme prefix go to SchemeRouter; all others go
					// through the advert-type handling.
					if (!TextUtils.isEmpty(advert.link) && advert.link.startsWith(
							"chuangshang")) {
						SchemeRouter.routeUrl(getActivity(), advert.link);
					} else {
						handleAdvertClick(advert);
					}
				}
			});

			container.addView(view, 0);
			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Restarting auto-scroll when the page becomes visible and stopping it when hidden keeps
		// off-screen banners still. Pages without a banner header have a null bannerPager and skip
		// both branches.
		if (isVisibleToUser && bannerPager != null) {
			bannerPager.stopAutoScroll();
			bannerPager.startAutoScroll();
		} else if (!isVisibleToUser && bannerPager != null) {
			bannerPager.stopAutoScroll();
		}
	}

}
