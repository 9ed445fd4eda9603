/*
 * Shows a paged staggered grid of users for one of three tabs picked by an index (0 nearby, 1
 * latest, 2 online, per the field comments), and the index decides each step. Tab 0 builds a JSON
 * search from session location and from filter keys sent by broadcast, drops users whose account
 * id was already seen, caches its first page and retries empty pages up to three times. Other tabs
 * call a simpler paged fetch keyed by gender. Both paths share users, pageStart and pageCount. Tab
 * and filter events reset that state and call refresh on the list, whose listener then runs
 * onRefresh or onLoadMore.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.BedUser;
import com.l99.api.nyx.httpclient.CSUserResponse;
import com.l99.base.CSBaseFragWithoutHeader;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.cache.CacheManager;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.image2.Logger;
import com.l99.interfaces.OnItemClickListener;
import com.l99.notify.CountHolder;
import com.l99.notify.NearbyFilterEvent;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.index.adapter.NearbyUserAdapter;
import com.l99.ui.user.NearbyLatestSearchFiterAct;
import com.l99.ui.user.UserSearchFilterActivity;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click handler for the header and go-top views and as the XRecyclerView loading
 * listener, so pull-to-refresh lands in onRefresh and reaching the end lands in onLoadMore.
 */
public class CSNearbySubLastestFrag extends CSBaseFragWithoutHeader implements View.OnClickListener, XRecyclerView.LoadingListener {

    private XRecyclerView recyclerView;
    private View goTopView, headerView, emptyView;
    protected CacheManager cacheManager;
    private View clearView;
    private TextView titleText;
    private Activity activity;
    private BroadcastReceiver receiver;
    private View toSelectedView;
    private Dialog limitDialog;
    private String queryJson;
    private final String tag = "NearbyPeopleFragment";
    private String keyList;
    private Dialog locationDialog;
    private HashMap<String, String> filterValues;
    private String locationName = "";
    /**
     * Account ids already added to users on tab 0. It is cleared on each non-empty refresh, so
     * later pages skip users the server sends again.
     */
    private final HashMap<String, Boolean> seenUserIds = new HashMap<>();
    private NearbyUserAdapter adapter;
    private boolean customFilter = true;
    private int gender = -1;       // 0:女 1:男 -1:全部
    private int fragIndex;  // 0:附近  1:最新   2:在线
    private int lastFragIndex;// 上一个tab
    /**
     * On tab 0 this counts the rows already fetched and grows by each page's size. On other tabs
     * it holds the page_num the server returned. 0 means the next request asks for a first page.
     */
    private int pageStart = 0;              //分页索引

    /**
     * Kept between calls, so a load-more query reuses the spatial, type, rows and filters of the
     * last refresh and only overwrites start.
     */
    private final LinkedHashMap<String, Object> queryParams = new LinkedHashMap();
    private final Map<String, String> filters = new LinkedHashMap<>();

    private Bundle filterArgs;
    /**
     * Buffer for the first visible position of each span. It is created together with
     * layoutManager on the first scroll state change.
     */
    private int[] lastPositions;
    private RecyclerView.LayoutManager layoutManager;

    private boolean hasCachedList = false;
    /**
     * Counts consecutive empty tab-0 responses, up to 3. It is reset by onRefresh and after any
     * non-empty page.
     */
    private int emptyRetries = 0;
    /**
     * Pages loaded since the last refresh. showVipLimitIfNeeded blocks paging once this is above
     * 1.
     */
    private int pageCount = 0;
    /**
     * Cleared only in setUserVisibleHint, so the deferred location dialog is shown from there at
     * most once.
     */
    private boolean firstShowPending = true;

    private ArrayList<BedUser> users = new ArrayList<>();
    /**
     * 1 for tab 1 and 2 for every other tab. Set on each requestUsers call.
     */
    private int requestType = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initHeader must run before setupRecyclerView, because the header view is attached to the
        // list there.
        View view = inflater.inflate(R.layout.layout_nearbysub_lastest_frag, null);

        activity = getActivity();
        cacheManager = CacheManager.getInstance(DoveboxApp.getInstance());

        // Without arguments, or without the key, the fragment acts as tab 0.
        Bundle args = getArguments();
        if (args != null) {
            fragIndex = args.getInt("frag_index", 0);
        }
        recyclerView = (XRecyclerView) view.findViewById(R.id.usersRecyclerView);
        emptyView = view.findViewById(R.id.empty_view);
        goTopView = view.findViewById(R.id.goTop);

        initHeader(inflater);
        setupRecyclerView();

        // Tab 0 first shows the cached list and then calls refresh, which fetches through
        // onRefresh. Other tabs fetch at once with pageStart 0.
        if (fragIndex == 0) {
            initNearbyTab();
            loadCachedUsers();
        } else {
            onFirstLoad();
            updateGenderText();
            requestUsers();
        }
        // lastFragIndex is still its default 0 until here, so updateTitle during initNearbyTab
        // takes the parseGender branch.
        lastFragIndex = fragIndex;

        bindListeners();

        // The guard avoids a double registration when the view is recreated. onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initNearbyTab() {
        // Clears the session input text first, so updateTitle parses gender from the cleared text
        // and does not keep a stale gender word.
        AppSessionState.getInstance().clearInputText();
        updateTitle();
    }

    protected void onFirstLoad() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver outlives view recreation.
        // This needs getActivity to be non-null at onCreate.
        registerFilterReceiver();
    }

    private boolean visibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // handleUsers may build the location dialog while this tab is hidden. The first visible
        // hint after that shows it and starts the location service. The activity field is null
        // until onCreateView runs, which skips this.
        if (isVisibleToUser && firstShowPending && locationDialog != null) {
            if (activity != null && !activity.isFinishing() && !locationDialog.isShowing()) {
                locationDialog.show();
                firstShowPending = false;
                CommonUtils.startLocationService(activity);
            }
        }
    }

    private void registerFilterReceiver() {
        receiver = new UserListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_list_diy");
        filter.addAction("com.l99.bed.action_show_nearby_people_guide");
        // Only "user_list_diy" has a case in UserListReceiver. Any other action falls to its
        // default branch.
        getActivity().registerReceiver(receiver, filter);
    }

    private void loadCachedUsers() {
        // Reads the list that handleUsers stores after a successful tab-0 refresh. A missing or
        // empty entry skips straight to refresh.
        ArrayList<BedUser> cachedUsers = (ArrayList<BedUser>) cacheManager.get("cached_user_list");
        if (cachedUsers != null && cachedUsers.size() > 0) {
            hasCachedList = true;
            // Cached users are shown unless the session coordinates are exactly "0" and "90". That
            // same pair triggers the location dialog in handleUsers.
            if (!AppSessionState.getInstance().getCachedLatitude().equals("0") || !AppSessionState.getInstance().getCachedLongitude().equals("90")) {
                users.addAll(cachedUsers);
                adapter.notifyDataSetChanged();
            }
        }
        // Fetches fresh data through onRefresh. On success, handleUsers clears the cached items
        // and replaces them.
        recyclerView.refresh();
    }

    protected void setupRecyclerView() {
        // Returns before the adapter is created, which leaves adapter null. bindListeners checks
        // for that.
        if (activity == null) {
            return;
        }
        // The scroll listener in bindListeners casts the list's layout manager to
        // StaggeredGridLayoutManager, so it relies on this layout type.
        RecyclerViewConfigurator.setupRecyclerView(activity, recyclerView,
                RecyclerViewConfigurator.LayoutType.STAGGERED_GRID,
                1, 3);

        adapter = new NearbyUserAdapter(users);
        adapter.setDisplayType(fragIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.addHeaderView(headerView);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.loadMoreComplete();
    }

    private void initHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.nearby_subfrag_lastest_header, null);
        titleText = (TextView) headerView.findViewById(R.id.selectedItem);
        clearView = headerView.findViewById(R.id.clear);
        toSelectedView = headerView.findViewById(R.id.toSelected);

        clearView.setOnClickListener(this);
        toSelectedView.setOnClickListener(this);
    }

    private void bindListeners() {
        goTopView.setOnClickListener(this);
        if (adapter != null) {
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Positions past the end of users are ignored, so a click on an item that has
                    // just been cleared does nothing.
                    if (users.size() > position) {
                        BedUser user = users.get(position);
                        if (user != null) {
                            SchemeRouter.openUserSpace(getActivity(), user.account_id, false);
                        }
                    }
                }
            });
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The layout manager is read lazily, on the first scroll state change, rather than
                // during setup.
                if (layoutManager == null) {
                    lastPositions = new int[3];
                    layoutManager = CSNearbySubLastestFrag.this.recyclerView.getLayoutManager();
                }
                // Only on idle: the go-top view shows when none of positions 0, 1 or 2 is the
                // first visible item of any span. Example: first positions {12,13,14} give
                // VISIBLE; {2,5,7} give GONE. An empty array also gives GONE.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                    int[] positions = sglm.findFirstVisibleItemPositions(lastPositions);
                    boolean scrollToTop = positions.length > 0;
                    for (int i : positions) {
                        if (i == 0 || i == 1 || i == 2) {
                            scrollToTop = false;
                            break;
                        }
                    }

                    if (scrollToTop) { //前三项都不可见时显示返回顶部
                        goTopView.setVisibility(View.VISIBLE);
                    } else {
                        goTopView.setVisibility(View.GONE);
                        // Near the top, span assignments are invalidated so the grid can lay its
                        // items out again.
                        sglm.invalidateSpanAssignments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void requestUsers() {
        if (fragIndex == 1) {
            requestType = 1;
        } else {
            requestType = 2;
        }
        // Runs asynchronously. The callback reads pageStart as it stands when the response
        // arrives.
        ApiClient.getInstance().fetchNearbyUsers(requestType, gender, pageStart).enqueue(new BaseApiCallback<CSUserResponse>() {
            @Override
            public void onResponse(Call<CSUserResponse> call, Response<CSUserResponse> response) {
                super.onResponse(call, response);
                // Stops both spinners before any early return, so a null body doesn't leave the
                // list loading.
                finishLoading();
                if (response == null || response.body() == null) {
                    return;
                }
                CSUserResponse responseBean = response.body();
                if (responseBean.isSuccess()) {
                    if (responseBean.data == null || responseBean.data.users == null || responseBean.data.users.size() <= 0) {
                        showEmptyIfNeeded();
                    } else {
                        pageCount++;
                        hideEmptyView();
                        // A first page replaces the list, while later pages append to it. This is
                        // checked before pageStart takes the server value.
                        if (pageStart == 0) {
                            users.clear();
                        }
                        // A page_num of -1 turns off load-more and leaves pageStart unchanged.
                        // Otherwise the next request sends the returned page_num. Example: a
                        // refresh that returns page_num 2 with 20 users sets pageStart to 2 and
                        // shows 20 users.
                        if (responseBean.data.page_num == -1) {
                            setLoadMoreEnabled(false);
                        } else {
                            setLoadMoreEnabled(true);
                            pageStart = responseBean.data.page_num;
                        }
                        users.addAll(responseBean.data.users);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(responseBean.getMessage());
                    showEmptyIfNeeded();
                }
            }

            @Override
            public void onFailure(Call<CSUserResponse> call, Throwable t) {
                super.onFailure(call, t);
                showEmptyIfNeeded();
                finishLoading();
            }
        });
    }

    protected void finishLoading() {
        // Stops the refresh header and the load-more footer, since either one may be pending.
        if (recyclerView != null) {
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRefresh() {
        // Tab 0 resets emptyRetries, so each manual refresh gets three fresh retries. Other tabs
        // reset pageStart here because requestUsers does not.
        if (fragIndex == 0) {
            pageCount = 0;
            emptyRetries = 0;
            loadUsers(true);
        } else {
            pageStart = 0;
            pageCount = 0;
            requestUsers();
        }
    }

    @Override
    public void onLoadMore() {
        // Both branches check the VIP limit first. loadMoreGuarded is the tab-0 form of that
        // check.
        if (fragIndex == 0) {
            loadMoreGuarded();
        } else if (!showVipLimitIfNeeded()) {
            requestUsers();
        }
    }

    private void loadMoreGuarded() {
        if (!showVipLimitIfNeeded()) {
            loadUsers(false);
        }
    }

    private boolean showVipLimitIfNeeded() {
        //非VIP用户翻页超过一页时提示
        if (!DoveboxApp.getInstance().getCurrentUser().isVip() && users != null && users.size() > 0) {
            if (pageCount > 1) {
                String displayType = "";
                switch (fragIndex) {
                    case 0:
                        displayType = activity.getString(R.string.nearby);
                        break;
                    case 1:
                        displayType = activity.getString(R.string.lastest);
                        break;
                    case 2:
                        displayType = activity.getString(R.string.online);
                        break;
                    default:
                        break;
                }
                limitDialog = DialogHelper.showNearbyVipDialog(activity, displayType);
                limitDialog.show();
                // The delay lets the footer stop spinning after the dialog appears, because the
                // blocked load-more never reaches a response handler.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishLoading();
                    }
                }, 500L);
                // true tells onLoadMore to skip the request.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toSelected:
                openFilter();
                break;
            case R.id.goTop:
                recyclerView.smoothScrollToPosition(0);
                break;
            case R.id.clear:
                onClearClicked();
                break;
            default:
                break;
        }
    }

    /**
     * A refresh zeroes pageStart and pageCount before buildQuery, so the query's start is 0. A
     * null body is passed on to handleUsers, which treats it as failure.
     */
    private synchronized void loadUsers(final boolean refresh) {
        if (refresh) {
            pageStart = 0;
            pageCount = 0;
        }
        buildQuery(refresh);
        ApiClient.getInstance().searchUsers(queryJson).enqueue(new BaseApiCallback<CSUserResponse>() {
            @Override
            public void onResponse(Call<CSUserResponse> call, Response<CSUserResponse> response) {
                handleUsers(response.body(), refresh);
            }

            @Override
            public void onFailure(Call<CSUserResponse> call, Throwable t) {
                super.onFailure(call, t);
                showEmptyIfNeeded();
                finishLoading();
            }
        });
    }

    private void showEmptyIfNeeded() {
        // Only on a first page with no items. It never hides the empty view; hideEmptyView does
        // that.
        if (pageStart == 0) {
            if (users.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideEmptyView() {
        if (emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void handleUsers(final CSUserResponse userResponse, final boolean refresh) {
        finishLoading();
        // A failed load-more turns further load-more off. A failed refresh keeps the old list on
        // screen and shows the empty view only when there is nothing to show.
        if (userResponse == null || !userResponse.isSuccess()) {
            if (!refresh) {
                setLoadMoreEnabled(false);
            } else {
                showEmptyIfNeeded();
            }
            return;
        }
        hideEmptyView();
        // On an empty page, the same kind of request is sent again up to 3 times. pageStart is not
        // advanced, so a load-more at start 40 asks for 40 again each time. After the third retry,
        // load-more stops and a toast or the empty view follows. A null adapter also takes this
        // branch.
        if (userResponse.data == null || userResponse.data.users == null || userResponse.data.users.size() == 0 || adapter == null) {
            if (!refresh) {
                if (emptyRetries < 3) {
                    setLoadMoreEnabled(true);
                    loadUsers(false);
                    emptyRetries++;
                } else {
                    setLoadMoreEnabled(false);
                    if (activity != null) {
                        ToastUtil.showToast(activity.getString(R.string.have_no_data));
                    }
                }
            } else {
                if (emptyRetries < 3) {
                    setLoadMoreEnabled(true);
                    loadUsers(true);
                    emptyRetries++;
                } else {
                    setLoadMoreEnabled(false);
                    showEmptyIfNeeded();
                }
            }
            return;
        }
        // The old list is cleared only once a non-empty refresh arrives, so a failed refresh keeps
        // it on screen.
        if (refresh) {
            seenUserIds.clear();
            users.clear();
        }
        pageCount++;
        // Users whose account id was already seen are skipped. pageStart still grows by the full
        // response size further down: 20 returned with 3 repeats adds 17 users and 20 to
        // pageStart.
        int len = userResponse.data.users.size();
        for (int i = 0; i < len; ++i) {
            BedUser user = userResponse.data.users.get(i);
            String uid = user.account_id + "";
            if (!seenUserIds.containsKey(uid)) {
                seenUserIds.put(uid, true);
                users.add(user);
            }
        }
        // A refresh with the "0"/"90" coordinates and no custom key list is treated as failed
        // location. pageCount drops to 0, load-more is off, and the page is neither cached nor
        // counted into pageStart.
        if (refresh
                && AppSessionState.getInstance().getCachedLatitude().equals("0")
                && AppSessionState.getInstance().getCachedLongitude().equals("90")
                && keyList == null) {
            pageCount = 0;
            locationDialog = DialogHelper.showOptionalCancelDialog(activity, "定位失败，点击立即筛选选择地点", "立即筛选", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        openFilter();
                    }
                }
            });
            // If the tab is hidden, setUserVisibleHint shows the dialog later, because
            // locationDialog is now set.
            if (visibleToUser && !locationDialog.isShowing()) {
                locationDialog.show();
                CommonUtils.startLocationService(activity);
            }
            adapter.notifyDataSetChanged();
            setLoadMoreEnabled(false);
        } else {
            // Only a refresh writes the cache, so the cached list holds the first page after
            // de-duplication.
            if (refresh) {
                //缓存一页
                cacheManager.put("cached_user_list", users);
            }
            pageStart += userResponse.data.users.size();
            adapter.notifyDataSetChanged();
            emptyRetries = 0;
            setLoadMoreEnabled(true);
        }
    }

    private void setLoadMoreEnabled(boolean enable) {
        if (recyclerView != null) {
            recyclerView.setLoadingMoreEnabled(enable ? true : false);
        }
    }

    private void buildQuery(boolean refresh) {
        if (refresh) {
            // A full query is built only on refresh. A load-more only updates start and serializes
            // the map kept from the last refresh.
            if (!customFilter) { //非自定义筛选
                Logger.info("mQuery", "非自定义筛选");
                filters.put("gender", gender == -1 ? "" : String.valueOf(gender));
            } else {
                Logger.info("mQuery", "自定义筛选");
                // Rebuilds filters in keyList order. gender is kept even when empty; other keys
                // are kept only when non-empty. Example: keyList "gender,age,city", values
                // {gender:"", age:"20-30", city:""} and gender 1 give {gender:"1", age:"20-30"}.
                if (null != keyList) {
                    filters.clear();
                    String[] keys_tag = keyList.split(",");
                    if (filterValues != null) {
                        //更新性别String
                        filterValues.put("gender", gender == -1 ? "" : String.valueOf(gender));
                    }
                    //按 keylist 重建筛选条件
                    if (keys_tag.length > 0 && filterValues.size() > 0) {
                        //保留 gender 及非空的筛选项
                        for (String key : keys_tag) {
                            if ("gender".equals(key) || !TextUtils.isEmpty(filterValues.get(key))) {
                                filters.put(key, filterValues.get(key));
                            }
                        }
                    }
                } else {
                    // Maps 1 to "1", 0 to "0" and anything else to "". filters is not cleared in
                    // this branch, so other entries from an earlier build stay in it.
                    filters.put("gender", gender == 1 ? "1" : (gender == 0 ? "0" : ""));
                    Logger.info("mQuery", "keylist == null");
                }
            }
            Logger.info("tag", "locationName::" + locationName);
            AppSessionState session = AppSessionState.getInstance();
            String latitude = session.getCachedLatitude();
            String longitude = session.getCachedLongitude();
            // Stored here, so the log line above shows the city from the previous build.
            locationName = session.getCachedCity();
            final String pickedProvince = session.getPickedProvince();
            final String pickedCity = session.getPickedCity();
            final String pickedLocationName = session.getPickedLocationName();
            // The picked province and city are used as the coordinate pair only when all three
            // picked values are non-empty. Otherwise the cached latitude and longitude are
            // used.
            if (pickedProvince != null && pickedCity != null && pickedLocationName != null &&
                    !TextUtils.isEmpty(pickedProvince) && !TextUtils.isEmpty(pickedCity) && !TextUtils.isEmpty(pickedLocationName)) {
                Logger.warn("tag", "选择的城市" + pickedLocationName);
                // spatial takes the form "a,b|50", with a comma between the pair and the suffix
                // after a bar.
                queryParams.put("spatial", pickedProvince + "," + pickedCity + "|50");
            } else {
                Logger.warn("tag", "定位的城市" + locationName);
                queryParams.put("spatial", latitude + "," + longitude + "|50");
            }
            Logger.info("tag", queryParams.get("spatial").toString());
            // start is pageStart, which is 0 on every refresh; rows is fixed at 20, and
            // handleUsers advances pageStart by the count actually returned.
            queryParams.put("start", pageStart);
            queryParams.put("type", "nearby");
            queryParams.put("rows", 20);
            queryParams.put("filters", filters);
        } else {
            queryParams.put("start", pageStart);
        }
        // Gson writes LinkedHashMap entries in insertion order, and the nested filters map becomes
        // a JSON object.
        queryJson = toJson2(queryParams);
        Log.i("TAG", "mQuerymap::" + queryJson);
    }

    private static <T> String toJson2(final Map<String, T> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    private void updateTitle() {
        String pickedLocationName = AppSessionState.getInstance().getPickedLocationName();
        // The prefix is "附近 ", or the picked location name plus a space when one exists.
        String locationValues = "附近 ";

        if (!TextUtils.isEmpty(pickedLocationName)) {
            locationValues = pickedLocationName + " ";
        }

        String inputText = AppSessionState.getInstance().getInputText();

        // After coming from another tab, the gender word in the stored text is replaced to match
        // the current gender. On tab 0, gender is read from the text instead. Example:
        // lastFragIndex 1, gender 0 and text containing "男性" become text with "女性".
        if (lastFragIndex != 0) {
            inputText = normalizeGenderText(inputText);
        } else {
            parseGender(inputText);
        }

        titleText.setText(locationValues + inputText);
    }

    @Nullable
    private String normalizeGenderText(String inputText) {
        // The keywords are checked in the order 男性, 女性, 全部, and only the first one found is
        // replaced, once. Empty or null input is returned unchanged.
        if (!TextUtils.isEmpty(inputText)) {
            if (inputText.contains("男性")) {
                return replaceGenderText(inputText, "男性");
            }
            if (inputText.contains("女性")) {
                return replaceGenderText(inputText, "女性");
            }
            if (inputText.contains("全部")) {
                return replaceGenderText(inputText, "全部");
            }
        }
        return inputText;
    }

    private String replaceGenderText(String inputText, String keyword) {
        // Uses the same three words that parseGender recognises, so the two methods agree on the
        // text format.
        String genderText = gender == 0 ? "女性" : gender == 1 ? "男性" : "全部";
        return inputText.replaceFirst(keyword, genderText);
    }

    private void parseGender(String inputText) {
        if (!TextUtils.isEmpty(inputText)) {
            // "男性" is checked first, and text without either gender word means all genders (-1).
            if (inputText.contains("男性")) {
                gender = 1;
            } else if (inputText.contains("女性")) {
                gender = 0;
            } else {
                gender = -1;
            }
        } else {
            gender = -1;
        }
    }


    private void openFilter() {
        // Tab 0 saves the gender's position in the session cache for UserSearchFilterActivity. Its
        // results come back through the "user_list_diy" broadcast.
        if (fragIndex == 0) {
            customFilter = true;
            if (activity != null && DoveboxApp.getInstance().getCurrentUser() != null) {
                CommonUtils.trackEvent("nearbyP_filter_click");
            }
            saveGenderFilter();
            ActivityNav.startActivity(activity, UserSearchFilterActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
        } else {
            // The same bundle is reused on each call. This fragment reacts to NearbyFilterEvent
            // for its own tab index.
            if (filterArgs == null) {
                filterArgs = new Bundle();
            }
            filterArgs.putInt("gender", gender);
            filterArgs.putInt("frag_index", fragIndex);
            ActivityNav.startActivity(activity, NearbyLatestSearchFiterAct.class, filterArgs, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
        }
    }

    private void saveGenderFilter() {
        int genderPosition = AppSessionState.getInstance().getGenderPosition(gender);
        AppSessionState.getInstance().putIntCache("gender", genderPosition);
    }

    private void updateGenderText() {
        // Other tabs use one-character labels, unlike the two-character words that updateTitle and
        // parseGender handle for tab 0.
        String genderTitle = gender == 0 ? "女" : gender == 1 ? "男" : "全部";
        titleText.setText(genderTitle);
    }

    @Override
    public void onDestroy() {
        // Persists the current gender and commits before the receiver from onCreate is
        // unregistered.
        SpHelper.putInt("gender", gender);
        SpHelper.remove("pro_local_name");
        SpHelper.commit();
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView. Events that arrive while the view is gone
        // are not delivered.
        EventBus.getDefault().unregister(this);
    }

    private void onClearClicked() {
        if (fragIndex == 0) {
            resetAllFilters();
        } else {
            resetTab();
        }
    }


    private void resetTab() {
        if (recyclerView != null) {
            // Resets only gender. refresh then runs onRefresh, which restarts at pageStart 0 with
            // no gender filter.
            gender = -1;
            updateGenderText();
            recyclerView.refresh();
        }
    }

    private void resetAllFilters() {
        if (recyclerView != null) {
            gender = -1;
            // With keyList null, the next buildQuery takes the branch that filters by gender
            // alone, and the cleared filters map leaves nothing else in it.
            keyList = null;
            filters.clear();
            AppSessionState.getInstance().setPickedLocationName("");
            AppSessionState.getInstance().setInputText("全部");
            AppSessionState.getInstance().setFilterKeys("");
            AppSessionState.getInstance().setExtraParams((HashMap) null);
            AppSessionState.getInstance().clearIntCache();
            recyclerView.refresh();
            // Rereads the session text just set to "全部". When lastFragIndex is 0, parseGender sets
            // gender to -1 again.
            updateTitle();
        }
    }

    //switch to another tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountHolder holder) {
        // Records the previous index even when the tab is unchanged, so updateTitle knows whether
        // it is returning from another tab.
        lastFragIndex = fragIndex;
        int count = holder.getCount();
        if (fragIndex != count) {
            goTopView.setVisibility(View.GONE);
            pageStart = 0;
            fragIndex = count;
            // Runs after fragIndex changes, so the title follows the new tab's format.
            refreshTitleForTab();
            if (recyclerView != null) {
                // The list is emptied before refresh, so the new tab never shows the old tab's
                // users. pageCount is reset later by onRefresh.
                users.clear();
                adapter.setDisplayType(fragIndex);
                adapter.notifyDataSetChanged();
                recyclerView.refresh();
            }
        }
    }

    private void refreshTitleForTab() {
        if (fragIndex == 0) {
            updateTitle();
        } else {
            updateGenderText();
        }
    }

    //filter changed for this tab
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NearbyFilterEvent evt) {
        int tabIdx = evt.getTabIndex();
        // Events for other tab indexes are ignored. The list is cleared and reloaded from page 0
        // with the event's gender.
        if (fragIndex == tabIdx) {
            gender = evt.getGender();
            pageStart = 0;
            if (recyclerView != null) {
                users.clear();
                adapter.notifyDataSetChanged();
                recyclerView.refresh();
                updateGenderText();
            }
        }
    }

    /**
     * An inner class, so it reads and writes the fragment's fields directly on the main thread.
     */
    private class UserListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "user_list_diy":
                    // Only tab 0 handles the broadcast. An empty keylist skips parsing but still
                    // reloads with the current state.
                    if (fragIndex == 0) {
                        keyList = intent.getStringExtra("keylist");
                        if (filterValues == null) {
                            filterValues = new HashMap<>();
                        }
                        if (!TextUtils.isEmpty(keyList)) {
                            String[] keys_tag = keyList.split(",");
                            for (String key : keys_tag) {
                                String value = intent.getStringExtra(key);
                                // Each listed key's extra is copied into filterValues, and keys
                                // from earlier broadcasts stay in it. buildQuery only uses the
                                // keys in the current keyList.
                                filterValues.put(key, value);
                            }
                            AppSessionState.getInstance().setFilterKeys(keyList);
                            AppSessionState.getInstance().setExtraParams(filterValues);
                            try {
                                String gender_tag = filterValues.get("gender");
                                // An empty value means all genders. A non-numeric value throws,
                                // the exception is caught, and gender stays unchanged.
                                if (gender_tag != null) {
                                    if (gender_tag.equals("")) {
                                        gender = -1;
                                    } else {
                                        gender = Integer.valueOf(gender_tag);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (users != null) {
                            users.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // Reloads directly rather than through refresh, so emptyRetries is not
                        // reset. The title is then rebuilt from session state.
                        loadUsers(true);
                        updateTitle();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
