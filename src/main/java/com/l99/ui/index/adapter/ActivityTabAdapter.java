/*
 * Renders a RecyclerView row of Activiti tabs, each with a title, an underline and a red point.
 * getItemViewType picks the layout: entries of activity type 18 get the daily-redpoint layout
 * (view type 1), and every other entry gets view type 0. onCreateViewHolder and onBindViewHolder
 * only delegate to newViewHolder and bindItem. The list is held by reference, so a caller that
 * edits it or flips an entry's selected flag must notify the adapter itself. Taps are forwarded,
 * with the bound position, to an optional OnItemClickListener.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.api.nyx.data.Activiti;
import com.l99.bedchat.R;
import com.l99.interfaces.OnItemClickListener;

import java.util.List;

public class ActivityTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<Activiti> activities;
    private OnItemClickListener listener;

    /**
     * The raw list is stored as given, not copied, and its entries are read back as Activiti.
     */
    public ActivityTabAdapter(Activity activity, List list) {
        this.activity = activity;
        activities = list;
    }

    public TabViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View type 1 is returned by getItemViewType only for activity type 18.
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_tab_adapter_with_daily_redpoint, null);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_tab_adapter, null);
        }
        return new TabViewHolder(view);
    }

    public void bindItem(final TabViewHolder holder, final int position) {
        Activiti activiti = activities.get(position);
        if (activiti == null) {
            return;
        }

        String activDesc = activiti.getActivDesc();
        // Descriptions longer than 6 characters drop to size 12. For example, a 7-character title
        // gets 12, while a 6-character or empty one gets 15.
        if (!TextUtils.isEmpty(activDesc)) {
            if (activiti.getActivDesc().length() > 6) {
                holder.titleView.setTextSize(12);
            } else {
                holder.titleView.setTextSize(15);
            }
        } else {
            holder.titleView.setTextSize(15);
        }
        holder.titleView.setText(activDesc);
        // The title and the underline follow the same selected flag, so both switch state
        // together.
        holder.titleView.setSelected(activiti.isSelected());
        holder.underLineView.setSelected(activiti.isSelected());
        // Type 18 entries skip this block and leave the red point as it is. Type 19 shows it for a
        // positive rece_num or a set push flag. Every other type shows it only for the push flag.
        if (activiti.getActivType() != 18) {
            if (activiti.getActivType() == 19) {
                if (activiti.getRece_num() > 0 || activiti.isPushFlag()) {
                    holder.redPointView.setVisibility(View.VISIBLE);
                } else {
                    holder.redPointView.setVisibility(View.GONE);
                }
            } else {
                holder.redPointView.setVisibility(activiti.isPushFlag() ? View.VISIBLE : View.GONE);
            }
        }
        // The position is captured at bind time. The listener field is read at click time, so a
        // listener set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TabViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The size check makes an out-of-range position fall back to type 0 instead of throwing.
        if (activities.size() > position) {
            Activiti activiti = activities.get(position);
            if (activiti != null && activiti.getActivType() == 18) {
                return 1;
            }
        }
        return 0;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        private final View redPointView;
        private final TextView titleView;
        private final View underLineView;

        public TabViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tabTitle);
            redPointView = view.findViewById(R.id.tabRedPoint);
            underLineView = view.findViewById(R.id.under_line);

        }
    }
}
