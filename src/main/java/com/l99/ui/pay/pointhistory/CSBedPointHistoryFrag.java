/*
 * Shows the bed point log as a refreshable, paged list with an empty view. It mirrors the gold
 * history screen but uses the point presenter, which pages by cursor. The presenter is created in
 * setAdapter and registers itself through setPresenter. Pull-to-refresh resets and reloads, and
 * load-more fetches the next page. The presenter sends its full list to showLogs and calls
 * finishRefresh and showNoMoreInfo back.
 */
package com.l99.ui.pay.pointhistory;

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

public class CSBedPointHistoryFrag extends BaseRefreshListFragWithEmpty implements PointHistoryContract.View2 {


    /**
     * Adapter's backing list, replaced in place on each showLogs call.
     */
    ArrayList<GoldLog> logs = new ArrayList<>();
    private PointHistoryContract.Presenter presenter;
    CommonAdapter<GoldLog> adapter;

    @Override
    public void setPresenter(PointHistoryContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView header) {
        header.setVisibility(View.GONE);
    }


    @Override
    protected void onRefreshMore() {
        presenter.loadNextPage();
    }

    @Override
    protected void onRefreshAgain() {
        // Resetting clears the cursor to 0, so the following load fetches from the start.
        presenter.reset();
        presenter.loadNextPage();
    }


    @Override
    protected MultiItemTypeAdapter<GoldLog> setAdapter() {
        // The presenter field is set only through the constructor's call to setPresenter.
        new PointHistoryPresenter(this);
        adapter = new CommonAdapter<GoldLog>(mActivity, R.layout.item_gold_log, logs) {

            @Override
            protected void convert(ViewHolder viewHolder,
                                   GoldLog item, int position) {
                bindLogItem(viewHolder, item, position);
            }

            protected void bindLogItem(ViewHolder viewHolder,
                                       GoldLog item, int position) {
                // The cast requires item_gold_log's root view to be a GoldLogItem.
                GoldLogItem view = (GoldLogItem) viewHolder.itemView;
                view.bindViews();
                view.bindLog(item);

            }

        };
        return adapter;
    }

    @Override
    public void finishRefresh() {
        // Called for each response not cancelled, before the body is checked.
        setFinishRefresh();
    }

    @Override
    public void showLogs(ArrayList<GoldLog> logs) {
        if (!Null.isEmpty(logs)) {
            hideEmptyView();
            // The presenter passes every loaded log, so the old rows are replaced, not appended.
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
    public void showNoMoreInfo() {
        // Reached only when the first request returns an empty list.
        setEmptyViewText(this.getString(R.string.warm_no_more_glod_info));
        showEmptyView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping cancels the pending request so its callback returns early.
        presenter.onPresenterStop();
        presenter = null;
    }
}
