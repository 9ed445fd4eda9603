/*
 * Inflates a layout holding a container and a sticker GridView into this view, and backs the grid
 * with one adapter that is given the shared datas list. notifyDataChange refills that list from a
 * sticker group and refreshes the adapter with the group's label. addHeader places extra views
 * above the grid inside the same container.
 */
package com.l99.emoticonskeyboard.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.l99.api.javabean.BeanImStickerList;
import com.l99.bedchat.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewLayout extends LinearLayout {

    private LinearLayout mContainer;
    private GridView gridView;
    private EmojiAdaper emojiAdapter;
    private Context context;

    public GridViewLayout(Context context) {
        super(context);
        init(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_recycleview,this);
        mContainer = (LinearLayout) view.findViewById(R.id.container);
        gridView = (GridView) view.findViewById(R.id.gv_emoji);
        gridView.setVerticalScrollBarEnabled(false);
        // The adapter gets the datas list itself, so the clear and addAll in notifyDataChange
        // change what the grid shows once it is notified.
        emojiAdapter = new EmojiAdaper(context, datas);
        gridView.setAdapter(emojiAdapter);
    }

    public void addHeader(View view){
        if(mContainer != null && view != null){
            // Index 0 puts the header before every existing child of the container, so the newest
            // header sits on top.
            mContainer.addView(view,0);
        }
    }

    /**
     * Field initializers run before the constructor bodies call init, so this list already exists
     * when initView passes it to the adapter.
     */
    List<BeanImStickerList.DataBean.ExpressionGifsBean.GifsBean> datas = new ArrayList<>();

    public void notifyDataChange(final BeanImStickerList.DataBean.ExpressionGifsBean gifs) {
        // A null group, or a group whose gif list is null, leaves the current grid contents and
        // label unchanged.
        if (gifs == null) return;
        if (gifs.gifs == null) return;
        String label = gifs.lable;
        // The list is replaced, not appended to: a group of 8 gifs after one of 12 leaves 8 items.
        datas.clear();
        datas.addAll(gifs.gifs);
        if (emojiAdapter != null) {
            gridView.setFocusable(false);
            emojiAdapter.setLable(label);
            emojiAdapter.notifyDataSetChanged();
        }
    }
}
