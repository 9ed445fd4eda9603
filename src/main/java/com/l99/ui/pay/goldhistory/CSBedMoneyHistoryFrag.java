/*
 * Shows the gold (乐币) income and spending log as a refreshable, paged list with an empty view. The
 * presenter is built inside setAdapter, and its constructor hands itself back through
 * setPresenter. Pull-to-refresh resets the presenter and then loads again. Load-more only asks for
 * the next page. The presenter pushes its whole accumulated list into showLogs and calls reset and
 * loadNextPage back to end the refresh or show the empty message.
 */
package com.l99.ui.pay.goldhistory;

import android.view.View;

import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.ui.gift.view.GoldLogItem;
import com.l99.ui.gift.voo.GoldLog;
import com.l99.widget.HeaderBackTopView;
import com.calmeto.mqttsdk.utils.Null;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;

/**
 * 乐币收支
 */

public class CSBedMoneyHistoryFrag extends BaseRefreshListFragWithEmpty implements GoldHistoryContract.View2 {

    /**
     * Backing list of the adapter, changed in place so the adapter sees new rows after updateUI.
     */
    private ArrayList<GoldLog> logs = new ArrayList<>();
    private GoldHistoryContract.Presenter presenter;
    private CommonAdapter<GoldLog> adapter;


    @Override
    public void setPresenter(GoldHistoryContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    @Override
    protected void onRefreshMore() {
        presenter.loadNextPage();
    }

    /**
     * The presenter must be reset before loading, so the request starts again at page 1 with an
     * empty list.
     */
    @Override
    protected void onRefreshAgain() {
        presenter.reset();
        presenter.loadNextPage();
    }

    @Override
    protected MultiItemTypeAdapter<GoldLog> setAdapter() {
        // The presenter field is set only because this constructor calls setPresenter.
        new GoldHistoryPresenter(this);
        adapter = new CommonAdapter<GoldLog>(mActivity, R.layout.item_gold_log, logs) {

            @Override
            protected void convert(ViewHolder viewHolder, GoldLog item, int position) {
                bindLogItem(viewHolder, item, position);
            }

            protected void bindLogItem(ViewHolder viewHolder, GoldLog item, int position) {
                // The cast requires the root view of item_gold_log to be a GoldLogItem.
                GoldLogItem view1 = (GoldLogItem) viewHolder.itemView;
                view1.bindViews();
                view1.bindLog(item);

            }

        };
        return adapter;
    }

    /**
     * A display callback, not a request: the presenter calls it when the first page comes back
     * empty.
     */
    @Override
    public void loadNextPage() {
        setEmptyViewText(this.getString(R.string.warm_no_more_glod_info));
        showEmptyView();
    }

    @Override
    public void reset() {
        // The presenter calls this on every response it accepts, before checking the body, so
        // refreshing ends even when the request failed.
        setFinishRefresh();
    }

    @Override
    public void showLogs(ArrayList<GoldLog> logs) {
        if (!Null.isEmpty(logs)) {
            hideEmptyView();
            // Clearing before adding is needed because the presenter passes all loaded logs, not
            // only the new page, so appending would duplicate rows.
            this.logs.clear();
            this.logs.addAll(logs);
            updateUI();
        } else {
            showEmptyView();
        }

    }

    @Override
    public void setHasMore(boolean hasMore) {
        setNotifyHasMore(hasMore);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the presenter makes it ignore responses still in flight, which would otherwise
        // reach this destroyed view.
        presenter.onPresenterStop();
        presenter = null;
    }
}
