/*
 * Shows one tab of the reading page as a pull-to-refresh, load-more list whose display mode comes
 * from the fragment arguments: the video type gets a two-column card grid, a non-empty category id
 * gets a category article list with a search header, and any other type gets a plain guide list.
 * The arguments are read before the views are built. initViews and setupAdapter then pick headers,
 * the layout manager and the adapter, and setupAdapter triggers the first load. loadData pages
 * category results with a string cursor and guide results with a numeric start id. It fills one
 * shared items list that every adapter reads. EventBus events patch like and comment counts in
 * that list, or force a refresh or a sort-rule change.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.l99.api.nyx.data.Guide;
import com.l99.api.nyx.data.GuideType;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.interfaces.OnItemClickListener;
import com.l99.notify.IndexHolder;
import com.l99.notify.counter.FlaggedTimer;
import com.l99.notify.counter.TimedCounts;
import com.l99.chat.group.IdNamePair;
import com.l99.chat.group.IntPair;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.adapter.GuideAdapter;
import com.l99.ui.index.adapter.GuideCardAdapter;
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

public class CSReadPageFragment extends BaseFrag implements XRecyclerView.LoadingListener {
	private XRecyclerView recyclerView;
	private CSLooperViewPager looperViewPager;
	private DotsLinearLayout dotsLayout;
	private GuideCardAdapter feedAdapter;
	private GuideAdapter listAdapter;
	private RecyclerView subCategoryView;
	/**
	 * The adapter chosen by setupAdapter. ReadPageHandler notifies it after EventBus handlers edit
	 * items in place.
	 */
	private RecyclerView.Adapter currentAdapter;// 当前的Adapter

	private NewReadAdapter categoryAdapter;
	private String categoryId;
	private String typeName;
	private int typeId = 0;
	private com.l99.ui.index.GuideAdapter subCategoryAdapter;
	private LinearLayoutManager linearLayoutManager;
	private GridLayoutManager gridLayoutManager;
	/**
	 * The single backing list handed to whichever adapter is built. Refreshes clear it and pages
	 * append to it, so it holds guides in guide modes and category beans in category mode.
	 */
	private final List<Object> items = new ArrayList();
	private ArrayList<Advertisement> advertisements = new ArrayList();

	/**
	 * Paging key for guide mode: -1 requests the first page, and each successful response replaces
	 * it with the server's positive startId.
	 */
	private long startId = -1l;
	/**
	 * Paging key for category mode: null means the first page, otherwise it is the last loaded
	 * item's id, and "-1" marks that no more pages exist.
	 */
	private String pageCursor;
	/**
	 * Assigned the stored sort rule for typeId before every guide fetch and passed as the last
	 * request argument.
	 */
	private int pageNumber = 1;

	/**
	 * Holds the fragment weakly so a queued message does not keep a destroyed fragment alive. Any
	 * message just refreshes the current adapter, and it is skipped when the fragment or adapter
	 * is gone.
	 */
	public static class ReadPageHandler extends Handler {
		private WeakReference<CSReadPageFragment> fragmentReference;
		public ReadPageHandler(CSReadPageFragment fragment) {
			super();
			this.fragmentReference = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			CSReadPageFragment fragment = fragmentReference.get();
			if (null != fragment && null != fragment.currentAdapter) {
				fragment.currentAdapter.notifyDataSetChanged();
			}
		}
	}

	private View searchBar;

	/**
	 * Created with the fragment on the thread constructing it, so its messages run on that
	 * thread's looper.
	 */
	private ReadPageHandler handler = new ReadPageHandler(this);

	@Override
	protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The guard stops a second registration when the view is recreated, because onDestroyView
		// unregisters on each teardown.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

		// The arguments must be read first: initViews checks guideTypes, typeId and categoryId to
		// decide which headers and sub-category strip to build. The keys match those written by
		// newInstance.
		Bundle args = getArguments();
		if (null != args) {
			typeId = args.getInt("type_id", 0);
			typeName = args.getString("type_name", "");
			categoryId = args.getString("category_id", "");
			GuideType gt = (GuideType) args.getSerializable("guide_type");
			if(gt!=null&&gt.types!=null){
				guideTypes = gt.types;
			}
		}

		// setupAdapter must run after initViews because it uses recyclerView and the searchBar
		// created there, and it ends by starting the first load.
		View pagerView = inflater.inflate(R.layout.read_pagerfragment_layout, null);
		initViews(pagerView);
		setupAdapter();
		return pagerView;
	}

	@Override
	protected void setHeaderTop(HeaderBackTopView headerBack) {
		headerBack.setVisibility(View.GONE);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initLooperViewPager() {
		looperViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the dot indicator on the same position as the banner page.
				dotsLayout.setCurrentPositionDot(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setupAdapter() {
		RecyclerView.Adapter currentAdapter;
		// Video wins over category. Example: typeId 24 with a category id still gets the card grid
		// and no searchBar visibility change.
		if (isVideoType()) {
			feedAdapter = new GuideCardAdapter(mActivity, items);
			setGridLayout();
			recyclerView.setAdapter(feedAdapter);
			currentAdapter = feedAdapter;
		} else if (hasCategory()) {
			searchBar.setVisibility(View.VISIBLE);
			categoryAdapter = new NewReadAdapter(mActivity, items);
			// Category lists switch to the two-column grid only for typeId 38 when sub-category
			// types were passed. Every other category uses a vertical list.
			if(guideTypes!=null && guideTypes.size()>0 && typeId==38){
				setGridLayout();
			}else{
				setLinearLayout();
			}
			categoryAdapter.setCategory(typeId, typeName);
			recyclerView.setAdapter(categoryAdapter);
			currentAdapter = categoryAdapter;
		} else {
			listAdapter = new com.l99.ui.index.adapter.GuideAdapter(mActivity, items);
			setLinearLayout();
			recyclerView.setAdapter(listAdapter);
			currentAdapter = listAdapter;
		}
		// Stores the local choice in the field so ReadPageHandler notifies the right adapter.
		this.currentAdapter = currentAdapter;
		onRefresh();
	}

	public boolean isVideoType() {
		return typeId == 24;
	}

	public boolean hasCategory() {
		// TextUtils.isEmpty already rejects null and "", so the length check repeats it. Blank
		// defaults from getString therefore count as no category.
		return (!TextUtils.isEmpty(categoryId)) && (categoryId.length() > 0);
	}

	public boolean isHomeType() {
		return typeId == 0;
	}

	private void setGridLayout() {
		// Two spans, vertical. It replaces the linear manager that initViews installed through
		// RecyclerViewConfigurator.
		gridLayoutManager = new GridLayoutManager(mActivity, 2);
		gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(gridLayoutManager);
	}

	private void setLinearLayout() {
		linearLayoutManager = new LinearLayoutManager(mActivity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
	}

	/**
	 * 子规则类型ID
	 */
	private int subTypeId = 0;
	/**
	 * Starts empty and is swapped for the passed GuideType's types in getContainerView. A
	 * non-empty list is what shows the horizontal sub-category strip.
	 */
	private List<GuideType> guideTypes = new ArrayList<GuideType>();
	private View backgroundView;

	private void initViews(View view) {
		recyclerView = (XRecyclerView) view.findViewById(R.id.read_XRecyclerView);
		// Installs a linear layout first. setupAdapter later sets the manager that fits the chosen
		// mode.
		RecyclerViewConfigurator.setupRecyclerView(mActivity, recyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
		setLoadMoreEnabled(true);

		subCategoryView = (RecyclerView) view.findViewById(R.id.video_sub_category);
		backgroundView = view.findViewById(R.id.bgView);
		// The strip and its background are shown or hidden together, and only when their current
		// visibility differs.
		if(guideTypes!=null && guideTypes.size()>0){
			/// 如果存在子视频子类（设定当前类别的子类）
			if (subCategoryView.getVisibility() != View.VISIBLE) {
				backgroundView.setVisibility(View.VISIBLE);
				subCategoryView.setVisibility(View.VISIBLE);
			}
			subCategoryAdapter = new com.l99.ui.index.GuideAdapter(mActivity,guideTypes);
			subCategoryView.setAdapter(subCategoryAdapter);
			/// 设置水平滚动布局，设置列表方向
			setHorizontalLayout(subCategoryView);
			// Cleared so the global-layout listener fits the strip width once for this new view.
			subCategoryLaidOut = false;/// 重置布局监听
			setupSubCategoryListener(); /// 设置子类点击与布局监听
			// In video mode the current subTypeId, 0 until a chip is tapped, is saved under
			// "Video_subtype" at startup.
			if (isVideoType()) {
				SpHelper.putInt("Video_subtype", subTypeId);
				SpHelper.commit();
			}
		}else{
			/// 如果不存在子视频子类，隐藏当前子类的规则选择
			if (subCategoryView.getVisibility() == View.VISIBLE) {
				backgroundView.setVisibility(View.GONE);
				subCategoryView.setVisibility(View.GONE);
			}
		}

		// MATCH_PARENT on both axes. The loading drawable stays until the first successful
		// response sets the background to 0.
		recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		recyclerView.setBackgroundResource(R.drawable.bg_loading);

		recyclerView.setLoadingListener(this);

		LayoutInflater headerInflater = LayoutInflater.from(mActivity);
		///轮播图
		if (isHomeType()) {
			// The home tab (typeId 0) inflates the banner header. Its height is a third of the
			// screen width, e.g. 1080 px wide gives 360 px.
			View header = headerInflater.inflate(R.layout.header_all_content_recommend, recyclerView, false);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.width = DoveboxApp.screenWidth;
			params.height = DoveboxApp.screenWidth / 3;
			looperViewPager = (CSLooperViewPager) header.findViewById(R.id.viewpager);
			dotsLayout = (DotsLinearLayout) header.findViewById(R.id.ll);
			initLooperViewPager();
		}
		/// 顶部文章列表类别搜索按钮
		if (hasCategory()) {
			// The search header passes categoryId, typeId and typeName on, so the search screen is
			// scoped to this tab's category.
			View searchBarHeader = headerInflater.inflate(R.layout.view_read_searchbar, recyclerView, false);
			searchBar = searchBarHeader.findViewById(R.id.view_search);
			searchBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.trackEvent("readP_search_click");
					Activity activity = getActivity();
					Intent intent = new Intent(activity, CSOldReadSearchAct.class);
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("typeId", typeId);
					intent.putExtra("typeName", typeName);
					SchemeRouter.startWithTransition(activity, intent);
				}
			});
			recyclerView.addHeaderView(searchBarHeader);
		}

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			/**
			 * 滚动时发送隐藏事件，停止滚动时发送显示事件
			 *
			 * @param recyclerView
			 * @param newState
			 */
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Posts IndexHolder with GONE whenever the list is dragging or settling, and
				// VISIBLE once it comes back to idle.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					EventBus.getDefault().post(new IndexHolder(View.GONE));
				} else {
					EventBus.getDefault().post(new IndexHolder(View.VISIBLE));
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	private void setupSubCategoryListener() {
		subCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// With a category, a tap swaps categoryId for the chosen type's category and
				// clears the cursor so the next load starts from the first page. Without one, the
				// tap sets subTypeId, which then replaces typeId in guide requests, and saves it.
				GuideType type = guideTypes.get(position);
				if(!TextUtils.isEmpty(categoryId)){
					categoryId=type.category_id;
					pageCursor = null;
				}else{
					subTypeId=type.type_id;
					SpHelper.putInt("Video_subtype", subTypeId);
					SpHelper.commit();
				}
				subCategoryAdapter.setSelectedPosition(position);
				// Selection is set before the refresh. The sub-category adapter is notified
				// afterwards so the highlighted chip redraws.
				onRefresh();
				subCategoryAdapter.notifyDataSetChanged();
			}
		});

		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The flag makes the width fit and the redraw run only on the first layout pass
				// after a reset. Later passes return at once while the listener stays registered.
				if (!subCategoryLaidOut) {
					CommonUtils.fitRecyclerViewWidth(subCategoryView);
					subCategoryLaidOut = true;
					if (null != subCategoryAdapter) {
						subCategoryAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		subCategoryView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
		// Removal runs only if the flag is already true at registration. API 16 renamed the
		// removal method, so older devices use the deprecated name.
		if (subCategoryLaidOut) {
			if (Build.VERSION.SDK_INT >= 16) {
				subCategoryView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
			} else {
				subCategoryView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
			}
		}
	}

	/**
	 * Reset to false by initViews and onDestroyView, so each new view gets one width fit.
	 */
	private boolean subCategoryLaidOut = false;

	private void setHorizontalLayout(RecyclerView subCategoryView) {
		LinearLayoutManager manager = new LinearLayoutManager(mActivity);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		subCategoryView.setLayoutManager(manager);
	}

	private void setLoadMoreEnabled(boolean enabled) {
		recyclerView.setLoadingMoreEnabled(enabled);
	}

	/**
	 * Packs the GuideType whole plus its type id, name and category id under the keys
	 * getContainerView reads back.
	 */
	public static Fragment newInstance(GuideType guideType) {
		Bundle args = new Bundle();
		args.putSerializable("guide_type", guideType);
		args.putInt("type_id", guideType.type_id);
		args.putString("type_name", guideType.name);
		args.putString("category_id", guideType.category_id);
		Fragment fragment = new CSReadPageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onRefresh() {
		// Both paging keys are reset so the next response replaces items instead of appending to
		// them.
		startId = -1l;
		pageCursor = null;
		if (isHomeType() && advertisements.size() <= 0) {
		}
		loadData();
	}

	/**
	 * Static so the banner adapter can call it without a fragment. It branches on advert_type: 2
	 * opens a dashboard, 0 opens a link, 1 opens the mall or the login screen.
	 */
	private static void handleAdClick(Advertisement currentAd, Activity context) {
		if (null == currentAd) return;
		// Descriptions longer than 256 characters are not sent as the tracking event name.
		if (null != context && null != currentAd.advert_desc && currentAd.advert_desc.length() <= 256) {
			CommonUtils.trackEventWithParam(currentAd.advert_desc, "click_ad");
		}
		if (currentAd.advert_type == 2) {
			if (!TextUtils.isEmpty(currentAd.data)) {
				// For type 2 the data field must hold a decimal dashboard id, which is passed with
				// fixed arguments 10 and true.
				long dashboardId = Long.parseLong(currentAd.data);
				Navigator.openDashboard(context, dashboardId, 10, true);
			}
		}
		/// 外部链接
		else if (currentAd.advert_type == 0) {

			// A link containing "ticket=" opens in the in-app activity screen, which is told to
			// add the ticket. Other http links go to an ACTION_VIEW intent, and anything else
			// shows an unavailable toast.
			if (!TextUtils.isEmpty(currentAd.link) && currentAd.link.contains("ticket=")) {
				Bundle bundle = new Bundle();
				bundle.putString("url", currentAd.link);
				bundle.putBoolean("isShouldAddTicket", true);
				ActivityNav.startActivity(context, CSActivityAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			} else if (!TextUtils.isEmpty(currentAd.link) && currentAd.link.startsWith("http")) {
				Uri uri = Uri.parse(currentAd.link);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			} else {
				ToastUtil.show("你访问的内容暂时不可用");
			}
		}
		else if (currentAd.advert_type == 1) {//未登录时先进入登录页
			// Without a logged-in account the login screen is started with request code 1 instead
			// of the mall.
			if (DoveboxApp.getInstance().getAccount() == null) {
				ActivityNav.startActivity(context, Login.class, 1, com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
			} else {
				Navigator.openMall(context, true);
			}
		}
	}

	@Override
	public void onLoadMore() {
		// Load-more reuses loadData with the current paging keys. Only onRefresh resets them.
		loadData();
	}

	private void loadData() {
		// Reads the sort rule saved for typeId. onEventMainThread(IntPair) updates that rule
		// before refreshing.
		pageNumber = CSGuideReadFragment.getSortRule(typeId);
		if (hasCategory()) {
			// A "-1" cursor means the last page was already seen, so the spinners are stopped and
			// no request is made.
			if (null != pageCursor && pageCursor.equals("-1")) {
				finishLoading();
				return;
			} else {
				try {
					ApiClient.getInstance().fetchNewReadCategories(categoryId, pageCursor).enqueue(new BaseApiCallback<List<BeanNewReadCategoryList>>() {
						@Override
						public void onResponse(Call<List<BeanNewReadCategoryList>> call, Response<List<BeanNewReadCategoryList>> response) {
							super.onResponse(call, response);
							// The spinners stop on every response, including failed or empty ones.
							finishLoading();
							if ((response != null) && (response.isSuccessful()) && (response.body() != null)) {
								recyclerView.setBackgroundResource(0);
								// Evaluated before pageCursor is advanced below: an empty cursor
								// means this response is the first page and should replace items.
								final boolean refresh = TextUtils.isEmpty(pageCursor);
								final List<BeanNewReadCategoryList> list = response.body();
								if (list.size() > 0) {
									// Drops the page if the fragment has left its activity. The
									// cursor is then not advanced.
									if ((!isAdded()) || (getActivity() == null) || getActivity().isFinishing()) {
										return;
									} else {
										// The last item's id becomes the next cursor. A missing id
										// ends paging with "-1".
										BeanNewReadCategoryList lastArticle = list.get(list.size() - 1);

										if ((lastArticle != null) && (!TextUtils.isEmpty(lastArticle.id))) {
											pageCursor = lastArticle.id;
										} else {
											pageCursor = "-1";
										}

										if (list.size() > 0) {
											// The list change and notify are posted together to
											// the main thread so the adapter never sees items
											// change between the two.
											MainThreadHandler.getInstance().post(new Runnable() {
												@Override
												public void run() {
													if (refresh) {
														items.clear();
													}
													items.addAll(list);
													categoryAdapter.notifyDataSetChanged();
													if (refresh) {
														recyclerView.scrollToPosition(0);
													}
												}
											});
										}
									}
								} else {
									// An empty page ends paging. On a first page it also clears
									// items, so a category switch with no results leaves nothing
									// shown.
									pageCursor = "-1";
									if (refresh) {
										MainThreadHandler.getInstance().post(new Runnable() {
											@Override
											public void run() {
												items.clear();
												categoryAdapter.notifyDataSetChanged();
											}
										});
									}
								}
							}
						}

						@Override
						public void onFailure(Call<List<BeanNewReadCategoryList>> call, Throwable t) {
							super.onFailure(call, t);
							finishLoading();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					finishLoading();
				}

			}
		} else {
			// A chosen sub-type id replaces the tab's typeId in the request. subTypeId 0 means
			// none is chosen.
			Call<NYXResponse> call = subTypeId>0 ? ApiClient.getInstance().fetchGuideTypeContent(startId, 0, subTypeId, pageNumber) : ApiClient.getInstance().fetchGuideTypeContent(startId, 0, typeId, pageNumber);
			call.enqueue(createGuideCallback());
		}
	}

	/**
	 * Posted to the main thread because it may be called from network callbacks. It ends both the
	 * refresh and load-more states.
	 */
	private void finishLoading() {
		MainThreadHandler.getInstance().post(new Runnable() {
			@Override
			public void run() {
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			}
		});
	}

	/**
	 * onResponse passes the body even for an unsuccessful response. handleGuideResponse rejects a
	 * null or unsuccessful body.
	 */
	@NonNull
	private BaseApiCallback<NYXResponse> createGuideCallback() {
		return new BaseApiCallback<NYXResponse>() {
			@Override
			public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
				handleGuideResponse(response.body());
			}

			@Override
			public void onFailure(Call<NYXResponse> call, Throwable t) {
				super.onFailure(call, t);

				onGuideFailed();
			}
		};
	}

	private void handleGuideResponse(NYXResponse response) {
		finishLoading();

		Activity activity = getActivity();

		// The spinners are already stopped, so a detached fragment just drops the response.
		if ((!isAdded()) || (activity == null) || activity.isFinishing()) return;

		if ((null != response) && (response.isSuccess())) {
			recyclerView.setBackgroundResource(0);
			// startId still -1 means this answers a refresh: items are replaced and the list
			// scrolls to the top, while later pages are appended.
			if (startId == -1L) {
				updateGuides(true, response.data.guides);
				recyclerView.scrollToPosition(0);
			} else {
				updateGuides(false, response.data.guides);
			}

			// A positive startId points to the next page. Zero or below means the end, and
			// load-more is turned off.
			if (response.data.startId > 0) {
				startId = response.data.startId;
				setLoadMoreEnabled(true);
			} else {
				setLoadMoreEnabled(false);
			}
		}
	}

	/**
	 * Both modes write to the shared items list. Only the adapter to notify differs: feedAdapter
	 * for video, listAdapter otherwise.
	 */
	private void updateGuides(boolean refresh, List<Guide> guides) {
		List<Object> list;
		RecyclerView.Adapter adapter;
		if (isVideoType()) {
			list = items;
			adapter = feedAdapter;
		} else {
			list = items;
			adapter = listAdapter;
		}
		fillList(list, guides, adapter, refresh);
	}

	/**
	 * The list is cleared only on refresh, and the notify is skipped when the adapter was never
	 * built for this mode.
	 */
	private void fillList(List<Object> list, List<Guide> guides, RecyclerView.Adapter adapter, boolean refresh) {
		if (refresh) {
			list.clear();
		}
		list.addAll(guides);
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A failed guide request only stops the spinners. items and startId stay as they were, so a
	 * retry loads the same page.
	 */
	private void onGuideFailed() {
		finishLoading();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets the next view's sub-category strip be width-fitted again. Unregistering pairs with
		// the guarded register in getContainerView.
		subCategoryLaidOut = false;
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread and edits matching guides in place. The event's dashboard id is
	 * ignored when 0 or below. Every guide with that id is marked
	 * liked.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(FlaggedTimer flagged) {
		long dashboardId = flagged.getDashboardId();
		if (dashboardId > 0) {
			boolean flag = false;
			Guide guide;
			for (int index = 0, size = items.size(); index < size; ++index) {
				Object object = items.get(index);
				if (object instanceof Guide) {
					guide = (Guide) object;
					if (guide.dashboard_id == dashboardId) {
						guide.like_flag = true;
						// The like count rises by one for each matching guide on every event, so a
						// repeated event counts again.
						++guide.likeNum;
						flag = true;
					}

				}
			}
			if (flag) {
				// A single notify after the loop covers all matches, and nothing is sent when no
				// guide matched.
				handler.sendEmptyMessage(0);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TimedCounts event) {
		// Every guide with the event's dashboard id gets getThird() added to its comment count. No
		// id check is made, and the adapter is notified once if any matched.
		long dashboardId = event.getDashboardId();
		boolean flag = false;
		Guide guide;
		if (null != items) {
			for (int index = 0, size = items.size(); index < size; ++index) {
				Object object = items.get(index);
				if (object instanceof Guide) {
					guide = (Guide) object;
					if (guide.dashboard_id == dashboardId) {
						guide.commentNum += event.getThird();
						flag = true;
					}
				}
			}
		}
		if (flag) {
			handler.sendEmptyMessage(0);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IdNamePair idNamePair) {
		// Id 24 is handled here only while the strip is visible. Other ids must equal this tab's
		// typeId. Both check the list's own layout manager.
		if (idNamePair.getId() == 24 && subCategoryView.getVisibility() == View.VISIBLE) {
			if (recyclerView == null) {
				return;
			}
			// GridLayoutManager extends LinearLayoutManager, so this cast holds in grid and list
			// modes. If position 1 is the first fully visible one the list reloads, otherwise it
			// scrolls to the top.
			if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 1) {
				onRefresh();
			} else {
				recyclerView.scrollToPosition(0);
			}
		} else if (idNamePair.getId() == typeId) {
			if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 1) {
				onRefresh();
			} else {
				recyclerView.scrollToPosition(0);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(IntPair intPair) {
		if (intPair.getFirst() == 24 && isVideoType() && subCategoryView.getVisibility() == View.VISIBLE) {
			// For id 24 on the video tab the rule is stored under its typeId, and the list reloads only if
			// the rule actually changed. Other matching ids always store and reload.
			if (recyclerView != null && CSGuideReadFragment.getSortRule(typeId) != intPair.getSecond()) {
				// The new rule is saved before onRefresh, because loadData reads it back through
				// getSortRule.
				CSGuideReadFragment.saveSortRule(typeId, intPair.getSecond());
				onRefresh();
			}
		} else if (intPair.getFirst() == typeId) {
			CSGuideReadFragment.saveSortRule(intPair.getFirst(), intPair.getSecond());
			onRefresh();
		}
	}

	/**
	 * Showing the tab restarts banner auto-scroll, stopping first so it does not run twice, and
	 * hiding it stops the scroll. Tabs without a banner skip both.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && looperViewPager != null) {
			looperViewPager.stopAutoScroll();
			looperViewPager.startAutoScroll();
		} else if (!isVisibleToUser && looperViewPager != null) {
			looperViewPager.stopAutoScroll();
		}
	}

	/**
	 * Supplies one banner page per advertisement. getRealCount gives the advertisement count,
	 * which is 0 when the list is null.
	 */
	public static class MyLoopViewPagerAdatper extends CSBaseLooperViewPagerAdapter {

		private ArrayList<Advertisement> ads;
		private LayoutInflater inflater;

		/**
		 * Keeps the list reference, so later changes to it show after notifyDataSetChanged.
		 */
		MyLoopViewPagerAdatper(Activity activity, ArrayList<Advertisement> ads) {
			super();
			inflater = LayoutInflater.from(activity);
			this.ads = ads;
		}

		@Override
		public int getRealCount() {
			return ads != null ? ads.size() : 0;
		}

		@Override
		public Object instantItem(final ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.category_article_item, container, false);
			// The position is used directly as an index into ads, so it must be in the range 0 to
			// getRealCount minus one.
			final Advertisement advertisement = ads.get(position);
			SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
			ImageLoader.displaySizedImage(imageView, advertisement.picture, 0, 0);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.trackEvent("readP_banner_click");
					// The container's context is cast to Activity, and clicks after the activity
					// starts finishing are ignored.
					Activity context = (Activity) container.getContext();
					if (context.isFinishing()) return;
					/// 应用内 scheme 链接
					if (!TextUtils.isEmpty(advertisement.link) && advertisement.link.startsWith("chuangshang")) {
						// Links starting with the app's own "chuangshang" scheme go to
						// SchemeRouter. All others go through handleAdClick.
						SchemeRouter.routeUrl(context, advertisement.link);
					} else {
						handleAdClick(advertisement, context);

					}
				}
			});
			// The page is added at index 0 of the container and returned as the page's key object.
			container.addView(view, 0);
			return view;
		}

		/**
		 * Passes straight to the base adapter with no change.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
}
