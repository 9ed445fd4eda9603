/*
 * Lays out one page of gift tiles as four equal columns across the screen. Each tile shows an
 * icon, a name, a price and a VIP price, coloured by price type. A selected tile gets a
 * highlighted background, and a tap passes the position and the whole list to the click listener.
 * The list passed in is used directly, and the same list is read by getItemCount and bind.
 */
package com.l99.liveshow;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.smallfeature.ImageLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GiftPageAdapter extends RecyclerView.Adapter {

    private List<Present> gifts;
    private Context context;
    private OnGiftItemClickListener listener;
    /**
     * Top margin of 8 dp, converted once to pixels and applied to every tile.
     */
    private int itemMarginTop;

    public GiftPageAdapter(Activity activity, List<Present> gifts) {
        this.gifts = new CopyOnWriteArrayList<>();
        itemMarginTop = CommonUtils.dpToPx(8.0F);
        this.context = activity;
        this.gifts = gifts;
    }

    public interface OnGiftItemClickListener {
        void onItemClick(int position, List<Present> gifts);
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView giftIconView;
        private final TextView giftNameView;
        private final TextView priceView;
        private final TextView vipPriceView;

        public GiftViewHolder(View itemView) {
            super(itemView);
            giftIconView = (SimpleDraweeView) itemView.findViewById(R.id.icon_gift);
            giftNameView = (TextView) itemView.findViewById(R.id.gift_name);
            priceView = (TextView) itemView.findViewById(R.id.gift_price);
            vipPriceView = (TextView) itemView.findViewById(R.id.vip_gift_price);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGiftViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftItem((GiftViewHolder) holder, position);
    }

    public GiftViewHolder createGiftViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gift_item, parent, false);
        return new GiftViewHolder(view);
    }

    public void bindGiftItem(GiftViewHolder holder, final int position) {

        final Present gift = gifts.get(position);
        if (gift == null) {
            return;
        }
        if (gifts.size() < 1) {
            return;
        }

        // Each bind sets the tile width to a quarter of the screen width less 24 dp. Example: if
        // the screen is 1080 px and 24 dp is 72 px, each tile is 252 px wide.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        layoutParams.width = ((DoveboxApp.screenWidth - CommonUtils.dpToPx(24.0F)) / 4);
        layoutParams.setMargins(0, itemMarginTop, 0, 0);
        holder.itemView.requestLayout();

        ImageLoader.displayGiftImage(holder.giftIconView, gift.getPresent_photoPath());
        holder.giftNameView.setText(gift.getPresent_name());
        holder.vipPriceView.setVisibility(View.VISIBLE);
        // price_type 2 uses the point colour and the first currency label; any other type uses the
        // gold colour and the second label.
        if (gift.price_type == 2) {
            holder.priceView.setTextColor(ActivityCompat.getColor(context, R.color.tag_point));
            holder.vipPriceView.setTextColor(ActivityCompat.getColor(context, R.color.tag_point));
            holder.priceView.setText("银币 " + (int) gift.getPresent_price());

            // The (int) casts drop the fraction, so a price of 9.9 shows as 9.
            holder.vipPriceView.setText((int) gift.getVipPresentPrice() + "");
        } else {
            holder.priceView.setTextColor(ActivityCompat.getColor(context, R.color.tag_gold));
            holder.vipPriceView.setTextColor(ActivityCompat.getColor(context, R.color.tag_gold));
            holder.priceView.setText("金币 " + (int) gift.getPresent_price());
            holder.vipPriceView.setText((int) gift.getVipPresentPrice() + "");
        }

        // The listener is read at tap time, so one set after binding is still used; the position
        // is the one captured at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, gifts);
                }
            }
        });

        // The background is set in both branches, so a recycled tile loses an earlier selection
        // highlight.
        if (gift.isSelected) {
            holder.itemView.setBackgroundResource(R.drawable.bg_gift_selected);
        } else {
            holder.itemView.setBackgroundColor(ActivityCompat.getColor(context, R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        this.listener = listener;
    }
}
