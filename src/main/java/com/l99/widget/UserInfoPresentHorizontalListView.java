package com.l99.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The row of received gifts in a user's space (a horizontal list).
 */
public class UserInfoPresentHorizontalListView extends HorizontalListView {

    public UserInfoPresentHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
