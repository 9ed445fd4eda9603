/*
 * A linear-layout row that shows one reply in a comment thread as one styled line, with the
 * author's name as a separate clickable label. The owner must call initViews after inflation and
 * before bindComment. bindComment stores the comment, builds the text with buildContentSpan and
 * tags the name view with the author's account. Tapping the name sends signed-out users to login
 * and otherwise opens the author's space when the account id is non-zero.
 */
package com.l99.dashboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.Navigator;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.User;
import com.l99.image2.CommonUtils;
import com.l99.prefs.ActivityNav;
import com.l99.ui.login.Login;

public class SecondCommentItem extends LinearLayout implements View.OnClickListener {

	TextView contentView;
	FrameLayout repliesLayout;
	TextView nameView;
	Comment comment;
	
	public SecondCommentItem(Context context) {
		super(context);
	}

	public SecondCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews() {
		repliesLayout = (FrameLayout) findViewById(R.id.comment_second_replies);
		contentView = (TextView) findViewById(R.id.comment_second_replies_content);
		nameView = (TextView) findViewById(R.id.comment_second_replies_name1);
		nameView.setOnClickListener(this);
	}

	public void bindComment(Comment comment, BaseAdapter adpater) {
		if (comment == null) {
			return;
		}
		this.comment = comment;

		String authorName = comment.account.name;
		String targetName = comment.target_name;
		boolean isMe = DoveboxApp.getInstance().getCurrentUser() != null
				&& DoveboxApp.getInstance().getCurrentUser().account_id == comment.account.account_id;
		// A null comment.time shows the fixed text 刚刚 instead of a date from
		// CommonUtils.formatTimeOrDate.
		String time = (comment.time == null ? "刚刚" : CommonUtils
				.formatTimeOrDate(comment.time));
		contentView.setText(buildContentSpan(authorName, targetName, comment.content,
				time, isMe));
		// Without a target the label gets the same " : " suffix used in the content line. The
		// account tag set next is read back in onClick.
		nameView.setText(targetName == null ? authorName + " : " : authorName);
		nameView.setTag(comment.account);
	}
	
	public void setDashboard(Dashboard dash) {
	}

	private SpannableString buildContentSpan(String authorName, String targetName,
			String content, String time, boolean isMe) {
		SpannableString span;
		// For a plain reply, the author plus " : " is white. For example, author "Ann" colors
		// indices 0 to 6, that is 3 characters plus 3.
		if (targetName == null) {
			span = new SpannableString(authorName + " : " + content + "  " + time
					+ "  ");
			span.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 0,
					authorName.length() + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// For a reply to someone, the author is white and gray runs from the author's end for
			// targetName length + 7 characters. For example, "Ann" and "Bo" give white 0 to 3 and
			// gray 3 to 12 of "AnnBo : ...".
			span = new SpannableString(authorName + "" + targetName + " : " + content
					+ "  " + time + "  ");
			span.setSpan(new ForegroundColorSpan(Color.rgb(255, 255, 255)), 0,
					authorName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(Color.rgb(102, 102, 102)),
					authorName.length(), authorName.length() + targetName.length() + 7,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// The last time.length() + 4 characters are the time with two spaces on each side. They
		// are shrunk to 80% and tinted light gray.
		span.setSpan(new RelativeSizeSpan(0.8f), span.length() - time.length()
				- 4, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.rgb(200, 200, 200)),
				span.length() - time.length() - 4, span.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.comment_second_replies_name1:
			if (DoveboxApp.getInstance().getCurrentUser() == null) {
				gotoLogin();
				return;
			}
			// The tag is the author's User set in bindComment. A zero account_id is skipped.
			User account = (User) v.getTag();
			long account_id = account.account_id;
			if (account_id != 0) { 
				openProfile(account); 
			}
			break;
		}
	}
	
	private void openProfile(User account) {
		long userId = account.account_id;
		// Exceptions thrown while navigating are caught and printed. A context that is not an
		// Activity does nothing.
		try {
			if (getContext() instanceof Activity) {
				Navigator.openUserSpace((Activity) getContext(), userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cast to Activity throws if the view was not created with an activity context.
	 */
	private void gotoLogin() {
		ActivityNav.startActivity((Activity) getContext(), Login.class,
				com.l99.R.anim.slide_in_from_bottom, com.l99.R.anim.slide_out_to_top);
	}

}
