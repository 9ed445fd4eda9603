/*
 * Builds the app's pop-up dialogs through static factory methods. Each method inflates a layout,
 * fills in its texts and images, wires click, key or date listeners, and then sizes or places the
 * window. Many methods share applyDialogWidth, which sets the window to four fifths of
 * DoveboxApp.screenWidth, and the share sheets pin a full-width window to the bottom of the
 * screen. Some methods call show() themselves while others return the dialog for the caller to
 * show, so each call site must know which kind it uses. Three static fields carry state from a
 * dialog's creation to its listeners: the gift anonymity flag, the gift count and a first-input
 * tracking flag. The last group of methods only forwards alternate names and argument lists to the
 * dialogs defined earlier.
 */
package com.l99.dovebox.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.nyx.data.LoginAwardData;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.Present;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.Navigator;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.executor.MainThreadHandler;
import com.l99.bedutils.share.ShareManager;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.TestLinkDialogFragment;
import com.l99.diyview.BitmapTextItem;
import com.l99.diyview.ViewCommonFileDownload;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.event.ExitAppEvent;
import com.l99.interfaces.CancelListener;
import com.l99.interfaces.ConfirmListener;
import com.l99.interfaces.ConfirmListener2;
import com.l99.interfaces.IntCallback;
import com.l99.interfaces.PresentSentListener;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.im_mqtt.utils.PathUtil;
import com.l99.smallfeature.ImageLoader;
import com.l99.tryst.TrystDetailActivity;
import com.l99.ui.gift.activity.SendgiftAccostActivity;
import com.l99.ui.index.CSGuideReadFragment;
import com.l99.ui.index.HallFragment;
import com.l99.ui.personal.VIPCenterAct;
import com.l99.ui.userdomain.activity.EditUserInfoActivity;
import com.l99.ui.userinfo.activity.util.DateStringFormatter;
import com.l99.widget.NumberAdjustView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.dao.MQTTDbOperation;
import com.wx.wheelview.widget.WheelView;

import java.io.File;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members, so nothing here is tied to one screen; each dialog's state lives in
 * its own listeners or in the static fields below.
 */
public class DialogHelper {

	/**
	 * Anonymity choice for the gift dialog. showSendGiftDialog resets it to false on every call,
	 * the anonymity row toggles it, and the confirm button reads it. Because it is static, two
	 * gift dialogs open at once would share one value.
	 */
	static boolean anonymousChecked = false;
	/**
	 * Number of gifts chosen in the gift dialog. It is reset to 1 on each call, overwritten by the
	 * number adjuster, and handed to both the confirm and the cancel callbacks.
	 */
	static int giftCount;
	/**
	 * Lets showInputDialog send its first-input tracking event once: set true when the dialog
	 * opens and cleared after the first non-empty text is tracked.
	 */
	private static boolean bSendingHint = false;
	/**
	 * Shared OK handler that only dismisses; showAlertDialog uses it when the alert should not
	 * finish its activity.
	 */
	private static DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * Bottom share sheet for a dashboard item. It returns null for a null activity, and it shows a
	 * warning toast and returns null when the dashboard's status is anything other than 1. A null
	 * dashboard passes the check and is handed to ShareManager as is. The dialog is returned
	 * without being shown.
	 */
	public static Dialog showShareDialog(final Activity activity, final Dashboard dashboard) {
		if (activity == null)
			return null;
		// Only status 1 may be shared; the check is skipped entirely when dashboard is null.
		if(dashboard != null && dashboard.status != 1 ){
			ToastUtil.show(DoveboxApp.instance.getString(R.string.warning_share_dashboard));
			return null;
		}
			// choose_photo_dialog is the style the other bottom sheets in this class also use
			// together with the bottom positioning below.
			final Dialog shareDialog = new Dialog(activity,
					R.style.choose_photo_dialog);
			final View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_new_share_layout, null, false);
			shareDialog.setContentView(view, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			// The steps below pin the window to the bottom: x is 0, y is the full display height,
			// width fills the screen and height wraps the content.
			Window window = shareDialog.getWindow();
			window.setWindowAnimations(R.style.main_menu_animstyle);
			WindowManager.LayoutParams wlp = window.getAttributes();

			wlp.x = 0;
			// 计算显示位置为屏幕底部
			int y = activity.getWindowManager().getDefaultDisplay().getHeight();
			wlp.y = y;
			wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Applies the edited attributes to the window so the position and size set above take
			// effect.
			shareDialog.onWindowAttributesChanged(wlp);
			shareDialog.setCanceledOnTouchOutside(true);
			View.OnClickListener listener = null;
			NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
			// True only when a dashboard is given and its account_id equals the current user's.
			// When dashboard is non-null, getCurrentUser() must return a user because its
			// account_id is read here.
			final boolean dashEqualCurrentUser  = dashboard != null && dashboard.account_id == currentUser.account_id;

				// One listener serves all four buttons and switches on the view id. Each share
				// case tracks an event only when dashEqualCurrentUser is true, passes channel 1, 2
				// or 3 to ShareManager, and then dismisses the sheet.
				listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.share_to_wx_friends:
							if(dashEqualCurrentUser) CommonUtils.trackEventWithParam("朋友圈", "othersMoodRecordP_shareTo_choose");
							// An InterruptedException from the share call is only printed, so the
							// sheet is still dismissed after a failed share.
							try {
								ShareManager.getInstance().share(activity, 1, dashboard);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (shareDialog.isShowing()) {
								shareDialog.dismiss();
							}
							break;
						case R.id.share_to_wx_friend:
							if(dashEqualCurrentUser) CommonUtils.trackEventWithParam("微信", "othersMoodRecordP_shareTo_choose");
							try {
								ShareManager.getInstance().share(activity, 2, dashboard);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (shareDialog.isShowing()) {
								shareDialog.dismiss();
							}
							break;
						case R.id.share_to_phone_friend:
							if(dashEqualCurrentUser) CommonUtils.trackEventWithParam("短信", "othersMoodRecordP_shareTo_choose");
							try {
								ShareManager.getInstance().share(activity, 3, dashboard);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (shareDialog.isShowing()) {
								shareDialog.dismiss();
							}
							break;
						// Cancel only closes the sheet; no tracking event and no share.
						case R.id.btn_cancel:
							if (shareDialog.isShowing()) {
								shareDialog.dismiss();
							}
							break;
						}
					}
				};
			// All four buttons get the same listener; the view id decides the branch inside it.
			view.findViewById(R.id.share_to_wx_friends).setOnClickListener(
					listener);
			view.findViewById(R.id.share_to_wx_friend).setOnClickListener(
					listener);
			view.findViewById(R.id.share_to_phone_friend).setOnClickListener(
					listener);
			view.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		return shareDialog;

	}
		/**
		 * Relationship-status picker bound to a TextView. It returns null for a null context. The
		 * radio button matching the field's current text is pre-checked. Any tap writes the chosen
		 * label back into the field (cancel leaves it unchanged), calls confirmListener if
		 * present, and dismisses.
		 */
		public static Dialog showMarriageDialog(final Context context, final TextView textView, final ConfirmListener confirmListener) {
			if (context == null)
				return null;

			final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_popup_marriage, null, false);

			// Pre-selection compares the field's visible text with four string resources; a value
			// matching none of them leaves every radio button unchecked.
			String str = textView.getText().toString();
			if (TextUtils.equals(str, context.getString(R.string.single))) {
				((RadioButton) view.findViewById(R.id.single)).setChecked(true);
			} else if (TextUtils.equals(str, context.getString(R.string.fallinlove))) {
				((RadioButton) view.findViewById(R.id.fallinlove)).setChecked(true);
			} else if (TextUtils.equals(str, context.getString(R.string.married))) {
				((RadioButton) view.findViewById(R.id.married)).setChecked(true);
			} else if (TextUtils.equals(str, context.getString(R.string.unknown))) {
				((RadioButton) view.findViewById(R.id.unknown)).setChecked(true);
			}
			// Tracking events fire only when the dialog is hosted by EditUserInfoActivity, while
			// the text update below happens for any host.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					// Cancel leaves the field unchanged, but the code after the switch still runs,
					// so confirmListener is called for cancel too.
					case R.id.cancel:
						if (context instanceof EditUserInfoActivity) {
							CommonUtils.trackEventWithParam("取消", "myPageInfoP_changeMood_click");
						}
						break;

					case R.id.single:
						if (context instanceof EditUserInfoActivity) {
							CommonUtils.trackEventWithParam("单身", "myPageInfoP_changeMood_click");
						}
						textView.setText(R.string.single);
						// Removes any left/top/right/bottom icon from the field once a real value
						// is chosen.
						textView.setCompoundDrawables(null, null, null, null);
						break;
					case R.id.fallinlove:
						if (context instanceof EditUserInfoActivity) {
							CommonUtils.trackEventWithParam("恋爱", "myPageInfoP_changeMood_click");
						}
						textView.setText(R.string.fallinlove);
						textView.setCompoundDrawables(null, null, null, null);
						break;
					case R.id.married:
						if (context instanceof EditUserInfoActivity) {
							CommonUtils.trackEventWithParam("已婚", "myPageInfoP_changeMood_click");
						}
						textView.setText(R.string.married);
						textView.setCompoundDrawables(null, null, null, null);
						break;
					case R.id.unknown:
						if (context instanceof EditUserInfoActivity) {
							CommonUtils.trackEventWithParam("模糊", "myPageInfoP_changeMood_click");
						}
						textView.setText(R.string.unknown);
						textView.setCompoundDrawables(null, null, null, null);
						break;
					}
					// Runs for every button, including cancel, after the switch has written the
					// new value.
					if (confirmListener != null) {
						confirmListener.onConfirm();
					}

					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			};

			// The content view is set before applyDialogWidth, which then resizes the window that
			// holds it.
			dialog.setContentView(view);
			applyDialogWidth(dialog);
			view.findViewById(R.id.single).setOnClickListener(listener);
			view.findViewById(R.id.fallinlove).setOnClickListener(listener);
			view.findViewById(R.id.married).setOnClickListener(listener);
			view.findViewById(R.id.unknown).setOnClickListener(listener);
			view.findViewById(R.id.cancel).setOnClickListener(listener);

			// Returned unshown; the caller calls show().
			return dialog;
		}


	/**
	 * Purpose picker built the same way as showMarriageDialog, with six choices. It has no
	 * null-context guard. Every tap sends a second tracking event with the chosen label and always
	 * calls confirmListener, so that listener must be non-null.
	 */
	public static Dialog showPurposeDialog(final Context context, final TextView textView, final ConfirmListener confirmListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_popup_purposes, null, false);

		// Pre-checks the radio button whose label equals the field's current text; an unknown
		// value leaves all six unchecked.
		String str = textView.getText().toString();
		if (TextUtils.equals(str, context.getString(R.string.purpose_dating))) {
			((RadioButton) view.findViewById(R.id.purpose_dating)).setChecked(true);
		} else if (TextUtils.equals(str, context.getString(R.string.purpose_onenight))) {
			((RadioButton) view.findViewById(R.id.purpose_onenight)).setChecked(true);
		} else if (TextUtils.equals(str, context.getString(R.string.purpose_sex_partner))) {
			((RadioButton) view.findViewById(R.id.purpose_sex_partner)).setChecked(true);
		} else if (TextUtils.equals(str, context.getString(R.string.purpose_love))) {
			((RadioButton) view.findViewById(R.id.purpose_love)).setChecked(true);
		} else if (TextUtils.equals(str, context.getString(R.string.purpose_marriage))) {
			((RadioButton) view.findViewById(R.id.purpose_marriage)).setChecked(true);
		} else if (TextUtils.equals(str, context.getString(R.string.purpose_friends))) {
			((RadioButton) view.findViewById(R.id.purpose_friends)).setChecked(true);
		}
		// The switch records a per-choice event and writes the label; the shared block after it
		// handles icon clearing, the second event, the callback and the dismiss.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Cancel records its own event and leaves the field's text as it was.
				case R.id.cancel:
					CommonUtils.trackEventWithParam("取消", "myPageInfoP_changePurpose_click");
					break;
				case R.id.purpose_dating:
					CommonUtils.trackEventWithParam("约会", "myPageInfoP_changePurpose_click");
					textView.setText(R.string.purpose_dating);
					break;
				case R.id.purpose_onenight:
					CommonUtils.trackEventWithParam("一夜情", "myPageInfoP_changePurpose_click");
					textView.setText(R.string.purpose_onenight);
					break;
				case R.id.purpose_sex_partner:
					CommonUtils.trackEventWithParam("性伴侣", "myPageInfoP_changePurpose_click");
					textView.setText(R.string.purpose_sex_partner);
					break;
				case R.id.purpose_love:
					CommonUtils.trackEventWithParam("恋爱", "myPageInfoP_changePurpose_click");
					textView.setText(R.string.purpose_love);
					break;
				case R.id.purpose_marriage:
					CommonUtils.trackEventWithParam("征婚", "myPageInfoP_changePurpose_click");
					textView.setText(R.string.purpose_marriage);
					break;
				case R.id.purpose_friends:
					CommonUtils.trackEventWithParam("寻知己", "myPageInfoP_changePurpose_click");
					textView.setText(R.string.purpose_friends);
					break;
				}
				// Builds the label for the second tracking event: the cancel label for cancel,
				// otherwise the text just written into the field, e.g. picking purpose_love sends
				// that string's value.
				String trackContenet = "";
				if (v.getId() == R.id.cancel) {
					trackContenet = "取消";
				} else {
					// Icons are cleared only when a real choice was made, so cancel keeps whatever
					// drawable the field had.
					textView.setCompoundDrawables(null, null, null, null);
					trackContenet = textView.getText().toString();
				}
				CommonUtils.trackEventWithParam(trackContenet, "purpose_confidant");
				// No null check, unlike showMarriageDialog; callers must pass a listener.
				confirmListener.onConfirm();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};

		// Every choice and the cancel button share one listener that switches on the view id.
		view.findViewById(R.id.purpose_dating).setOnClickListener(listener);
		view.findViewById(R.id.purpose_onenight).setOnClickListener(listener);
		view.findViewById(R.id.purpose_sex_partner).setOnClickListener(listener);
		view.findViewById(R.id.purpose_love).setOnClickListener(listener);
		view.findViewById(R.id.purpose_marriage).setOnClickListener(listener);
		view.findViewById(R.id.purpose_friends).setOnClickListener(listener);
		view.findViewById(R.id.cancel).setOnClickListener(listener);
		// Content is set after the listeners are wired; the width is applied once the content is
		// in the window.
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		return dialog;

	}

	/**
	 * 送礼弹框
	 * 
	 * @param context
	 * @param present
	 * @param confirmListener
	 * @param cancelListener
	 */
	public static void showSendGiftDialog(final Context context, final Present present, final PresentSentListener confirmListener, final IntCallback cancelListener) {
		// Resets the shared static state so each gift dialog starts unchecked with a count of 1,
		// whatever an earlier dialog left behind.
		anonymousChecked = false;
		//每次默认1朵
		giftCount = 1;
		// The dialog is shown at the end of this method and not returned, so callers cannot
		// dismiss it directly.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_change_count_new, null, false);
		dialog.setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);// 设置窗口弹出动画
		// Width is three quarters of the screen, e.g. 1080 px wide gives 3240 / 4 = 810 px.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DoveboxApp.screenWidth * 3 / 4;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(lp);
		SimpleDraweeView image_Gift = (SimpleDraweeView) view.findViewById(R.id.gift_image);
		TextView buy = (TextView) view.findViewById(R.id.buy);
		final LinearLayout ll_anony = (LinearLayout) view.findViewById(R.id.ll_anony);
		View line = view.findViewById(R.id.line);
		View redPacket = view.findViewById(R.id.redpacket);
		// The divider and red-packet views become visible only for present id 152; for any other
		// id they keep the layout's default visibility.
		if (present != null) {
			if (present.getPresent_id() == 152) {
				line.setVisibility(View.VISIBLE);
				redPacket.setVisibility(View.VISIBLE);
			}
		}
		// The anonymity row appears only for users with vip_flag 1 and only when the gift's price
		// type name is "金币" and its price is at least 1000. The context must be a
		// SendgiftAccostActivity because it is cast to one here and when building the price text.
		if (DoveboxApp.getInstance().getCurrentUser() != null && DoveboxApp.getInstance().getCurrentUser().vip_flag == 1) {
			// present is used without a null check here and in the rest of this method, so callers
			// pass a non-null present.
			String priceTypeName = ((SendgiftAccostActivity) context).getPriceTypeName(present.price_type);
			if ("金币".equals(priceTypeName) && present.present_price >= 1000) {
				ll_anony.setVisibility(View.VISIBLE);
				CommonUtils.trackEventWithParam("anonymous_no", "gift_anonymous");
			} else {
				ll_anony.setVisibility(View.GONE);
			}
		} else {
			ll_anony.setVisibility(View.GONE);
		}
		final TextView giftDesc = (TextView) view.findViewById(R.id.gift_des);
		// An empty or null description hides the line; otherwise it is prefixed with a fixed
		// label.
		if (TextUtils.isEmpty(present.getPresent_desc())) {
			giftDesc.setVisibility(View.GONE);
		} else {
			giftDesc.setVisibility(View.VISIBLE);
			giftDesc.setText("礼物描述:"+present.getPresent_desc());
		}
		final ImageView iv_anony = (ImageView) view.findViewById(R.id.iv_anony);
		// Each tap flips the shared flag, swaps the check icon and records the new state, so the
		// confirm button later reads whatever the last tap left.
		ll_anony.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				anonymousChecked = !anonymousChecked;
				if (anonymousChecked) {
					iv_anony.setImageResource(R.drawable.register_agree);
					CommonUtils.trackEventWithParam("anonymous_yes", "gift_anonymous");
					
					CommonUtils.trackEvent("sendGiftP_anonymous_click");
				} else {
					iv_anony.setImageResource(R.drawable.register_not_agree);
					CommonUtils.trackEventWithParam("anonymous_no", "gift_anonymous");
				}
			}
		});
		final TextView giftName = (TextView) view.findViewById(R.id.gift_name);
		final TextView giftCharm = (TextView) view.findViewById(R.id.gift_charm);
		final TextView giftWealth = (TextView) view.findViewById(R.id.gift_money);
		final TextView giftPoints = (TextView) view.findViewById(R.id.gift_points);
		final TextView bedpoint = (TextView) view.findViewById(R.id.bedpoint);
		NumberAdjustView changeNum = (NumberAdjustView) view.findViewById(R.id.change_num);
		// Loads the gift picture from its photo path into the Fresco view.
		ImageLoader.displayGiftImage(image_Gift, present.present_photoPath);
		giftName.setText(present.present_name);
		// INVISIBLE rather than GONE keeps the row's space, so the layout does not shift for
		// zero-point gifts.
		if (present.getPoints() == 0) {
			giftPoints.setVisibility(View.INVISIBLE);
		} else {
			giftPoints.setVisibility(View.VISIBLE);
			giftPoints.setText(String.format(context.getString(R.string.send_gift_points_format), "    +" + present.getPoints()));
		}
		giftCharm.setText(String.format(context.getString(R.string.send_gift_charm_format), "+" + present.charm));
		// The wealth line shows the tuhao value when it is positive and otherwise falls back to
		// the price; both are cast to int before printing.
		if (present.getTuhao_value() > 0) {
			giftWealth.setText(String.format(context.getString(R.string.send_gift_wealth_format), "+" + (int) present.getTuhao_value()));
		} else {
			giftWealth.setText(String.format(context.getString(R.string.send_gift_wealth_format), "+" + (int) present.present_price));
		}
		buy.setText("购买数量");

		// The current user is read once; a change of VIP state while the dialog is open does not
		// change the price shown.
		final NYXUser currentUser = DoveboxApp.getInstance().currentUser;
		// Initial price line for the default count of 1.
		bedpoint.setText(buildGiftPriceText(giftCount, currentUser, present, (SendgiftAccostActivity) context).toString());
		// Every change of the number adjuster recomputes charm, points, price and wealth for the
		// new count.
		changeNum.setListener(new NumberAdjustView.NumberChangeListener() {
			@Override
			public void onNumberChanged(int number) {
				// Charm and points are multiplied by the count, e.g. charm 5 with count 3 shows
				// "+15".
				giftCharm.setText(String.format(context.getString(R.string.send_gift_charm_format), "+" + present.charm * number));
				// Updates the text even when the points row is invisible; its visibility is not
				// changed here.
				giftPoints.setText(String.format(context.getString(R.string.send_gift_points_format), "    +" + present.getPoints() * number));
				// giftCount is stored before the price text and the wealth lines below use it.
				giftCount = number;
				// Rebuilds the price line through buildGiftPriceText with the new count.
				bedpoint.setText(buildGiftPriceText(number, currentUser, present, (SendgiftAccostActivity) context).toString());
				if (present.getTuhao_value() > 0) {
					// The cast applies to the tuhao value before the multiplication, and the
					// product is computed before string concatenation, e.g. a tuhao value of 5.7
					// with count 3 gives 5 * 3 = "+15".
					giftWealth.setText(String.format(context.getString(R.string.send_gift_wealth_format), "+" + (int) present.getTuhao_value() * giftCount));
				} else {
					giftWealth.setText(String.format(context.getString(R.string.send_gift_wealth_format), "+" + (int) present.present_price * giftCount));
				}
			}
		});

		// Cancel reports the current count through onIntResult and confirm reports the count plus
		// the anonymity flag; both then dismiss. Both listeners must be non-null.
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cancel:
					cancelListener.onIntResult(giftCount);
					dialog.dismiss();
					break;
				case R.id.confirm:
					confirmListener.onPresentSent(giftCount, anonymousChecked);
					dialog.dismiss();
					break;
				}
			}
		};

		view.findViewById(R.id.cancel).setOnClickListener(listener);
		view.findViewById(R.id.confirm).setOnClickListener(listener);
		// Shown here, so callers must not call show() again.
		dialog.show();
	}

	/**
	 * Builds the cost line as a fixed prefix, the total formatted with the default locale's
	 * NumberFormat, and the price type name. For a non-VIP user with price 1200 and count 2 the
	 * total 2400 prints as "2,400" in locales that group thousands.
	 */
	@NonNull
	private static StringBuffer buildGiftPriceText(int giftCount, NYXUser currentUser, Present present, SendgiftAccostActivity context) {
		StringBuffer priceString = new StringBuffer();
		String formattedPrice;
		// A VIP user (isVip) pays the VIP price; anyone else, including a null user, pays
		// present_price.
		if (currentUser != null && currentUser.isVip()) {
			priceString.append("需");
			// The per-unit VIP price is cast to int before multiplying; if it returns a fractional
			// value, e.g. 9.9 with count 3, the total becomes 9 * 3 = 27.
			formattedPrice = NumberFormat.getInstance().format((int) present.getVipPresentPrice() * giftCount);
		} else {
			priceString.append("需");
			formattedPrice = NumberFormat.getInstance().format(present.present_price * giftCount);
		}
		// The type name comes from the hosting SendgiftAccostActivity, so the unit label matches
		// the gift's price_type.
		priceString.append(formattedPrice);
		priceString.append(context.getPriceTypeName(present.price_type));
		return priceString;
	}


	/**
	 * 游客登录控件
	 */
	public static Dialog showConfirmWithCancelDialog(final Context context, 
			String message, String cancel, int confirmStringRes, final ConfirmListener2 confirmListener, CancelListener cancelListener) {
		// Login prompt on the two-button layout. The message argument fills the title view, the
		// cancel argument fills the message view, and the confirm label is always the goto_login
		// resource.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(com.l99.R.id.title)).setText(message);
		((TextView) view.findViewById(R.id.message)).setText(cancel);
		// The dialog is returned unshown; the caller must show and later dismiss it.
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		((TextView) view.findViewById(R.id.confirm)).setText(R.string.goto_login);
		// Confirm runs the optional callback but does not dismiss; the callback decides whether
		// the dialog closes.
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
			}
		});

		// Only the cancel button closes the dialog here.
		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Two-button dialog with caller-supplied labels. Confirm closes the dialog and then calls the
	 * listener, but only when a listener was given; with a null listener the confirm button does
	 * nothing.
	 */
	public static Dialog showTwoButtonDialog(Context context, String message, String confirm, String cancel, final ConfirmListener2 confirmListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		((TextView) view.findViewById(R.id.confirm)).setText(confirm);
		((TextView) view.findViewById(R.id.cancel)).setText(cancel);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					// cancel() rather than dismiss(), so any OnCancelListener set on this dialog
					// also runs before the confirm callback.
					dialog.cancel();
					confirmListener.confirmListener();
				}
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	
	/**
	 * Ad-style two-button dialog at two thirds of the screen width, with the title argument placed
	 * in the message view. Confirm closes the dialog and calls the listener only when one is
	 * given; cancel only closes it.
	 */
	public static Dialog showAdTwoButtonDialog(Context context, String title, final ConfirmListener2 confirmListener,CancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button_ad, null, false);
		((TextView) view.findViewById(R.id.message)).setText(title);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Two thirds of the screen, e.g. 1080 px gives 2160 / 3 = 720 px.
		lp.width = DoveboxApp.screenWidth * 2 / 3;
		window.setAttributes(lp);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					dialog.dismiss();
					confirmListener.confirmListener();
				}
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Two-button dialog where message fills the title view and messageStr the message view, with
	 * both button labels supplied. Each button runs its optional callback first and then
	 * dismisses.
	 */
	public static Dialog showDualLabelDialog(Context context, String message, String messageStr, int confirmStringRes, String confirmString, final ConfirmListener2 confirmListener,
			String cancet, final CancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(com.l99.R.id.title)).setText(message);
		((TextView) view.findViewById(R.id.message)).setText(messageStr);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		((TextView) view.findViewById(R.id.confirm)).setText(confirmString);
		((TextView) view.findViewById(R.id.cancel)).setText(cancet);
		// The callback runs before dismiss, so it can still read the dialog's views.
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * One-button dialog. messageStr fills the title and message fills the body, each only when
	 * non-empty, so empty arguments keep the layout's default text.
	 */
	public static Dialog showOneButtonDialog(Context context, String messageStr, String message, int confirmStringRes, final ConfirmListener2 confirmListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_one_button, null, false);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		if (!TextUtils.isEmpty(messageStr)) {
			((TextView) view.findViewById(com.l99.R.id.title)).setText(messageStr);
		}
		if (!TextUtils.isEmpty(message)) {
			((TextView) view.findViewById(R.id.message)).setText(message);
		}
		// Confirm calls the optional callback but never dismisses; closing is left to the caller.
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
			}
		});
		return dialog;
	}

	/**
	 * Title/content dialog with no buttons wired. An empty title hides the title view, and an
	 * empty content keeps the layout's default text. Returned unshown.
	 */
	public static Dialog showTitleContentDialog(Activity activity, String content, String title) {
		Dialog deleteDialog = new Dialog(activity, R.style.title_message_dialog);
		View rltViewTipDialog = activity.getLayoutInflater().inflate(R.layout.view_dialog_with_title_content, null, false);
		((TextView) rltViewTipDialog.findViewById(com.l99.R.id.title)).setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		deleteDialog.setContentView(rltViewTipDialog);
		applyDialogWidth(deleteDialog);
		if (!TextUtils.isEmpty(title)) {
			((TextView) rltViewTipDialog.findViewById(com.l99.R.id.title)).setText(title);
		}
		if (!TextUtils.isEmpty(content)) {
			((TextView) rltViewTipDialog.findViewById(R.id.message)).setText(content);
		}
		return deleteDialog;
	}

	/**
	 * Confirm dialog that shows itself and returns its content view rather than the dialog.
	 * Confirm calls listener with BUTTON_POSITIVE and dismisses; listener must be non-null.
	 */
	public static View showLogoutConfirmDialog(Context context, final String title, final String message, final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		// A null title keeps the layout's default title text.
		if (title != null) {
			((TextView) view.findViewById(com.l99.R.id.title)).setText(title);
		}
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel tracking event fires only when the message is exactly the logout
				// question string.
				if(!TextUtils.isEmpty(message)){
					if(message.equals("您是否要退出账号?")){
						CommonUtils.trackEventWithParam("取消", "settingsP_logOut_click");
					}
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		// Callers get the view to reach its children; the dialog itself is reachable only through
		// the DialogInterface passed to the listener.
		return view;
	}

	/**
	 * Two-button dialog that shows itself. The confirm button reports BUTTON_NEGATIVE and the
	 * cancel button reports BUTTON_POSITIVE, so the listener must map the codes accordingly. Empty
	 * labels fall back to fixed texts.
	 */
	public static void showConfirmCancelDialog(Context context, final String title, String message, String confirm, String cancel,final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		if (title != null) {
			((TextView) view.findViewById(com.l99.R.id.title)).setText(title);
		}
		dialog.setContentView(view);
		dialog.setCancelable(true);

		applyDialogWidth(dialog);
		TextView confirm_text = (TextView) view.findViewById(R.id.confirm);
		// An empty or null confirm label falls back to a fixed default text.
		if (TextUtils.isEmpty(confirm)) {
			confirm_text.setText("继续播");
		} else {
			confirm_text.setText(confirm);
		}
		confirm_text.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the dialog is dismissed before the listener runs; the other button calls
				// the listener first.
				dialog.dismiss();
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		TextView cancel_text = (TextView) view.findViewById(R.id.cancel);
		// An empty or null cancel label also falls back to a fixed text.
		if (TextUtils.isEmpty(cancel)) {
			cancel_text.setText("是的");
		} else {
			cancel_text.setText(cancel);
		}
		cancel_text.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must be non-null for both buttons.
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shared width rule: four fifths of DoveboxApp.screenWidth, computed in integer arithmetic
	 * with the multiplication first, e.g. 1081 px gives 4324 / 5 = 864 px.
	 */
	private static void applyDialogWidth(Dialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DoveboxApp.screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Forwards to showTitledConfirmDialog, which already shows the dialog, and drops the returned
	 * reference.
	 */
	public static void showDialog(Context context, String title, String message, final android.content.DialogInterface.OnClickListener listener) {
		showTitledConfirmDialog(context, title, message, listener);
	}

	/**
	 * Titled two-button dialog that shows itself and also returns itself. Confirm calls listener
	 * with BUTTON_POSITIVE and dismisses; cancel only dismisses without notifying the listener.
	 */
	public static Dialog showTitledConfirmDialog(Context context, String title, String message, final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		if (title != null) {
			((TextView) view.findViewById(com.l99.R.id.title)).setText(title);
		}
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a two-button dialog whose confirm label is a fixed password-recovery text. Confirm
	 * only calls listener with BUTTON_POSITIVE and leaves the dialog open; cancel dismisses.
	 */
	public static void showPasswordRecoverDialog(Context context, String message, final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		dialog.setContentView(view);

		applyDialogWidth(dialog);
		((TextView) view.findViewById(R.id.confirm)).setText("找回密码");
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/*
	 * show dialog with labeled button
	 * */
	public static void showConfirmDialog(Context context, String message, String confirm, String cancel, final android.content.DialogInterface.OnClickListener listener) {
		// Shows itself. Each labelled button reports its own code (BUTTON_POSITIVE or
		// BUTTON_NEGATIVE) to the listener and then dismisses.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		dialog.setContentView(view);

		applyDialogWidth(dialog);
		TextView confirmText = ((TextView) view.findViewById(R.id.confirm));
		confirmText.setText(confirm);
		confirmText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.cancel);
		cancelText.setText(cancel);
		cancelText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * @description: a dialog with 2 buttons, the left one is for "cancel", default for dismiss
     */
	public static Dialog showOptionalCancelDialog(Context context, String message, String confirm, String cancel, final android.content.DialogInterface.OnClickListener listener) {
		// Passes cancelable = false, which in showCancelableTwoButtonDialog means the cancel
		// button is shown and both buttons dismiss.
		return showCancelableTwoButtonDialog(context,message,confirm,cancel,false,listener);
	}


	/**
	 * Two-button dialog with two modes chosen by the flag. With cancelable false, both buttons
	 * call the listener and dismiss, and back or outside taps may close it. With cancelable true,
	 * the cancel button is hidden, back and outside taps cannot close it, and confirm disables
	 * itself after one call instead of closing.
	 */
	public static Dialog showCancelableTwoButtonDialog(Context context, String message, String confirm, String cancel,final boolean cancelable, final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		dialog.setContentView(view);

		applyDialogWidth(dialog);

		final TextView confirmText = ((TextView) view.findViewById(R.id.confirm));
		confirmText.setText(confirm);
		confirmText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs first in both modes.
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				// The second mode keeps the dialog up and greys the confirm button out, so later
				// taps do not reach the listener; closing is left to the caller.
				if(!cancelable)
					dialog.dismiss();
				else{
					confirmText.setClickable(false);
					confirmText.setBackgroundResource(R.drawable.register_next_cannot_click);
				}
			}
		});

		TextView cancelText = (TextView) view.findViewById(R.id.cancel);
		// The second mode returns early, so the cancel button never gets a listener or a label.
		if(cancelable){
			cancelText.setVisibility(View.GONE);
			dialog.setCancelable(false);
			return dialog;
		}

		// From here on cancelable is false, so the dialog also closes on back and the cancel
		// button is visible.
		cancelText.setVisibility(View.VISIBLE);
		dialog.setCancelable(true);
		cancelText.setText(cancel);
		cancelText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				// Because the cancelable case returned above, this test is always true here and
				// the dialog always dismisses after the callback.
				if(!cancelable)
					dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Shows itself using the two-button layout. Confirm only calls listener with BUTTON_POSITIVE
	 * and leaves the dialog open; cancel dismisses.
	 */
	public static void showSingleButtonDialog(Context context, String message, final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Forwards its arguments unchanged, in order, to showResourceOneButtonDialog.
	 */
	public static Dialog createMessageDialog(Activity activity, int icon, int titleRes, int confirmRes, String messageStr) {
		return showResourceOneButtonDialog(activity, icon, titleRes, confirmRes, messageStr);
	}

	/**
	 * One-button dialog built from resource ids. A zero titleRes or confirmRes keeps the layout's
	 * default title or label, while messageStr is always written. Confirm dismisses only if the
	 * dialog is showing, and outside taps also close it. Returned unshown.
	 */
	public static Dialog showResourceOneButtonDialog(Context context, int message, int titleRes, int confirmRes, String messageStr) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_one_button, null, false);
		dialog.setContentView(view);

		applyDialogWidth(dialog);
		// Resource id 0 means "no resource" in Android, so 0 is the sentinel for keeping the
		// default.
		if (titleRes != 0) {
			((TextView) view.findViewById(com.l99.R.id.title)).setText(context.getString(titleRes));
		}

		if (confirmRes != 0) {
			String confirm = context.getResources().getString(confirmRes);
			((TextView) view.findViewById(R.id.confirm)).setText(confirm);
		}
		((TextView) view.findViewById(R.id.message)).setText(messageStr);

		// The isShowing guard makes a second tap after dismissal a no-op.
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}


	/**
	 * One-button dialog that back and outside taps cannot close. The message resource fills the
	 * title view and confirmString fills the message view. Confirm dismisses and then calls
	 * confirmListener, which must be non-null.
	 */
	public static Dialog showNonCancelableOneButtonDialog(Context context, int message, int confirmStringRes, String confirmString, final ConfirmListener2 confirmListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_one_button, null, false);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		applyDialogWidth(dialog);
		// 0 keeps the layout's default title.
		if (message != 0) {
			((TextView) view.findViewById(com.l99.R.id.title)).setText(context.getString(message));
		}

		if (confirmStringRes != 0) {
			String confirm = context.getResources().getString(confirmStringRes);
			((TextView) view.findViewById(R.id.confirm)).setText(confirm);
		}
		((TextView) view.findViewById(R.id.message)).setText(confirmString);

		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isShowing guard means the callback runs at most once even if the button is
				// tapped again during dismissal.
				if (dialog.isShowing()) {
					dialog.dismiss();
					confirmListener.confirmListener();
				}
			}
		});
		return dialog;
	}

	/**
	 * 确定关闭，关闭后结束本Activity
	 * */
	public static Dialog showFinishOnConfirmDialog(Context context, final Activity activity, int message, int confirmStringRes, int confirmString, String messageStr) {
		// One-button dialog whose confirm ends the given activity. confirmStringRes fills the
		// title when non-zero and messageStr fills the body.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_one_button, null, false);
		dialog.setContentView(view);

		applyDialogWidth(dialog);

		if (confirmStringRes != 0) {
			String confirm = context.getString(confirmStringRes);
			((TextView) view.findViewById(com.l99.R.id.title)).setText(confirm);
		}
		((TextView) view.findViewById(R.id.message)).setText(messageStr);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					// The result is set before finish() so the activity that started this one
					// receives RESULT_OK.
					activity.setResult(Activity.RESULT_OK);
					dialog.dismiss();
					activity.finish();
				}
			}
		});
		return dialog;
	}

	/**
	 * Two-button dialog that shows itself; it returns null for a null context. Each button runs
	 * its optional callback and then dismisses.
	 */
	public static Dialog showMessageConfirmDialog(Context context, String title, String messageStr, int Confirm, final ConfirmListener2 confirmListener, final CancelListener cancelListener) {
		if (context == null)
			return null;
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(messageStr);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		// Callback first, dismiss second, so the callback can still use the dialog's views.
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {

					cancelListener.onCancel();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Icon two-button dialog in which the cancelString argument becomes the confirm button's
	 * label. Confirm calls confirmListener, which must be non-null, without closing; cancel only
	 * closes.
	 */
	public static Dialog showIconTwoButtonDialog(Context context, String title, String message, String cancelString, final ConfirmListener2 confirmListener, CancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_twobutton_icon, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		((TextView) view.findViewById(R.id.confirm)).setText(cancelString);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmListener.confirmListener();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;

	}


	/**
	 * Like showIconTwoButtonDialog but with caller-set labels and an image. A positive resId sets
	 * the image; zero or a negative value hides the image view.
	 */
	public static Dialog showImageTwoButtonDialog(Context context, String title, String message, int resId, String confirmString, String cancelString, final ConfirmListener2 confirmListener,
			CancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_twobutton_icon, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		((TextView) view.findViewById(R.id.confirm)).setText(confirmString);
		((TextView) view.findViewById(R.id.cancel)).setText(cancelString);
		// Resource ids are positive, so resId > 0 distinguishes a real drawable from the sentinel.
		if (resId > 0) {
			((ImageView) view.findViewById(R.id.image)).setImageResource(resId);
		} else {
			view.findViewById(R.id.image).setVisibility(View.GONE);
		}

		dialog.setContentView(view);
		applyDialogWidth(dialog);
		// Confirm never dismisses; confirmListener must be non-null and decides whether to close.
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmListener.confirmListener();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;

	}

	/**
	 * Resolves messageRes to a string and forwards everything else unchanged to
	 * showResourceOneButtonDialog.
	 */
	public static Dialog showResIdOneButtonDialog(Context context, int message, int titleRes, int confirmRes, int messageRes) {
		return showResourceOneButtonDialog(context, message, titleRes, confirmRes, context.getString(messageRes));
	}

	/**
	 * Loading dialog returned unshown. An empty message keeps the layout's default text, and the
	 * caller must dismiss it when the work ends.
	 */
	public static Dialog showLoadingDialog(Context context, String message) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_loading_with_content, null, false);
		if (!TextUtils.isEmpty(message)) {
			((TextView) view.findViewById(R.id.message)).setText(message);
		}
		dialog.setContentView(view);
		// Consuming every key also consumes BACK, so the user cannot close the dialog from the
		// keyboard.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// swallow every key so the loading dialog cannot be closed by the user
				return true;
			}
		});
		return dialog;
	}

	/**
	 * Birthday picker that limits choices to dates at least 18 years before today. It reads the
	 * field's "year-month-day" text, clamps it to that limit, opens the date dialog there, and on
	 * confirmation writes a formatted date back and calls listener. Returned unshown; null context
	 * gives null.
	 */
	@TargetApi(11)
	public static Dialog showBirthdayPicker(final Context context, final TextView textView, final ConfirmListener listener) {
		if (context == null)
			return null;
		// Empty text keeps the defaults below; non-empty text is parsed as "year-month-day".
		String birthday = textView.getText().toString().trim();

		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH);
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);

		// DatePicker months are zero-based, so the default month 1 is February: the picker opens
		// on 1990-02-01 when the field is empty.
		int year = 1990;
		int month = 1;
		int day = 1;

		if (!TextUtils.isEmpty(birthday)) {
			// Requires at least three dash-separated parts and a day part of at least two
			// characters, e.g. "1995-07-03" gives year 1995, month 6 and day 3.
			String str[] = birthday.split("-");
			year = Integer.valueOf(str[0]);
			// Converts the one-based stored month to the picker's zero-based month and clamps it
			// to 0..11, e.g. "00" becomes 0 rather than -1.
			month = Integer.valueOf(str[1]) - 1;
			if (month < 0)
				month = 0;
			if (month > 11)
				month = 11;
			// Only the first two characters of the day part are read, so any trailing text after
			// the day is ignored.
			day = Integer.valueOf(str[2].substring(0, 2));
		}

		final StringBuffer sb = new StringBuffer();

		// If the current year is Y, a year later than Y-18 becomes Y-18. The month and day are
		// lowered to today's only when the year ends up exactly Y-18, so earlier years keep their
		// month and day.
		if (year > (nowYear - 18)) {
			year = nowYear - 18;
		}
		if (year == (nowYear - 18) && month > nowMonth) {
			month = nowMonth;
		}
		if (year == (nowYear - 18) && month == nowMonth && day > nowDay) {
			day = nowDay;
		}
		// Confirmation handler. It adds 18 years to the chosen date, and if that date is still in
		// the future it shows the age toast and keeps the field as it was.
		DatePickerDialog dateDialog = createDatePicker(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				CommonUtils.trackEvent("myPageInfoP_changeBirthday_click");
				// The year of the 18th birthday; toMillis gets it with the one-based month.
				int birthDay = year + 18;

				long time = com.l99.image2.CommonUtils.toMillis(birthDay, monthOfYear + 1, dayOfMonth);
				long timeDiff = time - System.currentTimeMillis();
				// A positive difference means the 18th birthday has not arrived yet.
				if (timeDiff > 0) {
					ToastUtil.showRes(R.string.nianling_xianzhi);
					return;
				} else {
					// sb is shared by every confirmation of this dialog, so it is cleared before
					// the new date is built.
					sb.setLength(0);
					sb.append(year).append("-");
					// Builds the string without zero padding, e.g. year 1995, monthOfYear 6, day 3
					// gives "1995-7-3" before DateStringFormatter reformats it.
					int montth = monthOfYear + 1;
					sb.append(montth).append("-");
					sb.append(dayOfMonth);

					String birthdayString = new DateStringFormatter(context).formatDate(sb.toString());
					textView.setText(birthdayString);

					// listener must be non-null; it runs only after a date that passes the age
					// check.
					listener.onConfirm();
				}
			}
		}, year, month, day);

		// Final copies of the limit so the change listener below can read them.
		final int fnowYear = nowYear - 18;
		final int fnowMonth = nowMonth;
		final int fnowDay = nowDay;
		// Re-initialises the picker with the clamped date and a listener that snaps the wheels
		// back whenever the user scrolls past the limit.
		dateDialog.getDatePicker().init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(android.widget.DatePicker view, int year1, int monthOfYear, int dayOfMonth) {
				// A later year jumps to the full limit date.
				if (year1 > fnowYear) {
					view.updateDate(fnowYear, fnowMonth, fnowDay);
				}
				// Same limit year but a later month: month and day both go to the limit.
				if (year1 == fnowYear && monthOfYear > fnowMonth) {
					view.updateDate(year1, fnowMonth, fnowDay);
				}
				// Same limit year and month but a later day: only the day is pulled back.
				if (year1 == fnowYear && monthOfYear == fnowMonth && dayOfMonth > fnowDay) {
					view.updateDate(year1, monthOfYear, fnowDay);
				}
			}
		});
		// Widening happens before the dialog is shown, so the change applies on the first layout.
		fitPickerWidth(dateDialog);
		dateDialog.setTitle(context.getString(R.string.chose_birthday));

		return dateDialog;

	}


	/**
	 * Plain constructor wrapper; month is zero-based as DatePickerDialog expects.
	 */
	public static DatePickerDialog createDatePicker(Context context, DatePickerDialog.OnDateSetListener onDateSetListener, int year, int month, int dayOfMonth) {
		return new DatePickerDialog(context, onDateSetListener, year, month, dayOfMonth);
	}

	// widens the last NumberPicker found inside the dialog's DatePicker
	@TargetApi(11)
	public static void fitPickerWidth(DatePickerDialog dateDialog) {
		// Reads DatePicker's private fields through reflection, so the result depends on the
		// platform's internal field layout. Every field whose type's simple name is NumberPicker
		// overwrites the candidate, so the one declared last wins. If none is found or none can be
		// read, nothing changes.
		Field[] datePickerFields = DatePicker.class.getDeclaredFields();
		View mNumberPickerView = null;
		for (Field datePickerField : datePickerFields) {
			// Needed to read private fields; without it get() throws and the field is skipped.
			datePickerField.setAccessible(true);

			if (datePickerField.getType().getSimpleName().equals("NumberPicker")) {
				try {
					// Reads the field from this dialog's own DatePicker instance.
					mNumberPickerView = (View) datePickerField.get(dateDialog.getDatePicker());
				} catch (Exception e) {
					// fields that cannot be read are skipped
				}

			}
		}
		if (mNumberPickerView!=null ) {
			// measure(0, 0) passes MeasureSpec UNSPECIFIED with size 0, which gives the view's
			// natural width.
			mNumberPickerView.measure(0, 0);
			// Widens by 30 percent, truncated to int, e.g. a measured width of 101 px gives 131
			// px.
			int fixWidth = (int) (mNumberPickerView.getMeasuredWidth() * 1.3F);
			// Changes the layout params directly; the new width takes effect when the picker is
			// next laid out.
			mNumberPickerView.getLayoutParams().width = fixWidth;
		}
	}

	/**
	 * Wraps a caller-inflated menu view in a dialog. The three items all report to the caller's
	 * listener, which must dismiss the dialog itself. Returned unshown.
	 */
	public static Dialog showUserMoreMenu(Context context, View convertView, android.view.View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		dialog.setContentView(convertView);
		convertView.findViewById(R.id.tv_add_blacklist).setOnClickListener(listener);
		convertView.findViewById(R.id.tv_report).setOnClickListener(listener);
		convertView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
		applyDialogWidth(dialog);
		return dialog;
	}

	/**
	 * Plain AlertDialog with no title or icon and only an OK button. Returned from create(), so
	 * the caller shows it.
	 */
	public static Dialog showAlertDialog(final Context context, int messageId, String message, boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(0);
		builder.setTitle((CharSequence) null);
		builder.setMessage(message);
		// With finish true, OK finishes the context, which must then be an Activity; otherwise
		// emptyListener just closes the alert.
		if (finish) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity) context).finish();
				}
			});
		} else {
			builder.setPositiveButton(android.R.string.ok, emptyListener);
		}
		return builder.create();
	}

	/**
	 * Chat options menu returning null for a null activity. All four items, including cancel, go
	 * to the caller's listener, which also decides when to dismiss.
	 */
	public static Dialog showChatMoreOptions(Activity activity, android.view.View.OnClickListener listener) {
		if (activity == null)
			return null;
		final Dialog optionDialog = new Dialog(activity, R.style.title_message_dialog);
		View convertView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_chat_more_option, null, false);
		convertView.findViewById(R.id.tv_clear_history).setOnClickListener(listener);
		convertView.findViewById(R.id.tv_add_blacklist).setOnClickListener(listener);
		convertView.findViewById(R.id.tv_report).setOnClickListener(listener);
		convertView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
		optionDialog.setContentView(convertView);
		applyDialogWidth(optionDialog);
		return optionDialog;
	}

	/**
	 * Daily login-award dialog. It fills up to seven day slots from loginAward.data.item,
	 * highlights today's slot, and lets a tap on the button or on today's slot play the claim
	 * animation. The animation ends by posting message 2 to handler. Returned unshown at full
	 * screen size; a null activity gives null.
	 */
	public static Dialog showLoginAwardDialog(final Activity activity, LoginAwardData loginAward, final Handler handler) {
		if (activity == null)
			return null;
		Dialog dialog = new Dialog(activity, R.style.login_award_dialog);
		View view;
		// The VIP layout blanks a null or empty vip_desc to "". The regular layout gets a button
		// that opens VIPCenterAct.
		if (loginAward.data.vip_flag) {
			view = LayoutInflater.from(activity).inflate(R.layout.new_vip_dialog_login_award, null, false);
			if (TextUtils.isEmpty(loginAward.data.vip_desc)) {
				loginAward.data.vip_desc = "";
			}
		} else {
			view = LayoutInflater.from(activity).inflate(R.layout.new_view_dialog_login_award, null, false);
			((TextView) view.findViewById(R.id.become_vip)).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNav.startActivity(activity, VIPCenterAct.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				}
			});
		}
		// Final alias so the listeners below can look up views in the chosen layout.
		final View root = view;
		// The seven slots are in day order; index i of each array belongs to item i.
		RelativeLayout[] rl_award_bg = new RelativeLayout[] { (RelativeLayout) root.findViewById(R.id.award_bg_first), (RelativeLayout) root.findViewById(R.id.award_bg_second),
				(RelativeLayout) root.findViewById(R.id.award_bg_three), (RelativeLayout) root.findViewById(R.id.award_bg_four), (RelativeLayout) root.findViewById(R.id.award_bg_five),
				(RelativeLayout) root.findViewById(R.id.award_bg_six), (RelativeLayout) root.findViewById(R.id.award_bg_seven) };
		final ImageView[] iv_flag = new ImageView[] { (ImageView) root.findViewById(R.id.award_flag_first), (ImageView) root.findViewById(R.id.award_flag_second),
				(ImageView) root.findViewById(R.id.award_flag_three), (ImageView) root.findViewById(R.id.award_flag_four), (ImageView) root.findViewById(R.id.award_flag_five),
				(ImageView) root.findViewById(R.id.award_flag_six), (ImageView) root.findViewById(R.id.award_flag_seven) };
		TextView[] tv_point = new TextView[] { (TextView) root.findViewById(R.id.award_point_first), (TextView) root.findViewById(R.id.award_point_second),
				(TextView) root.findViewById(R.id.award_point_three), (TextView) root.findViewById(R.id.award_point_four), (TextView) root.findViewById(R.id.award_point_five),
				(TextView) root.findViewById(R.id.award_point_six), (TextView) root.findViewById(R.id.award_point_seven) };
		TextView[] tv_day = new TextView[] { (TextView) root.findViewById(R.id.day_first), (TextView) root.findViewById(R.id.day_second), (TextView) root.findViewById(R.id.day_three),
				(TextView) root.findViewById(R.id.day_four), (TextView) root.findViewById(R.id.day_five), (TextView) root.findViewById(R.id.day_six), (TextView) root.findViewById(R.id.day_seven) };
		final ImageView[] anim_iv = new ImageView[] { (ImageView) root.findViewById(R.id.first_anim_iv), (ImageView) root.findViewById(R.id.second_anim_iv),
				(ImageView) root.findViewById(R.id.three_anim_iv), (ImageView) root.findViewById(R.id.four_anim_iv), (ImageView) root.findViewById(R.id.five_anim_iv),
				(ImageView) root.findViewById(R.id.six_anim_iv), (ImageView) root.findViewById(R.id.seven_anim_iv) };
		// Fills min(item count, 7) slots; extra items are ignored, and slots without an item keep
		// the layout's defaults.
		int num = loginAward.data.item.size();
		int nowFlagIndex = 0;
		for (int i = 0; i < num && i < 7; i++) {
			LoginAwardData.Item item = loginAward.data.item.get(i);
			// Only type 0 items get a "<count>银币" label, e.g. count 50 gives "50银币"; other types
			// keep the layout text.
			if (item.type == 0) {
				tv_point[i].setText(item.count + "银币");
			}
			// A received day shows its flag. Otherwise an item with now_flag gets the highlight
			// and becomes the claim index; if several carry now_flag the last one wins, and if
			// none do the index stays 0.
			if (item.receive_flag) {
				iv_flag[i].setVisibility(View.VISIBLE);
			} else if(item.now_flag){
				rl_award_bg[i].setBackgroundResource(R.drawable.bg_highlight);
				iv_flag[i].setVisibility(View.INVISIBLE);
				nowFlagIndex = i;
			}
			// Every slot's caption is "第<day>天" built from the item's day field.
			tv_day[i].setText("第" + item.day + "天");
		}

		TextView get_award = (TextView) root.findViewById(R.id.get_award);
		// Final copy of the claim index for the listener.
		final int clickIndex = nowFlagIndex;
		// The clicked flag makes the claim run once per dialog; the tracking event above the guard
		// still fires on every tap.
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
			private boolean clicked = false;

			@Override
			public void onClick(View v) {
				CommonUtils.trackEvent("login_bonus");
				if (clicked)
					return;
				clicked = true;
				// While the "is_new_user" preference exists, the first claim records whether the
				// button or the picture was tapped and then removes the key, so later dialogs skip
				// this event.
				if (SpHelper.contains("is_new_user")) {
					String postion = (v.getId() == R.id.get_award) ? "按钮" : "图片";
					CommonUtils.trackEventWithParam(postion, "getLoginAwardP_get_click");
					SpHelper.remove("is_new_user");
					SpHelper.commit();
				}
				// Slots 0 to 5 play the stamp animation with a sound; slot 6 plays the box
				// animation.
				if (clickIndex < 6) {
					// A new MediaPlayer per claim, released by its completion listener once the
					// sound ends.
					final MediaPlayer mediaPlayer = MediaPlayer.create(activity, R.raw.login_prize);
					mediaPlayer.setLooping(false);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mediaPlayer.start();

					AnimationSet animSet = new AnimationSet(true);
					// < 定义一个补间动画Scale动画
					ScaleAnimation scaleAnim = new ScaleAnimation(10.0f, 1.0f, 10.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					// The set scales the stamp from 10x down to 1x around its centre while fading
					// from 0.1 to 0.8 alpha, over 300 ms with an accelerate factor of 2.
					AlphaAnimation avaAnim = new AlphaAnimation(0.1f, 0.8f);
					animSet.setDuration(300);
					AccelerateInterpolator ai = new AccelerateInterpolator(2.0f);
					animSet.addAnimation(scaleAnim);
					animSet.addAnimation(avaAnim);
					animSet.setInterpolator(ai);
					anim_iv[clickIndex].setVisibility(View.VISIBLE);
					anim_iv[clickIndex].startAnimation(animSet);
					// When the stamp lands, the animated copy hides, the day's received flag
					// appears, and message 2 is posted one second later; handler must be non-null.
					animSet.setAnimationListener(new Animation.AnimationListener() {
						// 动画的结束调用
						@Override
						public void onAnimationEnd(Animation animation) {
							anim_iv[clickIndex].setVisibility(View.INVISIBLE);
							iv_flag[clickIndex].setVisibility(View.VISIBLE);
							handler.sendEmptyMessageDelayed(2, 1000);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
						}

						@Override
						public void onAnimationStart(Animation arg0) {
						}
					});
				} else {
					// Seventh-day effect: the box grows from 0.2x to full size in 1 s, then its
					// lid moves up, and at the end the closed box is swapped for the big reward
					// view.
					final RelativeLayout anim_rl = (RelativeLayout) root.findViewById(R.id.box_anim);
					final ImageView light_iv = (ImageView) root.findViewById(R.id.light);
					final ImageView img_top_iv = (ImageView) root.findViewById(R.id.img_top);
					// Absolute pixel deltas: the lid moves from y offset 1 to -40, i.e. 41 px up,
					// over 1 s, and fillAfter keeps it there.
					final TranslateAnimation translateAnimation = new TranslateAnimation(1.0f, 1.0f, 1.0f, -40.0f);
					translateAnimation.setDuration(1000);
					translateAnimation.setFillAfter(true);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							anim_rl.findViewById(R.id.box_all).setVisibility(View.GONE);
							anim_rl.findViewById(R.id.big_point).setVisibility(View.VISIBLE);
						}
					});
					// The lid animation starts from this set's end listener, so the lift follows
					// the 1 s growth.
					AnimationSet as = new AnimationSet(true);
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					as.addAnimation(scaleAnimation);
					as.setDuration(1000);
					as.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							img_top_iv.startAnimation(translateAnimation);
						}
					});
					anim_rl.setVisibility(View.VISIBLE);
					anim_rl.startAnimation(as);
					// The light rotates a full turn while fading from 0.5 to 1 alpha over 4 s,
					// longer than the 1 s growth plus the 1 s lift.
					AnimationSet animSet = new AnimationSet(true);
					RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					AlphaAnimation avaAnim = new AlphaAnimation(0.5f, 1f);
					animSet.setDuration(4000);
					animSet.addAnimation(rotateAnim);
					animSet.addAnimation(avaAnim);
					animSet.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation arg0) {
							// Message 2 goes out as soon as the 4 s light animation ends, by which
							// time both box steps have finished.
							handler.sendEmptyMessage(2);
						}
					});
					light_iv.startAnimation(animSet);
				}
			}
		};
		// Only the button and today's slot accept the claim; the other slots have no listener.
		get_award.setOnClickListener(listener);
		rl_award_bg[nowFlagIndex].setOnClickListener(listener);
		dialog.setContentView(root);
		// The window covers the whole screen using the app's stored screen size.
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.width = DoveboxApp.screenWidth;
		wl.height = DoveboxApp.screenHeight;
		dialog.getWindow().setAttributes(wl);
		return dialog;
	}


	/**
	 * Same as showShareDialogByType with type 0, the default layout with all three share buttons
	 * wired.
	 */
	public static Dialog showShareOptions(Activity activity, android.view.View.OnClickListener listener, boolean card, boolean popup) {
		return showShareDialogByType(activity, listener, card, popup, 0);
	}

	/**
	 * Bottom share sheet whose layout depends on type: 1 the live layout, 2 a second layout,
	 * anything else the default layout. Every button goes to the caller's listener. Returns null
	 * for a null activity and returns the dialog unshown.
	 */
	public static Dialog showShareDialogByType(Activity activity, android.view.View.OnClickListener listener, boolean card, boolean popup, int type) {
		if (activity == null)
			return null;
		View mRoot;
		if (type == 1) {
			mRoot = activity.getLayoutInflater().inflate(R.layout.dialog_live_share_layout, null);
		} else if (type == 2) {
			mRoot = activity.getLayoutInflater().inflate(R.layout.dialog_new_share_layout_02, null);
		} else {
			mRoot = activity.getLayoutInflater().inflate(R.layout.dialog_new_share_layout, null);
		}
		// The card button is hidden by default and appears and gets a listener only when card is
		// true.
		if (card) {
			mRoot.findViewById(R.id.share_to_card).setVisibility(View.VISIBLE);
			mRoot.findViewById(R.id.share_to_card).setOnClickListener(listener);
		}
		
		// Only type 1 shows the hall button; for other types it keeps the layout's visibility.
		if(type == 1){
			mRoot.findViewById(R.id.share_to_hall).setVisibility(View.VISIBLE);
			
		}
		
		mRoot.findViewById(R.id.share_to_wx_friends).setOnClickListener(listener);
		mRoot.findViewById(R.id.share_to_wx_friend).setOnClickListener(listener);
		// Only type 0 wires the phone-friend button, e.g. type 5 inflates the default layout but
		// leaves that button without a listener.
		if(type == 0){
			mRoot.findViewById(R.id.share_to_phone_friend).setOnClickListener(listener);
		}
		
		// The hall and cancel buttons are wired for every type, so each layout must contain those
		// ids.
		mRoot.findViewById(R.id.share_to_hall).setOnClickListener(listener);
		mRoot.findViewById(R.id.btn_cancel).setOnClickListener(listener);
		
		Dialog convertView;
		// popup picks the popupwindow_dialog style and disables closing on outside taps; otherwise
		// the choose_photo style is used and outside taps close the sheet.
		if (popup) {
			convertView = new Dialog(activity, R.style.popupwindow_dialog);
		} else {
			convertView = new Dialog(activity, R.style.choose_photo_dialog);
		}
		convertView.setContentView(mRoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		Window window = convertView.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.x = 0;
		// 计算显示位置为屏幕底部
		int y = activity.getWindowManager().getDefaultDisplay().getHeight();
		wlp.y = y;
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		convertView.onWindowAttributesChanged(wlp);
		if (popup) {
			convertView.setCanceledOnTouchOutside(false);
		} else {
			convertView.setCanceledOnTouchOutside(true);
		}

		return convertView;
	}

	/**
	 * Photo preview options menu; null activity gives null. Save and report go to the caller's
	 * listener, and cancel dismisses here.
	 */
	public static Dialog showPreviewPhotoOptions(Activity activity, android.view.View.OnClickListener listener, boolean forAvatar) {
		if (activity == null)
			return null;
		final Dialog optionDialog = new Dialog(activity, R.style.title_message_dialog);
		View convertView = LayoutInflater.from(activity).inflate(R.layout.view_dialog_preview_photo_option, null, false);
		convertView.findViewById(R.id.tv_save).setOnClickListener(listener);
		convertView.findViewById(R.id.tv_report).setOnClickListener(listener);
		// An avatar preview hides report and its divider. Any other preview hides save and its
		// divider unless the "save_btn_visible" preference is true.
		if (forAvatar) {
			convertView.findViewById(R.id.iv_report_line).setVisibility(View.GONE);
			convertView.findViewById(R.id.tv_report).setVisibility(View.GONE);

		} else if (!SpHelper.getBoolean("save_btn_visible", false)) {
			convertView.findViewById(R.id.tv_save).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_clear_history_tip).setVisibility(View.GONE);
		}
		convertView.findViewById(R.id.tv_cancel).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionDialog.dismiss();
			}
		});
		optionDialog.setContentView(convertView);
		applyDialogWidth(optionDialog);
		return optionDialog;
	}

	/**
	 * Four-button bottom share sheet with the same bottom positioning as the other share sheets.
	 * It has no null guard, so activity must be non-null. Returned unshown.
	 */
	public static Dialog createShareDialog(Activity activity, android.view.View.OnClickListener listener) {
		final View mRoot = activity.getLayoutInflater().inflate(R.layout.dialog_share_four, null);
		mRoot.findViewById(R.id.btn_wx_friends_circle).setOnClickListener(listener);
		mRoot.findViewById(R.id.btn_share_wx_friends).setOnClickListener(listener);
		mRoot.findViewById(R.id.btn_share_qq_zone).setOnClickListener(listener);
		mRoot.findViewById(R.id.btn_share_sina_weibo).setOnClickListener(listener);
		final Dialog convertView = new Dialog(activity, R.style.choose_photo_dialog);
		convertView.setContentView(mRoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		Window window = convertView.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.x = 0;
		// 计算显示位置为屏幕底部
		int y = activity.getWindowManager().getDefaultDisplay().getHeight();
		wlp.y = y;
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		convertView.onWindowAttributesChanged(wlp);
		convertView.setCanceledOnTouchOutside(true);
		return convertView;

	}
	/**
	 * Broadcast filter drop-down for the hall screen. It marks the row matching
	 * HallFragment.hallType, and a tap stores the new type back into HallFragment.hallType,
	 * dismisses, and calls listener.
	 */
	public static Dialog showBroadcastFilter(final Context context, final int topicId, final ConfirmListener listener) {
		final Dialog viewChooseBroadcast = new Dialog(context, R.style.popupwindow_dialog_no_border);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_diaglog_choose_broadcast_2, null, false);
		View all_broadcast = view.findViewById(R.id.all_broadcast);
		View systenm_broadcast = view.findViewById(R.id.systenm_broadcast);
		View my_broadcast = view.findViewById(R.id.my_broadcast);
		View atme_broadcast = view.findViewById(R.id.atme_broadcast);
		TextView hallText = (TextView) view.findViewById(R.id.hallText);
		TextView systemBroadcastText = (TextView) view.findViewById(R.id.systemBroadcastText);
		TextView myBroadcastText = (TextView) view.findViewById(R.id.myBroadcastText);
		TextView meText = (TextView) view.findViewById(R.id.meText);
		List<View> list = new ArrayList<View>();
		list.add(all_broadcast);
		list.add(systenm_broadcast);
		list.add(my_broadcast);
		list.add(atme_broadcast);
		final List<TextView> textList = new ArrayList<TextView>();
		textList.add(hallText);
		textList.add(systemBroadcastText);
		textList.add(myBroadcastText);
		textList.add(meText);
		// Maps the stored type to a row: 0 and 1 stay the same, while 4 and 5 drop by 2 to rows 2
		// and 3, e.g. type 5 selects the "@me" row.
		int showHallType = HallFragment.hallType;
		if (showHallType >= 4) {
			showHallType -= 2;
		}
		// Exactly one row is selected when the mapped value is 0 to 3; any other value leaves
		// every row unselected.
		for(int i = 0 ; i < textList.size();i++ ){
			if(i == showHallType){
				textList.get(i).setSelected(true);
			}else{
				textList.get(i).setSelected(false);
			}
		}
		if (!HallFragment.showBroadcast) {
			if (textList.get(textList.size() - 1) != null && textList.get(textList.size() - 1).isSelected()) {
				HallFragment.showBroadcast = false;
			}
		}
		// Rows and stored types differ: row 0 stores 0, row 1 stores 1, row 2 stores 4 and row 3
		// stores 5.
		android.view.View.OnClickListener onBroadcastListener = new android.view.View.OnClickListener() {
			int index = HallFragment.hallType;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.all_broadcast:
					CommonUtils.trackEventWithParam("全部", "hallP_radio_choose");
					index = 0;
					HallFragment.hallType = index;
					break;
				case R.id.systenm_broadcast:
					CommonUtils.trackEventWithParam("系统", "hallP_radio_choose");
					index = 1;
					HallFragment.hallType = 1;
					break;
				case R.id.my_broadcast:
					CommonUtils.trackEventWithParam("我发的", "hallP_radio_choose");
					index = 2;
					HallFragment.hallType = 4;
					break;
				case R.id.atme_broadcast:
					CommonUtils.trackEventWithParam("At我", "hallP_radio_choose");
					index = 3;
					HallFragment.hallType = 5;
					break;
				}
				// Moves the selection highlight to the tapped row before closing.
				if (index != -1) {
					for (int i = 0; i < textList.size(); i++) {
						if(i == index)
						{
							textList.get(i).setSelected(true);
						} else{
							textList.get(i).setSelected(false);
						}
					}

				}
				if (viewChooseBroadcast.isShowing()) {
					viewChooseBroadcast.dismiss();
				}
				// listener must be non-null; it runs after the new type is stored, so it can
				// reload with HallFragment.hallType.
				listener.onConfirm();
			}
		};
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnClickListener(onBroadcastListener);
		}
		viewChooseBroadcast.setContentView(view);
		Window window = viewChooseBroadcast.getWindow();
		// Centred horizontally at the top, 50 dp down and 140 dp wide.
		if (window != null) {
			WindowManager.LayoutParams params = window.getAttributes();
			window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			params.y = com.l99.image2.CommonUtils.dp2px(context, 50);
			params.width = com.l99.image2.CommonUtils.dp2px(context, 140);
			viewChooseBroadcast.getWindow().setAttributes(params);
		}
		viewChooseBroadcast.setCanceledOnTouchOutside(true);
		viewChooseBroadcast.setCancelable(true);

		return viewChooseBroadcast;
	}

	/**
	 * Speed-match limit dialog. For a VIP it shows an OK label and hides the tip. For others the
	 * button routes to the VIP centre through SchemeRouter, which needs the context to be an
	 * Activity. Returned unshown.
	 */
	public static Dialog showSpeedMatchDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_speed_match_one_button, null, false);
		TextView tvGetMoreChance = (TextView) view.findViewById(R.id.tv_get_more_chance);
		TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		final NYXUser p_user = DoveboxApp.getInstance().getCurrentUser();
		if (p_user != null && p_user.isVip()) {
			tvGetMoreChance.setText(context.getString(R.string.ok));
			tv_tip.setVisibility(View.GONE);
		} else {
			tvGetMoreChance.setText(context.getString(R.string.speed_match_get_more));
			tv_tip.setVisibility(View.VISIBLE);
		}

		tvGetMoreChance.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog always closes first; a null user or a VIP stops there.
				if (p_user == null || p_user.isVip()) {
					return;
				}
				SchemeRouter.routeUrl((Activity) context, "chuangshang://vipcenter/");
			}
		});

		view.findViewById(R.id.ivbtn_close).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		// Six sevenths of the screen, e.g. 1080 px gives 6480 / 7 = 925 px after integer
		// truncation.
		wl.width = DoveboxApp.screenWidth * 6 / 7;
		dialog.getWindow().setAttributes(wl);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	// 附近的人VIP弹框
	public static Dialog showNearbyVipDialog(final Context context, String message) {
		// VIP prompt for the nearby list: message is inserted into the nearby_vip_tip_format
		// string and the button labels are fixed. Confirm opens the VIP centre, so context must be
		// an Activity. Returned unshown.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button, null, false);
		((TextView) view.findViewById(R.id.message)).setText(String.format(context.getString(R.string.nearby_vip_tip_format), message));
		((TextView) view.findViewById(R.id.confirm)).setText("火速开通");
		((TextView) view.findViewById(R.id.cancel)).setText("算了吧");
		dialog.setContentView(view);

		applyDialogWidth(dialog);
		view.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.trackEventWithParam("火速开通", "nearbyP_toBeVIP_choose");
				SchemeRouter.openVipCenter((Activity) context);
				dialog.dismiss();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.trackEventWithParam("算了吧", "nearbyP_toBeVIP_choose");
				dialog.dismiss();
			}
		});
		return dialog;
	}

	// 上传头像提示

	public static Dialog showUploadAvatarTip(final Context context, final Bundle bundle) {


		// Avatar upload prompt sized to 268 x 248 dp. Upload opens EditUserInfoActivity with the
		// caller's bundle, and the other button only closes. Both record a tracking event.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_upload_avatar_tip, null, false);


		TextView tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
		((TextView)view.findViewById(R.id.tv_upload)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tracking first, then dismiss, then navigation; context must be an Activity for
				// the cast.
				CommonUtils.trackEventWithParam("上传头像", "quickmatch_hint");
				dialog.dismiss();
				ActivityNav.startActivity((Activity) context, EditUserInfoActivity.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);

			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				CommonUtils.trackEventWithParam("我知道了", "quickmatch_hint");
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = com.l99.bedutils.text.CommonUtils.dpToPx(268);
		lp.height = com.l99.bedutils.text.CommonUtils.dpToPx(248);


		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Mall menu anchored at the top-right, 12 dp in from the right and 50 dp down. All three items
	 * go to the caller's listener. Returned unshown.
	 */
	public static Dialog showMallItemMenu(final Context context, android.view.View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.popupwindow_dialog_no_border);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_dialog_choose_mall_item, null, false);
		view.findViewById(R.id.delivery_address).setOnClickListener(listener);
		view.findViewById(R.id.exchange_record).setOnClickListener(listener);
		view.findViewById(R.id.withdraw_cash).setOnClickListener(listener);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// With RIGHT gravity, x counts inward from the right edge.
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.y = com.l99.image2.CommonUtils.dp2px(context, 50);
		params.x = com.l99.image2.CommonUtils.dp2px(context, 12);
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		return dialog;

	}
	
		/**
		 * Activity-ad dialog with a close icon and a picture loaded from imageurl. Tapping the
		 * picture tracks an event chosen by the current play state and routes to url without
		 * closing the dialog.
		 */
		public static Dialog showActivityAdDialog(final Activity context,final String url,int height,String imageurl) {
			
			final Dialog dialog = new Dialog(context,R.style.title_message_dialog);
			View mtabView = LayoutInflater.from(context).inflate(R.layout.dialog_last_new_activity, null, false);
			ImageView closePic = (ImageView)mtabView.findViewById(R.id.close_pic);
			SimpleDraweeView adPic = (SimpleDraweeView)mtabView.findViewById(R.id.ad_pic);
			closePic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			adPic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Play state 0 picks the first-page event name; any other state picks the
					// second-page one.
					CommonUtils.trackEvent(AppSessionState.getInstance().getPlayState() == 0 ? "firstPageP_activityAd_click" : "secondPageP_activityAd_click");
						SchemeRouter.routeUrl(context, url);
				}
			});
			ImageLoader.displayImage(adPic, imageurl);
			dialog.setContentView(mtabView);
			
			return dialog;
			
		} 

	/**
	 * Same as showConfirmDialog but with the no-tip layout: each button reports its own code, then
	 * dismisses, and the dialog shows itself.
	 */
	public static void showConfirmCancelNoTip(Context context, String message, String confirm, String cancel, final android.content.DialogInterface.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_two_button_no_tip, null, false);
		((TextView) view.findViewById(R.id.message)).setText(message);
		dialog.setContentView(view);

		applyDialogWidth(dialog);
		TextView confirmText = ((TextView) view.findViewById(R.id.confirm));
		confirmText.setText(confirm);
		confirmText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.cancel);
		cancelText.setText(cancel);
		cancelText.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Full-screen web-view container that returns null for a null context. setCancelable(false)
	 * blocks outside taps, and BACK is handled by the key listener instead.
	 */
	public static Dialog showWebViewDialog(Context context) {
		if (context == null)
			return null;
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_webview, null, false));
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DoveboxApp.screenWidth;
		lp.height = DoveboxApp.screenHeight;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(false);
		// Every key is consumed. BACK closes the dialog on its first event, and the isShowing
		// guard makes the second event (down then up) do nothing.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing()) {
					dialog.dismiss();
				}
				return true;
			}
		});
		return dialog;
	}

	/**
	 * Developer settings dialog that shows itself. Two buttons prefill the host field. online and
	 * offline store the intranet flag (offline also stores the host) and restart the app. Another
	 * button opens a link-test fragment, and the last one deletes stored chat messages and reports
	 * the count.
	 */
	public static Dialog showTestDialog(final Activity activity, final FragmentManager manager) {
		final Dialog dialog = new Dialog(activity, R.style.title_message_dialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_test, null, false);
		dialog.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DoveboxApp.screenWidth;
		dialog.getWindow().setAttributes(lp);
		final EditText content = (EditText) view.findViewById(R.id.content);
		View btnFirstHost = view.findViewById(R.id.btn_peter);
		View btnInnerHost = view.findViewById(R.id.btn_inner);
		btnFirstHost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host text comes from ApiClient2.backendOr with a built-in fallback.
				content.setText(com.l99.api.ApiClient2.backendOr("http://203.0.113.24:8080/demo-api/"));
			}
		});
		btnInnerHost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.setText(com.l99.api.ApiClient2.backendOr("http://203.0.113.21/"));
			}
		});
		View online = view.findViewById(R.id.online);
		View offline = view.findViewById(R.id.offline);
		View clearMsg = view.findViewById(R.id.clear_msg);
		view.findViewById(R.id.test_ip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragmentHelper.showFragment(manager, TestLinkDialogFragment.class);
			}
		});
		// The flag is committed before exitApp because exitApp ends the process and nothing after
		// that can write preferences.
		online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpHelper.putBoolean(DoveboxApp.KEY_INTRANET_MODE, false);
				SpHelper.commit();
				ToastUtil.show("已经设置为外网，重新启动后生效");
				exitApp(activity);
				dialog.dismiss();
			}
		});
		offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed host is stored together with the mode flag, so both apply on the
				// next start.
				SpHelper.putString(DoveboxApp.KEY_INTRANET_HOST, content.getText().toString().trim());
				SpHelper.putBoolean(DoveboxApp.KEY_INTRANET_MODE, true);
				SpHelper.commit();
				ToastUtil.show("已经设置为内网，重新启动后生效");
				exitApp(activity);
				dialog.dismiss();
			}
		});
		clearMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the count returned by deleteMsgsBeforeOneMonth; zero shows the "nothing
				// cleared" toast.
				int deleted = MQTTDbOperation.getInstance().deleteMsgsBeforeOneMonth();
				ToastUtil.show(deleted > 0 ? "成功清理" + deleted + "条消息" : "没有清理任何消息");
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Restarts the app. It posts ExitAppEvent so subscribers can close, finishes the given
	 * activity unless it is already finishing, runs the app's exit and cleanup steps, and then
	 * kills its own process. Every step must come before killProcess, since the process ends
	 * there.
	 */
	private static void exitApp(Activity activity) {
		EventBus.getDefault().post(new ExitAppEvent());
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
		DoveboxApp app = DoveboxApp.getInstance();
		app.prepareExit();
		app.cleanUp();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Rank period drop-down. charmRank and dayWeekOnly pick the label set, and the third option
	 * appears only when dayWeekOnly is false. listType picks the checked option, and every option
	 * goes to the caller's listener. Returned unshown.
	 */
	public static Dialog showRankDialog(Context context, boolean charmRank, String listType, boolean dayWeekOnly, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.popupwindow_dialog_no_border);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_popup_rank, null, false);
		RadioButton rankDay = (RadioButton) view.findViewById(R.id.rank_day);
		RadioButton rankWeek = (RadioButton) view.findViewById(R.id.rank_week);
		RadioButton rankAll = (RadioButton) view.findViewById(R.id.rank_all);
		// Four label sets: charm with three options, receive with two, rich with three, and send
		// with two.
		if (charmRank) {
			if (!dayWeekOnly) {
				rankAll.setVisibility(View.VISIBLE);
				rankDay.setText(context.getString(R.string.day_charm_rank));
				rankWeek.setText(context.getString(R.string.week_charm_rank));
				rankAll.setText(context.getString(R.string.month_charm_rank));
			} else {
				rankDay.setText(context.getString(R.string.day_receive_rank));
				rankWeek.setText(context.getString(R.string.week_receive_rank));
			}
		} else if (!dayWeekOnly) {
			rankAll.setVisibility(View.VISIBLE);
			rankDay.setText(context.getString(R.string.day_rich_rank));
			rankWeek.setText(context.getString(R.string.week_rich_rank));
			rankAll.setText(context.getString(R.string.month_rich_rank));
		} else {
			rankDay.setText(context.getString(R.string.day_send_rank));
			rankWeek.setText(context.getString(R.string.week_send_rank));
		}
		// Empty or the day type checks day, the week type checks week, and any other value checks
		// the third option, even when that option is not shown.
		if (!TextUtils.isEmpty(listType) && !TextUtils.equals(listType, context.getString(R.string.list_type_day))) {
			if (TextUtils.equals(listType, context.getString(R.string.list_type_week))) {
				rankWeek.setChecked(true);
			} else {
				rankAll.setChecked(true);
			}
		} else {
			rankDay.setChecked(true);
		}
		rankDay.setOnClickListener(listener);
		rankWeek.setOnClickListener(listener);
		rankAll.setOnClickListener(listener);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = com.l99.image2.CommonUtils.dp2px(context, 144);
		// With CENTER_HORIZONTAL gravity, x shifts from the centre: -72 dp places the charm menu
		// left of centre and +72 dp places the other menu to the right.
		params.x = com.l99.image2.CommonUtils.dp2px(context, charmRank ? -72 : 72);
		params.y = com.l99.image2.CommonUtils.dp2px(context, 95);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

	// 直播申请框
	public static Dialog showLiveApplyDialog(Context context, final ConfirmListener2 confirmListener) {
		// Live-stream application dialog with one button that runs the optional callback and then
		// closes. Returned unshown.
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_live_apply, null, false);
		dialog.setContentView(view);

		applyDialogWidth(dialog);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * One-button dialog with a title and a message; the button runs the optional callback and then
	 * closes. Returned unshown.
	 */
	public static Dialog showOneButtonTitleDialog(Context context, String message, String message2, String confirm, final ConfirmListener2 confirmListener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_onebtn_with_title, null, false);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		((TextView) view.findViewById(R.id.tv_title)).setText(message);
		((TextView) view.findViewById(R.id.tv_msg)).setText(message2);
		TextView btnConfirm = ((TextView) view.findViewById(R.id.btn_confirm));
		btnConfirm.setText(confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Message dialog in the popupwindow_dialog style that shows itself; its only button closes it.
	 */
	public static void showSingleOkDialog(Context context, String message) {
		final Dialog dialog = new Dialog(context, R.style.popupwindow_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_one_button, null, false);
		((TextView) view.findViewById(R.id.tv_msg)).setText(message);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * @param ctx
	 * @param msg
	 */
	public static Dialog showMessageOneButtonDialog(final Context ctx, String msg, final ConfirmListener2 confirmListener) {
		// One-button message dialog. Confirm runs the optional callback and closes, while a BACK
		// release finishes ctx, which must be an Activity. Returned unshown.
		final Dialog dialog = new Dialog(ctx, R.style.title_message_dialog);
		View view = LayoutInflater.from(ctx).inflate(R.layout.view_dialog_one_button, null, false);

		((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
		dialog.setContentView(view);
		applyDialogWidth(dialog);
		view.findViewById(R.id.btn_confirm).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.confirmListener();
				}
				dialog.dismiss();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP finishes the activity once per BACK press instead of on
				// both the down and up events.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					((Activity) ctx).finish();
				}
				// Returning false lets the dialog's own BACK handling run too, so the dialog is
				// cancelled while the activity finishes.
				return false;
			}
		});
		return dialog;
	}

	/**
	 * Bolds, resizes and colours text[spanStart, spanEnd). The size flag true makes the size count
	 * in density-independent pixels, and EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
	 * outside the styling.
	 */
	private static SpannableString createStyledSpan(Context context, int spanStart, int spanEnd, int sizeSp, int colorRes, String text) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(sizeSp, true), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(context, colorRes)), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * End-of-broadcast summary with viewer count, formatted duration and points. BACK and outside
	 * taps cannot close it through the normal path. Its button and a BACK release both dismiss it
	 * and finish context, which must be an Activity.
	 */
	public static Dialog showLiveFinishDialog(final Context context, long viewNum, long time, long points) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_live_finish, null);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		applyDialogWidth(dialog);

		// Styles only the duration after the 3-character prefix, e.g. 3725 s gives "时长 01:02:05"
		// with the span starting at index 3.
		String timeStr = "时长 " + formatDuration(time);
		SpannableString timeSpan = createStyledSpan(context, "时长 ".length(), timeStr.length(), 13, R.color.header_title_color, timeStr);

		// Styles the part after the 5-character prefix, e.g. points 50 gives "您的积分 +50" with "+50"
		// at 17 in the points colour.
		String pointsStr = "您的积分 +" + points;
		SpannableString pointsSpan = createStyledSpan(context, "您的积分 ".length(), pointsStr.length(), 17, R.color.points_color, pointsStr);

		TextView tv_num = (TextView) view.findViewById(R.id.watch_num);
		TextView tv_time = (TextView) view.findViewById(com.l99.R.id.time);
		TextView tv_point = (TextView) view.findViewById(R.id.point);
		// The leading space separates the number from the label in the layout.
		tv_num.setText(" " + viewNum);
		tv_time.setText(timeSpan);
		tv_point.setText(pointsSpan);
		view.findViewById(R.id.btn_accept).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				((Activity) context).finish();
			}
		});

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes every key and acts only on a BACK release, so the activity finishes
				// once per press.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					dialog.dismiss();
					((Activity) context).finish();
				}
				return true;
			}
		});
		return dialog;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, each padded to two digits when below 10,
	 * e.g. 3725 gives 1 h, 125 s left, 2 min, 5 s, printed as "01:02:05". Hours have no upper
	 * bound, e.g. 360000 gives "100:00:00".
	 */
	private static String formatDuration(long seconds) {
		long hours = seconds / 3600;
		long remains = seconds % 3600;
		long minutes = remains / 60;
		long second = remains % 60;

		return (hours < 10 ? "0" + hours : hours) + ":" + (minutes < 10 ? "0" + minutes : minutes) + ":" + (second < 10 ? "0" + second : second);
	}

	/**
	 * Sort drop-down with two options. The rule CSGuideReadFragment.getSortRule(type) returns
	 * picks the selected one: 1 selects time and any other value selects popularity. Returned
	 * unshown.
	 */
	public static Dialog showSortDialog(Context context, View.OnClickListener listener, int type) {
		Dialog dialog = new Dialog(context, R.style.popupwindow_dialog_no_border);
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_sort, null, false);
		TextView sortByTime = (TextView) view.findViewById(R.id.sortByTime);
		TextView sortByHot = (TextView) view.findViewById(R.id.sortByHot);
		if (CSGuideReadFragment.getSortRule(type) == 1) {
			sortByTime.setSelected(true);
			sortByHot.setSelected(false);
		} else {
			sortByTime.setSelected(false);
			sortByHot.setSelected(true);
		}
		sortByTime.setOnClickListener(listener);
		sortByHot.setOnClickListener(listener);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = com.l99.image2.CommonUtils.dp2px(context, 120);
		params.x = com.l99.image2.CommonUtils.dp2px(context, 5);
		params.y = com.l99.image2.CommonUtils.dp2px(context, 50);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

	/**
	 * Live menu drop-down anchored at the top-right. A red dot follows the
	 * "anchor_first_look_earn" preference, and the contribution and administrator items appear
	 * only for accounts that have opened a live room. Every item goes to the caller's listener.
	 */
	public static Dialog showLiveMenuDialog(Context context, View.OnClickListener listener) {
		Dialog dialog = new Dialog(context, R.style.popupwindow_dialog_no_border);
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_start_live, null, false);
		View startLive = view.findViewById(R.id.ll_startLive);
		View myFocus = view.findViewById(R.id.ll_myFocus);
		View contribute = view.findViewById(R.id.ll_contribute);
		final View contributePoint = view.findViewById(R.id.contribute_point);
		View myAdministrators = view.findViewById(R.id.ll_my_administrators);
		startLive.setOnClickListener(listener);
		myFocus.setOnClickListener(listener);
		myAdministrators.setOnClickListener(listener);
		// The preference defaults to true, so the dot shows until something stores false.
		if (SpHelper.getBoolean("anchor_first_look_earn", true)) {
			contributePoint.setVisibility(View.VISIBLE);
		} else {
			contributePoint.setVisibility(View.INVISIBLE);
		}
		// The key is the account id followed by "is_open_live", so each account has its own flag.
		if (DoveboxApp.getInstance().getCurrentUser() != null && SpHelper.getBoolean(DoveboxApp.getInstance().getCurrentUser().account_id + "is_open_live", false)) {
			contribute.setVisibility(View.VISIBLE);
			contribute.setOnClickListener(listener);
			myAdministrators.setVisibility(View.VISIBLE);
			myAdministrators.setOnClickListener(listener);
		} else {
			contribute.setVisibility(View.GONE);
			myAdministrators.setVisibility(View.GONE);
		}
		view.findViewById(R.id.ll_anchors_rank).setOnClickListener(listener);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = com.l99.image2.CommonUtils.dp2px(context, 140);
		params.x = com.l99.image2.CommonUtils.dp2px(context, 12);
		params.y = com.l99.image2.CommonUtils.dp2px(context, 50);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(params);
		// The dot is re-read on every show, so a dialog kept and reopened reflects the
		// preference's latest value.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface di) {
				if (SpHelper.getBoolean("anchor_first_look_earn", true)) {
					contributePoint.setVisibility(View.VISIBLE);
				} else {
					contributePoint.setVisibility(View.INVISIBLE);
				}
			}
		});
		return dialog;
	}

	/**
	 * Non-cancelable rules notice that shows itself, with anchor or viewer wording picked by
	 * isAnchor. The keywords listed for the chosen text are coloured through SpanHelper. Only its
	 * button closes it.
	 */
	public static void showFirstEnterLiveTip(Context context, boolean isAnchor) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_first_enter_live, null, false);
		dialog.setCancelable(false);
		dialog.setContentView(view);
		TextView tips = (TextView) view.findViewById(R.id.tips);
		List<String> keywords = new ArrayList<>();
		SpannableString text;
		if (isAnchor) {
			text = new SpannableString("我们提倡绿色直播，封面和直播内容含涉黄、低俗、暴露、吸烟等都将被禁言，严重者封停账号。");
			keywords.add("涉黄");
			keywords.add("低俗");
			keywords.add("暴露");
			keywords.add("吸烟");
		} else {
			text = new SpannableString("直播中，涉黄、恶意、粗俗、攻击性言论，超管发现将直接扣除1000金币或10000银币，并禁言2小时。");
			keywords.add("涉黄");
			keywords.add("恶意");
			keywords.add("粗俗");
			keywords.add("攻击性言论");
		}
		// SPANNABLE keeps the coloured keywords as spans in the TextView.
		tips.setText(SpanHelper.colorKeywords(keywords, text, R.color.points_color), TextView.BufferType.SPANNABLE);
		view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Free-text input for a date application that shows itself. The button label switches with the
	 * text, and confirm passes the text to listener, even when empty, and then closes.
	 */
	public static void showInputDialog(Context context, final TrystDetailActivity.TextInputCallback listener) {
		final Dialog dialog = new Dialog(context, R.style.title_message_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_tryst_apply_input, null, false);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		// Re-arms the first-input tracking for this dialog.
		bSendingHint = true;
		final EditText edit = (EditText) view.findViewById(R.id.edit);
		final TextView confirm = (TextView) view.findViewById(R.id.confirm);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				// Empty text gives the skip-style label; non-empty text gives the confirm label
				// and may record the first-input event.
				if (TextUtils.isEmpty(editable.toString())) {
					confirm.setText("先不说了");
					return;
				}
				confirm.setText("确定");
				// track only the first input of this dialog
				if (bSendingHint) {
					bSendingHint = false;
					CommonUtils.trackEvent("dateDetailP_message_input_click");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					CommonUtils.trackEvent("dateDetailP_message_confirm_click");
				}
				// listener must be non-null; it receives "" when nothing was typed.
				listener.onInput(edit.getText().toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Shows a non-cancelable 80 x 80 dp download box and starts fetching the package at url into
	 * the app's file directory.
	 */
	public static void showDownloadAppDialog(Activity activity, String url) {
		Dialog dialog = new Dialog(activity, R.style.title_message_dialog);
		View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_download_app, null, false);
		ViewCommonFileDownload download = (ViewCommonFileDownload) view.findViewById(R.id.download_layout);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = com.l99.bedutils.text.CommonUtils.dpToPx(80.0f);
		lp.height = com.l99.bedutils.text.CommonUtils.dpToPx(80.0f);
		dialog.getWindow().setAttributes(lp);
		// Keeps the URL's last path segment including its slash, e.g. a URL ending in
		// "/pkg/app.apk" gives the file directory plus "/app.apk".
		String filePath = PathUtil.getInstance().getFilePath() + url.substring(url.lastIndexOf('/'), url.length());
		// The box is shown before the download starts, so progress can appear in it right away.
		dialog.show();
		startApkDownload(activity, url, download, filePath);
	}

	/**
	 * Starts the download in the progress view. On success it opens the file with the package
	 * installer and finishes the activity one second later; on failure it shows a toast.
	 */
	private static void startApkDownload(final Activity activity, String url, ViewCommonFileDownload download, final String filePath) {
		download.startDownload(url, filePath, new ViewCommonFileDownload.FileDownloadCallback() {
			@Override
			public void onCompleted() {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Build.VERSION.SDK_INT >= 24
						? FileProvider.getUriForFile(activity, activity.getString(R.string.provider), new File(filePath))
						: Uri.fromFile(new File(filePath));
				// Grants the installer read access to the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// The install screen and finish() run one second after completion on the main
				// thread.
				MainThreadHandler.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.startActivity(intent);
						activity.finish();
					}
				}, 1000);
			}

			@Override
			public void onError() {
				ToastUtil.show("更新错误，请退出重试");
			}
		});
	}

	/**
	 * Full-screen gift guide overlay that shows itself and does nothing for a null or finishing
	 * activity. A bitmap snapshot from guideItem can mark the highlighted spot. The tips, title,
	 * message and present row are then placed by whether the user is in a live room and whether a
	 * present is given.
	 */
	public static void showGiftPointGuide(Activity activity, BitmapTextItem guideItem, boolean inLive, Present present) {
		if (activity != null) {
			if (activity.isFinishing()) {
				return;
			}
			final Dialog dialog = new Dialog(activity, R.style.dialog);
			View view = LayoutInflater.from(activity).inflate(R.layout.view_gift_point_guide, null, false);
			dialog.setContentView(view);
			dialog.setCancelable(false);
			// The window is dimmed with a 60 percent black background and stretched to the stored
			// screen size.
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawableResource(R.color.black_alpha60);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = DoveboxApp.screenWidth;
				params.height = DoveboxApp.screenHeight;
				window.setAttributes(params);
			}
			TextView topBar = (TextView) view.findViewById(R.id.top_bar);
			View tips = view.findViewById(R.id.tips);
			TextView title = (TextView) view.findViewById(com.l99.R.id.title);
			TextView message = (TextView) view.findViewById(R.id.message);
			TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);
			ImageView cacheImage = (ImageView) view.findViewById(R.id.cache_image);
			View presentLayout = view.findViewById(R.id.present);
			SimpleDraweeView presentImage = (SimpleDraweeView) view.findViewById(R.id.present_iv);
			TextView pointsText = (TextView) view.findViewById(R.id.jifen);
			// Points, name and image start hidden; only the present branches below show them.
			pointsText.setVisibility(View.GONE);
			TextView presentName = (TextView) view.findViewById(R.id.present_name);
			presentName.setVisibility(View.GONE);
			presentImage.setVisibility(View.GONE);
			if (guideItem != null) {
				// A recycled bitmap cannot be drawn, so it is skipped along with its positioning.
				if (guideItem.getBitmap() != null && !guideItem.getBitmap().isRecycled()) {
					cacheImage.setImageBitmap(guideItem.getBitmap());
					// A position of (0, 0) keeps the layout's placement; otherwise the snapshot
					// sits at the given point and the tips box 170 dp above it.
					if (guideItem.getX() > 0 || guideItem.getY() > 0) {
						cacheImage.setX(guideItem.getX());
						cacheImage.setY(guideItem.getY());
						tips.setX(guideItem.getX());
						tips.setY(guideItem.getY() - com.l99.bedutils.text.CommonUtils.dpToPx(170.0f));
					}
				}
				title.setText(guideItem.getText());
				message.setText(guideItem.getSpannableText(), TextView.BufferType.SPANNABLE);
			}
			// Four cases: live with no present shows the earnings tip under the top bar; live with
			// a present shows the gift tip near the top; no live and no present only hides the top
			// bar; no live with a present shows the gift tip near the bottom.
			if (inLive && present == null) {
				topBar.setVisibility(View.VISIBLE);
				tips.setX(DoveboxApp.screenWidth - com.l99.bedutils.text.CommonUtils.dpToPx(260.0f));
				tips.setY(com.l99.bedutils.text.CommonUtils.dpToPx(50.0f) + DoveboxApp.statusBarHeight);
				title.setText("我的收益");
				message.setText("直播礼物比普通礼物的收益更高，积分更多哦～");
			} else if (inLive) {
				topBar.setVisibility(View.VISIBLE);
				presentImage.setVisibility(View.VISIBLE);
				ImageLoader.displayGiftImage(presentImage, present.getPresent_photoPath());
				presentName.setText(present.getPresent_name());
				// A present_no of 0 is written back as 1, changing the caller's Present, so the
				// points shown are at least one unit's worth.
				if (present.getPresent_no() == 0) {
					present.setPresent_no(1);
				}
				// Points appear only when positive, as count times points, e.g. 3 x 10 gives
				// "积分+30".
				if (present.points > 0) {
					pointsText.setVisibility(View.VISIBLE);
					pointsText.setText("积分+" + present.getPresent_no() * present.getPoints());
				}
				tips.setX(com.l99.bedutils.text.CommonUtils.dpToPx(62.0f));
				tips.setY(DoveboxApp.statusBarHeight + com.l99.bedutils.text.CommonUtils.dpToPx(200.0f));
				title.setText("礼物有啥用？");
				message.setText("礼物拥有对应积分，积分可以兑换或者提现哦～");
				presentLayout.setX(com.l99.bedutils.text.CommonUtils.dpToPx(62.0f));
				presentLayout.setY(DoveboxApp.statusBarHeight + com.l99.bedutils.text.CommonUtils.dpToPx(100.0f));
			} else if (present == null) {
				topBar.setVisibility(View.GONE);
			} else {
				topBar.setVisibility(View.GONE);
				presentImage.setVisibility(View.VISIBLE);
				presentLayout.setVisibility(View.VISIBLE);
				presentName.setVisibility(View.VISIBLE);
				ImageLoader.displayGiftImage(presentImage, present.getPresent_photoPath());
				presentName.setText(present.getPresent_name());
				tips.setX(com.l99.bedutils.text.CommonUtils.dpToPx(62.0f));
				// Placed from the bottom: the tips box at screenHeight - 344 dp and the present
				// row at screenHeight - 174 dp.
				tips.setY(DoveboxApp.screenHeight - com.l99.bedutils.text.CommonUtils.dpToPx(344.0f));
				title.setText("礼物有啥用？");
				message.setText("礼物拥有对应积分，积分可以兑换或者提现哦～");
				presentLayout.setX(com.l99.bedutils.text.CommonUtils.dpToPx(62.0f));
				presentLayout.setY(DoveboxApp.screenHeight - com.l99.bedutils.text.CommonUtils.dpToPx(174.0f));
			}
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

		/**
		 * One-time, two-step guide for screen-record streaming. The preference is cleared before
		 * the activity is checked, so a null or finishing activity skips the guide for good.
		 */
		public static void showGameLiveGuide(Activity context) {
			if(SpHelper.getBoolean("guide_gamelive_first", true)){
				SpHelper.putBoolean("guide_gamelive_first", false);
				SpHelper.commit();
				if(context != null && !context.isFinishing()){
					final Dialog guideDialog = new Dialog(context, R.style.dialog);
					View mRootView = LayoutInflater.from(context).inflate(R.layout.guide_gamelive_anchor, null, false);
					guideDialog.setContentView(mRootView);
					guideDialog.setCancelable(false);
					
					Window window = guideDialog.getWindow();
					if(window != null){
						window.setBackgroundDrawableResource(R.drawable.shape_bg_white_corner4);
						WindowManager.LayoutParams params = window.getAttributes();
						// Uses the larger screen side so landscape and portrait get the same
						// width, e.g. 1920 x 1080 gives 1920 * 4 / 5 = 1536 px.
						int screenWidth = DoveboxApp.screenHeight > DoveboxApp.screenWidth ? DoveboxApp.screenHeight : DoveboxApp.screenWidth;
						params.width = screenWidth * 4 / 5;
						params.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(params);
					}
					final ImageView image = (ImageView) mRootView.findViewById(R.id.image);
					final TextView title = (TextView) mRootView.findViewById(com.l99.R.id.title);
					final TextView desc = (TextView) mRootView.findViewById(R.id.desc);
					final TextView next = (TextView) mRootView.findViewById(R.id.next);
					
					String strTitle = "怎么开始录屏直播?";
					title.setText(strTitle);
					String strDesc = "按下home键或者返回桌面按钮将[青葱期]客户端切至后台运行";
					desc.setText(strDesc);
					
					String strNext = "下一步";
					next.setText(strNext);
					
					// The button's label is the step state: the first label advances to step two,
					// and the second label closes the guide.
					next.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String strBtn = next.getText().toString().trim();
							if(strBtn.equals("下一步")){
								image.setImageResource(R.drawable.guide_gamelive_2);
								
								String strTitle = "直播小工具";
								title.setText(strTitle);
								
								String strDesc = "在系统设置中，开启悬浮窗权限后，才能边直播边和观众老爷们互动哦";
								// indexOf returns -1 only if the phrase is absent; then the
								// description is shown uncoloured.
								int start = strDesc.indexOf("悬浮窗权限");
								if(start > -1){
									int colorRes = R.color.title_select;
									SpannableString location = SpanHelper.createColoredText(DoveboxApp.instance, start, start + "悬浮窗权限".length(), colorRes , strDesc);
									desc.setText(location, TextView.BufferType.SPANNABLE);
								}else{
									desc.setText(strDesc);
								}
								
								String strNext = "明白了";
								next.setText(strNext);
							}else if(strBtn.equals("明白了")){
								guideDialog.dismiss();
							}
						}
					});

					// Re-checks isFinishing right before show().
					if(!context.isFinishing()){
						guideDialog.show();
					}
				}
			}
		}
		
		/**
		 * Prompt to upload an avatar or chat with user that shows itself at four fifths of the
		 * screen width. Both buttons close it before navigating.
		 */
		public static void showUploadAvatarRecommend(final Activity context, final NYXUser user){
			final Dialog dialog = new Dialog(context, R.style.MyAlertDialog);
			View convertView = LayoutInflater.from(context).inflate(R.layout.recommend_upload_avatar, null, false);
			View tv_upload = convertView.findViewById(R.id.tv_upload);
			View tv_chat = convertView.findViewById(R.id.tv_chat);
			dialog.setContentView(convertView);
			Window window = dialog.getWindow();
			if(window != null){
				window.setBackgroundDrawableResource(R.drawable.shape_bg_white_corner4);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = DoveboxApp.screenWidth * 4 / 5;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
			}
			tv_upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					SchemeRouter.openMyAvatarEdit(context);
				}
			});
			tv_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Navigator.openPrivateChat(context, user);
				}
			});
			dialog.show();
		}
		
		/**
		 * Alias for showBadAvatarDialog.
		 */
		public static void showAvatarInvalidDialog(Activity context) {
			showBadAvatarDialog(context);
		}

		/**
		 * Rejected-avatar notice that shows itself at four fifths of the screen width. Upload
		 * opens the avatar editor and closes, while the other button only closes.
		 */
		public static void showBadAvatarDialog(final Activity context){
			final Dialog dialog = new Dialog(context, R.style.dialog);
			View convertView = LayoutInflater.from(context).inflate(R.layout.bad_avatar, null, false);
			TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView.findViewById(R.id.message);
			TextView tv_upload = (TextView) convertView.findViewById(R.id.confirm);
			TextView tv_not_use = (TextView) convertView.findViewById(R.id.cancel);
			dialog.setContentView(convertView);
			
			Window window = dialog.getWindow();
			if(window != null){
				window.setBackgroundDrawableResource(R.drawable.shape_bg_white_corner4);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = DoveboxApp.screenWidth * 4 / 5;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				window.setAttributes(params);
			}
			
			tv_title.setText("无法使用功能");
			tv_content.setText("头像未通过审核无法使用功能\n请重新上传头像");
			
			tv_upload.setText("上传头像");
			tv_upload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SchemeRouter.openMyAvatarEdit(context);
					dialog.dismiss();
				}
			});
			
			tv_not_use.setText("暂不使用");
			tv_not_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
		
		/**
		 * Bottom sheet with a wheel of fixed job titles. It opens on selectedVocation when that
		 * matches one, otherwise on the first entry. Confirm hands the wheel's current entry to
		 * listener; cancel only closes.
		 */
		public static void showWorkChooser(Activity activity, String selectedVocation, final EditUserInfoActivity.VocationListener listener){
			final Dialog dialog = new Dialog(activity,R.style.title_message_dialog);
			View mRootView = LayoutInflater.from(activity).inflate(R.layout.choose_work, null, false);

			View tv_cancel = mRootView.findViewById(R.id.tv_cancel);
			View tv_confirm = mRootView.findViewById(R.id.tv_confirm);
			final WheelView wheelView = (WheelView) mRootView.findViewById(R.id.wheel);
			dialog.setContentView(mRootView);
			Window window = dialog.getWindow();
			if(window != null){
				window.setBackgroundDrawableResource(R.drawable.shape_bg_white_corner4);
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.BOTTOM;
				window.setAttributes(params);
			}

			// The adapter is set before the style and size so the wheel draws its rows with the
			// settings below.
			final com.wx.wheelview.adapter.ArrayWheelAdapter wheelViewAdapter = new com.wx.wheelview.adapter.ArrayWheelAdapter(activity);
			wheelView.setWheelAdapter(wheelViewAdapter);

			WheelView.WheelViewStyle styleData = new WheelView.WheelViewStyle();
			styleData.selectedTextColor = ActivityCompat.getColor(activity, R.color.darkgray);
			styleData.textColor = ActivityCompat.getColor(activity, R.color.a9a9a9);
			styleData.textSize = 16;
			styleData.selectedTextSize = 16;
			styleData.holoBorderColor = ActivityCompat.getColor(activity, R.color.gray_lowest_line);
			wheelView.setStyle(styleData);
			// Shows five rows at a time.
			wheelView.setWheelSize(5);
			
			String[] list = new String[] { "职业经理", "私营企业主", "中层管理者", "高校学生", "公司职员", "工程师", "军人", "警察", "医生",
					"护士", "空乘", "航空公司", "演艺人员","模特", "教师", "国企工作者", "机关工作者", "媒体工作者", "互联网从业者", "风险投资人" };
			final List<String> mData = new ArrayList<>();

			// The index of the matching title, e.g. "工程师" gives 5; a null or unknown value keeps
			// 0.
			int index = 0;
			for (String str:list){
				mData.add(str);
				if(selectedVocation != null && selectedVocation.equals(str)){
					index = mData.size() - 1;
				}
			}
			wheelViewAdapter.setData(mData);
			
			final int idx = index;
			// The selection is applied 300 ms later, after the show() call at the end of this
			// method has run.
			wheelView.postDelayed(new Runnable() {
				@Override
				public void run() {
					wheelView.setSelection(idx);
				}
			},300);
			
			tv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			tv_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The dialog closes first; the position is bounds-checked so an out-of-range
					// wheel position calls nothing.
					int position = wheelView.getCurrentPosition();
					if(position < mData.size()){
						listener.onVocationChosen(mData.get(position));
					}
				}
			});

			dialog.show();
		}

	// The dialogs above under the names and argument lists some screens use.
	public static Dialog showTitleDialog(Context context, String title, String message, android.content.DialogInterface.OnClickListener listener) {
		return showTitledConfirmDialog(context, title, message, listener);
	}

	/**
	 * The confirm text becomes the confirm button's label through showIconTwoButtonDialog's last
	 * string argument.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message, String confirm, ConfirmListener2 confirmListener, CancelListener cancelListener) {
		return showIconTwoButtonDialog(context, title, message, confirm, confirmListener, cancelListener);
	}

	/**
	 * showMessageConfirmDialog shows the dialog before returning it.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message, int confirmRes, ConfirmListener2 confirmListener, CancelListener cancelListener) {
		return showMessageConfirmDialog(context, title, message, confirmRes, confirmListener, cancelListener);
	}

	/**
	 * Positive iconRes shows that image; zero or a negative value hides it.
	 */
	public static Dialog createConfirmDialog(Context context, String title, String message, int iconRes, String confirm, String cancel, ConfirmListener2 confirmListener, CancelListener cancelListener) {
		return showImageTwoButtonDialog(context, title, message, iconRes, confirm, cancel, confirmListener, cancelListener);
	}

	/**
	 * Same forwarding as the String overload of createConfirmDialog.
	 */
	public static Dialog createDialog(Context context, String title, String message, String confirm, ConfirmListener2 confirmListener, CancelListener cancelListener) {
		return showIconTwoButtonDialog(context, title, message, confirm, confirmListener, cancelListener);
	}

	/**
	 * Resolves messageRes and builds the unshown one-button dialog.
	 */
	public static Dialog createAlertDialog(Context context, int icon, int titleRes, int confirmRes, int messageRes) {
		return showResIdOneButtonDialog(context, icon, titleRes, confirmRes, messageRes);
	}

	/**
	 * Passes message through as the body text of the one-button dialog.
	 */
	public static Dialog createAlertDialog(Context context, int icon, int titleRes, int confirmRes, String message) {
		return showResourceOneButtonDialog(context, icon, titleRes, confirmRes, message);
	}

	/**
	 * Forwards to the one-button resource variant, so the resulting dialog has a single confirm
	 * button.
	 */
	public static Dialog showResourceTwoButtonDialog(Context context, int icon, int titleRes, int confirmRes, int messageRes) {
		return showResIdOneButtonDialog(context, icon, titleRes, confirmRes, messageRes);
	}

	/**
	 * Shows the two-button dialog immediately and returns it.
	 */
	public static Dialog showConfirmCancelDialog(Context context, String title, String message, int icon, ConfirmListener2 confirmListener, CancelListener cancelListener) {
		return showMessageConfirmDialog(context, title, message, icon, confirmListener, cancelListener);
	}

	/**
	 * The cast picks the ConfirmListener2 overload; a bare null would match both
	 * showMessageOneButtonDialog overloads.
	 */
	public static Dialog showSingleButtonDialog(Context context, String message) {
		return showMessageOneButtonDialog(context, message, (ConfirmListener2) null);
	}

	/**
	 * Adapts a DialogInterface listener to the ConfirmListener2 version and shows the dialog. A
	 * BACK release still finishes ctx.
	 */
	public static Dialog showMessageOneButtonDialog(Context ctx, String msg, final android.content.DialogInterface.OnClickListener listener) {
		// One-element array so the callback can reach the dialog, which is assigned only after the
		// inner call returns; the callback runs later, on a tap.
		final Dialog[] dialog = new Dialog[1];
		dialog[0] = showMessageOneButtonDialog(ctx, msg, new ConfirmListener2() {
			@Override
			public void confirmListener() {
				if (listener != null) {
					listener.onClick(dialog[0], DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		// Shown here, unlike the ConfirmListener2 overload it wraps.
		dialog[0].show();
		return dialog[0];
	}
}
