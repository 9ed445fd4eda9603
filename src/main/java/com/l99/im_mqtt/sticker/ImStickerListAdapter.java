/*
 * Binds sticker pack beans to rows that show a cover image, title, description line and download
 * control; tapping a row opens CSEmojiDetailAct. When shouldShowTimeView is set, the description
 * becomes price text and a relative-time line is shown. Otherwise the description is s_desc. The
 * context captured in onCreateViewHolder is shared with every holder for navigation and time
 * formatting. refreshData replaces the list and addData appends to it, and both redraw the whole
 * list.
 */
package com.l99.im_mqtt.sticker;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;

import java.util.ArrayList;
import java.util.List;

public class ImStickerListAdapter extends RecyclerView.Adapter<ImStickerListAdapter.ImStickerHolder> {
    /**
     * Taken from the parent on each holder creation. Holders cast it to Activity when a row is
     * tapped.
     */
    private Context context;

    public class ImStickerHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView mImage;
        private final SimpleDraweeView mIcon;
        private final TextView mTitle;
        private final TextView mDesc;
        private final TextView mDownTime;
        private final ViewStickerDownloadStatus mDownloadBar;
        private BeanImStickerList.DataBean.ExpressionGifsBean mData;

        public ImStickerHolder(View itemView) {
            super(itemView);

            mImage = (SimpleDraweeView) itemView.findViewById(R.id.image);
            mIcon = (SimpleDraweeView) itemView.findViewById(com.l99.R.id.icon);
            mTitle = (TextView) itemView.findViewById(com.l99.R.id.title);
            mDesc = (TextView) itemView.findViewById(R.id.desc);
            mDownTime = (TextView) itemView.findViewById(R.id.down_time);
            mDownloadBar = (ViewStickerDownloadStatus) itemView.findViewById(R.id.download_bar);
            mDownloadBar.setClickFromWhere("click_from_record");
        }

        public void setData(BeanImStickerList.DataBean.ExpressionGifsBean mData) {
            this.mData = mData;
            bindData2UI();
        }

        /**
         * Set again on every bind, so a recycled holder opens the bean for its current position
         * rather than an earlier one.
         */
        private void itemClick(final BeanImStickerList.DataBean.ExpressionGifsBean mData) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData != null) {
                        CSEmojiDetailAct.startImStickerDetailAct((Activity) context, mData);
                        CommonUtils.trackEvent("stickerStoreP_stickerItem_click");
                    }
                }
            });
        }

        /**
         * mData is dereferenced directly, so the list must not contain null beans.
         */
        private void bindData2UI() {
            mDownloadBar.setData(mData);
            InputMethodUtils.setTextIfNotNull(mTitle, mData.title);
            if (shouldShowTimeView) {
                String desStr = getDesStr();
                InputMethodUtils.setTextIfNotNull(mDesc, desStr);
            } else {
                InputMethodUtils.setTextIfNotNull(mDesc, mData.s_desc);
            }

            // With the flag off, this branch is skipped and the view keeps whatever visibility the
            // layout gives it.
            if (shouldShowTimeView) {
                mDownTime.setVisibility(View.VISIBLE);
                // create_time is formatted relative to now by CommonUtils.formatTimeAgo using the
                // captured context.
                InputMethodUtils.setTextIfNotNull(mDownTime, CommonUtils.formatTimeAgo(context, mData.create_time));
            }

            ImageLoader.displayImageOrGif(mImage, ImStickerPathHelper.getNetFullPath(mData.lable, mData.cover_url));
            // The icon is hidden on every row.
            mIcon.setVisibility(View.GONE);
        }

        @NonNull
        private String getDesStr() {
            String desStr;
            if (mData.vip_flag) {
                if (mData.price > 0) {
                    desStr = "VIP " + mData.price + "金币";
                } else {
                    desStr = "VIP " + "免费";
                }
            } else {
                if (mData.price > 0) {
                    desStr = mData.price + "金币";
                } else {
                    desStr = "免费";
                }
            }
            return desStr;
        }
    }

    private List<BeanImStickerList.DataBean.ExpressionGifsBean> mListData = new ArrayList<>();

    /**
     * Read by each holder during binding, so it must be set before data arrives (the record screen
     * sets it right after construction).
     */
    private boolean shouldShowTimeView;

    @Override
    public ImStickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.item_view_imsticker, parent, false);
        return new ImStickerHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImStickerHolder holder, int position) {
        BeanImStickerList.DataBean.ExpressionGifsBean beanImStickerList = mListData.get(position);
        holder.setData(beanImStickerList);
        holder.itemClick(beanImStickerList);
    }

    @Override
    public int getItemCount() {
        return mListData.size();
    }

    /**
     * The list is cleared before addData, so a single notifyDataSetChanged covers both steps. A
     * null list makes addAll throw.
     */
    public void refreshData(List<BeanImStickerList.DataBean.ExpressionGifsBean> expression_gifs) {
        mListData.clear();
        addData(expression_gifs);
    }

    public void addData(List<BeanImStickerList.DataBean.ExpressionGifsBean> expression_gifs) {
        mListData.addAll(expression_gifs);
        notifyDataSetChanged();
    }

    public void setDownTimeViewVisiable(boolean
                                                isVisiable) {
        shouldShowTimeView = isVisiable;
    }

}
