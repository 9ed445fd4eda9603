/*
 * Builds a three-layer avatar in code: a circular picture inset from the edges, a full-size
 * pendant layer drawn over it, and a badge pinned at the bottom centre. setAvatarUrl loads only
 * the picture. bindSpace reads a UserSpace to show or hide the pendant and the badge, and leaves
 * the picture as it is.
 */
package com.l99.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.nyx.data.UserSpace;
import com.l99.smallfeature.ImageLoader;

/**
 * The avatar at the top of a user's space: the round picture, the user's pendant over it, and a
 * "live" badge while the user is live.
 */
public class UserSpaceAvartarView extends FrameLayout {

    private final SimpleDraweeView avatarView;
    private final SimpleDraweeView pendantView;
    private final TextView liveView;

    public UserSpaceAvartarView(Context context) {
        this(context, null);
    }

    public UserSpaceAvartarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inset is 12 dp in pixels, so on a density-2 screen the picture sits 24 px in from
        // every edge, while the pendant layer fills the whole view.
        int pad = (int) (getResources().getDisplayMetrics().density * 12);
        avatarView = new SimpleDraweeView(context);
        LayoutParams avatarParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        avatarParams.setMargins(pad, pad, pad, pad);
        addView(avatarView, avatarParams);
        if (avatarView.getHierarchy() != null) {
            // Circle rounding clips the loaded picture to a circle inside its inset box.
            avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        }
        pendantView = new SimpleDraweeView(context);
        // Later children draw on top, so the pendant covers the picture and the badge covers both.
        // The pendant stays hidden until bindSpace finds a path.
        pendantView.setVisibility(View.GONE);
        addView(pendantView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        liveView = new TextView(context);
        liveView.setText("直播中");
        liveView.setTextSize(10);
        liveView.setTextColor(0xFFFFFFFF);
        liveView.setBackgroundColor(0xFFFF4A6E);
        liveView.setVisibility(View.GONE);
        addView(liveView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public View getAvatarView() {
        return avatarView;
    }

    public void setAvatarUrl(String url) {
        // A null or empty url keeps whatever picture was already shown.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.displayImage(avatarView, url);
        }
    }

    public void bindSpace(UserSpace space, boolean isMyself) {
        if (space == null) {
            return;
        }
        // Visibility is set on every bind, so reusing the view for a user without a pendant hides
        // the one shown before.
        if (!TextUtils.isEmpty(space.pendant_gif_path)) {
            pendantView.setVisibility(View.VISIBLE);
            ImageLoader.displayImageOrGif(pendantView, space.pendant_gif_path);
        } else {
            pendantView.setVisibility(View.GONE);
        }
        // The badge shows only when the space is live and is not the viewer's own.
        liveView.setVisibility(space.live_flag && !isMyself ? View.VISIBLE : View.GONE);
    }
}
