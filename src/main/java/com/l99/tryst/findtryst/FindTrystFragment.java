/*
 * Shows others' trysts fetched with the current filter and reloads whenever a FilterHolder arrives
 * on EventBus. It registers with EventBus in onCreateView and unregisters in onDestroyView, so
 * events are heard only while its view exists. The filter screen is started without a result and
 * reports back only through that event.
 */
package com.l99.tryst.findtryst;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanMyTrystList;
import com.l99.bedchat.R;
import com.l99.tryst.model.FilterHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The find-tryst page of the find-people tab: others' trysts (the search call) in a TrystListAdapter;
 * the filter button opens FindTrystFilterAct, whose FilterHolder reloads the list.
 */
public class FindTrystFragment extends Fragment {

    private final TrystListAdapter adapter = new TrystListAdapter();
    /**
     * Starts at the defaults (gender 2, no province or city) and is replaced only by a non-null
     * filter from an event.
     */
    private FindTrystFilterAct.Filter filter = new FindTrystFilterAct.Filter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_find_tryst, container, false);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        root.findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FindTrystFilterAct.class));
            }
        });
        // Pairs with the unregister in onDestroyView, so a recreated view registers again after
        // the earlier unregister.
        EventBus.getDefault().register(this);
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FilterHolder holder) {
        // A holder with a null filter keeps the old filter but still reloads the list.
        if (holder.getFilter() != null) {
            filter = holder.getFilter();
        }
        load();
    }

    private void load() {
        ApiClient.getInstance().searchTrysts(filter.gender, filter.province, filter.city)
                .enqueue(new BaseApiCallback<BeanMyTrystList>() {
                    @Override
                    public void onResponse(Call<BeanMyTrystList> call, Response<BeanMyTrystList> response) {
                        super.onResponse(call, response);
                        BeanMyTrystList body = response.body();
                        if (body != null && body.isSuccess() && body.data != null) {
                            // Only a successful reply with data reaches the adapter; otherwise the
                            // rows already shown stay as they were.
                            adapter.setItems(body.data.list, true);
                        }
                    }
                });
    }
}
