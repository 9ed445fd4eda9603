package com.l99.emoticonskeyboard.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.emoticonskeyboard.Constants;
import com.l99.emoticonskeyboard.data.EmoticonEntity;
import com.l99.emoticonskeyboard.data.EmoticonPageEntity;
import com.l99.emoticonskeyboard.interfaces.EmoticonClickListener;
import com.l99.im_mqtt.sticker.ImStickerPathHelper;
import com.l99.smallfeature.ImageLoader;

/**
 * Cells of a downloaded sticker set: the sticker's picture (local file, else from the net) with
 * its name under it; a click sends the sticker as a big image.
 */
public class BigEmoticonsAndTitleAdapter extends EmoticonsAdapter<EmoticonEntity> {

    public BigEmoticonsAndTitleAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, emoticonPageEntity, onEmoticonClickListener);
        // Cells start at 60 dp, which is 120 px at density 2.0, with mItemHeightMaxRatio set to
        // 1.5.
        this.mItemHeight = (int) (context.getResources().getDisplayMetrics().density * 60);
        this.mItemHeightMaxRatio = 1.5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LinearLayout root = newCell(viewHolder, true);
            viewHolder.tv_content = new TextView(mContext);
            viewHolder.tv_content.setTextSize(11);
            viewHolder.tv_content.setSingleLine(true);
            root.addView(viewHolder.tv_content);
            convertView = root;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, parent, viewHolder);
        updateUI(viewHolder, parent);
        return convertView;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void bindView(int position, ViewGroup parent, EmoticonsAdapter.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final boolean isDelBtn = isDelBtn(position);
        final EmoticonEntity emoticonEntity = mData.get(position);
        // Empty slots, where the entity is null and the cell is not the delete cell, get no label
        // and no click listener.
        if (emoticonEntity == null && !isDelBtn) {
            viewHolder.tv_content.setText(null);
            viewHolder.rootView.setOnClickListener(null);
            return;
        }
        if (isDelBtn) {
            viewHolder.iv_emoticon.setImageResource(R.drawable.icon_del);
            viewHolder.tv_content.setText(null);
        } else {
            String png = emoticonEntity.getIconUri();
            String lable = emoticonEntity.getLable();
            // The picture loads only into a SimpleDraweeView and only when the entity has an icon.
            // Both the local file path and the net URL are built from the set label and the icon
            // name.
            if (viewHolder.iv_emoticon instanceof SimpleDraweeView && !TextUtils.isEmpty(png)) {
                ImageLoader.displayImage((SimpleDraweeView) viewHolder.iv_emoticon,
                        ImStickerPathHelper.getLocalFullPath(lable, png), ImStickerPathHelper.getNetFullPath(lable, png), false);
            }
            viewHolder.tv_content.setText(emoticonEntity.getName());
        }
        // The delete cell gets a listener too. The entity it passes may be null there, and
        // isDelBtn tells the two cases apart.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_BIGIMAGE, isDelBtn);
                }
            }
        });
    }

    /**
     * Adds the name label to the views the base holder keeps.
     */
    public static class ViewHolder extends EmoticonsAdapter.ViewHolder {
        public TextView tv_content;
    }
}
