/*
 * Row view for one user in a list of profile visitors. initViews looks up the child views, and
 * bindUser fills them from a BedUser. initViews must therefore run before any bindUser call. The
 * row can be rebound for another user, because each call sets every bound field, including both
 * visibility states of the new-access marker.
 */
package com.l99.ui.userinfo.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.api.nyx.data.BedUser;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.AvatarDressView;
import com.l99.widget.CSTagView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class AccessUserItem extends RelativeLayout {
    private AvatarDressView avatarView;
    private EmojiconTextView nameView;
    private CSTagView genderView;
    private TextView accessTimeView;
    private ImageView newAccessIcon;
    private Context context;

    public AccessUserItem(Context context) {
        this(context, null);
    }

    public AccessUserItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initViews() {
        this.avatarView = (AvatarDressView) findViewById(R.id.avatarView);
        this.nameView = (EmojiconTextView) findViewById(R.id.name);
        this.genderView = (CSTagView) findViewById(R.id.gender);
        this.accessTimeView = (TextView) findViewById(R.id.access_time);
        this.newAccessIcon = (ImageView) findViewById(R.id.iv_new_access);
    }

    /**
     * The avatar chain loads the photo and the pendant and sets the certification level on the
     * same view. The name, gender and time are set on every call.
     */
    public void bindUser(BedUser user) {
        avatarView.loadAvatar(user.photo_path)
                .loadPendantPic(user.getPendantPath())
                .setCertifLevel(user.certif);
        CommonUtils.setTextOrDefault(nameView, user.name, user.getRemark_name());
        genderView.setGender(user.gender);

        // hit_time is turned into relative "time ago" text using the context saved in the
        // constructor.
        String hitTimeText = CommonUtils.formatTimeAgo(context, user.hit_time);
        accessTimeView.setText(hitTimeText);

        // Runs after the name text is set, so the VIP colour applies to whichever name was shown.
        CommonUtils.setVipTextColor(user.vip_flag, nameView);
        if (user.isNewAccess) {
            newAccessIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so rows with and
            // without the marker keep the same arrangement.
            newAccessIcon.setVisibility(INVISIBLE);
        }
    }
}
