/*
 * Lists sticker packs from fetchUserExpressionGifs page by page in a pull-to-refresh list, using
 * startId as the paging cursor that the server returns. Pulling to refresh, or coming back to the
 * screen after the first visit, resets the cursor to 0 and reloads. Load-more only sends a request
 * while the cursor is positive. mRequestFlag allows just one request in flight, and a callback
 * that finds the cursor changed re-runs initData so the latest reset is served. The first page
 * replaces the adapter's list and later pages are appended to it.
 */
package com.l99.im_mqtt.sticker;

import android.support.v4.app.ActivityCompat;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.RecyclerViewConfigurator;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import retrofit2.Call;
import retrofit2.Response;

public class CSEmojisRecordAct extends CSBaseAct {
    private ImStickerListAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    private boolean mRequestFlag;
    /**
     * 0 requests the first page. After each page that has a list, the cursor is set to the
     * server's data.startId, and a value of 0 or less stops load-more.
     */
    long startId = 0;
    /**
     * Skips the reload on the first onResume, so only later returns to the screen reset the cursor
     * and fetch again.
     */
    private boolean mIsFirstEnter = true;

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsFirstEnter) {
            mIsFirstEnter = false;
        } else {
            startId = 0;
            initData();
        }
    }

    @Override
    protected void initHeader(HeaderBackTopView view) {
        view.setBackVisible(true);
        view.setTitle(getString(R.string.emojis_record));
    }

    @Override
    protected void initView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        RecyclerViewConfigurator.setupRecyclerView(getApplicationContext(), mRecyclerView, RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1,1);
        mAdapter = new ImStickerListAdapter();
        mAdapter.setDownTimeViewVisiable(true);
        mRecyclerView.setBackgroundColor(ActivityCompat.getColor(this, R.color.f2f2f2));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                startId = 0;
                initData();
            }

            @Override
            public void onLoadMore() {
                // With no positive cursor there is no next page, so the footer spinner is just
                // closed after 500 ms.
                if (startId > 0) {
                    initData();
                } else {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.loadMoreComplete();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The flag is checked once before the class-level lock and again inside it, so a second
        // caller returns without sending a request.
        if (mRequestFlag) {
            return;
        }
        synchronized (CSEmojisRecordAct.class) {
            if (mRequestFlag) {
                return;
            }

            mRequestFlag = true;
            // The cursor at send time, which the callbacks compare against the current one.
            final long requestId = startId;

            ApiClient.getInstance().fetchUserExpressionGifs(startId).enqueue(new BaseApiCallback<BeanImStickerList>() {
                @Override
                public void onResponse(Call<BeanImStickerList> call, Response<BeanImStickerList> response) {
                    super.onResponse(call, response);

                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRequestFlag = false;
                    // Example: a request for cursor 20 is in flight, then a refresh sets startId
                    // to 0 and its initData returns because of the flag. When the reply arrives,
                    // 20 != 0, so it is dropped and the page for 0 is requested instead.
                    if (requestId != startId) {
                        initData();
                        return;
                    }
                    // Null for non-2xx replies, which are ignored after the spinners have been
                    // cleared.
                    BeanImStickerList beanImStickerList = response.body();
                    if (beanImStickerList == null) return;
                    if (beanImStickerList.isSuccess()) {
                        handerStickerData(beanImStickerList);
                    }else {
                        ToastUtil.show(beanImStickerList.getMsg());
                    }
                }

                @Override
                public void onFailure(Call<BeanImStickerList> call, Throwable t) {
                    super.onFailure(call, t);
                    mRecyclerView.refreshComplete();
                    mRecyclerView.loadMoreComplete();
                    mRequestFlag = false;
                    if (requestId != startId) {
                        initData();
                    }
                }
            });
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_im_stickershop;
    }

    private void handerStickerData(BeanImStickerList beanImStickerList) {
        BeanImStickerList.DataBean data = beanImStickerList.data;
        if (data != null) {
            if (data.expression_gifs == null) return;
            // 0 replaces the list, a positive cursor appends, and a negative cursor changes
            // nothing.
            if (startId == 0) {
                mAdapter.refreshData(data.expression_gifs);
            } else if (startId > 0) {
                mAdapter.addData(data.expression_gifs);
            }
            // Only reached when expression_gifs is non-null; a null list leaves the cursor
            // unchanged.
            startId = data.startId;
        }
    }
}
