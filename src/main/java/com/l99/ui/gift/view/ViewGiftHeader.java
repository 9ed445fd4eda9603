/*
 * A header view that inflates the gift-list head layout into itself and shows a question built
 * from a gender word. Tapping it opens a one-button tips dialog that repeats the question and
 * gives a three-point explanation using the same word.
 */
package com.l99.ui.gift.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.CommonOneBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;

public class ViewGiftHeader extends LinearLayout {

	public ViewGiftHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewGiftHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(final Context context) {
		View mRoot = LayoutInflater.from(context).inflate(
				R.layout.view_giftlist_head, this, true);

		TextView tvContentDesc = (TextView) mRoot
				.findViewById(R.id.content_desc);

		final String gender;
		// The gender word depends only on the current user's gender field. A value of 1 picks one
		// word and any other value picks the other. That word fills the header and both slots of
		// the dialog message.
		if (DoveboxApp.getInstance().getCurrentUser().gender == 1) {
			gender = "女生";
		} else {
			gender = "男生";
		}
		final String content = String.format("为什么%s喜欢礼物？", gender);
		tvContentDesc.setText(content);

		mRoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog needs an Activity's FragmentManager, so a tap in any other context
				// does nothing. The title, message and button text are set after showFragment
				// returns the fragment instance, and each opening logs a click event.
				if (context instanceof Activity) {
					CommonOneBtnTipsDialogFragment fragOneBtn = (CommonOneBtnTipsDialogFragment) DialogFragmentHelper
							.showFragment(((Activity) context)
									.getFragmentManager(),
									CommonOneBtnTipsDialogFragment.class);
					fragOneBtn
							.setMessage(String
									.format("1.我们都喜欢大方的人，虽然只是虚拟礼物，但%s会有种被喜欢被认可的美妙感觉，从而大大提高交友的成功率。\n2.%s收到虚拟礼物后，会增加魅力值和积分，积分可在积分商城中兑换实物或者提取现金。\n3.送礼会增加你的财富值，开启更多功能。",
											gender, gender));
					fragOneBtn.setTitle(content);
					fragOneBtn.setConfirmText("知道了");
					CommonUtils.trackEvent("sendGiftP_why_click");
				}
			}
		});
	}

}
