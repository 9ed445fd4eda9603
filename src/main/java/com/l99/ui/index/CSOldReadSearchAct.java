/*
 * Searches read content by keyword within a category picked from guide-type tabs, and shows the
 * results page by page in an XRecyclerView with a delayed empty placeholder. Each keyword edit or
 * tab change clears the list and calls onRefresh, which resets paging, bumps requestGeneration and
 * calls loadData; reaching the list end calls onLoadMore, which requests the next page. page is
 * shared between loadData and its callback: it counts requested pages, and -1 marks that no
 * further page exists. Responses to a request made before the latest refresh are dropped, so
 * results for an older keyword or category never mix into the list.
 */
package com.l99.ui.index;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.l99.ui.index.adapter.CSReadFragmentPagerAdapter;
import com.l99.widget.HeaderBackTopView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSOldReadSearchAct extends CSBaseAct implements XRecyclerView.LoadingListener {

    private FrameLayout container;
    private EditText searchEdit;
    private XRecyclerView recyclerView;
    TabLayout tabLayout;
    private NewReadAdapter adapter;
    private int typeId;
    private String categoryId;
    private long cursor = -1;
    /**
     * Number of the last page requested: 0 right after a refresh, and -1 once a short or empty
     * page shows there is nothing more to load.
     */
    private int page = 0;
    /**
     * Backing list shared with NewReadAdapter; it is cleared and filled in place, and the adapter
     * is notified after each change.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Current search text, updated on every edit and sent with every request.
     */
    private String keyword = "";
    private View emptyView;
    /**
     * Incremented by each refresh; a callback compares it with the value captured when its request
     * was made and ignores the response if a newer refresh has started.
     */
    private int requestGeneration = 0;
    /**
     * Pending delayed task that shows the empty view, kept so a later show or hide can cancel it.
     */
    private Runnable showEmptyTask;

    @Override protected void initView() {
        searchEdit = (EditText) findViewById(R.id.edit_search);
        tabLayout = (TabLayout) findViewById(R.id.read_tabLayout);
        recyclerView = (XRecyclerView) findViewById(R.id.read_XRecyclerView);
        RecyclerViewConfigurator.setupRecyclerView(this, recyclerView,
            RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        setLoadMoreEnabled(true);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLoadingListener(this);
        // Pull-to-refresh is off; refreshes come only from text and tab changes.
        recyclerView.setPullRefreshEnabled(false);
        // The empty view is placed inside this header container, so it appears above the list rows
        // rather than replacing the list.
        container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(container);
        // Tabs are built from the session guide-type list, and onTabSelected indexes that same
        // list by tab position, so tab order and guide-type order must match.
        CSReadFragmentPagerAdapter pagerAdapter = new CSReadFragmentPagerAdapter(getFragmentManager(), AppSessionState.getInstance().getGuideTypes());
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_read_search;
    }

    @Override protected void initHeader(HeaderBackTopView headerView) {

    }

    @Override protected void initData() {
        Intent intent = getIntent();
        typeId = intent.getIntExtra("typeId", -1);
        categoryId = intent.getStringExtra("categoryId");
        String typeName = intent.getStringExtra("typeName");
        // The adapter must exist before text events act on it; the text handler checks for null
        // until this point.
        adapter = new NewReadAdapter(this, items);
        updateLayoutManager();
        adapter.setCategory(typeId, typeName);
        recyclerView.setAdapter(adapter);
        // Selects the first tab whose guide type matches the typeId from the intent; if none
        // matches, no tab is selected here.
        List<GuideType> list = AppSessionState.getInstance().getGuideTypes();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).type_id == typeId) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        tab.select();
                        break;
                    }
                }
            }
        }
    }

    @Override protected void initListener() {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Every text change, including each typed character, clears the list and starts a new
        // search; requestGeneration ensures that only the newest search's response fills the list.
        RxTextView.afterTextChangeEvents(searchEdit).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                handleTextChange(event);
            }

            public void handleTextChange(TextViewAfterTextChangeEvent textChangeEvent) throws Exception {
                Editable s = textChangeEvent.editable();
                if (s != null) {
                    keyword = s.toString();
                    if (adapter != null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        onRefresh();
                    }
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Returning false lets the editor's default action handling still run after the
            // keyboard is hidden.
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_SEND:
                        hideKeyboard();
                        break;
                }
                return false;
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                // The tab position is used directly as an index into the guide-type list.
                int position = tab.getPosition();
                GuideType guideType = AppSessionState.getInstance().getGuideTypes().get(position);
                categoryId = guideType.category_id;
                typeId = guideType.type_id;
                adapter.setCategory(typeId, guideType.name);
                // The layout manager is chosen again for the new typeId before the list is cleared
                // and reloaded.
                updateLayoutManager();
                items.clear();
                adapter.notifyDataSetChanged();
                onRefresh();
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Any scroll-state change, such as the start of a drag, hides the keyboard.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                hideKeyboard();
            }
        });
    }

    private void hideKeyboard() {
        // The window token is null while the view is detached, and the hide call is skipped in
        // that case.
        if(searchEdit.getApplicationWindowToken() != null){
            com.l99.bedutils.text.CommonUtils.hideKeyboardWithToken(searchEdit.getApplicationWindowToken());
        }
    }

    private void updateLayoutManager() {
        // type 38 is shown as a two-column grid
        if (typeId == 38) {
            setGridLayoutManager();
        } else {
            setLinearLayoutManager();
        }
    }

    private void setLoadMoreEnabled(boolean enabled) {
        recyclerView.setLoadingMoreEnabled(enabled);
    }

    /**
     * Resets paging to before the first page and invalidates callbacks of earlier requests;
     * loadData then raises page to 1.
     */
    @Override public void onRefresh() {
        cursor = -1;
        page = 0;
        requestGeneration++;
        loadData();
    }

    private void loadData() {
        // -1 means the last page has already arrived, so a load-more only clears the loading
        // indicator.
        if (page == -1) {
            finishLoading();
            return;
        }
        // page is raised before the request, so the first call after a refresh asks for page 1,
        // the next load-more asks for page 2, and so on.
        page++;
        final int generation = requestGeneration;
        try {
            ApiClient.getInstance().fetchNewReadByKey(categoryId, keyword,page).enqueue(new BaseApiCallback<List<BeanNewReadCategoryList>>() {
                @Override public void onResponse(Call<List<BeanNewReadCategoryList>> call, Response<List<BeanNewReadCategoryList>> response) {
                    if (generation != requestGeneration) {
                        return;
                    }
                    finishLoading();
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        final List<BeanNewReadCategoryList> results = response.body();
                        if (results.size() > 0) {
                            hideEmptyView();
                            // firstPage is read before page may become -1 below; for example, a
                            // refresh returning 12 items sees page 1, sets firstPage, then marks
                            // page -1 because 12 < 20.
                            final boolean firstPage = page == 1;
                            if (results.size() < 20) {
                                page = -1;
                            }
                            // The list is changed on the main thread together with the adapter
                            // notification; a first page replaces existing items and scrolls back
                            // to the top.
                            MainThreadHandler.getInstance().post(new Runnable() {
                                @Override public void run() {
                                    if (firstPage) {
                                        items.clear();
                                    }
                                    items.addAll(results);
                                    adapter.notifyDataSetChanged();
                                    if (firstPage) {
                                        recyclerView.scrollToPosition(0);
                                    }
                                }
                            });
                        } else {
                            // An empty page ends paging; the empty view is not touched in this
                            // branch.
                            page = -1;
                        }
                    } else {
                        // After an unsuccessful or bodiless response, the empty view appears only
                        // if nothing is listed yet.
                        if (items.size() == 0) {
                            showEmptyView();
                        } else {
                            hideEmptyView();
                        }
                    }
                }

                @Override public void onFailure(Call<List<BeanNewReadCategoryList>> call, Throwable t) {
                    // Only the loading indicators are reset; page keeps its raised value and the
                    // empty view is left as it is.
                    super.onFailure(call, t);
                    finishLoading();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finishLoading();
            if (items.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    private void showEmptyView() {
        // Cancels any pending show and schedules a new one 200 ms later, so a quick hide can still
        // cancel it; the view is inflated once and reused until hideEmptyView discards it.
        container.removeCallbacks(showEmptyTask);
        container.postDelayed(showEmptyTask = new Runnable() {
            @Override public void run() {
                if (emptyView == null) {
                    emptyView = LayoutInflater.from(CSOldReadSearchAct.this).inflate(R.layout.view_common_empty, container, false);
                    TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
                    textView.setText("暂无内容~");
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, com.l99.bedutils.text.CommonUtils.dpToPx(300f)));
                    emptyView.setVisibility(View.VISIBLE);
                    container.addView(emptyView);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, 200);

    }

    private void hideEmptyView() {
        // Cancels a pending show, then removes the empty view; emptyView is reset so the next show
        // inflates a fresh one.
        container.removeCallbacks(showEmptyTask);
        container.post(new Runnable() {
            @Override public void run() {
                container.removeAllViews();
                emptyView = null;
            }
        });
    }

    @Override public void onLoadMore() {
        loadData();
    }

    private void finishLoading() {
        // Both the refresh and the load-more indicators are reset, since the same loading path
        // serves both.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override public void run() {
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void setGridLayoutManager() {
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // the first two positions take the full row
            @Override public int getSpanSize(int position) {
                // With 2 spans, a span size of 2 fills a whole row, so positions 0 and 1 each get
                // their own row and later positions pair up two per row.
                if (position <= 1) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void setLinearLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }
}
