/*
 * Row holder for the same-bed grid that looks up the avatar and certification icon once per
 * inflated view, so each bind reuses them without another findViewById.
 */
package com.l99.dashboard.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;

class UserViewHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView avatar;
    final ImageView certifIcon;

    UserViewHolder(View itemView) {
        super(itemView);
        avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        certifIcon = (ImageView) itemView.findViewById(R.id.certif);
    }
}
