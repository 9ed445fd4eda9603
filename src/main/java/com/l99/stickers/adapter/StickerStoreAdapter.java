/*
 * Shows sticker store items in a RecyclerView, each with an image loaded from the item's file path
 * and a count badge. When an unused count is present the badge shows the number; otherwise it
 * shows a lock. Taps are forwarded to the listener only when the adapter was built as clickable.
 */
package com.l99.stickers.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.stickers.R;
import com.l99.stickers.expression.ExpressionResponse.Expression;

import java.util.ArrayList;
import java.util.List;

public class StickerStoreAdapter extends RecyclerView.Adapter<StickerStoreAdapter.StickerViewHolder> {
    /**
     * The constructor replaces this initial list with the caller's list, which the adapter reads
     * but does not copy.
     */
    private List<Expression> stickers = new ArrayList<>();
    private final LayoutInflater inflater;
    private final OnStickerClickListener listener;
    private final boolean clickable;

    public StickerStoreAdapter(Context context,boolean clickable, List<Expression> stickers,OnStickerClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.stickers = stickers;
        this.clickable = clickable;
        this.listener = listener;
    }

    @Override
    public StickerStoreAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sticker_store, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerStoreAdapter.StickerViewHolder holder, int position) {
        // Final so the click listener created below reports the sticker bound at this position.
        final Expression expression = stickers.get(position);
        bindImage(holder, expression);
        bindCount(holder, expression);
        // In a non-clickable adapter no listener is set here, so rows ignore taps; a null listener
        // also makes taps do nothing.
        if(clickable){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onStickerClick(expression);
                    }
                }
            });
        }
    }

    private void bindCount(StickerStoreAdapter.StickerViewHolder holder, Expression expression) {
        int unused = expression.getUnused();
        // Only a positive count shows a number. A count of 3 shows "3" on a white circle, while 0
        // or less clears the text and shows the lock image.
        if(unused > 0){
            holder.countText.setText(String.valueOf(unused));
            holder.countText.setBackgroundResource(R.drawable.bg_circle_ffffff);
        }else{
            holder.countText.setText("");
            holder.countText.setBackgroundResource(R.mipmap.lock);
        }
    }

    private void bindImage(StickerStoreAdapter.StickerViewHolder holder, Expression expression) {
        String url = expression.getFilePath();
        // The stored path is parsed as given, so it must already be a loadable URI string.
        holder.image.setImageURI(Uri.parse(url));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView countText;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView)itemView.findViewById(R.id.image);
            countText = (TextView)itemView.findViewById(R.id.text_count);
        }
    }

    /**
     * Receives the tapped Expression itself rather than its position.
     */
    public interface OnStickerClickListener{
        void onStickerClick(Expression expression);
    }
}
