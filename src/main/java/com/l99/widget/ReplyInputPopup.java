/*
 * Drives a reply box for a dashboard post: bind wires an on-screen input view, restores the saved
 * draft and opens the keyboard, and the send button calls submit, which posts the reply through
 * the API client and hides the view. On a successful response handleResponse notifies each
 * registered ReplyCallback with the new comment id and floor plus the target index, key and floor
 * stored by the addListener methods, then posts a TimedCounts event. A single shared instance is
 * kept, but getInstance replaces the static context and bundle on every call, and bind and submit
 * read whichever were set last. clearInput saves the typed text as a draft and drops the view
 * references.
 */
package com.l99.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.location.BindPhoneChecker;
import com.l99.bedutils.view.ViewUtils;
import com.l99.dashboard.activity.fragment.DashboardcontentFragment;
import com.l99.dashboard.adapter.CommentPopupDialog;
import com.l99.dialog_frag.CommonOneBtnTipsDialogFragment;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.notify.counter.TimedCounts;
import com.l99.prefs.SpHelper;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.WeakHashMap;

import retrofit2.Call;

public class ReplyInputPopup {

	/**
	 * Static, so text copied through the long-press menu in one bind can still be pasted in a
	 * later one.
	 */
	public static String copiedText = "";

	private View container;

	private EditTextPreIme inputField;

	/**
	 * submit reads dashboard_id, target_id and comment_id from here, each defaulting to -1 when
	 * absent.
	 */
	private static Bundle args;

	private int targetIndex;
	/**
	 * Stays -1 unless addListenerWithKeyAndFloor sets it; handed to callbacks as beforefloor.
	 */
	private int floor = -1;

	private long accountId;
	private long dashboardId;

	private String replyContent;

	private String commentKey;

	private String successMessage;
	private String failureMessage;
	private String defaultFailureMessage;
	private String titlePrefix;

    // WeakHashMap实际上是一个链表的Array列表，散列值是每个链表的index
    // 当没有普通对象引用key时，只要gc运行，就会检测WeakHashMap, 删除每一个entry的弱引用key
	public static WeakHashMap<ReplyCallback, String> callbacks;

	/**
	 * True from the moment a request is enqueued until its response or failure is handled; while
	 * set, reset keeps the view references.
	 */
	private boolean sending = false;

	private static ReplyInputPopup instance;

	private static Context context;

	private int hash = hashCode();

	/**
	 * Gets the server's new comment id and floor together with the target index, key and floor
	 * recorded when the listener was added.
	 */
	public interface ReplyCallback {
		public void onReplied(long commentId, String commentKey, String reply,
				long floor, int targetIndex, int beforefloor);
	}

	/**
	 * The instance is created once, but the context and bundle are overwritten on every call, so a
	 * later call from another screen changes what a pending submit of an earlier caller reads.
	 */
	public synchronized static ReplyInputPopup getInstance(Context mContext,
			Bundle mArgs) {
		context = mContext;
		args = mArgs;
		if (instance == null) {
			instance = new ReplyInputPopup();
		}
		return instance;
	}

	public void bind(final View root) {
		if (root == null)
			return;

		//检查是否绑定手机
		if(!BindPhoneChecker.isPhoneBound(null)){
            ToastUtil.show("请先绑定手机");
            return;
        }

		container = root;
		inputField = (EditTextPreIme) root.findViewById(R.id.content);
		final Button sendButton = (Button) root.findViewById(R.id.publish);

		// While the release-notes flag is set on a BaseAct, it is cleared and the notes dialog is
		// shown instead of the keyboard, so this path runs once until the flag is set again.
		if(AppSessionState.getInstance().isShowReplyReleaseNotes() && context instanceof BaseAct){
            AppSessionState.getInstance().setShowReplyReleaseNotes(false);
            CommonOneBtnTipsDialogFragment oneBtnTipsDialogFragment = (CommonOneBtnTipsDialogFragment) DialogFragmentHelper.showFragment(((BaseAct) context).mFragmentManager, CommonOneBtnTipsDialogFragment.class);
            oneBtnTipsDialogFragment.setLayoutRes(R.layout.release_notes);
            oneBtnTipsDialogFragment.setTarget(inputField);
        }else{
            ViewUtils.showKeyboard(inputField);
        }

		root.setVisibility(View.VISIBLE);

		inputField.setPadding(ViewUtils.dpToPx(10.0F), ViewUtils.dpToPx(5.0F), 0,
				ViewUtils.dpToPx(10.0F));

		inputField.setFocusable(true);
		inputField.setFocusableInTouchMode(true);
		inputField.requestFocus();

		// Must follow the inputField assignment, because restoreDraft returns early while
		// inputField is null.
		restoreDraft();

		// 长按输入框
		inputField.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CommentPopupDialog mCommentPopupDialog = new CommentPopupDialog(
						context,
						new CommentPopupDialog.CommentActionListener() {
							@Override
							@SuppressLint("NewApi")
							public void onFirstOption() {
								// Whitespace-only text is not copied, leaving both the clipboard
								// and copiedText unchanged.
								if (!(inputField.getText().toString().trim()
										.equals(""))) {
									copiedText = inputField.getText()
											.toString();
									ClipboardManager cmb = (ClipboardManager) context
											.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(copiedText);
								}

							}

							@Override
							public void onSecondOption() {
								// Pastes by appending at the end rather than at the cursor: "ab"
								// plus copied "cd" gives "abcd" with the cursor at 4.
								if (!(inputField.getText() + copiedText)
										.toString().trim().equals("")) {
									String text = inputField.getText()
											+ copiedText;
									inputField.setText(text);
									inputField.setSelection(text.length());
								}

							}

							@Override
							public void onThirdOption() {
							}
						}, 2);
				int mX, mY;
				int[] ints = new int[2];
				// The view's top-left corner in window coordinates anchors the menu over the
				// field.
				v.getLocationInWindow(ints);
				mX = ints[0];
				mY = ints[1];
				mCommentPopupDialog.showAt(mX, mY, v.getWidth(), v.getHeight());
				mCommentPopupDialog.show();
				return true;
			}
		});

		// Tapping the surrounding view dismisses the box; clearInput then saves the draft and
		// nulls inputField, so the send handler returns at its null check.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputField == null)
					return;
				InputMethodUtils
						.hideSoftInputByToken(inputField.getWindowToken());
				Animation animation = AnimationUtils.loadAnimation(context,
						android.R.anim.fade_out);
				root.setVisibility(View.GONE);
				root.startAnimation(animation);

				clearInput();
			}
		});

		// 发送回复
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputField == null)
					return;
				CommonUtils.trackEvent("articleP_send_click");
				submit();
			}
		});
	}

	/**
	 * Rebuilt on every submit, which also restores failureMessage after a previous failure
	 * replaced it with a server message.
	 */
	private void loadArguments() {
		accountId = args.getLong("account_id");
		titlePrefix = context.getResources().getString(
				R.string.title_singledove_reply);
		successMessage = titlePrefix.concat(context.getResources().getString(
				R.string.success));
		defaultFailureMessage = titlePrefix.concat(context.getResources()
				.getString(R.string.failure));
		failureMessage = titlePrefix.concat(context.getResources().getString(
				R.string.failure));
	}

	private void submit() {
		loadArguments();

		if (inputField == null)
			return;
		NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
		// A null current user skips this check; otherwise a bad avatar shows a dialog and the
		// typed text stays in the open field.
		if (currentUser != null && !currentUser.isAvatarStatusOk()) {// 先处理用户头像问题
			DialogHelper.showBadAvatarDialog((Activity) context);
			return;
		}
		String content = inputField.getText().toString().trim();
		// Whitespace-only input trims to empty, so only a toast appears and the view stays open.
		if (content == null || content.equals("")) {
			showToast(context.getString(R.string.alert_content_empty));
		} else {
			dashboardId = args.getLong("dashboard_id", -1);
			long toCommentId = args.getLong("target_id", -1);
			long quoteId = args.getLong("comment_id", -1);
			replyContent = content;
			// Set before enqueuing so that a reset during the request keeps the view references
			// that the response handler clears.
			sending = true;
			Call<Response> call = ApiClient.getInstance()
					.sendDashboardComment(dashboardId, toCommentId, quoteId,
							content);
			call.enqueue(new BaseApiCallback<Response>() {
				@Override
				public void onResponse(Call<Response> call,
						retrofit2.Response<Response> response) {
					super.onResponse(call, response);
					Response resp = response.body();
					// A missing body counts as failure; clearInput saves the text so it reappears
					// on the next bind.
					if (resp == null) {
						clearInput();
						showToast(failureMessage);
						sending = false;
						return;
					}
					handleResponse(resp);
				}

				@Override
				public void onFailure(Call<Response> call, Throwable t) {
					super.onFailure(call, t);
					clearInput();
					showToast(failureMessage);// 发送评论返回错误
					sending = false;
				}
			});
			// The box is hidden without waiting for the server; inputField is still kept so the
			// callbacks can save or clear its text.
			InputMethodUtils.hideSoftInputByToken(inputField.getWindowToken());
			Animation animation = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out);
			container.setVisibility(View.GONE);
			container.startAnimation(animation);
		}
	}

	private void showToast(String content) {
		ToastUtil.show(content);
	}

	/**
	 * A second call does nothing because inputField is null after the first. After a successful
	 * send handleResponse empties the field first, so the stored draft is cleared too.
	 */
	private void clearInput() {
		if (inputField == null)
			return;

		//存储回复的草稿
        SpHelper.putString("reply_content", inputField.getText().toString());
        SpHelper.commit();
		inputField = null;
		container = null;
	}

	private void restoreDraft(){
	    if(inputField == null) return;
	    // With no saved draft the field is emptied and the cursor placed at 0.
	    String content = SpHelper.getString("reply_content","");
	    inputField.setText(content);
	    //移动光标
	    inputField.setSelection(content.length());
    }

	// 回复评论的回调
	private void handleResponse(Response resp) {
		// Listeners no longer referenced elsewhere may already have been dropped by the
		// WeakHashMap and are not called.
		if (resp.isSuccess()) {
            //回复显示成功的toast
            showToast(successMessage);

			// Null after reset or before any addListener call, in which case no one is notified.
			if (callbacks != null) {
				for (Map.Entry<ReplyCallback, String> entry : callbacks
						.entrySet()) {
					ReplyCallback callback = entry.getKey();
					if (callback != null) {
						//评论成功后执行回调
                        entry.getKey().onReplied(
                                resp.data.comment.comment_id, commentKey,
                                replyContent, resp.data.comment.floor,
                                targetIndex, floor);
					}
				}
			}
			if (inputField != null)
				inputField.setText("");
            ToastUtil.show("发送成功");
			clearInput();
            EventBus.getDefault().post(new TimedCounts(
                    1,
                    DashboardcontentFragment.DETAIL_TYPE,
                    DashboardcontentFragment.ARTICLE_TYPE, dashboardId));

		} else {

			// Flagged users get the bind-phone dialog with the server message instead of a toast.
			if (resp.isDangerUser()) {
				CommonUtils.showBindPhoneDialog(resp.getMsg(),((Activity) context).getFragmentManager());
			} else {
				// A null or empty server message falls back to the default text; otherwise the
				// server message stays in failureMessage until the next submit reloads it.
				if (resp.getMsg() == null
						|| TextUtils.isEmpty(resp.getMsg()))
					failureMessage = defaultFailureMessage;
				else
					// 错误消息
					failureMessage = resp.getMsg();
				ToastUtil.show(failureMessage);
			}
		}
		// Cleared on both the success and the failure branch.
		sending = false;
	}

	/**
	 * Sets only the target index; commentKey and floor keep whatever earlier calls stored. Only
	 * map keys are read, every value is the same placeholder.
	 */
	public void addListener(ReplyCallback listener, int target) {
		targetIndex = target;
		if (callbacks == null) {
			callbacks = new WeakHashMap<ReplyCallback, String>(1);
		}
		if (listener != null) {
			callbacks.put(listener, "");
		}
	}

	/**
	 * Also sets commentKey, while floor keeps its previous value.
	 */
	public void addListenerWithKey(ReplyCallback listener, int target, String key) {
		targetIndex = target;
		commentKey = key;
		if (callbacks == null) {
			callbacks = new WeakHashMap<ReplyCallback, String>(1);
		}
		if (listener != null) {
			callbacks.put(listener, "");
		}
	}
	/**
	 * Sets all three values reported back through onReplied.
	 */
	public void addListenerWithKeyAndFloor(ReplyCallback listener, int target, String key,int beforeFloor) {
		targetIndex = target;
		floor = beforeFloor;
		commentKey = key;

		if (callbacks == null) {
			callbacks = new WeakHashMap<ReplyCallback, String>(1);
		}
		if (listener != null) {
			callbacks.put(listener, "");
		}
	}

	/**
	 * Drops every listener; during a send the view references survive so the pending response can
	 * still save or clear the draft.
	 */
	public void reset() {
		callbacks = null;
		if (!sending) {
			inputField = null;
			container = null;
		}
	}
}
