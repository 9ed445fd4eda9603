/*
 * Lists the user's downloaded stickers, followed by one footer row. In normal mode each row shows
 * a remove button, which deletes the sticker from the list, the database and the files on disk. In
 * ordering mode each row shows a drag handle that starts a drag on the ItemTouchHelper supplied by
 * the settings screen. When ordering is switched off, the new order is written to the database and
 * the emoji board is told to update through EventBus.
 */
package com.l99.im_mqtt.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.file.FileCopier;
import com.l99.im_mqtt.event.UpdateEmojiBoardEvent;
import com.l99.im_mqtt.utils.JsonUtils;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyStickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds only sticker rows; the footer is not stored here. The settings screen swaps entries in
     * this list directly while a row is being dragged.
     */
    List<BeanImStickerList.DataBean.ExpressionGifsBean> mList = new ArrayList<>();
    Context mContext;
    private boolean mIsOrdering;
    private ItemTouchHelper mTouchHelper;
    private View mFooter;

    public MyStickerListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is the footer, built from the view given to setFooter, so setFooter must be
        // called before the footer row is created.
        if (viewType == 2) {
            return new SimpleViewHolder(mFooter);
        } else {
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_view_imsticker_setting, parent, false);
            MyStickerHolder myStickerHolder = new MyStickerHolder(itemView);
            return myStickerHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index mList.size(): with 3 stickers, positions 0 to 2 are stickers
        // and position 3 is the footer.
        return mList.size() == position ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyStickerHolder) {
            final MyStickerHolder _holder = (MyStickerHolder) holder;
            final BeanImStickerList.DataBean.ExpressionGifsBean bean = mList.get(position);
            String file_path = ImStickerPathHelper.getNetFullPath(bean.lable, bean.cover_url);
            ImageLoader.displayImageOrGif(_holder.mImage, file_path);

            InputMethodUtils.setTextIfNotNull(_holder.mTitle, bean.title);

            if (mIsOrdering) {
                hide(_holder.mRemove);
                show(_holder.mOrder);
            } else {
                show(_holder.mRemove);
                hide(_holder.mOrder);
            }
            _holder.mRemove.setOnClickListener(getOnClickListener(bean));

            // Pressing the handle starts the drag at once, with no long press needed; the handler
            // consumes every touch event on the handle.
            _holder.mOrder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mTouchHelper != null) {
                            mTouchHelper.startDrag(_holder);
                        }
                    }
                    return true;
                }
            });
        }
    }

    private View.OnClickListener getOnClickListener(final BeanImStickerList.DataBean.ExpressionGifsBean bean) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the sticker from the list, deletes its database record by lable, deletes
                // its folder and .zip file under the sticker directory, redraws the list, then
                // sends a type 1 update to the emoji board.
                mList.remove(bean);
                MQTTDbOperation.getInstance().removeSticker(bean.lable);
                FileCopier.deleteFile(PathUtil.getInstance().getFilePath().getAbsolutePath() + "/" + bean.lable);
                FileCopier.deleteFile(PathUtil.getInstance().getFilePath().getAbsolutePath() + "/" + bean.lable + ".zip");
                notifyDataSetChanged();
                // 通知表情面板删除该表情
                EventBus.getDefault().post(new UpdateEmojiBoardEvent(bean, 1));
                CommonUtils.trackEvent("stickerManagerP_removeItem");
            }
        };
    }

    @Override
    public int getItemCount() {
        // Always one more than the number of stickers because of the footer, so an empty list
        // still shows the footer.
        return mList.size() + 1;
    }

    public void update(List<BeanImStickerList.DataBean.ExpressionGifsBean> list) {
        mList.clear();
        // Copies the entries into the adapter's own list, so later removals and swaps do not
        // change the caller's list.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void setIsOrdering(boolean isOrdering) {
        // Saving happens only when leaving ordering mode: each sticker gets index i + 1 in its
        // current position (the first one gets 1), is stored as JSON by lable, and a type 2 update
        // with no sticker is then sent.
        if (mIsOrdering && !isOrdering) {//排序结束时保存新的顺序
            MQTTDbOperation dbOperation = MQTTDbOperation.getInstance();
            for (int i = 0; i < mList.size(); i++) {
                BeanImStickerList.DataBean.ExpressionGifsBean sticker = mList.get(i);
                sticker.index = i + 1;
                dbOperation.updateSticker(sticker.lable, JsonUtils.toJson(sticker));
            }
            EventBus.getDefault().post(new UpdateEmojiBoardEvent(null, 2));
        }
        mIsOrdering = isOrdering;
        // Redraws every row so the remove buttons and drag handles switch to match the new mode.
        notifyDataSetChanged();
    }

    public void setTouchHelper(ItemTouchHelper mTouchHelper) {
        this.mTouchHelper = mTouchHelper;
    }

    public void setFooter(View footer) {
        mFooter = footer;
    }

    private void hide(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    private void show(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    public class MyStickerHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mImage;

        public TextView mRemove;
        public ImageView mOrder;
        public TextView mTitle;

        public MyStickerHolder(View itemView) {
            super(itemView);
            mImage = (SimpleDraweeView) itemView.findViewById(R.id.image);
            mRemove = (TextView) itemView.findViewById(R.id.remove);
            mOrder = (ImageView) itemView.findViewById(R.id.order);
            // The title id comes from the com.l99.R resources, not the R class used for the other
            // ids.
            mTitle = (TextView) itemView.findViewById(com.l99.R.id.title);
        }
    }

    private class SimpleViewHolder extends RecyclerView.ViewHolder {

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
