/*
 * Lets the user create a team from a name, an optional subject and a required avatar. Picking the
 * avatar runs a permission check, a selection dialog, a local preview and an upload, whose
 * callbacks keep mPhotoPath and the two upload flags current and refresh the create button's
 * pressed look. A create tap checks the name, the spam check and the upload state before
 * requesting the group. On success the activity asks MQTTAgent for the new team's info and waits
 * on EventBus for a matching TeamInfoHolder, then opens that team's chat and finishes;
 * registration in onCreate and removal in onDestroy bound that wait.
 */
package com.l99.im_mqtt.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.SchemeRouter;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dovebox.common.dialog.AutoDismissDialog;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.notify.TeamInfoHolder;
import com.l99.smallfeature.ImageLoader;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.core.MQTTAgent;
import com.calmeto.mqttsdk.dao.TeamInfo;
import com.rockerhieu.emojicon.EmojiconEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class MqCreateTeamAct extends BaseAct implements View.OnClickListener{
	private EditText nameEdit, subjectEdit;
	private TextView createButton;
	private SimpleDraweeView teamImg;
	private FragmentManager mFragmentManager;
	/**
	 * mPhotoPath first holds the local file path and, after a successful upload, the path returned
	 * by the uploader, which is what createGroup sends.
	 */
	private String mGroupName,mPhotoPath;
	private int mTeamId;
	/**
	 * Upload state: complete means the current avatar finished uploading; the fail flag tells a
	 * failed upload apart from one still running when create is tapped.
	 */
	private boolean isUploadPicComplete = false;
	private boolean isUploadPicFail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentManager = getFragmentManager();
		// Guarded so a second call cannot register the same subscriber twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected View getContainerView() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_create_team, null, false);
		initView(view);
		return view;
	}

	@Override
	protected void setTitleTop(HeaderBackTopView headerBackTopView) {
		headerBackTopView.setVisibility(View.VISIBLE);
		headerBackTopView.setBackVisible(true);
		headerBackTopView.setTitle(getString(R.string.create_team));
	}

	private void initView(View view) {
		teamImg = (SimpleDraweeView) view.findViewById(R.id.team_img);
		teamImg.setOnClickListener(this);
		createButton = (TextView) view.findViewById(R.id.button_team_create);
		createButton.setOnClickListener(this);

		nameEdit = (EmojiconEditText) view.findViewById(R.id.edit_team_name);
		subjectEdit = (EmojiconEditText) view.findViewById(R.id.edit_team_subject);

		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Keeps the raw, untrimmed text, so spaces alone count as a name for the pressed
				// look, while clickCreateBtn trims before checking.
				mGroupName = editable.toString();
				setBtnStatue();
			}
		});
	}


	protected void setBtnStatue() {
		// Only the pressed look changes; taps still reach clickCreateBtn, which repeats its own
		// checks.
		createButton.setPressed(!TextUtils.isEmpty(mGroupName)&& isUploadPicComplete);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_team_create:
				clickCreateBtn();
				com.l99.bedutils.text.CommonUtils.hideKeyboard();
				break;
			case R.id.team_img:
				showSelectDialog();
				break;
		}
	}

	private void showSelectDialog() {
		PermissionHelper.checkPermission(this, new Runnable() {
			@Override
			public void run() {
				DialogFragment dialog = DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
				if (null == dialog) return;
				((SelectUploadAvatarFragment) dialog).setAvatarPathCallback(new PicAction.IAvatarPath() {
					@Override
					public void stop() {
						// Called when selection stops, so an earlier finished upload no longer
						// counts as complete.
						isUploadPicComplete = false;
						setBtnStatue();
					}

					@Override
					public void getPath(String path) {
						mPhotoPath = path;
						setImageURL(mPhotoPath);
						// Both flags are reset before the upload starts, so a create tap during it
						// shows the uploading message; an empty path skips the upload.
						if (mPhotoPath.length() > 0) {
							isUploadPicComplete = false;
							isUploadPicFail = false;
							setBtnStatue();
							ImageUploader.getInstance().uploadImage(mPhotoPath, new ImageUploader.UploadCallback() {
								@Override
								public void success(String path) {
									// Replaces the local path with the uploaded one.
									mPhotoPath = path;
									isUploadPicComplete = true;
									isUploadPicFail = false;
									setBtnStatue();
								}

								@Override
								public void deny(boolean isDangerUser) {
									showToastInUIThread("");
									isUploadPicComplete = false;
									isUploadPicFail = true;
									setBtnStatue();
								}

								@Override
								public void failByDangerUser(String reason) {
									isUploadPicComplete = false;
									isUploadPicFail = true;
									setBtnStatue();
									//用户非法导致上传失败
									CommonUtils.showBindPhoneDialog(reason, mFragmentManager);
								}
							});
						}
					}
				});
			}
		});
	}

	private void setImageURL(String path) {
		ImageLoader.displayImageOrGif(teamImg, "file:///" + path);
	}

	private void showToastInUIThread(final String str) {
		// Posts the toast to the main thread, so callers such as the upload callback need not run
		// there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(str);
			}
		});
	}

	private void clickCreateBtn() {
		String groupName = nameEdit.getText().toString().trim();
		String subject = subjectEdit.getText().toString().trim();
		if (TextUtils.isEmpty(groupName)) {
			ToastUtil.show(getString(R.string.team_name_cannot_empty));
			return;
		} else if (groupName.length() < 2) {
			ToastUtil.show(getString(R.string.team_name_length_not_enough));
			return;
		}

		// Checks the name against the spam keyword setting; any joined result other than the text
		// [] means matches were found, which are shown in a dialog and stop creation.
		java.util.Set<String> severity = AppConfigManager.splitString(groupName, PrefKeys.spamRegisterSeverity);
		String nicknameHint = AppConfigManager.joinSet(severity);
		if(!nicknameHint.equals("[]")){
			new AutoDismissDialog(this, nicknameHint+"", Toast.LENGTH_SHORT).show();
			return;
		}

		// Checks run in order: no avatar, then an avatar whose upload failed or is still running,
		// and only then the request.
		if (TextUtils.isEmpty(mPhotoPath)) {
			ToastUtil.show(getString(R.string.please_choose_avatar));
		} else if (!TextUtils.isEmpty(mPhotoPath) && !isUploadPicComplete) {
			if (isUploadPicFail) {
				ToastUtil.show(getString(R.string.upload_fail_please_retry));
			} else {
				ToastUtil.show(getString(R.string.img_uploading_tips));
			}
		} else {
			requestCreatGroup(groupName, TextUtils.isEmpty(subject)?"":subject);
		}
	}

	private void requestCreatGroup(String groupName, String subject) {
		ApiClient.getInstance().createGroup(groupName, mPhotoPath, subject).enqueue(new BaseApiCallback<SimpleResponse>() {
			@Override
			public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
				super.onResponse(call, response);
				SimpleResponse simpleResponse = response.body();
				// A null body ends here with no message.
				if (simpleResponse == null) return;
				whenCreateGroupOk(simpleResponse);
			}

			@Override
			public void onFailure(Call<SimpleResponse> call, Throwable t) {
				super.onFailure(call, t);
				ToastUtil.show("");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void whenCreateGroupOk(SimpleResponse simpleResponse) {
		if (simpleResponse.isSuccess()) {
			CommonUtils.trackEvent("createGroupP_success");
			// Removing the listener stops further taps from sending a second create request.
			createButton.setOnClickListener(null);
			ToastUtil.show(getString(R.string.creat_group_success));
			setResult(RESULT_OK);
			// Without data no team id is known, so no team info is fetched and the screen stays
			// open.
			if (null == simpleResponse.getData()) return;
			mTeamId = simpleResponse.getData().getId();
			// The answer arrives later as a TeamInfoHolder event, handled in onEventMainThread.
			MQTTAgent.getInstance().getTeamInfo(mTeamId);
		} else {
			CommonUtils.trackEventWithParam("createGroupP_fail",simpleResponse.getMsg());
			ToastUtil.show(simpleResponse.getMsg()==null ? "" : simpleResponse.getMsg());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TeamInfoHolder holder) {
		TeamInfo teamInfo = holder.getTeam();
		// Only the team just created moves on; events for other teams are ignored.
		if (teamInfo != null && teamInfo.getTeamId() == mTeamId) {
			SchemeRouter.openTeamChat(this, mTeamId);
			finish();
		}
	}
}
