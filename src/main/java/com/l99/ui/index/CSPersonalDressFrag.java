/*
 * Shows one dressing category (item index 1 or 2) as a three-column grid fetched from ApiClient.
 * Items are listed under full-width section headers for locked and merge pendants. A tap selects
 * one item and posts a PendantCount, which the host activity uses to update the header. The
 * current pendant is shared through AppSessionState: loads write it, and onResume and swipe
 * refreshes read it back. PendantItem events update the piece count on every page, but change the
 * use and selection flags only on the visible page. The hall page delays its first PendantCount
 * until setUserVisibleHint reports it visible.
 */
package com.l99.ui.index;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.api.nyx.data.PersonalDressResponse.Pendant;
import com.l99.api.nyx.data.PersonalDressResponse.PersonalData;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.interfaces.OnItemClickListener;
import com.l99.notify.PendantCount;
import com.l99.notify.PendantItem;
import com.l99.ui.index.adapter.PendantAdapter;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 个性装扮的单个分类页
 */

public class CSPersonalDressFrag extends Fragment implements View.OnClickListener
{
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView pieceNumView;
    private View container;
    private View pieceNumContainer;
    private View closeButton;

    private GridLayoutManager layoutManager;
    private PendantAdapter adapter;
    private Activity hostActivity;

    private List<Pendant> pendants = new ArrayList<>();
    private Pendant mergeHeaderPendant;
    private Pendant lockHeaderPendant;
    /**
     * Position of the selected item, or -1 when none is selected; a click on this position is
     * ignored.
     */
    private int selectedIndex = -1;
    /**
     * Set from the item_index argument, defaulting to 1 when the key is absent; it stays 0 when no
     * arguments were given.
     */
    private int itemIndex;

    /**
     * Set in onPause so that onResume can tell a return from a fresh start and resync the
     * selection.
     */
    private boolean paused;
    /**
     * True only from a swipe refresh until its response or failure arrives; it makes showPendants
     * keep the session pendant instead of the server's.
     */
    private boolean refreshing;
    // the hall page posts its used pendant once, when it first becomes visible
    private boolean pendingUseSync = true;
    private boolean visibleToUser;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        hostActivity = getActivity();
        View view = inflater.inflate(R.layout.layout_personal_dress_frag, null);

        initViews(view);
        // EventBus rejects registering the same subscriber twice, and onCreateView runs again
        // whenever the view is recreated.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        setupListeners();
        // Must run after initViews, because it configures the adapter before the first fetch.
        loadArguments();

        return view;
    }

    private void loadArguments()
    {
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            itemIndex = arguments.getInt("item_index", 1);
            adapter.setItemIndex(itemIndex);
        }

        fetchPendants();
    }

    private void fetchPendants()
    {
        ApiClient.getInstance().fetchDressByIndex(itemIndex).enqueue(new BaseApiCallback<PersonalDressResponse>()
        {
            @Override
            public void onResponse(Call<PersonalDressResponse> call, Response<PersonalDressResponse> response)
            {
                super.onResponse(call, response);
                // The spinner stops on every response, including error codes; a body with an error
                // code also shows its message as a toast.
                stopRefreshing();
                if (response == null || response.body() == null || response.body().getCode() != ResponseCode.NYX_CODE_SUCCESS)
                {
                    if (response != null && response.body() != null)
                    {
                        ToastUtil.showToast(response.body().getMessage());
                    }
                    refreshing = false;
                    return;
                }

                showPendants(response.body());
                refreshing = false;
            }

            @Override
            public void onFailure(Call<PersonalDressResponse> call, Throwable t)
            {
                super.onFailure(call, t);
                stopRefreshing();
                refreshing = false;
            }
        });
    }

    private void stopRefreshing()
    {
        if (refreshLayout != null)
        {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showPendants(PersonalDressResponse response)
    {
        if (response == null)
        {
            return;
        }
        PersonalData data = response.getData();
        if (data == null)
        {
            return;
        }
        // section headers: 1 = locked pendants, 2 = merge pendants
        if (lockHeaderPendant == null)
        {
            lockHeaderPendant = new Pendant();
            lockHeaderPendant.setLabelFlag(1);
        }
        if (mergeHeaderPendant == null)
        {
            mergeHeaderPendant = new Pendant();
            mergeHeaderPendant.setLabelFlag(2);
        }

        Pendant usePendant = data.getUsePendant();
        // Read before putPendant below can overwrite it, so a refresh still sees the pendant the
        // user chose locally.
        Pendant current = AppSessionState.getInstance().getPendant(itemIndex);
        // On a normal load the server's used pendant is stored and posted. The hall page posts
        // only after pendingUseSync is cleared, because before that setUserVisibleHint posts it
        // from the session.
        if (!refreshing && usePendant != null)
        {
            AppSessionState.getInstance().putPendant(usePendant, itemIndex);
            if (itemIndex == 2 && !pendingUseSync)
            {
                EventBus.getDefault().post(new PendantCount(usePendant, itemIndex));
            }
            else if (itemIndex == 1)
            {
                EventBus.getDefault().post(new PendantCount(usePendant, itemIndex));
            }
        }
        else if (refreshing && current != null)
        {
            usePendant = current;
        }

        List<Pendant> lockPendant = data.getLockPendant();
        List<Pendant> mergePendant = data.getMergePedant();
        // Rebuilt in place, because the adapter holds this same list. A header is added only for a
        // non-empty section, so 2 locked and 0 merge pendants give [lockHeader, L1, L2].
        pendants.clear();
        if (lockPendant != null && lockPendant.size() > 0)
        {
            pendants.add(lockHeaderPendant);
            pendants.addAll(lockPendant);
        }
        if (mergePendant != null && mergePendant.size() > 0)
        {
            pendants.add(mergeHeaderPendant);
            pendants.addAll(mergePendant);
        }
        // Marks every entry whose id equals the used pendant's id; flags on the other entries are
        // left as they are.
        if (usePendant != null)
        {
            for (Pendant p : pendants)
            {
                if (usePendant.getId() == p.getId())
                {
                    p.setSelected(true);
                }
            }
        }

        adapter.notifyDataSetChanged();
        updatePieceNum(data.getDebris());
    }

    private void initViews(View root)
    {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipelayout);
        CommonUtils.setRefreshColors(refreshLayout);
        recyclerView = (RecyclerView) root.findViewById(com.iqcong.qingcongqi.R.id.recyclerView);
        pieceNumView = (TextView) root.findViewById(R.id.pieceNum);
        container = root.findViewById(R.id.container);
        closeButton = root.findViewById(R.id.close);
        pieceNumContainer = root.findViewById(R.id.pieceNumContainer);

        // A label flag other than 0 marks a header, which takes all 3 spans of its row. The size
        // check avoids reading past the list while it is being rebuilt.
        layoutManager = new GridLayoutManager(hostActivity, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PendantAdapter(hostActivity, pendants);
        recyclerView.setAdapter(adapter);

        // section headers span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                if (pendants.size() > position)
                {
                    Pendant pendant = pendants.get(position);
                    if (pendant != null && pendant.getLabelFlag() != 0)
                    {
                        return 3;
                    }
                }
                return 1;
            }
        });
    }

    private void setupListeners()
    {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshing = true;
                fetchPendants();
            }
        });
        closeButton.setOnClickListener(this);
        pieceNumContainer.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Pull-to-refresh is enabled only when item 0 is fully visible, so a downward drag
                // in mid-list scrolls instead. An empty list keeps it enabled, and a result of -1
                // for no position disables it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                    if (pendants.size() == 0)
                    {
                        refreshLayout.setEnabled(true);
                    }
                    else
                    {
                        refreshLayout.setEnabled(firstCompletelyVisibleItemPosition == 0);
                    }
                }
            }
        });

        adapter.setListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                if (selectedIndex == position)
                {
                    return;
                }
                if (pendants.size() > position)
                {
                    // Exactly one entry ends up selected, and only that one is posted. A position
                    // beyond the list still reaches the redraw below.
                    for (int i = 0; i < pendants.size(); i++)
                    {
                        if (i == position)
                        {
                            selectedIndex = i;
                            pendants.get(i).setSelected(true);
                            EventBus.getDefault().post(new PendantCount(pendants.get(i), itemIndex));
                        }
                        else
                        {
                            pendants.get(i).setSelected(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                CommonUtils.trackEventWithParam(itemIndex == 2 ? "大厅背景" : "挂件", "characterP_item_click");
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pieceNumContainer:
                // The piece-count tap shows the overlay container, and the close button hides it
                // again.
                container.setVisibility(View.VISIBLE);
                break;
            case R.id.close:
                container.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Pendant pendant = AppSessionState.getInstance().getPendant(itemIndex);
        // Runs only for the visible page when returning from a pause with a stored pendant. The
        // item whose id matches is reselected, and selectedIndex stays -1 if none matches.
        if (visibleToUser && paused && pendant != null)
        {
            paused = false;
            selectedIndex = -1;
            for (int i = 0; i < pendants.size(); i++)
            {
                Pendant p = pendants.get(i);
                if (p == null)
                {
                    continue;
                }
                if (p.getId() == pendant.getId())
                {
                    p.setSelected(true);
                    selectedIndex = i;
                }
                else
                {
                    p.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;

        Pendant pendant = AppSessionState.getInstance().getPendant(itemIndex);
        // Fires at most once: the first time the hall page becomes visible while a pendant is
        // stored. When no pendant is stored yet, as in a call before any load, the flag stays set
        // and a later call can still post.
        if (itemIndex == 2 && pendingUseSync && isVisibleToUser && pendant != null)
        {
            pendingUseSync = false;
            EventBus.getDefault().post(new PendantCount(pendant, itemIndex));
        }
    }

    private void updatePieceNum(int num)
    {
        if (pieceNumView == null)
        {
            return;
        }
        // A negative count is shown as 0. Building a String matters, because setText with an int
        // would be taken as a resource id.
        if (num < 0)
        {
            num = 0;
        }
        pieceNumView.setText("" + num);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PendantItem event)
    {
        // Unless the pendant was removed, the debris field is shown as the piece count. This runs
        // before the visibility check, so both pages update it.
        if (!event.isRemoved())
        {
            updatePieceNum(event.getDebris());
        }

        if (!visibleToUser)
        {
            return;
        }

        Pendant pendant = event.getPendant();
        if (pendant == null)
        {
            return;
        }
        // Selection is rebuilt around the event's pendant; selectedIndex stays -1 if no id
        // matches.
        selectedIndex = -1;
        for (int i = 0; i < pendants.size(); i++)
        {
            Pendant p = pendants.get(i);
            if (p.getId() == pendant.getId())
            {
                p.setSelected(true);
                // Use is 1 when removed and 2 otherwise. Any other pendant with use 2 is reset to 1,
                // so at most one item holds 2.
                if (event.isRemoved())
                {
                    p.setUse(1);
                }
                else
                {
                    p.setUse(2);
                }
                selectedIndex = i;
            }
            else
            {
                p.setSelected(false);
                if (p.getUse() == 2)
                {
                    p.setUse(1);
                }
            }
        }

        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }
}
