/*
 * Runs the sticker store's network calls through StickerApiImpl and pushes the results into
 * StickerStoreActivity. The group list becomes tabs, group detail pages become grid contents, and
 * a successful purchase closes the store with the bought sticker as the result. Each request is
 * subscribed on an io thread and observed on the main thread before filtering, so the filter, map
 * and callbacks that touch the activity run on the main thread. Sticker paging keeps its cursor in
 * stickerCount, which the activity reads back for next-page requests, and only the latest page
 * request stays subscribed. Only responses with code 1000 go on to showTabs, showStickers or a
 * purchase result.
 */
package com.l99.stickers.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.l99.stickers.R;
import com.l99.stickers.api.StickerApiImpl;
import com.l99.stickers.effects.ToastUtils;
import com.l99.stickers.expression.ExpressionResponse;
import com.l99.stickers.expression.GroupDetailResponse;
import com.l99.stickers.expression.GroupListResponse;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.List;

public class StickerStorePresenter {

    /**
     * Subscription of the most recent sticker-page request; it is disposed when a new page is
     * requested, so a stale page cannot reach the grid.
     */
    private Disposable tabDisposable;
    private StickerStoreActivity activity;
    /**
     * Computed in the map step from the cursor before the cursor is overwritten, then read when
     * that same page is delivered.
     */
    private boolean isFirstPage;
    private boolean hasNextPage;
    private StickerApiImpl stickerApi;
    /**
     * A paging cursor, not a count. It is reset to 0 for a tab's first page and then set to the
     * start id of each response; a value of 0 after a response means there is no next page.
     */
    private int stickerCount;

    public int getStickerCount() {
        return stickerCount;
    }

    public StickerStorePresenter(StickerStoreActivity activity) {
        this.activity = activity;
        stickerApi = StickerApiImpl.getInstance();
    }

    public void loadTabs() {
        stickerApi
                .fetchStickers()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Predicate<GroupListResponse>() {
                    @Override
                    public boolean test(GroupListResponse groupListResponse) throws Exception {
                        return isSuccess(groupListResponse);
                    }

                    boolean isSuccess(GroupListResponse groupListResponse) throws Exception {
                        // 1000 is the only code this presenter accepts as success, here and in the
                        // page and purchase requests.
                        return groupListResponse.getCode() == 1000;
                    }
                })
                .map(new Function<GroupListResponse, List<GroupListResponse.GroupListData.ExpressionGroup>>() {
                    @Override
                    public List<GroupListResponse.GroupListData.ExpressionGroup> apply(GroupListResponse groupListResponse) throws Exception {
                        return groupListResponse.getData().getExpressionGroups();
                    }
                })
                .subscribe(new Consumer<List<GroupListResponse.GroupListData.ExpressionGroup>>() {
                    @Override
                    public void accept(List<GroupListResponse.GroupListData.ExpressionGroup> expressionGroups) throws Exception {
                        onTabsLoaded(expressionGroups);
                    }

                    void onTabsLoaded(List<GroupListResponse.GroupListData.ExpressionGroup> expressionGroups) throws Exception {
                        activity.showTabs(expressionGroups);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request leaves the tabs empty, as a response other than 1000 does.
                    }
                });
    }

    /**
     * lastId "0" marks a tab's first page; any other value is the cursor taken from
     * getStickerCount, such as "30" after a first page whose start id was 30.
     */
    public void loadStickers(String groupId, String lastId) {
        if ("0".equals(lastId)) {
            stickerCount = 0; // a tab's first page: replace the list, not append to the old tab's
        }
        Observable<GroupDetailResponse> observable = stickerApi.fetchStickerDetail(groupId, lastId);
        // Disposing the previous request means that switching tabs mid-load drops the old tab's
        // page instead of letting it land in the new tab's grid. It also drops an unfinished
        // next-page request for the same tab.
        if (tabDisposable != null) {
            tabDisposable.dispose();
        }
        tabDisposable = observable
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Predicate<GroupDetailResponse>() {
                    @Override
                    public boolean test(GroupDetailResponse groupDetailResponse) throws Exception {
                        boolean success = isSuccess(groupDetailResponse);
                        // A non-1000 page is dropped, but paging is re-enabled so a later bottom
                        // scroll can retry the same cursor.
                        if (!success) {
                            activity.enableLoadMore();
                        }
                        return success;
                    }

                    boolean isSuccess(GroupDetailResponse groupDetailResponse) throws Exception {
                        return groupDetailResponse.getCode() == 1000;
                    }
                })
                .map(new Function<GroupDetailResponse, List<ExpressionResponse.Expression>>() {
                    @Override
                    public List<ExpressionResponse.Expression> apply(GroupDetailResponse groupDetailResponse) throws Exception {
                        // Order matters: isFirstPage must be read from the old cursor before it is
                        // replaced. After loadStickers(id, "0") the cursor is 0, so a reply with
                        // start id 30 counts as a first page and leaves the cursor at 30. The
                        // follow-up reply with start id 0 is appended and ends paging.
                        isFirstPage = stickerCount == 0;
                        stickerCount = groupDetailResponse.getData().getStartId();
                        hasNextPage = groupDetailResponse.getData().getStartId() > 0;
                        List<ExpressionResponse.Expression> expressions = groupDetailResponse.getData().getExpressions();
                        for (ExpressionResponse.Expression expression : expressions) {
                            // Each sticker's file path is rewritten through the sticker_image_path
                            // format, with its original path as the argument; this mutates the
                            // response objects before they reach the grid.
                            expression.setFilePath(activity.getString(R.string.sticker_image_path, expression.getFilePath()));
                        }
                        return expressions;
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLoadError(throwable);
                    }

                    void onLoadError(Throwable throwable) throws Exception {
                        activity.enableLoadMore();
                    }
                })
                .subscribe(new Consumer<List<ExpressionResponse.Expression>>() {
                    @Override
                    public void accept(List<ExpressionResponse.Expression> expressions) throws Exception {
                        onStickersLoaded(expressions);
                    }

                    void onStickersLoaded(List<ExpressionResponse.Expression> expressions) throws Exception {
                        // Paging is re-enabled only when the response gave a further cursor; the
                        // grid is updated either way.
                        if (stickerCount != 0) {
                            activity.enableLoadMore();
                        }
                        activity.showStickers(expressions, isFirstPage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Already handled in doOnError.
                    }
                });
    }

    /**
     * Codes 14008 or 14006 show a shortage toast chosen by type (type "1" gives one message,
     * anything else the other), and -1 shows a connection toast. Only 1000 goes on to return the
     * sticker. retry() resubscribes on any error, which sends the purchase request again.
     */
    public void buySticker(String id, final ExpressionResponse.Expression expression, final String type) {
        stickerApi
                .buySticker(id, type)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(new Predicate<ExpressionResponse>() {
                    @Override
                    public boolean test(ExpressionResponse expressionResponse) throws Exception {
                        return handleResult(expressionResponse);
                    }

                    boolean handleResult(ExpressionResponse expressionResponse) throws Exception {
                        if (expressionResponse != null && (expressionResponse.getCode() == 14008 || expressionResponse.getCode() == 14006)) {
                            if (!TextUtils.isEmpty(type) && type.equals("1")) {
                                ToastUtils.showToast(activity, "金币不足");
                            } else {
                                ToastUtils.showToast(activity, "银币不足");
                            }
                        } else if (expressionResponse != null && expressionResponse.getCode() == -1) {
                            ToastUtils.showToast(activity, "网络连接不可用，请检查网络!");
                        }

                        return expressionResponse.getCode() == 1000;
                    }
                })
                .retry()
                .subscribe(new Consumer<ExpressionResponse>() {
                    @Override
                    public void accept(ExpressionResponse expressionResponse) throws Exception {
                        onBuyResult(expressionResponse);
                    }

                    void onBuyResult(ExpressionResponse expressionResponse) throws Exception {
                        // The sticker passed in is returned, not data from the purchase response.
                        returnSelectedSticker(expression);
                    }
                });
    }

    /**
     * Hands the sticker back under "stickers" with RESULT_OK and closes the store; this is used
     * both for a sticker with unused uses and after a successful purchase.
     */
    public void returnSelectedSticker(ExpressionResponse.Expression sticker) {
        Intent intent = new Intent();
        intent.putExtra("stickers", sticker);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
