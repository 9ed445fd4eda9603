/*
 * RecyclerView adapter for recharge reward rows, each showing an icon, an optional name, an amount
 * text, an optional shortfall text and an action area. The operation value picks the action area:
 * 2 shows a received image, 0 a "to complete" button, and any other value a selected "got reward"
 * button. Taps on the icon and on the action button report the row position to the
 * AdminClickListener set through setOnItemClickListener.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.ActivitiesRechargeResponse;
import com.l99.bedchat.R;
import com.l99.interfaces.AdminClickListener;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RechargeAdapter.DebrisViewHolder> {
    private List<ActivitiesRechargeResponse.DebrisBean> debris;
    private AdminClickListener listener;

    private Activity activity;

    /**
     * Accepts a raw List; its elements must be DebrisBean, or the implicit cast in bindItem throws
     * ClassCastException.
     */
    public RechargeAdapter(Activity activity, List debris) {
        this.activity = activity;
        this.debris = debris;
    }

    @Override
    public DebrisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_activities_recharge, parent, false);
        return new DebrisViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DebrisViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(DebrisViewHolder holder, final int position) {
        final ActivitiesRechargeResponse.DebrisBean debrisBean = debris.get(position);
        // A null bean returns early, so a recycled holder keeps its earlier content.
        if (debrisBean == null)
            return;
        ImageLoader.displayImage(holder.icon, debrisBean.getIcon());
        if (TextUtils.isEmpty(debrisBean.getDebris_desc())) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(debrisBean.getDebris_desc());
        }
        holder.desText.setText(TextUtils.isEmpty(debrisBean.getAmount_desc()) ? "" : debrisBean.getAmount_desc());
        // This visibility is provisional: the operation branch below overrides it, hiding the text
        // for operation 2 and other non-zero values and forcing it visible for operation 0.
        if (TextUtils.isEmpty(debrisBean.getDiffer_amount())) {
            holder.subDesText.setVisibility(View.GONE);
        } else {
            holder.subDesText.setText(debrisBean.getDiffer_amount());
            holder.subDesText.setVisibility(View.VISIBLE);
        }
        if (debrisBean.getOperation() == 2) {
            holder.gotPic.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the button's space so the row layout doesn't shift.
            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.subDesText.setVisibility(View.GONE);
            ImageLoader.displayImage(holder.gotPic, debrisBean.getOpera_image());
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.gotPic.setVisibility(View.GONE);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so it may be set after binding.
                    if (listener != null)
                        listener.onItemClick(v, position);
                }
            });
            if (debrisBean.getOperation() == 0) {
                holder.actionButton.setSelected(false);
                holder.subDesText.setVisibility(View.VISIBLE);
                holder.actionButton.setText(activity.getString(R.string.toComplete));
            } else {
                holder.subDesText.setVisibility(View.GONE);
                // The selected state, rather than the text alone, distinguishes the reward-ready
                // button from the "to complete" one.
                holder.actionButton.setSelected(true);
                holder.actionButton.setText(activity.getString(R.string.gotReward));
            }
        }
        // The icon is clickable in every operation state, including 2 where the action button is
        // hidden.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return debris.size();
    }

    public void setOnItemClickListener(AdminClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    class DebrisViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView icon;
        private final TextView nameText;
        private final TextView actionButton;
        private final SimpleDraweeView gotPic;
        private final TextView desText;
        private final TextView subDesText;

        public DebrisViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.iconPic);
            nameText = (TextView) itemView.findViewById(R.id.name);
            actionButton = (TextView) itemView.findViewById(R.id.actionBtn);
            gotPic = (SimpleDraweeView) itemView.findViewById(R.id.picGot);
            desText = (TextView) itemView.findViewById(R.id.des);
            subDesText = (TextView) itemView.findViewById(R.id.subDes);
        }
    }
}
