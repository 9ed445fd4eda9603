/*
 * A relative-layout cell that shows one user's avatar. The constructors do not call initViews, so
 * the owner must call it after the children exist and before bindUser. bindUser loads photo_path
 * through ImageLoader when it is non-empty and registers the item as its own click listener.
 */
package com.l99.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.bedchat.R;
import com.l99.bedutils.text.CommonUtils;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.smallfeature.ImageLoader;

public class PinItem extends RelativeLayout implements View.OnClickListener {

	private SimpleDraweeView avatarView;
	private UserFull user;

	public PinItem(Context context) {
		this(context, null);
	}

	public PinItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {
		avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
	}

	public void bindUser(UserFull user) {
		this.user = user;
		if (this.user != null) {
			if (!TextUtils.isEmpty(this.user.photo_path)) {
				ImageLoader.displayServerImage(avatarView, this.user.photo_path);
			}
		}
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isRepeatTapOne()) {
			return;
		}
	}
}
