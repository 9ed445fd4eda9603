package com.l99.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The picture of a post in a list (a SimpleDraweeView); its background while loading and when
 * limited come from its styleable attrs (limit_background, limit_background_loading).
 */
public class WebLimitImageView extends SimpleDraweeView {

    public WebLimitImageView(Context context) {
        super(context);
    }

    public WebLimitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Implemented by the rows that hold such pictures; the rows need no calls back so far. */
    public interface Callback {
    }
}
