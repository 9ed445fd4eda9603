/*
 * Shows the current user's own trysts, fetched page by page with a start-id cursor, and in invite
 * mode lets the user pick one for another user. initData reads the intent extras, configures the
 * adapter and loads the first page. Pull-to-refresh on either the swipe layout or the
 * XRecyclerView, returning to the screen, and a TrystMarker event all go through onRefresh, which
 * resets the cursor. onLoadMore continues from the stored cursor. Each response stops every
 * loading indicator, fills the adapter and stores the next cursor.
 */
package com.l99.tryst;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.DoveboxApp;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.tryst.model.TrystMarker;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的约会列表
 */
public class CSMyTrystAct extends CSBaseAct implements XRecyclerView.LoadingListener {

    private MyTrystAdapter adapter;
    private XRecyclerView recyclerView;
    private View emptyView;
    private HeaderBackTopView headerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Paging cursor: 0 requests the first page, a positive value is the startId the server
     * returned for the next page, and -1 means the server reported no more pages, which makes
     * loadTrystList stop without sending a request.
     */
    private long nextStartId = 0L;

    /**
     * True when the intent extra isInvite is set; the list is then filtered and the adapter is put
     * into select mode for otherId.
     */
    private boolean inviteMode;

    private long otherId;

    @Override
    protected void initHeader(HeaderBackTopView header) {
        headerView = header;
        header.setBackVisible(true);
        header.setTitle("我的约会");
        header.setOptionImageVisible(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeRouter.openPublishTryst(CSMyTrystAct.this);
                CommonUtils.trackEvent("myDateP_date_add_click");
            }
        });
        header.setOptionBackgroundResource(R.drawable.selector_create_tryst_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册eventbus
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first response the cursor is still 0, so the initial load from initData is
        // not doubled. After any response it is positive or -1, and coming back to the screen
        // reloads from the first page.
        if (nextStartId != 0L) {
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrystMarker event) {
        onRefresh();
    }

    @Override
    protected void initView() {
        swipeRefresh = findViewById(R.id.swipelayout);
        recyclerView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyText = emptyView.findViewById(R.id.empty_text);
        if(null !=emptyText){
            emptyText.setText(DoveboxApp.instance.getString(R.string.tryst_empty));
        }

        RecyclerViewConfigurator.setupRecyclerView(getApplicationContext(), recyclerView,
                RecyclerViewConfigurator.LayoutType.LINER_LAYOUT, 1, 1);
        // Pull refresh starts enabled, while load-more stays off until a response supplies a
        // positive startId.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);

        adapter = new MyTrystAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);

        CommonUtils.setRefreshColors(swipeRefresh);
        // Both the swipe layout and the XRecyclerView's own pull refresh, registered through
        // setLoadingListener, end in the activity's onRefresh.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CSMyTrystAct.this.onRefresh();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Without extras the screen stays in normal mode with otherId 0.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            inviteMode = args.getBoolean("isInvite", false);
            otherId = args.getLong("otherid", 0L);
        }
        // Relies on initHeader having already stored headerView.
        if (inviteMode) {
            headerView.setTitle("请选择一个约会");
            adapter.setSelectMode(inviteMode);
            adapter.setUserId(otherId);
        }

        loadTrystList();
    }

    /**
     * Ends every kind of loading indicator at once, since the same request serves pull refresh,
     * swipe refresh and load-more.
     */
    private void finishRefresh() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        swipeRefresh.setRefreshing(false);
    }

    private void loadTrystList() {
        // Only onLoadMore can get here with -1, because onRefresh resets the cursor first; the
        // indicators are still stopped so a load-more on the last page ends.
        if (nextStartId < 0L) {
            finishRefresh();
            return;
        }

        ApiClient.getInstance().fetchMyTrystByStart(nextStartId)
                .enqueue(new BaseApiCallback<BeanMyTrystList>() {
                    @Override
                    public void onResponse(Call<BeanMyTrystList> call, Response<BeanMyTrystList> response) {
                        super.onResponse(call, response);
                        finishRefresh();
                        BeanMyTrystList bean = response.body();
                        // A null body ends here after the indicators were stopped, leaving the
                        // list unchanged.
                        if (bean == null) {
                            return;
                        }
                        if (bean.isSuccess() && bean.data != null) {
                            // In invite mode only items with status 0 are passed on; for example,
                            // a page with statuses 0, 1, 0 gives the adapter two items.
                            if (inviteMode) {
                                List<BeanMyTrystList.DataBean.ListBean> data = new ArrayList<>();
                                for (BeanMyTrystList.DataBean.ListBean item : bean.data.list) {
                                    if (item.status == 0) {
                                        data.add(item);
                                    }
                                }
                                // The second argument is true only for a first-page request,
                                // because nextStartId is updated after setData and still holds the
                                // cursor that was sent.
                                adapter.setData(data, nextStartId == 0L);
                            } else {
                                adapter.setData(bean.data.list, nextStartId == 0L);
                            }
                            // A positive startId becomes the next cursor and enables load-more;
                            // zero or a negative value sets -1 and disables it.
                            if (bean.data.startId > 0) {
                                nextStartId = bean.data.startId;
                                recyclerView.setLoadingMoreEnabled(true);
                            } else {
                                //没有更多了
                                nextStartId = -1L;
                                recyclerView.setLoadingMoreEnabled(false);
                            }
                        } else {
                            ToastUtil.show(bean.getMsg());
                        }
                        if (adapter.getItemCount() == 0) {
                            swipeRefresh.setVisibility(View.VISIBLE);
                        } else {
                            swipeRefresh.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Call<BeanMyTrystList> call, Throwable t) {
                        super.onFailure(call, t);
                        finishRefresh();
                    }
                });
    }

    @Override
    public void onRefresh() {
        nextStartId = 0L;
        loadTrystList();
        CommonUtils.trackEvent("myDateP_refresh");
    }

    @Override
    public void onLoadMore() {
        loadTrystList();
        CommonUtils.trackEvent("myDateP_loadmore");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_mytryst_list;
    }
}
