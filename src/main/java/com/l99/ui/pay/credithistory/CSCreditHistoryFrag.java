/*
 * Lists point change logs as one page of the bill history pager, loaded in pages through
 * CreditHistoryPresenterImpl. setAdapter creates the presenter and asks for the first page. Pull
 * to refresh reloads from cursor 0, and load more passes the saved startId. A first-page result
 * replaces the list and reports last_point_income to the host CSCostHistoryAct, while a later page
 * is appended.
 */
package com.l99.ui.pay.credithistory;

import android.view.View;

import com.l99.api.nyx.data.CSCreditCostResponse;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.ui.pay.act.CSCostHistoryAct;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分明细frag
 */

public class CSCreditHistoryFrag extends BaseRefreshListFragWithEmpty implements CreditHistoryContract.CreditHistoryView{

    private CreditHistoryContract.CreditHistoryPresenter presenter;

    private CommonAdapter adapter;
    private ArrayList<CSCreditCostResponse.CreditDataBean.PointslogsBean> logs = new ArrayList<>();

    /**
     * Paging cursor from the last response. 0 means there is no further page, and it is also the
     * value the presenter reads as a first-page request.
     */
    private long startId = 0L;

    @Override
    public void setPresenter(CreditHistoryContract.CreditHistoryPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onRefreshMore() {
        presenter.loadMore(startId);
    }

    @Override
    protected void onRefreshAgain() {
        presenter.loadFirstPage();
    }

    @Override
    protected MultiItemTypeAdapter setAdapter() {
        // The presenter's constructor also calls setPresenter on this fragment, so the field is
        // already set before this assignment stores the same object.
        presenter = new CreditHistoryPresenterImpl(this);
        adapter = new CommonAdapter<CSCreditCostResponse.CreditDataBean.PointslogsBean>(mActivity, R.layout.item_credit_log, logs) {
            @Override
            protected void convert(ViewHolder holder, CSCreditCostResponse.CreditDataBean.PointslogsBean log, int position) {
                bindItem(holder, log, position);
            }
        };
        presenter.loadFirstPage();
        return adapter;
    }

    /**
     * With incCount 0 only the name shows; otherwise the name and count are joined with x, so a
     * count of 3 gives the name followed by "x3". A pointsInc of 0 or more gets the in icon and a
     * plus sign, so 0 shows "+0". A negative value gets the out icon and prints as it is, for
     * example "-20".
     */
    protected void bindItem(ViewHolder holder, CSCreditCostResponse.CreditDataBean.PointslogsBean log, int position) {
        holder.setText(R.id.format_change_time, log.getCreateTime());
        if (log.getIncCount() == 0) {
            holder.setText(R.id.change_desc, log.getIncName() + "");
        } else {
            holder.setText(R.id.change_desc, log.getIncName() + "x" + log.getIncCount());
        }
        if (log.getPointsInc() >= 0) {
            holder.setImageResource(R.id.change_type, R.drawable.icon_gold_in);
            holder.setText(R.id.change_money, "+" + log.getPointsInc());
        } else {
            holder.setImageResource(R.id.change_type, R.drawable.icon_gold_out);
            if (log.getPointsInc() <= 0) {
                holder.setText(R.id.change_money, log.getPointsInc() + "");

            } else {
                holder.setText(R.id.change_money, "-" + log.getPointsInc());
            }

        }
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView header) {
        header.setVisibility(View.GONE);
    }


    public void showEmptyState() {
        setEmptyViewText("暂无积分交易信息");
        showEmptyView();
    }

    public void bindPresenter(CreditHistoryContract.CreditHistoryPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onRequestFailed() {
        setFinishRefresh();
    }

    @Override
    public void onMoreLoaded(CSCreditCostResponse.CreditDataBean data) {
        setFinishRefresh();
        // A null result only stops the refresh. A non-null result updates the cursor even when its
        // page is empty, and an empty page leaves the list unchanged.
        if (data != null) {
            updateStartId(data);
            List<CSCreditCostResponse.CreditDataBean.PointslogsBean> pointslogs = data.getPointslogs();
            if (pointslogs != null && pointslogs.size() > 0) {
                logs.addAll(pointslogs);
                updateUI();
            }
        }
    }

    protected void updateStartId(CSCreditCostResponse.CreditDataBean data) {
        startId = data.getStartId();
        // More pages are offered only while the server returns a positive cursor.
        setNotifyHasMore(startId > 0);
    }

    @Override
    public void onRefreshLoaded(CSCreditCostResponse.CreditDataBean data) {
        setFinishRefresh();
        if (data != null) {
            updateStartId(data);
            // Only the host CSCostHistoryAct takes the income; inside any other activity the value
            // is dropped.
            if (getActivity() instanceof CSCostHistoryAct) {
                ((CSCostHistoryAct) getActivity()).setPointIncome(data.getLast_point_income());
            }
            List<CSCreditCostResponse.CreditDataBean.PointslogsBean> pointslogs = data.getPointslogs();
            if (pointslogs != null && pointslogs.size() > 0) {
                logs.clear();
                logs.addAll(pointslogs);
                updateUI();
                hideEmptyView();
            } else {
                showEmptyState();
            }
        }
    }
}
