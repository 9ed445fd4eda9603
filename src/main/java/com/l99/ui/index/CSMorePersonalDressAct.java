/*
 * Shows a paged grid of pendants for one slot (itemIndex 2 is the hall background, any other value
 * is the avatar pendant), loaded from the API with the lock type and a startId cursor. initViews
 * reads the intent extras and builds the adapter, bindListeners hooks taps, and loadPendants
 * fetches pages that showData merges into the list the adapter draws from. A tap selects one item,
 * posts a PendantCount event and stores the item in AppSessionState. This activity also subscribes
 * to PendantCount, which refreshes the header preview, and to PendantItem, which syncs the piece
 * count and each item's use state.
 */
package com.l99.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.AppSessionState;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.base.SimpeBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.statusbar.StatusBarUtil;
import com.l99.interfaces.OnItemClickListener;
import com.l99.notify.PendantCount;
import com.l99.notify.PendantItem;
import com.l99.ui.index.adapter.PendantAdapter;
import com.l99.widget.PersonalDressHeaderView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class CSMorePersonalDressAct extends SimpeBaseAct implements View.OnClickListener, XRecyclerView.LoadingListener {
    private PersonalDressHeaderView headerView;
    private XRecyclerView recyclerView;
    private TextView pieceNum;
    private View container;
    private View closeButton;
    private View pieceNumContainer;
    private PendantAdapter adapter;
    /**
     * This same list object is handed to PendantAdapter and is changed in place, so every change
     * here is followed by notifyDataSetChanged.
     */
    private List<PersonalDressResponse.Pendant> pendants = new ArrayList<>();
    private int lockType;
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and after each response it
     * holds the server's next startId.
     */
    private int startId;
    private TextView label;
    private int itemIndex;
    private View labelView;
    /**
     * Index into pendants of the item chosen on this screen, or -1 when none is chosen, for
     * example right after a first-page reload.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setColor(this, ActivityCompat.getColor(this, R.color.ff1e072e));
        setContentView(R.layout.more_personal_dress_act);
        // Registration comes before initViews because initViews posts a PendantCount that this
        // activity's own subscriber must receive to update the header.
        EventBus.getDefault().register(this);
        // initViews must run before bindListeners, which uses the adapter it creates, and before
        // loadPendants, which sends the itemIndex and lockType it reads.
        initViews();
        bindListeners();
        loadPendants();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests the page at the current startId; showData then uses startId to decide whether to
     * replace or append.
     */
    private void loadPendants() {
        ApiClient.getInstance().fetchDressLocked(itemIndex, lockType, startId).enqueue(new BaseApiCallback<PersonalDressResponse>() {
            @Override
            public void onResponse(Call<PersonalDressResponse> call, Response<PersonalDressResponse> response) {
                super.onResponse(call, response);
                // Called on both success and failure so the pull-to-refresh or load-more indicator
                // always stops.
                recyclerView.refreshComplete();
                if (null != response && null != response.body() && ResponseCode.NYX_CODE_SUCCESS == response.body().getCode()) {
                    showData(response.body());
                } else if (null != response && null != response.body()) {
                    ToastUtil.showToast(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<PersonalDressResponse> call, Throwable throwable) {
                super.onFailure(call, throwable);
                recyclerView.refreshComplete();
            }
        });
    }

    private void showData(PersonalDressResponse response) {
        if (null != response) {
            PersonalDressResponse.PersonalData data = response.getData();
            if (null != data) {
                List<PersonalDressResponse.Pendant> datas = data.getPendants();
                // A first-page response (startId 0) replaces the whole list, and a later page from
                // load-more is appended to it.
                if (startId == 0) {
                    pendants.clear();
                    selectedPosition = -1;
                }
                if (datas != null && datas.size() > 0) {
                    pendants.addAll(datas);
                }
                // Reapplies the selection saved in AppSessionState for this slot by matching ids,
                // so a reloaded list still marks the chosen pendant. Other items' flags are left
                // as the server sent them.
                PersonalDressResponse.Pendant pendant = AppSessionState.getInstance().getPendant(itemIndex);
                if (pendant != null) {
                    for (PersonalDressResponse.Pendant temp : pendants) {
                        if (temp.getId() == pendant.getId()) {
                            temp.setSelected(true);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                setPieceNum(data.getDebris());
                // For example, a response with startId 40 makes the next load-more send 40, while
                // 0 or a negative value turns load-more off because no page follows.
                startId = data.getStartId();
                if (data.getStartId() <= 0) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }
            }
        }
    }

    private void setPieceNum(int number) {
        if (pieceNum != null) {
            // A negative count is shown as 0, so -3 displays "0".
            if (number < 0) {
                number = 0;
            }
            pieceNum.setText(number + "");
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(this);
        pieceNumContainer.setOnClickListener(this);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the item that is already selected returns early, so no duplicate event
                // or session write happens.
                if (selectedPosition == position) {
                    return;
                }
                // A position past the end of the list changes no selection, but the adapter is
                // still refreshed.
                if (pendants.size() > position) {
                    for (int i = 0; i < pendants.size(); i++) {
                        if (i == position) {
                            selectedPosition = i;
                            pendants.get(i).setSelected(true);
                            // The posted PendantCount reaches this activity's own subscriber,
                            // which shows the pendant in the header, and putPendant keeps the
                            // choice for later reloads.
                            EventBus.getDefault().post(new PendantCount(pendants.get(i), itemIndex));
                            AppSessionState.getInstance().putPendant(pendants.get(i), itemIndex);
                        } else {
                            pendants.get(i).setSelected(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initViews() {
        headerView = (PersonalDressHeaderView) findViewById(R.id.headerView);
        recyclerView = (XRecyclerView) findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        pieceNum = (TextView) findViewById(R.id.pieceNum);
        container = findViewById(R.id.container);
        closeButton = findViewById(R.id.close);
        pieceNumContainer = findViewById(R.id.pieceNumContainer);
        labelView = LayoutInflater.from(this).inflate(R.layout.item_personal_dress_label, null);
        labelView.findViewById(R.id.more).setVisibility(View.INVISIBLE);
        label = (TextView) labelView.findViewById(R.id.label);
        Intent intent = getIntent();
        if (null != intent) {
            // When the extras are missing, the defaults are item_index 1 (avatar pendant) and
            // lock_type 0.
            itemIndex = intent.getIntExtra("item_index", 1);
            lockType = intent.getIntExtra("lock_type", 0);
        }
        // The header starts with no pendant; the PendantCount posted at the end of this method
        // replaces it when a saved pendant exists.
        headerView.setPendant(null, itemIndex == 2);
        headerView.setTitle(itemIndex == 2 ? "大厅背景" : "头像挂件");
        // lockType 0 labels the list "解锁", and any other value labels it "合成".
        label.setText(lockType == 0 ? "解锁" : "合成");
        RecyclerViewConfigurator.setupRecyclerView(this, recyclerView, RecyclerViewConfigurator.LayoutType.GRID_LAYOUT, 1, 3);
        // The label view is added as a header of the list, and its "more" view is hidden above.
        recyclerView.addHeaderView(labelView);
        adapter = new PendantAdapter(this, pendants);
        adapter.setItemIndex(itemIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
        PersonalDressResponse.Pendant pendant = AppSessionState.getInstance().getPendant(itemIndex);
        if (pendant != null) {
            // Posting from the main thread to a MAIN-mode subscriber delivers right away, so the
            // header shows the saved pendant before any network data arrives.
            EventBus.getDefault().post(new PendantCount(pendant, itemIndex));
        }
    }

    @Override
    public void onClick(View v) {
        // The close button hides the container, and tapping the piece count shows it again.
        switch (v.getId()) {
            case R.id.close:
                container.setVisibility(View.GONE);
                break;
            case R.id.pieceNumContainer:
                container.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes showData clear the list and the selection before adding the
        // first page.
        startId = 0;
        loadPendants();
    }

    @Override
    public void onLoadMore() {
        // Reuses the startId from the last response, so the next page is appended.
        loadPendants();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animations are applied to the closing transition.
        overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendantCount pendantCount) {
        if (headerView != null) {
            // The second argument tells the header whether this screen is the background slot.
            headerView.setPendant(pendantCount.getPendant(), itemIndex == 2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendantItem pendantItem) {
        PersonalDressResponse.Pendant pendant = pendantItem.getPendant();
        if (!pendantItem.isRemoved()) {
            setPieceNum(pendantItem.getDebris());
        }
        // Syncs by id. The matching item gets use 1 when removed and 2 otherwise, and any other
        // item holding 2 is reset to 1, so at most one item keeps use 2. selectedPosition is updated
        // so a later tap on that item is ignored.
        if (headerView != null && pendant != null) {
            int size = pendants.size();
            for (int i = 0; i < size; i++) {
                PersonalDressResponse.Pendant item = pendants.get(i);
                if (item.getId() == pendant.getId()) {
                    item.setSelected(true);
                    if (pendantItem.isRemoved()) {
                        item.setUse(1);
                    } else {
                        item.setUse(2);
                    }
                    selectedPosition = i;
                } else {
                    item.setSelected(false);
                    if (item.getUse() == 2) {
                        item.setUse(1);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
