/*
 * ViewGroup that lays out up to nine images in a grid of at most three columns. setDataList builds
 * or updates the adapter, computes the rows and columns from the item count, and replaces the
 * children. onMeasure sizes each child: one item uses defaultWidth/defaultHeight, more items use a
 * third of the content width minus two gaps. It also derives the total height from the row count.
 * onLayout places each child by row and column and attaches a click listener that reports its
 * index.
 */
package com.l99.ninegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.l99.base.BaseApplication;
import com.l99.bedutils.text.CommonUtils;

import java.util.List;

public class NineGridlayout extends ViewGroup {

    /**
     * Two thirds of the screen width minus 34dp, using integer division. At 1080px wide and
     * density 3, 34dp is 102, (1080-102)/3 = 326, and times 2 gives 652.
     */
    public final int screenItemSize = ((BaseApplication.screenWidth - CommonUtils.dpToPx(34.0F)) / 3) * 2;

    /**
     * 多张图片大小
     */
    private int itemWith;
    /**
     * 单张图片大小
     */
    private int defaultWidth;
    private int defaultHeight;
    /**
     * 图片之间的间隔
     */
    private int gap;
    private int contentWidth;
    private int columns;
    private int rows;
    private NineGridBaseAdapter adapter;
    //测量后每个item自己认为的宽高
    int childWidth = 0;
    int childHeight = 0;
    private Context context;
    private int lastItemCount;
    private OnItemClickListener itemClickListener;

    public NineGridlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // At density 3, 5dp becomes (int)(15 + 0.5) = 15.
        gap = dpToPx(context, 5);
        defaultWidth = screenItemSize;
        defaultHeight = screenItemSize;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getItemWith() {
        return itemWith;
    }

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //设置默认宽
    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public void setMutiItemWith(int itemWith) {
        this.itemWith = itemWith;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    /**
     * 添加绑定绑定数据集adapter
     *
     * @param list
     */
    public void setDataList(List<ImageInfo> list) {
        if (adapter == null) {
            // The adapter is created once and captures the widths set at that moment, so
            // setDefaultWidth and setMutiItemWith must be called before the first setDataList to
            // take effect. itemWith is 0 until it is set.
            adapter = new NineGridAdapter(context, list, getDefaultWidth(), getItemWith());
        } else {
            adapter.setList(list);
        }
        computeGridSize(adapter.getCount());
        // The adapter returns the same cached view objects on each call, so they must be detached
        // before they can be added again.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View childView = adapter.getView(i, null);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(childView, params);
        }
        lastItemCount = adapter.getCount();
        requestLayout();
    }

    /**
     * 测量每个item
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With 990px of content and a 15px gap, multi-item children are (990-30)/3 = 320 square.
        // Five items give 2 rows and a height of 2*320 + 15 = 655.
        contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
        // With no adapter or no items, the dimensions measured by super.onMeasure are kept.
        if (adapter != null && adapter.getCount() > 0) {

            //计算每个区域大小
            if (adapter.getCount() == 1) {
                childWidth = defaultWidth;
                childHeight = defaultHeight;
            } else {
                childWidth = (contentWidth - gap * 2) / 3;
                childHeight = childWidth;
            }
            int specSize = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            int specHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
            //测量每张图片
            measureChildren(specSize, specHeight);
            int width = widthSize;
            int height = rows * childHeight + ((rows - 1) * gap);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        layoutChildren();
    }

    //布局每个item的坐标
    private void layoutChildren() {
        if (adapter == null) {
            return;
        }
        if (adapter.getCount() == 0) {
            return;
        }
        int c = adapter.getCount();
        for (int i = 0; i < c; i++) {
            int[] position = getGridPosition(i);
            int row = position[0];
            int column = position[1];

            // Row and column become pixel offsets: column 1 with 320px children and a 15px gap
            // starts 335px after the left padding.
            int left = getPaddingLeft() + (childWidth + gap) * column;
            int top = getPaddingTop() + (childHeight + gap) * row;
            int right = left + childWidth;
            int bottom = top + childHeight;
            final int index = i;
            final View childView = getChildAt(i);
            // The click listener is replaced on every layout pass, capturing the child's index.
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, index);
                    }
                }
            });
            childView.layout(left, top, right, bottom);
        }
    }

    //获取第i个item所在的行和列
    private int[] getGridPosition(int position) {
        int[] p = new int[2];
        // The loop finds row = position / columns and column = position % columns. With 4 items in
        // 2 columns, index 3 gives {1, 1}. A position outside the grid stays {0, 0}.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (row * columns + column == position) {
                    p[0] = row;
                    p[1] = column;
                    break;
                }
            }
        }
        return p;
    }

    public int getGap() {
        return gap;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    /**
     * 计算行和列
     *
     * @param length
     */
    private void computeGridSize(int length) {

        // 1 to 3 items make one row, 4 items make a 2x2 grid, 5 to 6 make 2 rows of 3, and 7 or
        // more make 3x3. 0 gives one row with 0 columns.
        if (length <= 3) {
            rows = 1;
            columns = length;
        } else if (length <= 6) {
            rows = 2;
            columns = 3;
            if (length == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }

    }

    public static int dpToPx(Context context, float dp) {
        // The 0.5 rounds to the nearest pixel before the int cast truncates.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListerner(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
