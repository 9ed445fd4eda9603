/*
 * Adapts a list of sticker beans to a grid of LongClickPreviewView cells. getView reuses a
 * recycled cell when it is one, and otherwise builds a new one 72dp high. It then binds the
 * sticker together with the current label.
 */
package com.l99.emoticonskeyboard.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.l99.api.javabean.BeanImStickerList;

import java.util.List;

/**
 * The stickers of one set on its detail screen: each cell shows the sticker and previews it big
 * on a long press.
 */
public class EmojiAdaper extends BaseAdapter {

    private final Context context;
    private final List<BeanImStickerList.DataBean.ExpressionGifsBean.GifsBean> datas;
    /**
     * Handed to every cell on bind, so cells already bound keep the old label until they are bound
     * again.
     */
    private String lable;

    public EmojiAdaper(Context context, List<BeanImStickerList.DataBean.ExpressionGifsBean.GifsBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LongClickPreviewView cell;
        // The instanceof check also rejects a null convertView.
        if (convertView instanceof LongClickPreviewView) {
            cell = (LongClickPreviewView) convertView;
        } else {
            cell = new LongClickPreviewView(context);
            // 72dp in pixels, e.g. 216 at density 3; the width fills the column.
            int size = (int) (context.getResources().getDisplayMetrics().density * 72);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        }
        cell.bindData(datas.get(position), lable);
        return cell;
    }
}
