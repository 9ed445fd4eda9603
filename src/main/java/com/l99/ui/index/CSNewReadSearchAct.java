/*
 * Searches articles by keyword within a category and shows the results in a paged XRecyclerView
 * under a row of category tabs. Tabs come from the session's guide types, and the intent's
 * category picks the starting tab and layout. Text changes and tab selections both clear the list
 * and call onRefresh, which resets paging and raises requestSerial so that replies to older
 * requests are dropped. onLoadMore fetches the next page through the same loadPage path. An empty
 * hint sits in a header FrameLayout and is shown or removed by posted runnables, and each category
 * gets a grid, staggered-grid or linear layout manager.
 */
package com.l99.ui.index;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanNewReadCategoryList;
import com.l99.api.nyx.data.GuideType;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.text.CommonUtils;
import com.l99.ui.index.adapter.CSNewReadFragmentPagerAdapter;
import com.l99.ui.index.adapter.NewReadAdapter;
import com.l99.widget.HeaderBackTopView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import retrofit2.Call;
import retrofit2.Response;

/**
 * 文章搜索页面
 */
public class CSNewReadSearchAct extends CSBaseAct implements XRecyclerView.LoadingListener {
    private EditText searchEditText;

    TabLayout tabLayout;

    private XRecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private View emptyView;
    private Runnable showEmptyTask;
    private NewReadAdapter adapter;

    private long lastId = -1;
    /**
     * Number of the last page requested, 0 before any request; -1 means no more pages remain, so
     * loadPage returns at once until onRefresh sets it back to 0.
     */
    private int pageIndex = 0;
    /**
     * Backing list shared with NewReadAdapter; every change to it here is followed by
     * notifyDataSetChanged.
     */
    private final List<BeanNewReadCategoryList> items = new ArrayList<>();
    /**
     * Current search text, replaced on each text change and sent with every page request.
     */
    private String keyword = "";

    /**
     * Raised by onRefresh; replies to requests made before the latest refresh are ignored.
     */
    private int requestSerial = 0;

    /**
     * Starts as the intent's "categoryId" extra and is then set by the selected tab; it picks the
     * layout manager and is sent with each request.
     */
    private String categoryId;
    /**
     * Categories in tab order, filled by loadCategories; tab position i maps to categories.get(i).
     */
    private List<GuideType> categories = new ArrayList<>();

    /**
     * Staggered manager last seen by the idle-scroll handler, compared by identity with the list's
     * current manager so that a newly set manager is picked up.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;
    /**
     * Reused buffer for findFirstVisibleItemPositions, refilled on each idle scroll.
     */
    private int[] lastPositions;

    @Override
    protected int getLayoutId() {
        return R.layout.act_read_search;
    }

    @Override
    protected void initHeader(HeaderBackTopView header) {


    }

    @Override
    protected void initView() {


        searchEditText = (EditText) findViewById(R.id.edit_search);

        tabLayout = (TabLayout) findViewById(R.id.read_tabLayout);

        recyclerView = (XRecyclerView) findViewById(R.id.read_XRecyclerView);
        // Starts as a linear list; initData replaces the manager through updateLayoutManager once
        // categoryId is known.
        RecyclerViewConfigurator.setupRecyclerView(
                this,
                recyclerView,
                RecyclerViewConfigurator.LayoutType.LINER_LAYOUT,
                1,
                1);
        setLoadMoreEnabled(true);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLoadingListener(this);
        // With pull-to-refresh off, refreshes come only from text changes and tab selections
        // calling onRefresh directly.
        recyclerView.setPullRefreshEnabled(false);

        emptyContainer = new FrameLayout(this);
        emptyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The empty hint lives in this header, so it scrolls with the list; showEmptyView and
        // hideEmptyView add and remove its child.
        recyclerView.addHeaderView(emptyContainer);

        // Must fill categories before the pager adapter below is built from that list, or the tabs
        // would be empty.
        loadCategories();

        CSNewReadFragmentPagerAdapter tabAdapter = new CSNewReadFragmentPagerAdapter(getFragmentManager(), categories);
        tabLayout.setTabsFromPagerAdapter(tabAdapter);
    }

    @Override
    protected void initListener() {

        this.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each text change, including every typed character, replaces the keyword and restarts
        // from page 1. The null check on adapter skips events that arrive while no adapter exists.
        RxTextView.afterTextChangeEvents(searchEditText).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                Editable editable = event.editable();
                if (editable != null) {
                    keyword = editable.toString();
                    if (adapter != null) {
                        // Clearing before the request keeps results for the old keyword from
                        // staying on screen while the new search runs.
                        items.clear();
                        adapter.notifyDataSetChanged();

                        onRefresh(); // refresh() does nothing while pull-to-refresh is off
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Next and Done only hide the keyboard; returning false leaves the editor's
                // default handling in place.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Indexing categories by tab position relies on the tabs having been built from
                // this same list in the same order.
                int index = tab.getPosition();
                GuideType typeListBean = categories.get(index);

                categoryId = typeListBean.getId();
                // The adapter's category and the layout manager change before the refresh so that
                // the new results render in the matching layout.
                adapter.setCategory(typeListBean.getId(), typeListBean.getCategory_name());
                updateLayoutManager();

                items.clear();
                adapter.notifyDataSetChanged();
                onRefresh(); // refresh() does nothing while pull-to-refresh is off
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Every scroll state change hides the keyboard, so starting a drag on the list
                // dismisses it.
                hideKeyboard();

                switch (newState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Runs only for the category that updateLayoutManager gives the staggered
                        // layout.
                        if ("5948d3a31dfa1658a0331135".equals(categoryId)) {
                            if (staggeredLayoutManager != CSNewReadSearchAct.this.recyclerView.getLayoutManager()) {
                                // The array has 3 slots, and the manager is fetched again
                                // whenever the list's manager has changed.
                                lastPositions = new int[3];
                                staggeredLayoutManager = (StaggeredGridLayoutManager) CSNewReadSearchAct.this.recyclerView.getLayoutManager();
                            }
                            if (null == lastPositions) {
                                lastPositions = new int[3];
                            }
                            // Fills the buffer with the first visible adapter position in each
                            // span.
                            int[] positions = staggeredLayoutManager.findFirstVisibleItemPositions(lastPositions);

                            // 前几个条目可见（或没有结果）时才处理
                            boolean isFind = positions.length == 0;
                            // Only the first getSpanCount entries are checked; for example,
                            // positions {0, 5} with 2 spans match on the first span.
                            for (int i = 0; i < staggeredLayoutManager.getSpanCount(); i++) {
                                if (positions[i] == 0 || positions[i] == 1 || positions[i] == 2) {
                                    isFind = true;
                                    break;
                                }
                            }
                            if (isFind) {
                                // Makes the manager recompute which column each item sits in, so
                                // items near the top are placed again once scrolling stops.
                                staggeredLayoutManager.invalidateSpanAssignments();
                            }
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        //什么也不做
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        //什么也不做
                        break;
                }
            }
        });
    }

    private void hideKeyboard() {
        // The window token is null while the edit text is not attached to a window, and then
        // nothing is hidden.
        if (searchEditText.getApplicationWindowToken() != null) {
            CommonUtils.hideKeyboardWithToken(searchEditText.getApplicationWindowToken());
        }
    }

    private void updateLayoutManager() {
        // Two fixed ids choose the grid and the staggered layout; any other id, including null,
        // gets the linear list.
        if ("59000c278b6b274d3727b48d".equals(categoryId)) {
            setGridLayout();
        } else if ("5948d3a31dfa1658a0331135".equals(categoryId)) {
            setStaggeredLayout();
        } else {
            setLinearLayout();
        }
    }

    private void setStaggeredLayout() {
        // Two vertical columns; with GAP_HANDLING_NONE the manager does not rearrange items to
        // close gaps, and the idle-scroll handler triggers reassignment near the top instead.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");
        String typeName = intent.getStringExtra("typeName");

        adapter = new NewReadAdapter(this, items);
        updateLayoutManager();
        adapter.setCategory(categoryId, typeName);
        recyclerView.setAdapter(adapter);

        if (categories.size() > 0) {
            for (int i = 0; i < categories.size(); ++i) {
                GuideType typeListBean = categories.get(i);
                // With no "categoryId" extra, no tab is selected here.
                if (categoryId != null && categoryId.equals(typeListBean.getId())) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        tab.select();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the session's guide types into categories, skipping null entries and one excluded id.
     * It renames another id's entry to 全部, and this setCategory_name call changes the session's
     * own GuideType object.
     */
    private void loadCategories() {
        List<GuideType> typeList = AppSessionState.getInstance().getGuideTypes();
        categories.clear();
        for (int i = 0; i < typeList.size(); ++i) {
            GuideType typeListBean = typeList.get(i);
            if (typeListBean != null) {
                String categoryId = typeListBean.getId();

                if ("595f458d81cbccf5a940335d".equals(categoryId)) {
                    continue;
                }
                if ("595f4c7981cbccf5a9403360".equals(categoryId)) {
                    typeListBean.setCategory_name("全部");
                }
                categories.add(typeListBean);
            }
        }
    }

    private void setLoadMoreEnabled(boolean enabled) {
        recyclerView.setLoadingMoreEnabled(enabled);
    }

    @Override
    public void onRefresh() {

        lastId = -1;
        pageIndex = 0;
        requestSerial++;
        loadPage();
    }

    /**
     * Fetches the page after pageIndex for categoryId and keyword. Page 1 replaces items and later
     * pages are appended; a reply with fewer than 20 items ends paging.
     */
    private void loadPage() {
        if (pageIndex == -1) { // 已经加载完毕
            stopRefreshing();
            return;
        }
        // Incremented before the request, so while the reply is handled pageIndex names the page
        // fetched; after onRefresh it is 1.
        pageIndex++;
        // Captured so the callbacks can tell whether onRefresh ran after this request was sent.
        final int serial = requestSerial;

        try {
            ApiClient.getInstance()
                    .fetchNewReadByKey(categoryId, keyword, pageIndex)
                    .enqueue(new BaseApiCallback<List<BeanNewReadCategoryList>>() {
                        @Override
                        public void onResponse(Call<List<BeanNewReadCategoryList>> call, Response<List<BeanNewReadCategoryList>> response) {
                            if (serial != requestSerial) {
                                return;
                            }
                            // Ends the refresh and load-more indicators for any current reply,
                            // whether it succeeded or not.
                            stopRefreshing();
                            if (response != null && response.isSuccessful()
                                    && response.body() != null) {

                                final List<BeanNewReadCategoryList> list = response.body();
                                if (list.size() > 0) {
                                    hideEmptyView();

                                    final boolean refresh = pageIndex == 1;
                                    if (list.size() < 20 // 如果大小小于20 那么数据已经全部加载完毕
                                            ) {
                                        // For example, a reply of 12 items sets -1, so the next
                                        // onLoadMore stops at once; exactly 20 items keeps paging,
                                        // and the next page may come back empty.
                                        pageIndex = -1;
                                    }
                                    // The update is posted and checks the serial again, because
                                    // onRefresh may run between this reply and the posted
                                    // runnable.
                                    MainThreadHandler.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (serial != requestSerial) {
                                                return;
                                            }

                                            if (refresh) {
                                                items.clear();
                                            }
                                            items.addAll(list);
                                            adapter.notifyDataSetChanged();

                                            if (refresh) {
                                                recyclerView.scrollToPosition(0);
                                            }
                                        }
                                    });
                                } else {
                                    // An empty first page shows the hint; an empty later page only
                                    // ends paging and keeps the items already shown.
                                    if (pageIndex == 1) {
                                        showEmptyView();
                                    }
                                    pageIndex = -1;
                                }

                            } else { // 服务器错误
                                // For an unsuccessful or bodyless reply, the hint depends only on
                                // whether any items are already shown.
                                if (items.size() == 0) {
                                    showEmptyView();
                                } else {
                                    hideEmptyView();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<BeanNewReadCategoryList>> call, Throwable t) {
                            // A failure only stops the indicators; the items and the hint stay as
                            // they were.
                            super.onFailure(call, t);
                            stopRefreshing();
                        }
                    });
        } catch (Exception e) {
            // Reached when building or enqueuing the call throws; the hint then follows whether
            // items is empty.
            e.printStackTrace();
            stopRefreshing();

            if (this.items.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    private void showEmptyView() {
        // The hint appears after 200 ms, while hideEmptyView posts with no delay and cancels a
        // pending show, so a hide issued just after a show wins.
        emptyContainer.removeCallbacks(showEmptyTask);
        // Stored in showEmptyTask so that a later show or hide can cancel it; a second show within
        // 200 ms replaces the first.
        emptyContainer.postDelayed(showEmptyTask = new Runnable() {
            @Override
            public void run() {
                // Inflated on the first show with a 300 dp height, then reused for later shows as
                // long as hideEmptyView has not dropped it.
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(CSNewReadSearchAct.this)
                            .inflate(R.layout.view_common_empty,
                                    emptyContainer, false);

                    TextView emptyHint = (TextView) emptyView.findViewById(R.id.empty_text);
                    emptyHint.setText("暂无内容~");
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            CommonUtils.dpToPx(300.0F)));
                    emptyView.setVisibility(View.VISIBLE);
                    emptyContainer.addView(emptyView);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, 200);
    }

    private void hideEmptyView() {
        // Removes the hint view entirely and clears the reference, so the next show inflates a new
        // one.
        emptyContainer.removeCallbacks(showEmptyTask);
        emptyContainer.post(new Runnable() {
            @Override
            public void run() {
                emptyContainer.removeAllViews();
                emptyView = null;
            }

        });
    }

    @Override
    public void onLoadMore() {
        // Leaves requestSerial unchanged, so its reply is applied unless onRefresh runs first.
        loadPage();
    }

    private void stopRefreshing() {
        // Posted to the main thread because callers include network callbacks and the exception
        // path.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void setGridLayout() {
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        // Adapter positions 0 and 1 take both columns and every later item takes one; for example,
        // positions 2 and 3 share a row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i <= 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        recyclerView.setLayoutManager(manager);
    }

    private void setLinearLayout() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }
}
