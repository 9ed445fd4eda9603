/*
 * Binds the four child views of an AvatarDressView by id and type, and clears them again on
 * unbind.
 */
package com.l99.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;

public class AvatarDressView_ViewBinding implements Unbinder {
    private AvatarDressView target;

    @UiThread
    public AvatarDressView_ViewBinding(AvatarDressView target, View source) {
        this.target = target;

        // Each lookup fails with the named field in its message if the id is absent or holds a
        // different view type.
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", SimpleDraweeView.class);
        target.mPicDress = Utils.findRequiredViewAsType(source, R.id.picDress, "field 'mPicDress'", SimpleDraweeView.class);
        target.mIvDynamicPic = Utils.findRequiredViewAsType(source, R.id.iv_dynamic_pic, "field 'mIvDynamicPic'", PendantPImageView.class);
        target.mCertif = Utils.findRequiredViewAsType(source, R.id.iv_certif, "field 'mCertif'", ImageView.class);
    }

    /**
     * May run only once; a second call throws because target has already been set to null.
     */
    @Override
    @CallSuper
    public void unbind() {
        AvatarDressView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAvatar = null;
        target.mPicDress = null;
        target.mIvDynamicPic = null;
        target.mCertif = null;
    }
}
