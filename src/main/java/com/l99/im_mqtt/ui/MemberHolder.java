/*
 * Caches the avatar and name views of one member row, so an adapter can bind them without looking
 * them up on every bind.
 */
package com.l99.im_mqtt.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;

class MemberHolder extends RecyclerView.ViewHolder {

	protected final TextView mName;
	protected final SimpleDraweeView mAvatar;
	
	public MemberHolder(View itemView) {
		super(itemView);
		mAvatar = (SimpleDraweeView)itemView.findViewById(R.id.avatar);
		mName = (TextView)itemView.findViewById(R.id.name);
	}

}
