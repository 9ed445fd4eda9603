/*
 * Feeds one emoticon page to an AbsListView. The constructor copies the page's emoticons, and
 * checkDelBtn then appends null slots and records which position is the delete cell. getView
 * reuses cells through the ViewHolder kept in each view's tag. bindView then wires the click, or
 * hands all binding to a display listener. Finally updateUI stretches each cell so the page's
 * lines fill the parent's height, within bounds set by the 40dp starting height.
 */
package com.l99.emoticonskeyboard.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.l99.emoticonskeyboard.Constants;
import com.l99.emoticonskeyboard.data.EmoticonPageEntity;
import com.l99.emoticonskeyboard.interfaces.EmoticonClickListener;
import com.l99.emoticonskeyboard.interfaces.EmoticonDisplayListener;

import java.util.ArrayList;

/**
 * The cells of one emoticon page: its emoticons, then the delete cell when the page shows one
 * (right after the emoticons, or in the last cell of the page).
 */
public class EmoticonsAdapter<T> extends BaseAdapter {

    /**
     * Upper bound on stretching, as a multiple of the starting item height; updateUI multiplies by
     * it to get mItemHeightMax.
     */
    protected final int DEF_HEIGHTMAXTATIO = 2;
    protected final int mDefalutItemHeight;

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<T> mData = new ArrayList<>();
    protected EmoticonPageEntity mEmoticonPageEntity;
    protected double mItemHeightMaxRatio;
    protected int mItemHeightMax;
    protected int mItemHeightMin;
    protected int mItemHeight;
    /**
     * Index of the delete cell in mData, or -1 when the page has none; isDelBtn compares positions
     * against it.
     */
    protected int mDelbtnPosition;
    protected EmoticonDisplayListener mOnDisPlayListener;
    protected EmoticonClickListener mOnEmoticonClickListener;

    @SuppressWarnings("unchecked")
    public EmoticonsAdapter(Context context, EmoticonPageEntity emoticonPageEntity, EmoticonClickListener onEmoticonClickListener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mEmoticonPageEntity = emoticonPageEntity;
        this.mOnEmoticonClickListener = onEmoticonClickListener;
        this.mItemHeightMaxRatio = DEF_HEIGHTMAXTATIO;
        this.mDelbtnPosition = -1;
        // 40dp in pixels, e.g. density 3 gives 120; the same value is kept as the default and as
        // the working height that newCell and updateUI start from.
        this.mDefalutItemHeight = this.mItemHeight = (int) (context.getResources().getDisplayMetrics().density * 40);
        // Copied into the adapter's own list because checkDelBtn appends null slots, which then
        // stay out of the page entity's list.
        this.mData.addAll(emoticonPageEntity.getEmoticonList());
        checkDelBtn(emoticonPageEntity);
    }

    /**
     * Null slots stand for the delete cell and, for LAST, the blank cells before it. FOLLOW with
     * 15 emoticons puts the null at index 15. LAST on a 3 x 7 page pads 15 emoticons with six
     * nulls to 21 cells, and the delete cell is index 20.
     */
    private void checkDelBtn(EmoticonPageEntity entity) {
        EmoticonPageEntity.DelBtnStatus delBtnStatus = entity.getDelBtnStatus();
        if (delBtnStatus == null || EmoticonPageEntity.DelBtnStatus.GONE.equals(delBtnStatus)) {
            return;
        }
        if (EmoticonPageEntity.DelBtnStatus.FOLLOW.equals(delBtnStatus)) {
            // Read before the add, so it is the index the new null gets.
            mDelbtnPosition = getCount();
            mData.add(null);
        } else if (EmoticonPageEntity.DelBtnStatus.LAST.equals(delBtnStatus)) {
            int max = entity.getLine() * entity.getRow();
            while (getCount() < max) {
                mData.add(null);
            }
            mDelbtnPosition = getCount() - 1;
        }
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New cells are built without a title and carry their ViewHolder in the tag, so recycled
        // views skip building.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = newCell(viewHolder, false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, parent, viewHolder);
        // Runs on every bind because the parent's height is only known after layout; before that,
        // the cell keeps the height newCell gave it.
        updateUI(viewHolder, parent);
        return convertView;
    }

    /**
     * A cell: a centred picture (a SimpleDraweeView, so stickers can load from a uri), with a
     * title under it when withTitle.
     */
    protected LinearLayout newCell(ViewHolder viewHolder, boolean withTitle) {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(android.view.Gravity.CENTER);
        root.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
        ImageView iv = new com.facebook.drawee.view.SimpleDraweeView(mContext);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Picture side as a share of the item height: 120px gives 90 without a title and 80 with
        // one. It is fixed when the cell is built and does not follow later height changes made by
        // updateUI.
        int size = withTitle ? mItemHeight * 2 / 3 : mItemHeight * 3 / 4;
        root.addView(iv, new LinearLayout.LayoutParams(size, size));
        viewHolder.rootView = root;
        viewHolder.ly_root = root;
        viewHolder.iv_emoticon = iv;
        return root;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(int position, ViewGroup parent, ViewHolder viewHolder) {
        boolean isDelBtn = isDelBtn(position);
        // A display listener takes over all binding, clicks included, and no click listener is set
        // here in that case.
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, viewHolder, mData.get(position), isDelBtn);
        } else {
            final T item = mData.get(position);
            // Padding nulls of a LAST page are blank cells; the listener is cleared so a recycled
            // view does not keep a previous emoticon's click.
            if (item == null && !isDelBtn) {
                viewHolder.rootView.setOnClickListener(null);
                return;
            }
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnEmoticonClickListener != null) {
                        // For the delete cell, item is null and isDelBtn is true.
                        mOnEmoticonClickListener.onEmoticonClick(item, Constants.EMOTICON_CLICK_TEXT, isDelBtn);
                    }
                }
            });
        }
    }

    protected boolean isDelBtn(int position) {
        return position == mDelbtnPosition;
    }

    protected void updateUI(ViewHolder viewHolder, ViewGroup parent) {
        int line = mEmoticonPageEntity.getLine();
        if (line > 0 && parent.getHeight() > 0) {
            // Bounds are computed on the first laid-out bind and then cached; with 120px items
            // they run from 120 to 240.
            mItemHeightMax = mItemHeightMax != 0 ? mItemHeightMax : (int) (mItemHeight * mItemHeightMaxRatio);
            mItemHeightMin = mItemHeightMin != 0 ? mItemHeightMin : mItemHeight;
            // Each line of the page gets an equal share of the parent: 500px over 3 lines gives
            // 166, inside the bounds, while 300px gives 100, which is raised to 120.
            int realItemHeight = parent.getHeight() / line;
            realItemHeight = Math.min(realItemHeight, mItemHeightMax);
            realItemHeight = Math.max(realItemHeight, mItemHeightMin);
            viewHolder.ly_root.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT, realItemHeight));
        }
    }

    public void setOnDisPlayListener(EmoticonDisplayListener mOnDisPlayListener) {
        this.mOnDisPlayListener = mOnDisPlayListener;
    }

    /**
     * Filled by newCell; rootView and ly_root point to the same LinearLayout.
     */
    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public ImageView iv_emoticon;
    }
}
