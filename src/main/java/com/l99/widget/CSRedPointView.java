package com.l99.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.l99.bedchat.R;
import com.l99.notify.feed.ShowFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A red badge: a plain dot when it has no text, a rounded red label with white text otherwise.
 * With notifyMask (a ShowFlags/ClearFlags mask) it starts hidden, and while attached a ShowFilter
 * of that kind shows it (ShowFlags) or hides it (ClearFlags).
 */
public class CSRedPointView extends TextView {

    private final int notifyMask;

    public CSRedPointView(Context context) {
        this(context, null);
    }

    public CSRedPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xf4, 0x3e, 0x3e));
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int minSize = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(minSize);
        setMinHeight(minSize);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CSRedPointView);
        notifyMask = a.getInt(R.styleable.CSRedPointView_notifyMask, 0);
        a.recycle();
        if (notifyMask != 0) setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (notifyMask != 0) EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (notifyMask != 0) EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /** Ahead of the screen's own handlers (priority 1), so that they read the new visibility. */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onEventMainThread(ShowFilter event) {
        if (event.getFilter() != null && (event.getFilter().getMask() & notifyMask) != 0) {
            setVisibility(event.isShowFlags() ? VISIBLE : GONE);
        }
    }
}
