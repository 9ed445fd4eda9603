/*
 * RecyclerView adapter for a personal dress list that mixes label rows with pendant rows.
 * getItemViewType decides each row's layout: a nonzero label flag gives a label row, otherwise
 * itemIndex 2 gives the hall-background layout and any other value the default layout. bindItem
 * then dispatches on the holder's class. itemIndex is shared state that drives both the view type
 * and the extra passed when a label's "more" button opens CSMorePersonalDressAct, so setItemIndex
 * belongs before the list is laid out. Taps on pendant rows go to the listener set through
 * setListener, with the bound position.
 */
package com.l99.ui.index.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.PersonalDressResponse;
import com.l99.bedchat.R;
import com.l99.interfaces.OnItemClickListener;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.index.CSMorePersonalDressAct;

import java.util.List;

/**
 * adapter挂件
 */
public class PendantAdapter extends RecyclerView.Adapter<PendantAdapter.BaseViewHolder> {

    /**
     * Common base so the adapter's single holder type covers both the label and dress holders.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private List<PersonalDressResponse.Pendant> pendants;
    private Activity activity;
    private OnItemClickListener listener;
    /**
     * Stays 0 until setItemIndex is called; the value 2 switches dress rows to the hall-background
     * layout.
     */
    private int itemIndex;

    public PendantAdapter(Activity activity, List<PersonalDressResponse.Pendant> pendants) {
        this.activity = activity;
        this.pendants = pendants;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * viewType 1 is a label row, 2 the hall background row, anything else the default dress row.
     * Inflating against the parent keeps the layout_ attributes of each layout's root.
     */
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(activity).inflate(R.layout.item_personal_dress_label, parent, false);
                return new LabelViewHolder(view);
            // This layout also gets a DressViewHolder, so it must contain the same ids as the
            // default layout: container, dressPic, desPic, name and pieceNum.
            case 2:
                view = LayoutInflater.from(activity).inflate(R.layout.item_personal_dress_hall_bg, parent, false);
                return new DressViewHolder(view);
            default:
                view = LayoutInflater.from(activity).inflate(R.layout.item_personal_dress_default, parent, false);
                return new DressViewHolder(view);
        }

    }

    public void bindItem(BaseViewHolder holder, int position) {
        // A null pendant returns early, and the recycled holder keeps whatever an earlier bind put
        // in it.
        PersonalDressResponse.Pendant pendant = pendants.get(position);
        if (pendant == null)
            return;
        if (holder == null) return;
        // View types 0 and 2 create DressViewHolder; every other holder is cast to
        // LabelViewHolder.
        if (holder instanceof DressViewHolder) {
            bindDressHolder(pendant, (DressViewHolder) holder, position);
        } else {
            bindLabelHolder(pendant, (LabelViewHolder) holder);
        }
    }

    private void bindLabelHolder(final PersonalDressResponse.Pendant pendant, LabelViewHolder holder) {
        // A label flag of 1 reads "unlock" (解锁); any other nonzero flag reads "compose" (合成).
        holder.labelText.setText(pendant.getLabelFlag() == 1 ? "解锁" : "合成");
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // itemIndex is read when the click happens, not at bind time. lock_type maps label
                // flag 1 to 0 and other flags to 1, matching the lock types 0 and 1 used for
                // pendant rows.
                bundle.putInt("item_index", itemIndex);
                bundle.putInt("lock_type", pendant.getLabelFlag() == 1 ? 0 : 1);
                ActivityNav.startActivity(activity, CSMorePersonalDressAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });
    }

    private void bindDressHolder(PersonalDressResponse.Pendant pendant, DressViewHolder holder, final int position) {
        ImageLoader.displaySizedImage(holder.dressPic, pendant.getPhotoPath(), 0, 0);
        holder.nameText.setText(pendant.getName());
        holder.container.setBackgroundResource(pendant.isSelected() ? R.drawable.shape_rectangle_blue_white : R.drawable.shape_rectangle_gray_white);
        if (TextUtils.isEmpty(pendant.getLimitPhoto())) {
            holder.desPic.setVisibility(View.GONE);
        } else {
            holder.desPic.setVisibility(View.VISIBLE);
            ImageLoader.displaySizedImage(holder.desPic, pendant.getLimitPhoto(), 0, 0);
        }
        // Status by (lockType, use): (0,0) gray "not unlocked" with a lock icon. Every other pair
        // is blue: (0,1) "unlocked", (1,1) "composed", (1,0) the price as a piece count with a
        // piece icon, and use 2 "in use". Pairs outside these, such as (2,0), change only the
        // color and keep the previous text.
        if (pendant.getLockType() == 0 && pendant.getUse() == 0) {
            holder.pieceNum.setTextColor(ActivityCompat.getColor(activity, R.color.darkgray));
            holder.pieceNum.setText("未解锁");
            applyDrawable(R.drawable.icon_pendant_lock, holder.pieceNum);
        } else if (pendant.getLockType() != 0 || pendant.getUse() != 0) {
            holder.pieceNum.setTextColor(ActivityCompat.getColor(activity, R.color.ff6b9bff));
            if (pendant.getLockType() == 0 && pendant.getUse() == 1) {
                holder.pieceNum.setText("已解锁");
                applyDrawable(R.drawable.transparent_bg, holder.pieceNum);
            } else if (pendant.getLockType() == 1 && pendant.getUse() == 1) {
                holder.pieceNum.setText("已合成");
                applyDrawable(R.drawable.transparent_bg, holder.pieceNum);
            } else if (pendant.getLockType() == 1 && pendant.getUse() == 0) {
                // The cast truncates the price, so 12.7 shows as "12".
                holder.pieceNum.setText((int) pendant.getPrice() + "");
                applyDrawable(R.drawable.icon_suipian, holder.pieceNum);
            } else if (pendant.getUse() == 2) {
                holder.pieceNum.setText("正在使用");
                applyDrawable(R.drawable.transparent_bg, holder.pieceNum);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported; the listener is looked up at
                // click time, so setListener may come after binding.
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
    }

    private void applyDrawable(int resId, TextView textView) {
        Drawable drawable = ActivityCompat.getDrawable(activity, resId);
        // setCompoundDrawables draws nothing without bounds, so bounds are set to the drawable's
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public int getItemCount() {
        return pendants.size();
    }

    @Override
    public int getItemViewType(int position) {
        PersonalDressResponse.Pendant pendant = pendants.get(position);
        // A null pendant falls through to a dress type, and bindItem then skips it.
        if (pendant != null && pendant.getLabelFlag() != 0) {
            return 1;
        }
        if (itemIndex == 2) {
            return 2;
        }
        return 0;
    }

    private class DressViewHolder extends BaseViewHolder {
        private final View container;
        private final SimpleDraweeView dressPic;
        private final SimpleDraweeView desPic;
        private final TextView nameText;
        private final TextView pieceNum;

        DressViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            dressPic = (SimpleDraweeView) itemView.findViewById(R.id.dressPic);
            desPic = (SimpleDraweeView) itemView.findViewById(R.id.desPic);
            nameText = (TextView) itemView.findViewById(R.id.name);
            pieceNum = (TextView) itemView.findViewById(R.id.pieceNum);
        }
    }

    private class LabelViewHolder extends BaseViewHolder {
        private final TextView labelText;
        private final View moreView;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = (TextView) itemView.findViewById(R.id.label);
            moreView = itemView.findViewById(R.id.more);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }
}
