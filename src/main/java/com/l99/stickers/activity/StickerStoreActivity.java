/*
 * Hosts the sticker store screen: a scrollable tab bar with one tab per sticker group and a
 * three-column grid of the selected group's stickers. Data requests go through
 * StickerStorePresenter, which calls back into showTabs, showStickers and enableLoadMore.
 * Selecting a tab, or scrolling to the bottom of the grid, asks the presenter for a page. Tapping
 * a sticker returns it to the caller at once when it has unused uses, or opens a reusable purchase
 * dialog whose confirm button buys it through the presenter. The chosen sticker goes back to the
 * launching activity as a result extra, which getStickerFromIntent reads.
 */
package com.l99.stickers.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.l99.stickers.R;
import com.l99.stickers.SpacingItemDecoration;
import com.l99.stickers.adapter.StickerStoreAdapter;
import com.l99.stickers.api.StickerApiImpl;
import com.l99.stickers.effects.DensityUtils;
import com.l99.stickers.effects.StickerContext;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupListResponse;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickerStoreActivity extends Activity {

    private RecyclerView contentView;
    private List<ExpressionResponse.Expression> stickers = new ArrayList<>();
    private StickerStoreAdapter adapter;
    private StickerStorePresenter presenter;
    /**
     * Set to true only by start(); it is handed to the adapter and stays false when the activity
     * is launched any other way.
     */
    private boolean fromSticker;
    /**
     * Gate for bottom-scroll paging: it is cleared before each next-page request and set again by
     * the presenter through enableLoadMore, so one scroll fires at most one request until the
     * previous page finishes or fails.
     */
    private boolean canLoadMore;
    /**
     * Group id of the tab whose stickers are shown; it is used as the group for next-page requests
     * and to ignore a selection of the same id.
     */
    private int currentTabId;
    private TabLayout tabLayout;
    private View backButton;
    private Dialog buyDialog;
    // Sticker the buy dialog currently refers to; the dialog itself is reused
    private ExpressionResponse.Expression pendingSticker;

    /**
     * Launches the store for a result with request code 0x10 and marks it as opened from the
     * sticker flow. The result intent is built by the presenter's returnSelectedSticker and read
     * with getStickerFromIntent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, StickerStoreActivity.class);
        intent.putExtra("fromSticker", true);
        activity.startActivityForResult(intent, 0x10);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new StickerStorePresenter(this);
        fromSticker = getIntent().getBooleanExtra("fromSticker", false);
        setContentView(R.layout.activity_sticker_store);
        initViews();
        // Listeners are bound before loadTabs, so the selection TabLayout makes when the first tab
        // is added already reaches selectTab and loads that group's first page.
        bindListeners();
        loadTabs();
    }

    private void loadTabs() {
        presenter.loadTabs();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StickerApiImpl.getInstance().trackEvent("stickerP_sticker_choose");
                selectTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The tag is the group id stored by showTabs. A new id starts that group at lastId "0", which
     * the presenter treats as a first page that replaces the grid.
     */
    private void selectTab(TabLayout.Tab tab) {
        int tabId = (int) tab.getTag();
        if (currentTabId == tabId) {
            return;
        }
        currentTabId = tabId;
        presenter.loadStickers(String.valueOf(tabId), "0");
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        tabLayout = (TabLayout) findViewById(R.id.rl_bottom_bar);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        contentView = (RecyclerView) findViewById(R.id.content);
        initRecyclerView();
    }

    private void initRecyclerView() {
        contentView.setLayoutManager(new GridLayoutManager(StickerContext.getInstance().getAppContext(), 3));
        // The adapter is given the stickers field itself; showStickers mutates that list in place
        // and then notifies the adapter. A sticker with unused uses left is returned straight
        // away; otherwise it has to be bought first.
        adapter = new StickerStoreAdapter(this, fromSticker,
                stickers, new StickerStoreAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(ExpressionResponse.Expression sticker) {
                if (sticker.getUnused() > 0) {
                    presenter.returnSelectedSticker(sticker);
                } else {
                    showBuyDialog(sticker);
                }
            }
        });

        contentView.setHasFixedSize(true);
        contentView.addItemDecoration(new SpacingItemDecoration(10));
        contentView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging triggers only once scrolling stops with the grid unable to scroll further
                // down. A presenter count of 0 means there is no further cursor. canLoadMore is
                // cleared before the call so repeated idle events don't send the same request
                // again. The count is the next lastId: a first page whose start id was 30 leads to
                // a request with lastId "30".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!contentView.canScrollVertically(1)) { // scrolled to the bottom
                        if (canLoadMore && presenter.getStickerCount() > 0) {
                            canLoadMore = false;
                            presenter.loadStickers(String.valueOf(currentTabId),
                                    String.valueOf(presenter.getStickerCount()));
                        }
                    }
                }
            }
        });

        contentView.setAdapter(adapter);
    }

    /**
     * Called by the presenter after a page that carries a next cursor, or after a failed or
     * non-1000 response, so that the next bottom scroll may retry.
     */
    public void enableLoadMore() {
        canLoadMore = true;
    }

    /**
     * True only when item 0 is the first visible item and its top edge sits exactly at the top of
     * the list.
     */
    private boolean isScrolledToTop() {
        GridLayoutManager layoutManager = (GridLayoutManager) contentView.getLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        View topChildView = layoutManager.findViewByPosition(firstPosition);
        return topChildView != null && topChildView.getTop() == 0 && layoutManager.findFirstVisibleItemPosition() == 0;
    }

    /**
     * Reads the sticker that a purchase or a direct pick stored under "stickers"; returns null
     * when the extra is absent or of another type.
     */
    public static ExpressionResponse.Expression getStickerFromIntent(Intent intent) {
        Serializable extra = intent.getSerializableExtra("stickers");
        if (extra instanceof ExpressionResponse.Expression) {
            return (ExpressionResponse.Expression) extra;
        } else {
            return null;
        }
    }

    /**
     * The page is copied on an io thread and applied on the main thread. A first page clears the
     * grid before appending; later pages are appended after what is already shown.
     */
    public void showStickers(List<ExpressionResponse.Expression> stickers, final boolean isFirstPage) {
        loadStickers(stickers, isFirstPage)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ExpressionResponse.Expression>>() {
                    @Override
                    public void accept(List<ExpressionResponse.Expression> expressions) throws Exception {
                        onStickersUpdated(expressions);
                    }

                    void onStickersUpdated(List<ExpressionResponse.Expression> expressions) throws Exception {
                        if (isFirstPage) {
                            StickerStoreActivity.this.stickers.clear();
                        }

                        StickerStoreActivity.this.stickers.addAll(expressions);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Wraps the page in an observable that emits a copy of it once and never completes, so the
     * list applied later is detached from the list the presenter passed in.
     */
    @NonNull
    private Observable<List<ExpressionResponse.Expression>> loadStickers(final List<ExpressionResponse.Expression> stickers, final boolean isFirstPage) {
        return Observable.create(new ObservableOnSubscribe<List<ExpressionResponse.Expression>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ExpressionResponse.Expression>> emitter) throws Exception {
                // The adapter's list is updated on the main thread when this page is delivered.
                emitter.onNext(new ArrayList<>(stickers));
            }
        });
    }

    /**
     * Appends one tab per group, in the given order, each tagged with its group id so selectTab
     * can read the id back.
     */
    public void showTabs(List<GroupListResponse.GroupListData.ExpressionGroup> groups) {
        for (GroupListResponse.GroupListData.ExpressionGroup group : groups) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(group.getName());
            tab.setTag(group.getGroupId());
            tabLayout.addTab(tab);
        }
    }

    /**
     * The dialog is built on first use and kept. pendingSticker is replaced on every call, so the
     * confirm listener, which is created only once, buys the most recently tapped sticker with
     * type "1". Cancel only reports the choice and dismisses the dialog.
     */
    private void showBuyDialog(final ExpressionResponse.Expression expression) {
        pendingSticker = expression;
        if (buyDialog == null) {
            buyDialog = new Dialog(this, R.style.popupwindow_dialog_with_border);
            buyDialog.setCanceledOnTouchOutside(true);
            View contentView = buyDialog.getLayoutInflater().inflate(R.layout.dialog_buy_sticker, null);
            contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerApiImpl.getInstance().updateSticker("stickerP_buySticker_choose", "算了");
                    buyDialog.dismiss();
                }
            });
            contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerApiImpl.getInstance().updateSticker("stickerP_buySticker_choose", "购买使用");
                    buyDialog.dismiss();
                    presenter.buySticker(String.valueOf(pendingSticker.getExpressionId()), pendingSticker, "1");
                }
            });
            buyDialog.setContentView(contentView);
            configureDialogWindow(buyDialog);
        }

        // The price is multiplied by 100.00, so the text shows a double: a price of 2 becomes
        // "200.0".
        String tips = getString(R.string.buy_sticker_tips, String.valueOf(expression.getPrice() * 100.00));
        ((TextView) buyDialog.findViewById(R.id.desc)).setText(tips);
        buyDialog.show();
    }

    /**
     * Sizes the dialog to four fifths of the screen width and 150 dp of height; on a 1080 px wide
     * screen the width is 864 px.
     */
    private void configureDialogWindow(Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (getResources().getDisplayMetrics().widthPixels * 4) / 5;
        lp.height = DensityUtils.dpToPx(this, 150.0F);
        dialog.getWindow().setAttributes(lp);
    }
}
