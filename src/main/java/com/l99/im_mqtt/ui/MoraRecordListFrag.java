/*
 * Loads one type of mora record, page by page, into a recycler list and renders each row.
 * setAdapter reads the page index the pager gave it and turns it into fragType. Refresh and
 * load-more both call onLoadData, whose result flows into whenFetchMoraRecordOk, which updates
 * fingerRecords, the paging cursor start_id, and the empty and has-more states. start_id is 0 for
 * a fresh load, the server's next start id while pages remain, and -1 once a short page arrives.
 */
package com.l99.im_mqtt.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseRefreshListFragWithEmpty;
import com.l99.bedchat.R;
import com.l99.im_mqtt.bean.FingerRecord;
import com.l99.im_mqtt.bean.ResponseMoraRecord;
import com.l99.widget.HeaderBackTopView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

public class MoraRecordListFrag extends BaseRefreshListFragWithEmpty {

    private ArrayList<FingerRecord> fingerRecords = new ArrayList<>();
    private com.zhy.adapter.recyclerview.CommonAdapter mAdapter;
    /**
     * Paging cursor: 0 means first page and clears the list, -1 means no more pages, and any other
     * value is sent as the id of the next request.
     */
    private long start_id = 0;
    private int fragType = 0;
    private SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final int LIMIT = 20;

    @Override
    protected void setHeaderTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setVisibility(View.GONE);
    }

    /**
     * Each request asks for at most LIMIT records of the given type starting at id; the second
     * argument is always 0 here.
     */
    private void onLoadData(long id, int type) {
        ApiClient.getInstance().fetchMoraRecords(id, 0, LIMIT, type).enqueue(new BaseApiCallback<ResponseMoraRecord>() {
            @Override
            public void onResponse(Call<ResponseMoraRecord> call, Response<ResponseMoraRecord> response) {
                whenFetchMoraRecordOk(response.body());
            }

            @Override
            public void onFailure(Call<ResponseMoraRecord> call, Throwable t) {
                // On failure start_id is left as it was, so the next load-more asks for the same
                // page again.
                super.onFailure(call, t);
                setFinishRefresh();
                showEmptyDataView(true, getEmptyDataTitle(fragType));
            }
        });
    }

    private void whenFetchMoraRecordOk(ResponseMoraRecord response) {
        setFinishRefresh();
        if (response == null || response.code != ResponseCode.NYX_CODE_SUCCESS) {
            showEmptyDataView(true, getEmptyDataTitle(fragType));
            setNotifyHasMore(false);
            return;
        }
        // Cleared only when start_id is 0, which onRefreshAgain sets, so a load-more appends
        // instead.
        if (start_id == 0) fingerRecords.clear();
        // A full page means more may follow: with LIMIT 20, 20 records set start_id to
        // data.startId, while 7 records set it to -1. A null list leaves start_id unchanged.
        if (response.data.records != null) start_id = response.data.records.size() >= LIMIT ? response.data.startId : -1L;
        if (response.data.records == null || response.data.records.size() <= 0) {
            // A null list with start_id not -1, for example on a first load where it is still 0,
            // keeps load-more enabled; an empty list has already set start_id to -1 and shows the
            // empty view.
            if (response.data.records == null && start_id != -1L) {
                setNotifyHasMore(true);
            } else {
                showEmptyDataView(true, getEmptyDataTitle(fragType));
                setNotifyHasMore(false);
            }
        } else {
            showEmptyDataView(false, null);
            fingerRecords.addAll(response.data.records);
            // Has-more holds only for a positive cursor, so the -1 set by a short page turns it
            // off.
            setNotifyHasMore(start_id > 0);
        }
        updateUI();
    }

    private String getEmptyDataTitle(int type) {
        // Returns the same text for every type; the argument is not read.
        return mActivity.getResources().getString(R.string.warm_no_mora_record);
    }

    @Override
    protected void onRefreshMore() {
        onLoadData(start_id, fragType);
    }

    @Override
    protected void onRefreshAgain() {
        start_id = 0L;
        onLoadData(start_id, fragType);
    }

    @Override
    protected com.zhy.adapter.recyclerview.MultiItemTypeAdapter setAdapter() {
        Bundle args = getArguments();
        // Page index 0 becomes type 1 and index 1 becomes type 2; this value is what onLoadData
        // sends.
        fragType = args.getInt("MoraRecordListFrag") + 1;
        mAdapter = new com.zhy.adapter.recyclerview.CommonAdapter<FingerRecord>(mActivity, R.layout.list_mora_record_layer, fingerRecords) {
            @Override
            protected void convert(ViewHolder holder, final FingerRecord recordCommentBean, int position) {
                initData(holder, recordCommentBean);
            }
        };
        return mAdapter;
    }

    private void initData(ViewHolder holder, FingerRecord mFingerRecord) {
        if (mFingerRecord == null) return;
        ImageView mImageIcon = (ImageView) holder.getView(R.id.mora_result_icon);
        TextView mTitle = (TextView) holder.getView(R.id.mora_record_title);
        TextView mMoraResult = (TextView) holder.getView(R.id.mora_record_desc);
        TextView mTime = (TextView) holder.getView(R.id.mora_record_time);
        TextView mID = (TextView) holder.getView(R.id.mora_record_id);
        int res = -1;
        // Each of the four result strings maps to a code from 0 to 3, and the second switch turns
        // that code into an icon; any other string leaves res at -1 and sets no background.
        switch (mFingerRecord.game_result) {
            case "返"://返
                res = 3;
                break;
            case "平"://平
                res = 0;
                break;
            case "赢"://赢
                res = 1;
                break;
            case "输"://输
                res = 2;
                break;
        }
        switch (res) {
            case 0:
                mImageIcon.setBackgroundResource(R.drawable.icon_ping_caiquanjilu);
                break;
            case 1:
                mImageIcon.setBackgroundResource(R.drawable.icon_ying_caiquanjilu);
                break;
            case 2:
                mImageIcon.setBackgroundResource(R.drawable.icon_shu_caiquanjilu);
                break;
            case 3:
                mImageIcon.setBackgroundResource(R.drawable.icon_fan_caiquanjilu);
                break;
        }

        mTime.setText(getTime(mFingerRecord.update_time));
        mID.setText(mFingerRecord.game_id + "");
        // With an empty result the money text goes in the title and the description is hidden but
        // keeps its space; otherwise the game text is the title and the money text the
        // description.
        if (mFingerRecord.game_result.equals("")) {
            mTitle.setText(mFingerRecord.money_desc);
            mMoraResult.setVisibility(View.INVISIBLE);
        } else {
            mMoraResult.setText(mFingerRecord.money_desc);
            mMoraResult.setVisibility(View.VISIBLE);
            mTitle.setText(mFingerRecord.game_desc);
        }
    }

    private String getTime(String time) {
        if (time != null) {
            // Parses the time text with the Date string constructor and reformats it with the
            // pattern of mSimpleDateFormat2; a null time gives an empty string.
            Date dte = new Date(time);
            return mSimpleDateFormat2.format(dte);
        }
        return "";
    }
}
