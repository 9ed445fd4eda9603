/*
 * Binds the applicants of a tryst to rows with avatar, name and place; tapping an avatar opens
 * that user's space. When selectable is on, tapping a row toggles the selected flag stored on the
 * list item itself. notifySelection then tells the callback whether at least one item is ticked.
 * setData, setMode and setOrderInfo each redraw all rows, while setSelectCallback and setTrystId
 * only store their value.
 */
package com.l99.tryst.diyview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanDetailTryst;
import com.l99.bedchat.R;
import com.l99.bedutils.SchemeRouter;
import com.l99.smallfeature.ImageLoader;

import java.util.List;

/**
 * The applicants (or companions) of a tryst in its detail panel. In selectable mode the owner
 * ticks the applicants to meet; the callback hears whether any is ticked, which switches the
 * detail screen's button between cancelling and confirming the order.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserHolder> {

    public interface SelectCallback {
        void onSelected();

        void onUnselected();
    }

    /**
     * Items are shared with the caller: the selected flags are written onto these objects, so
     * getData reflects the current ticks.
     */
    private List<BeanDetailTryst.DataBean.ListBean> data;
    private SelectCallback selectCallback;
    private boolean mine;
    private boolean selectable;
    private long trystId;
    private BeanDetailTryst.DataBean orderInfo;

    public List<BeanDetailTryst.DataBean.ListBean> getData() {
        return data;
    }

    public void setData(List<BeanDetailTryst.DataBean.ListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setMode(boolean mine, boolean selectable) {
        this.mine = mine;
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    public void setTrystId(long trystId) {
        this.trystId = trystId;
    }

    public void setOrderInfo(BeanDetailTryst.DataBean orderInfo) {
        this.orderInfo = orderInfo;
        notifyDataSetChanged();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tryst_detail_user, parent, false);
        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        // Final copies let the listeners below act on this row's item; rebinding a recycled holder
        // replaces both listeners.
        final BeanDetailTryst.DataBean.ListBean user = data.get(position);
        holder.name.setText(user.name);
        holder.info.setText(user.local_name);
        ImageLoader.displayServerImageD(holder.avatar, user.photo_path);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The router needs an Activity, so the avatar opens a user space only when the
                // view's context is one.
                if (v.getContext() instanceof Activity) {
                    SchemeRouter.openUserSpace((Activity) v.getContext(), user.account_id, false);
                }
            }
        });
        // The tick is hidden outside selectable mode, but the stored flag is shown again once
        // selectable is turned back on.
        holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.check.setSelected(user.selected);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selectable mode a row tap does nothing.
                if (!selectable) return;
                user.selected = !user.selected;
                // Updates only this row's tick instead of redrawing the whole list.
                holder.check.setSelected(user.selected);
                notifySelection();
            }
        });
    }

    /**
     * Reports onSelected as soon as one ticked item is found, else onUnselected; e.g. rows 2 and 4
     * ticked, then row 4 unticked, still gives onSelected. It runs after every toggle, so the
     * callback may hear the same answer several times in a row.
     */
    private void notifySelection() {
        if (selectCallback == null) return;
        for (BeanDetailTryst.DataBean.ListBean user : data) {
            if (user.selected) {
                selectCallback.onSelected();
                return;
            }
        }
        selectCallback.onUnselected();
    }

    @Override
    public int getItemCount() {
        // 0 before setData, so no rows are bound until data arrives.
        return data == null ? 0 : data.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView info;
        final ImageView check;

        UserHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            info = (TextView) itemView.findViewById(R.id.info);
            check = (ImageView) itemView.findViewById(R.id.check);
        }
    }
}
