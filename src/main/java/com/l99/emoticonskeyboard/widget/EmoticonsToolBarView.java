/*
 * Builds a RelativeLayout holding a HorizontalScrollView whose inner LinearLayout gets one
 * scrolling button per addToolItemView call. addFixedToolItemView pins extra buttons to the left
 * or right edge and narrows the scroll view beside them with RIGHT_OF or LEFT_OF rules.
 * mToolBtnList and mToolBtnSets are parallel lists kept in step by addToolItemView and
 * removeTooitemView, so index i in one matches index i in the other. Action buttons have a null
 * set. Selection is stored only as a button's background color: setToolBtnSelect paints the button
 * whose set uuid matches and scrolls it into view, and getSelectedIndex finds it again by reading
 * that color back.
 */
package com.l99.emoticonskeyboard.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.l99.emoticonskeyboard.data.PageSetEntity;
import com.l99.emoticonskeyboard.utils.imageloader.ImageBase;

import java.util.ArrayList;

/**
 * The row of buttons under the emoticon pages: one per page set (its icon; a click shows the set)
 * in a scrolling strip, plus buttons with their own click (add sticker, settings) and fixed
 * buttons at the left or right end.
 */
public class EmoticonsToolBarView extends RelativeLayout {

    /**
     * getSelectedIndex compares against this value, so it doubles as the selection marker.
     */
    private static final int COLOR_SELECT = Color.parseColor("#FFE6E6E6");

    protected Context mContext;
    protected ArrayList<View> mToolBtnList = new ArrayList<>();
    protected ArrayList<PageSetEntity> mToolBtnSets = new ArrayList<>();
    protected int mBtnWidth;
    protected HorizontalScrollView hsv_toolbar;
    protected LinearLayout ly_tool;

    public EmoticonsToolBarView(Context context) {
        this(context, null);
    }

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Buttons are 60 dp wide, e.g. 120 px at density 2.0.
        mBtnWidth = (int) (context.getResources().getDisplayMetrics().density * 60);
        hsv_toolbar = new HorizontalScrollView(context);
        hsv_toolbar.setId(View.generateViewId());
        hsv_toolbar.setHorizontalScrollBarEnabled(false);
        ly_tool = new LinearLayout(context);
        ly_tool.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the button row grow past the visible width and scroll.
        hsv_toolbar.addView(ly_tool, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // addFixedToolItemView later fetches these params and casts them to
        // RelativeLayout.LayoutParams, which is the type set here.
        addView(hsv_toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected View getCommonItemToolBtn() {
        LinearLayout btn = new LinearLayout(mContext);
        ImageView iv_icon = new ImageView(mContext);
        // Padding is a sixth of the width on the sides and a twelfth on top and bottom: a 120 px
        // width gives 20 px sides and 10 px top and bottom.
        int pad = mBtnWidth / 6;
        iv_icon.setPadding(pad, pad / 2, pad, pad / 2);
        iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        btn.addView(iv_icon, new LinearLayout.LayoutParams(mBtnWidth, LayoutParams.MATCH_PARENT));
        return btn;
    }

    protected void initItemToolBtn(View toolBtnView, int rec, final PageSetEntity pageSetEntity, OnClickListener onClickListener) {
        // Depends on the shape built by getCommonItemToolBtn: a LinearLayout whose first child is
        // the icon.
        ImageView iv_icon = (ImageView) ((LinearLayout) toolBtnView).getChildAt(0);
        // A rec of 0 or less means no resource icon. A set's icon, if it resolves, is applied
        // afterwards and replaces it.
        if (rec > 0) {
            iv_icon.setImageResource(rec);
        }
        if (pageSetEntity != null) {
            showIcon(iv_icon, pageSetEntity.getIconUri());
        }
        // A caller's listener replaces the default one. The default reads mItemClickListeners at
        // click time, so the listener may be set later, and it does nothing for buttons without a
        // set.
        toolBtnView.setOnClickListener(onClickListener != null ? onClickListener : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListeners != null && pageSetEntity != null) {
                    mItemClickListeners.onToolBarItemClick(pageSetEntity);
                }
            }
        });
    }

    /** Icons of built-in sets are drawables ("drawable://name"), of downloaded sets local files. */
    protected void showIcon(ImageView iv, String iconUri) {
        if (TextUtils.isEmpty(iconUri)) {
            return;
        }
        // The scheme decides how the cropped uri is read: as a drawable name passed to
        // getIdentifier, or as a file path decoded to a bitmap. Any other scheme leaves the icon
        // unchanged.
        ImageBase.Scheme scheme = ImageBase.Scheme.ofUri(iconUri);
        if (scheme == ImageBase.Scheme.DRAWABLE) {
            int resId = getResources().getIdentifier(scheme.crop(iconUri), "drawable", mContext.getPackageName());
            // getIdentifier returns 0 for an unknown name, and then the icon set earlier from rec
            // stays.
            if (resId != 0) {
                iv.setImageResource(resId);
            }
        } else if (scheme == ImageBase.Scheme.FILE) {
            // decodeFile runs on the calling thread and returns null for an unreadable file, which
            // clears the image.
            iv.setImageBitmap(BitmapFactory.decodeFile(scheme.crop(iconUri)));
        }
    }

    public void addFixedToolItemView(boolean isRight, int rec, final PageSetEntity pageSetEntity, OnClickListener onClickListener) {
        View toolBtnView = getCommonItemToolBtn();
        // This new id is what the scroll view's RIGHT_OF or LEFT_OF rule points at.
        toolBtnView.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Changes the scroll view's existing params. A later fixed button on the same side
        // replaces that side's rule, so the strip then sits beside the newest button.
        LayoutParams hsvParams = (LayoutParams) hsv_toolbar.getLayoutParams();
        if (isRight) {
            params.addRule(ALIGN_PARENT_RIGHT);
            hsvParams.addRule(LEFT_OF, toolBtnView.getId());
        } else {
            params.addRule(ALIGN_PARENT_LEFT);
            hsvParams.addRule(RIGHT_OF, toolBtnView.getId());
        }
        addView(toolBtnView, params);
        hsv_toolbar.setLayoutParams(hsvParams);
        // Fixed buttons are not put into mToolBtnList, so selection and removeTooitemView do not
        // touch them.
        initItemToolBtn(toolBtnView, rec, pageSetEntity, onClickListener);
    }

    public void addToolItemView(PageSetEntity pageSetEntity) {
        // Adds a set button with no resource icon and the default click, which reports the set.
        addToolItemView(0, pageSetEntity, null);
    }

    public void addToolItemView(int rec, OnClickListener onClickListener) {
        // Adds an action button with no set, so its mToolBtnSets entry is null.
        addToolItemView(rec, null, onClickListener);
    }

    public void addToolItemView(int rec, final PageSetEntity pageSetEntity, OnClickListener onClickListener) {
        View toolBtnView = getCommonItemToolBtn();
        initItemToolBtn(toolBtnView, rec, pageSetEntity, onClickListener);
        ly_tool.addView(toolBtnView);
        mToolBtnList.add(toolBtnView);
        // Added together with mToolBtnList so both lists share indexes.
        mToolBtnSets.add(pageSetEntity);
    }

    /** Takes away the buttons of the scrolling strip (the fixed ones stay). */
    public void removeTooitemView() {
        ly_tool.removeAllViews();
        mToolBtnList.clear();
        mToolBtnSets.clear();
    }

    public void setToolBtnSelect(String uuid) {
        // A null or empty uuid returns without touching any background, so the old selection
        // stays.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        for (int i = 0; i < mToolBtnList.size(); i++) {
            PageSetEntity set = mToolBtnSets.get(i);
            // Buttons with a null set never match. Each non-matching button is reset to
            // transparent.
            if (set != null && uuid.equals(set.getUuid())) {
                mToolBtnList.get(i).setBackgroundColor(COLOR_SELECT);
                scrollToBtnPosition(i);
            } else {
                mToolBtnList.get(i).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /** Index of the selected set's button, or -1. */
    public int getSelectedIndex() {
        for (int i = 0; i < mToolBtnList.size(); i++) {
            android.graphics.drawable.Drawable bg = mToolBtnList.get(i).getBackground();
            // Reads back the color painted by setToolBtnSelect and returns the first button that
            // has it. A background set some other way is not recognised.
            if (bg instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) bg).getColor() == COLOR_SELECT) {
                return i;
            }
        }
        return -1;
    }

    protected void scrollToBtnPosition(final int position) {
        int childCount = ly_tool.getChildCount();
        if (position < childCount) {
            // Posted so it runs after layout, when getX and getWidth hold real values for a newly
            // added button.
            hsv_toolbar.post(new Runnable() {
                @Override
                public void run() {
                    int mScrollX = hsv_toolbar.getScrollX();
                    int childX = (int) ly_tool.getChildAt(position).getX();
                    // If the button starts left of the visible window, scroll so its left edge
                    // lines up with the window's left edge.
                    if (childX < mScrollX) {
                        hsv_toolbar.scrollTo(childX, 0);
                        return;
                    }
                    int childWidth = ly_tool.getChildAt(position).getWidth();
                    int hsvWidth = hsv_toolbar.getWidth();
                    int childRight = childX + childWidth;
                    int scrollRight = mScrollX + hsvWidth;
                    // For a button past the right edge, scroll by just the overflow. Example:
                    // scrollX 0, window width 300, button at 240 with width 120 gives right edge
                    // 360 > 300, so the view scrolls to 60.
                    if (childRight > scrollRight) {
                        hsv_toolbar.scrollTo(mScrollX + childRight - scrollRight, 0);
                    }
                }
            });
        }
    }

    public int getToolBtnCount() {
        return mToolBtnList.size();
    }

    /**
     * Package-private; it is read when a default-click button is tapped.
     */
    OnToolBarItemClickListener mItemClickListeners;

    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        this.mItemClickListeners = listener;
    }
}
