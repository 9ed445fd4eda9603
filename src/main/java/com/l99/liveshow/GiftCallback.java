/*
 * Shows the first three entries, at most, of a gift message list shared with the caller, one
 * animated gift view per row. On bind, a message marked as repeated, or one with a repeat count
 * above 1, continues its animation through showGift, and any other message restarts it through
 * resetAndShowGift. removeGiftMessage searches the shown rows on a background executor and posts
 * the removal to the main thread.
 */
package com.l99.liveshow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.bedchat.R;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.executor.TaskExecutor;
import com.l99.model.ExtMessage;

import java.util.List;

class GiftCallback extends RecyclerView.Adapter {

    /**
     * The list passed to the constructor is stored as is, so removals here are seen by the caller
     * and changes made by the caller are seen here.
     */
    private List<ExtMessage> items;
    private Context context;

    GiftCallback(Context context, List<ExtMessage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGiftItem((GiftItemViewHolder) holder, position);
    }

    public GiftItemViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the container XML's root layout parameters are ignored.
        View itemView = LayoutInflater.from(context).inflate(R.layout.animator_items_container, null);
        // Always built with view type 1, the only value getItemViewType returns, so giftItemView
        // is always looked up.
        return new GiftItemViewHolder(itemView, 1);
    }

    public void bindGiftItem(GiftItemViewHolder holder, int position) {
        ExtMessage extMessage = items.get(position);
        ExtMessage.Gift gift = extMessage.getGift();
        // Either a repeat flag or a count of 2 or more counts as a repeat.
        if (gift.isRepeatSend() || gift.getRepeatSend() > 1) {
            holder.giftItemView.showGift(extMessage, this);
        } else {
            holder.giftItemView.resetAndShowGift(extMessage, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getItemCount() {
        int count = items.size();
        // at most three gift animations are shown at once
        return count >= 3 ? 3 : count;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when an earlier row is removed.
        return position;
    }

    class GiftItemViewHolder extends RecyclerView.ViewHolder {
        private CSLiveAnimatorGiftItemView giftItemView;

        public GiftItemViewHolder(View itemView, int viewType) {
            super(itemView);
            // The animated view is looked up only for type 1; for any other type giftItemView
            // stays null.
            if (viewType == 1) {
                giftItemView = (CSLiveAnimatorGiftItemView) itemView.findViewById(R.id.CSLiveAnimatorGiftItemView);
            }
        }
    }

    /**
     * Removes the first shown message whose sender name and gift name both match. The search runs on
     * TaskExecutor; the removal and its notice are posted to the main thread.
     */
    void removeGiftMessage(final String userId, final String giftName) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int currentItemCount = getItemCount();
                // Only the shown rows are searched, and only while the list holds at least that
                // many entries.
                if (currentItemCount > 0 && items.size() >= currentItemCount) {
                    for (int i = 0; i < currentItemCount; i++) {
                        final ExtMessage message = items.get(i);
                        if (message.getUserInfo() != null && message.getGift() != null) {
                            // The userId argument is compared with the sender's display name, not
                            // with an id field.
                            if (message.getUserInfo().getName().equals(userId) && message.getGift().getName().equals(giftName)) {
                                final int removeIndex = i;
                                MainThreadHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        items.remove(removeIndex);
                                        notifyItemRemoved(removeIndex);
                                    }
                                });
                                // Stops after the first match, so at most one message is removed
                                // per call.
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

}
