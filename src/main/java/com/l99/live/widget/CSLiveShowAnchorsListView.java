/*
 * Wraps a pull-to-refresh grid of live anchors, with a fixed header, inside a frame. The list is
 * fetched from the live-list API the first time the view is made visible while it is still empty.
 * A successful response replaces the shared `anchors` list, which AnchorAdapter reads for both
 * item count and binding. Loading callbacks are passed straight through to the recycler, so the
 * host must call refreshComplete itself. Tapping a cell opens that user's space.
 */
package com.l99.live.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.l99.RecyclerViewConfigurator;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.LiveListResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.CSTagView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSLiveShowAnchorsListView extends FrameLayout {
    /**
     * This is the adapter's only data source; each successful fetch replaces its contents rather
     * than appending to them.
     */
    private final List<LiveListResponse.NYXLive> anchors = new ArrayList<>();
    private Context context;
    private AnchorAdapter adapter;
    private LayoutInflater inflater;
    /**
     * This is set only when the context is an Activity.
     */
    private Activity activity;
    private XRecyclerView recyclerView;
    private OnReachEndListener listener;

    public CSLiveShowAnchorsListView(Context context) {
        super(context);
        init(context);
    }

    public CSLiveShowAnchorsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if (this.context instanceof Activity) {
            activity = (Activity) this.context;
        }
        inflater = LayoutInflater.from(context);
        // The layout is attached at once so that the findViewById call below can locate the
        // recycler.
        inflater.inflate(R.layout.view_anchors_list, this, true);

        recyclerView = (XRecyclerView) findViewById(R.id.list);
        // The header is inflated without attaching it to this frame, because it belongs to the
        // recycler rather than the frame.
        View listHeaderView = inflater.inflate(R.layout.view_anchor_list_header, this, false);
        recyclerView.addHeaderView(listHeaderView);
        adapter = new AnchorAdapter();
        RecyclerViewConfigurator.setupRecyclerView(context,
                recyclerView,
                RecyclerViewConfigurator.LayoutType.GRID_LAYOUT,
                1,
                3
        );
        recyclerView.setAdapter(adapter);
    }

    public void setLoadingListener(XRecyclerView.LoadingListener listener) {
        recyclerView.setLoadingListener(listener);
    }

    public void refreshComplete() {
        recyclerView.refreshComplete();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Loading is lazy, and showing the view again after anchors arrive does not refetch. A
        // failed or empty fetch leaves the list empty, so the next VISIBLE call tries again.
        if (visibility == VISIBLE && anchors.size() == 0) {
            loadAnchors();
        }
    }

    private void loadAnchors() {
        ApiClient.getInstance().fetchLiveList().enqueue(new BaseApiCallback<LiveListResponse>() {
            @Override
            public void onResponse(Call<LiveListResponse> call, Response<LiveListResponse> response) {
                super.onResponse(call, response);
                LiveListResponse listResponse = response.body();
                // A null body, an unsuccessful flag or missing data returns early and keeps any
                // anchors already shown.
                if (listResponse == null || !listResponse.isSuccess() || listResponse.data == null) {
                    return;
                }
                LiveListResponse.Data data = listResponse.data;
                anchors.clear();
                anchors.addAll(data.nyx_lives);
                // Every cell is rebound, because the whole list may have changed.
                adapter.notifyDataSetChanged();
            }
        });
    }

    interface OnReachEndListener {
        void onReachEnd();
    }

    /**
     * Reads the outer view's `anchors` and `inflater`, so it only works as an inner class of this
     * view.
     */
    class AnchorAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAnchor((AnchorHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAnchorHolder(parent, viewType);
        }

        public AnchorHolder createAnchorHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.itemview_liveshow_anchor_list, parent, false);
            return new AnchorHolder(itemView);
        }

        public void bindAnchor(AnchorHolder holder, int position) {
            // Binding the last position fires onReachEnd; with 9 anchors that happens when
            // position 8 is bound, and only if a listener is set.
            if (anchors.size() - 1 == position && listener != null) {
                listener.onReachEnd();
            }
            final User user = anchors.get(position).user;
            ImageLoader.displayServerImage(holder.avatarView, user.photo_path);
            CommonUtils.setTextOrDefault(holder.nameView, user.name, user.getRemarkName());
            CommonUtils.setVipTextColor(user.vip_flag, holder.nameView);
            // The int is turned into a string and parsed back. Concatenation never gives an empty
            // string, so the default of 0 is not reached: level 5 becomes "5", then 5, and the tag
            // is shown.
            String charm_level = user.getCharm_level() + "";
            int level = TextUtils.isEmpty(charm_level) ? 0 : Integer.parseInt(charm_level);
            if (level > 0) {
                holder.charmLevelView.setCharmLevel(charm_level);
                holder.charmLevelView.setVisibility(View.VISIBLE);
            } else {
                // A level of 0 or below hides the tag, so a recycled cell does not keep an earlier
                // anchor's tag.
                holder.charmLevelView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's context has to be an Activity, because it is cast here without a
                    // check.
                    SchemeRouter.openUserSpace(
                            (Activity) context,
                            user.account_id,
                            false
                    );
                    CommonUtils.trackEvent("vLiveListP_empty_user_click");
                }
            });
        }

        @Override
        public int getItemCount() {
            return anchors.size();
        }
    }

    /**
     * Looks up the avatar, charm tag and name views once per cell, so binding does not search the
     * item view again.
     */
    class AnchorHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView avatarView;
        private final CSTagView charmLevelView;
        private final TextView nameView;

        AnchorHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            charmLevelView = (CSTagView) itemView.findViewById(R.id.charm_level);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

}
