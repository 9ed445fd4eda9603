/*
 * A header row for the full reply thread that shows the parent comment's author, floor number,
 * time and text. All data is pulled from the hosting ShowAllSecondComment in the constructor, so
 * the view only works inside that activity and reflects its fields as they are at inflation.
 * initViews inflates and adds a child layout and fills every field once. Anonymous comments hide
 * the name, gender and host badge and show a resource image as the avatar. Tapping the avatar
 * sends signed-out users to login and otherwise opens the author's space unless the comment is
 * anonymous.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.dashboard.activity.ShowAllSecondComment;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.image2.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.login.Login;
import com.l99.widget.CSTagView;

public class ShowSecondCommentWithAccount extends LinearLayout implements
		View.OnClickListener {
	private boolean isAuthor;
	private boolean anonymous;
	private long position;
	private UserFull user;
	private String timeText;
	private String content;

	private View itemView;
	private ImageView vipIcon;
	private TextView positionView;
	private ImageView hostIcon;
	private TextView nameView;
	private CSTagView genderView;
	private TextView timeView;
	private TextView contentView;

	private Context context;

	public ShowSecondCommentWithAccount(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// loadFromActivity must run first because initViews reads every field it loads.
		loadFromActivity();
		initViews();
	}

	/**
	 * longNo becomes the time text, accountTab the content and floor the position shown.
	 */
	private void loadFromActivity() {
		this.user = ((ShowAllSecondComment) context).user;
		this.timeText = ((ShowAllSecondComment) context).longNo;
		this.content = ((ShowAllSecondComment) context).accountTab;
		this.position = ((ShowAllSecondComment) context).floor;
		this.anonymous = ((ShowAllSecondComment) context).isAnony;
		this.isAuthor = ((ShowAllSecondComment) context).isHost;
	}

	private void initViews() {
		// Inflated without a parent and then added, so the layout_ attributes on the XML root are
		// not applied.
		itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.layout_showsecondcomment_with_account, null);

		vipIcon = (ImageView) itemView.findViewById(R.id.comment_replies_vip);
		positionView = (TextView) itemView
				.findViewById(R.id.comment_replies_position);
		hostIcon = (ImageView) itemView.findViewById(R.id.comment_replies_host);

		SimpleDraweeView avatarView = (SimpleDraweeView) itemView
				.findViewById(R.id.comment_replies_avotor);
		nameView = (TextView) itemView.findViewById(R.id.comment_replies_name);
		genderView = (CSTagView) itemView
				.findViewById(R.id.comment_replies_gender);

		timeView = (TextView) itemView.findViewById(R.id.comment_replies_time);
		contentView = (TextView) itemView
				.findViewById(R.id.comment_replies_content);

		avatarView.setOnClickListener(this);
		addView(itemView);

		// The host badge shows only for the author when not anonymous.
		if (isAuthor && !anonymous) {
			hostIcon.setVisibility(View.VISIBLE);
		} else {
			hostIcon.setVisibility(View.GONE);
		}
		positionView.setText(position + "");
		if (!anonymous) {
			ImageLoader.displayServerImage(avatarView, user.photo_path);
		} else {
			ImageLoader.displayImageOrGif(avatarView, "res:///2131231359");
		}

		// -----------fill name & gender fields start-----------
		String userName = TextUtils.isEmpty(user.getRemarkName()) ? user.name
				: user.getRemarkName();
		nameView.setText(anonymous ? "" : userName);

		// VIP accounts get a red name unless anonymous; every other case is gray.
		if (user.vip_flag == 1 && !anonymous) {
			nameView.setTextColor(Color.rgb(238, 64, 86));
		} else {
			nameView.setTextColor(Color.rgb(102, 102, 102));
		}

		if (!anonymous) {
			genderView.setGender(user.gender);
		} else {
			genderView.setVisibility(View.GONE);
		}
		// -----------fill name & gender fields end-----------
		timeView.setText(timeText == null ? "刚刚" : CommonUtils
				.formatDateTime(timeText));
		contentView.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_replies_avotor:
			if (DoveboxApp.getInstance().getCurrentUser() == null) {
				gotoLogin();
				return;
			}
			// The login check comes first, so a signed-out user is sent to login even for an
			// anonymous avatar.
			if (!anonymous) {
				openUserProfile();
			}
			break;
		}
	}

	private void openUserProfile() {
		long userId = user.account_id;
		Navigator.openUserSpace((Activity) getContext(), userId);
	}

	private void gotoLogin() {
		ActivityNav.startActivity((Activity) getContext(), Login.class,
				com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
	}
}
