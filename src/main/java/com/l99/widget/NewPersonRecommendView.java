/*
 * Shows one recommended new user as an avatar and a name, and stays hidden until data arrives.
 * Every constructor inflates the layout and finds the two child views through initView. setInfo
 * then fills in the name colour, avatar, gender icon and click target from one SimpleInfo, and a
 * later call replaces all of them. The stored context is shared by the colour and drawable lookups
 * and by the click routing.
 */
package com.l99.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.BroadcastInfoData;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.SchemeRouter;

/**
 * des: 新人推荐View
 */

public class NewPersonRecommendView extends FrameLayout {

    private Context context;
    private SimpleDraweeView avatarView;
    private TextView nameView;

    public NewPersonRecommendView(@NonNull Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_new_person_recommend_view, this);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
        // Starts INVISIBLE rather than GONE, so the view keeps its layout space while empty; only
        // a non-null setInfo makes it visible.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Text comes from CommonUtils.setTextOrDefault with both names. VIP users get the VIP colour
     * and everyone else the common text colour, so each call overwrites any earlier colour.
     */
    private void setNameText(String nickName, String remarkName, boolean isVip) {
        CommonUtils.setTextOrDefault(nameView, nickName, remarkName);
        if (isVip) {
            nameView.setTextColor(ActivityCompat.getColor(context, R.color.vip_name_color));
        } else {
            nameView.setTextColor(ActivityCompat.getColor(context, R.color.common_text_color));
        }
    }

    private void setAvtar(String url) {
        com.l99.smallfeature.ImageLoader.displayImageDefaultSize(avatarView, url);
    }

    /**
     * A null info leaves the view and its listener exactly as they were, so a previously shown
     * user stays on screen.
     */
    public void setInfo(BroadcastInfoData.BroadcastInfo.ContentData.SimpleInfo info) {
        if (info != null) {
            setVisibility(View.VISIBLE);
            setNameText(info.getName(), info.getRemark_name(), info.isVip_flag());
            setAvtar(info.getPath());
            setGender(info.getGender());
            setOnClick(info.getLink());
        }
    }

    /**
     * Captures the link for this call and replaces any earlier listener. Routing happens only when
     * the view was created with an Activity context; otherwise a tap does nothing.
     */
    private void setOnClick(final String link) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    SchemeRouter.routeUrl((Activity) context, link);
                }
            }
        });
    }

    /**
     * A gender of 1 gets the male label, and every other value, including 0 or unknown codes, gets
     * the female label. Bounds must be set explicitly because setCompoundDrawables, unlike the
     * WithIntrinsicBounds variant, uses the drawable's own bounds. The left drawable stays null,
     * so any earlier left icon is cleared.
     */
    private void setGender(int gender) {
        Drawable left = null;
        Drawable right = null;
        if (gender == 1) {
            right = ActivityCompat.getDrawable(context, R.drawable.icon_man_label);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            nameView.setCompoundDrawables(left, null, right, null);
        } else {
            right = ActivityCompat.getDrawable(context, R.drawable.icon_women_label);
            if (right != null) {
                right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            }
            nameView.setCompoundDrawables(left, null, right, null);
        }
    }

    public NewPersonRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewPersonRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi
    public NewPersonRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
