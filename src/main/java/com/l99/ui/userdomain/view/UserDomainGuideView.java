/*
 * Inflates the show_user_guide layout into this RelativeLayout as soon as either constructor runs,
 * so the layout's views become direct children of this view and no other setup is needed.
 */
package com.l99.ui.userdomain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.l99.bedchat.R;

public class UserDomainGuideView extends RelativeLayout {

    public UserDomainGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateGuideLayout();
    }

    public UserDomainGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateGuideLayout();
    }

    private void inflateGuideLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.show_user_guide, this);
    }
}
