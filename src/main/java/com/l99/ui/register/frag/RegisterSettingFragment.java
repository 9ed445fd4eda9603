/*
 * Collects a user's avatar, nickname, gender and birthday, then submits them either as a new phone
 * registration or as a profile update for a user already signed in through QQ, WeChat or Weibo.
 * getContainerView inflates the form and binds clicks. When the arguments mark a third-party
 * login, it also prefills from the current user and may download the platform avatar and upload
 * it. Every input change calls updateNextButton, and the Next click validates in a fixed order
 * before calling submitRegister or the profile update. On success the user is stored and the
 * activity finishes with RESULT_OK.
 */
package com.l99.ui.register.frag;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.ApiClient2;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.PermissionHelper;
import com.l99.bedutils.PrefKeys;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.media.ImageUploader;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dialog_frag.SelectUploadAvatarFragment;
import com.l99.dovebox.common.dialog.AutoDismissDialog;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.im_mqtt.actions.PicAction;
import com.l99.interfaces.ConfirmListener;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.SpHelper;
import com.l99.smallfeature.ImageLoader;
import com.l99.ui.login.thirdparty.LoginPrefs;
import com.l99.ui.login.thirdparty.WxPrefs;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.RadioButtonCenterPic;
import com.l99.widget.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.Set;

import cz.msebera.android.httpclient.Header;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Set info about gender,avatar,nickname,birthday of user
 */
public class RegisterSettingFragment extends BaseFrag implements View.OnClickListener {

    private View rootView;
    private EditTextWrapper nickNameEdit;
    private TextView nextButton;
    private SimpleDraweeView avatarView;

    private TextView birthdayView;
    /**
     * Server-side avatar path, taken from a successful upload or from the signed-in user's
     * photo_path; this is the value sent to registerAccount and updateProfile.
     */
    private String avatarPath;
    private String latitude;
    private String longitude;
    private String city;
    private ProgressBar progressBar;

    private RadioButtonCenterPic maleButton, femaleButton;
    private Dialog sexNoticeDialog;

    private Dialog errorDialog;
    /**
     * -1 means no choice yet and keeps Next disabled; the gender clicks set 0 for female and 1 for
     * male, and prefill copies the current user's value as is.
     */
    private int gender = -1;

    /**
     * Set from the "key_has_login" argument; it picks the profile-update path over submitRegister
     * and chooses which event ids are reported.
     */
    private boolean thirdPartLogin = false;
    private String loginWay;

    /**
     * Only created on the third-party avatar download path; the upload callback checks for null
     * before dismissing it.
     */
    private Dialog loadingDialog;
    /**
     * Local file path of the downloaded third-party avatar, not the server path; avatarPath is
     * only set once the upload succeeds.
     */
    private String uploadedAvatarPath;
    private View avatarContainer;

    @Override
    protected void setHeaderTop(HeaderBackTopView mTop) {
        // mActivity is assigned here and is later used for dialogs, the title change in
        // loadLoginInfo and finishing after success.
        mActivity = getActivity();
        mTop.setBackVisible(true);
        mTop.setTitle(getString(R.string.label_input_personal_information));
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before bindListeners and loadLoginInfo, which both dereference them.
        initViews(inflater, container);
        bindListeners();
        loadLoginInfo();
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.layout_registersetting, container, false);
        avatarContainer = rootView.findViewById(R.id.avatar_container);
        nextButton = (TextView) rootView.findViewById(R.id.avatar_next);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.register_avatar);
        birthdayView = (TextView) rootView.findViewById(R.id.register_birthday_edit);
        maleButton = (RadioButtonCenterPic) rootView.findViewById(R.id.male);
        femaleButton = (RadioButtonCenterPic) rootView.findViewById(R.id.female);
        initNickName();
        // At this point avatarPath is still null, so the button always starts disabled.
        updateNextButton();
    }

    private void initNickName() {
        nickNameEdit = (EditTextWrapper) rootView.findViewById(R.id.nick_name_ew);
        nickNameEdit.getEditTextView().setPadding(com.l99.bedutils.text.CommonUtils.dpToPx(25.0F), 0, 0, 0);
        nickNameEdit.getEditTextView().setGravity(Gravity.CENTER);
        nickNameEdit.setHintTextColor(R.color.c4c4c4);
        nickNameEdit.setTextColor(R.color.darkgray);
        nickNameEdit.setTextSize(18);
        nickNameEdit.setHintText("填写昵称");


        //--- limit nickname length
        InputFilter[] filters = new InputFilter[1];
        // Input is capped at 12 characters, so the submit pattern's upper bound of 24 repetitions
        // is never the limit that applies.
        filters[0] = new InputFilter.LengthFilter(12);
        nickNameEdit.getEditTextView().setFilters(filters);


        nickNameEdit.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates whether Next may be enabled, so clearing the nickname
                // disables it again.
                updateNextButton();
            }
        });
        nickNameEdit.getEditTextView().setText("");
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
    }

    private void loadLoginInfo() {
        // Plain registration has no "key_has_login" flag and returns here, leaving thirdPartLogin
        // false and the form empty.
        if (getArguments() == null || !getArguments().getBoolean("key_has_login", false)) {
            return;
        }
        // mTop comes from the header setup and may not be set yet, hence the guard.
        if (mTop != null) {
            mTop.setTitle(mActivity.getString(R.string.full_fill_info));
        }
        thirdPartLogin = getArguments().getBoolean("key_has_login", false);
        // The default of "" keeps the string switch below from receiving null.
        loginWay = getArguments().getString("login_way", "");
        String tpAvatar = "";
        // Only "qq" and "wx" supply an avatar URL; any other way, including "wb", leaves tpAvatar
        // empty, so no download starts.
        switch (loginWay) {
            case "qq":
                LoginPrefs lp = LoginPrefs.getInstance(getActivity());
                tpAvatar = lp.getString("avatar", "");
                break;

            case "wx":
                WxPrefs wlp = WxPrefs.getInstance(getActivity());
                tpAvatar = wlp.getString("headimgurl", "");
                break;
        }

        nextButton.setText(R.string.enter_rightnow);

        if (DoveboxApp.getInstance().getCurrentUser() != null) {
            NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
            // The platform avatar is fetched only when the account's photo is empty or one of the
            // fixed default paths and a platform URL exists; otherwise an existing photo is shown
            // directly.
            if (isDefaultAvatar(currentUser.photo_path) && !TextUtils.isEmpty(tpAvatar)) {
                // download avatar from ThirdPartyPlatforms to local cache
                loadingDialog = DialogHelper.showLoadingDialog(mActivity, getString(R.string.loading));
                loadingDialog.show();
                // The download has a 5000 ms connect timeout; on failure the user is told to tap
                // the avatar and upload by hand.
                AsyncHttpClient client = new AsyncHttpClient();
                client.setConnectTimeout(5 * 1000);
                client.get(tpAvatar, new FileAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        ToastUtil.showToast("头像获取失败，点击头像手动上传试试吧");
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // The local file path is kept for the upload below.
                        uploadedAvatarPath = file.getAbsolutePath();
                        // uploadImageChecked reports through the shared uploadCallback, which
                        // dismisses loadingDialog and sets avatarPath to the returned server path.
                        ImageUploader.getInstance().uploadImageChecked(uploadedAvatarPath, uploadCallback);
                    }
                });

            } else if (!TextUtils.isEmpty(currentUser.photo_path)) {//show the original avatar
                avatarView.setBackgroundResource(0);
                // If photo_path is one of the default paths and no platform URL exists, this
                // branch still runs. Next is then enabled, because updateNextButton only checks
                // emptiness, but the click is rejected with select_avatar.
                avatarPath = currentUser.photo_path;
                showAvatar(avatarPath);
                updateNextButton();
            }

            if (!TextUtils.isEmpty(currentUser.name)) {
                nickNameEdit.getEditTextView().setText(currentUser.name);
            }

            // The raw server gender is copied even when it is neither 0 nor 1; in that case no
            // button is checked, and -1 keeps Next disabled.
            this.gender = currentUser.gender;

            if (currentUser.gender == 0){
                femaleButton.setChecked(true);
            }else if(currentUser.gender == 1){
                maleButton.setChecked(true);
            }

            if (!TextUtils.isEmpty(currentUser.birthday)){
                birthdayView.setText(currentUser.birthday);
            }
        }
    }

    private void showAvatar(String imagePath) {
        ImageLoader.displayImageDefaultSize(avatarView, imagePath);
        hideAvatarBackground();
    }

    private void hideAvatarBackground() {
        if (avatarContainer.getBackground() != null)
            avatarContainer.setBackgroundResource(0);
    }

    /**
     * Empty or null counts as default, as do exactly three fixed server paths; the comparison is
     * exact string equality.
     */
    private boolean isDefaultAvatar(String avatarUrl) {
        return (TextUtils.isEmpty(avatarUrl) || avatarUrl.equals("e10/1445571285082_4b15fd.png") ||
                avatarUrl.equals("640/1445571314163_45i3zj.png") || avatarUrl.equals("6ca/1445571242245_czvy73.png"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_next: {
                // The same click reports a different event id depending on whether the user came
                // from a third-party login.
                reportEvent(thirdPartLogin ? "fillUserInfoP_thirdpart_next_click" : "fillUserInfoP_next_click");
                String nickName = nickNameEdit.getEditTextView().getText().toString().trim();
                
                // Each check below either sets a string resource for the toast at the end or
                // returns early, so the first failing rule wins.
                int alert = 0;
                if(TextUtils.isEmpty(nickName) && mActivity != null){
                	alert = R.string.name_no_air;
                }else if (!nickName.matches("(^([\\w\u4e00-\u9fa5\\-\\(\\)\\[\\]\u3010\u3011\uff08\uff09\u201c\u201d\uff1f?\uff01!\uff1b;\uff0c,\u3002.~!@#$%&*_+-\uff1a:(\ud83c\udc00-\ud83c\udfff)(\ud83d\udc00-\ud83d\udfff)(\u2600-\u27ff)]+?( ?)){2,24}$)") && mActivity != null) {
                    alert = R.string.error_chars_2_to_24;
                }else if (checkSensitiveWords(nickName)) {
                        return;
                }else if (TextUtils.isEmpty(avatarPath) || isDefaultAvatar(avatarPath)) {
                    alert = R.string.select_avatar;
                } else if (!maleButton.isChecked() && !femaleButton.isChecked()){
                    alert = R.string.register_gender_warn;
                } else if (TextUtils.isEmpty(birthdayView.getText().toString())){
                    alert = R.string.input_birthday_information;
                }else {

                    if (thirdPartLogin) {
                        if(!TextUtils.isEmpty(loginWay)){
                            // 0 = QQ, 1 = WeiBo, 2 = WeiXin, -1 = other
                            int loginByWay = -1;
                            switch (loginWay) {
                                case "qq":
                                    loginByWay = 0;
                                    break;
                                case "wx":
                                    loginByWay = 2;
                                    break;
                                case "wb":
                                    loginByWay = 1;
                                    break;
                            }
                            // loginByWay stays -1 for any unlisted way, and then no platform event
                            // is logged.
                            switch (loginByWay) {
                                case 0:
                                    logEvent("3rdLoginP_immediateInto_click", "QQ");
                                    break;

                                case 1:
                                    logEvent("3rdLoginP_immediateInto_click", "WeiBo");
                                    break;

                                case 2:
                                    logEvent("3rdLoginP_immediateInto_click", "WeiXin");
                                    break;
                            }
                        }

                        final String nickName_ = nickNameEdit.getText().toString().trim();
                        final String birthdayStr = birthdayView.getText().toString().trim();
                        // The profile update is only sent when a current user exists; otherwise
                        // the click does nothing further.
                        if (DoveboxApp.getInstance().getCurrentUser() != null) {
                            // Sends the server avatar path and the current gender;
                            // handleCompleteResponse applies the same values locally once the
                            // server accepts.
                            ApiClient.getInstance().updateProfile(avatarPath, nickName_, gender, birthdayStr).enqueue(new BaseApiCallback<NYXResponse>() {

                                @Override
                                public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                                    super.onResponse(call, response);
                                    NYXResponse body = response.body();
                                    // An empty body is ignored silently and the screen stays open.
                                    if (body == null) {
                                        return;
                                    }
                                    handleCompleteResponse(body);
                                }

                                @Override
                                public void onFailure(Call<NYXResponse> call, Throwable t) {
                                    super.onFailure(call, t);
                                    // On network failure only the progress bar is hidden; the form
                                    // stays filled so the user can retry.
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }

                    } else {
                        submitRegister();
                    }

                    // Return skips the toast, since alert was never set on this path.
                    return;
                }
                ToastUtil.showToast(alert);

                break;
            }

            case R.id.male:
                CommonUtils.trackEventWithParam("帅哥",thirdPartLogin?"fillUserInfoP_thirdpart_chooseSex_click":"fillUserInfoP_chooseSex_click");
                gender = 1;
                // Both buttons are set explicitly so exactly one stays checked; gender is set
                // before updateNextButton so the new value is counted.
                maleButton.setChecked(true);
                femaleButton.setChecked(false);
                // The notice dialog appears on every gender tap, not only the first.
                showSexNotice();
                updateNextButton();
                break;

            case R.id.female:
                CommonUtils.trackEventWithParam("美女",thirdPartLogin?"fillUserInfoP_thirdpart_chooseSex_click":"fillUserInfoP_chooseSex_click");
                gender = 0;
                femaleButton.setChecked(true);
                maleButton.setChecked(false);
                showSexNotice();
                updateNextButton();
                break;

            case R.id.register_birthday_edit:
                reportEvent(thirdPartLogin ? "fillUserInfoP_thirdpart_chooseAge_click" : "fillUserInfoP_chooseAge_click");
                // The picker is given birthdayView and on confirm refreshes Next, which reads that
                // view's text for emptiness.
                DialogHelper.showBirthdayPicker(mActivity, birthdayView, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        updateNextButton();
                    }
                }).show();
                break;

            case R.id.register_avatar: {

                //upload avatar

                Runnable avatarAction = new Runnable() {
                    @Override
                    public void run() {
                        reportEvent(thirdPartLogin ? "fillUserInfoP_thirdpart_avatar_click" : "fillUserInfoP_avatar_click");
                        DialogFragment dialogFragment = DialogFragmentHelper.showFragment(mFragmentManager, SelectUploadAvatarFragment.class);
                        if (dialogFragment == null) {
                            return;
                        }

                        SelectUploadAvatarFragment fragment = (SelectUploadAvatarFragment) dialogFragment;
                        fragment.setShowTip(true);
                        // The picker reports back through this callback. stop() only hides the
                        // bar, while getPath starts the upload, whose outcome is handled by
                        // uploadCallback.
                        fragment.setAvatarPathCallback(new PicAction.IAvatarPath() {
                            @Override
                            public void stop() {
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void getPath(String path) {
                                // A null or empty path starts nothing, so the progress bar is
                                // shown only when an upload is actually sent.
                                if (path != null && path.length() > 0) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    uploadAvatar(path);
                                }
                            }
                        });
                    }
                };

                Activity activity = getActivity();
                if (activity != null) {
                    // A finishing activity gets no dialog, and with no activity nothing runs at
                    // all.
                    if (activity.isFinishing()) {
                        return;
                    }

                    // The avatar action runs through PermissionHelper rather than directly.
                    PermissionHelper.runWithPermission(activity, avatarAction);
                }
                break;
            }
        }
    }

    private void reportEvent(String event_id) {
        CommonUtils.trackEvent(event_id);
    }

    private void logEvent(String event_id, String value) {
        // The arguments are passed in swapped order: trackEventWithParam takes the value first and
        // the event id second.
        CommonUtils.trackEventWithParam(value, event_id);
    }

    private void showSexNotice() {
        // The listener reads the sexNoticeDialog field when tapped, which by then holds the dialog
        // just created.
        sexNoticeDialog = DialogHelper.showOneButtonDialog(mActivity, mActivity.getString(R.string.clew), mActivity.getString(R.string.note_register), 0, new ConfirmListener2() {
            @Override
            public void confirmListener() {
                sexNoticeDialog.dismiss();
            }
        });
        sexNoticeDialog.show();
    }

    private boolean checkSensitiveWords(final String content) {
        //隐藏软键盘
        InputMethodUtils.hideSoftInputByToken(rootView.getWindowToken());
        // Matches the nickname against the list stored under spamRegisterSeverity. A joined result
        // of "[]" is treated as no matches, and anything else highlights each hit, shows the
        // warning and returns true to block submission.
        Set<String> list = AppConfigManager.splitString(content, PrefKeys.spamRegisterSeverity);
        String sensitiveWords = AppConfigManager.joinSet(list);
        if (!sensitiveWords.equals("[]")) {
            for(String s: list){
                nickNameEdit.highlightText(s);
            }

            AutoDismissDialog autoDismissDialog = new AutoDismissDialog(mActivity, "抱歉,您注册的名字包含敏感字:" + sensitiveWords + "请修改!", 0);
            autoDismissDialog.show();
            return true;
        }
        return false;
    }

    private void submitRegister() {
        // Phone, country code and password come from AppSessionState, so this path depends on
        // earlier registration steps having filled it; location is the cached value at submit
        // time.
        AppSessionState sessionState = AppSessionState.getInstance();
        String countryIso = sessionState.countryIso;
        String phone = sessionState.registerPhone;
        String nickName = nickNameEdit.getText().toString().trim();
        String password = sessionState.registerPassword;
        String birthdayStr = birthdayView.getText().toString().trim();
        latitude = sessionState.getCachedLatitude();
        longitude = sessionState.getCachedLongitude();
        city = sessionState.getCachedCity();
        ApiClient.getInstance()
                .registerAccount(phone, countryIso, nickName, password, gender,
                        avatarPath, birthdayStr, latitude, longitude,
                        city)
                .enqueue(new BaseApiCallback<com.l99.dovebox.common.data.dto.Response>() {
                    @Override
                    public void onResponse(Call<com.l99.dovebox.common.data.dto.Response> call, Response<com.l99.dovebox.common.data.dto.Response> response) {
                        // This handler does not call super.onResponse and passes the body straight
                        // through; handleRegisterResponse handles null.
                        handleRegisterResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<com.l99.dovebox.common.data.dto.Response> call, Throwable t) {
                        super.onFailure(call, t);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void handleRegisterResponse(com.l99.dovebox.common.data.dto.Response res) {
        // The response can arrive after the fragment is detached; without this guard getString and
        // the dialog would have no host.
        if (mActivity == null || !isAdded()) {
            return;
        }
        if (res == null) {
            return;
        }
        // Missing data, a missing user or a failure flag all show a dialog with the server
        // message, or text_register_fail when that message is null or empty.
        if (res.data == null || res.data.user == null || !res.isSuccess()) {
            String errorMsg = res.getMessage();
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = getString(R.string.text_register_fail);
            }
            DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_info,
                    android.R.string.dialog_alert_title, android.R.string.ok, errorMsg).show();
            return;
        }
        // register success
        // save user info
        final NYXUser userEntity = res.data.user;
        userEntity.status = 4; // register success, set status to 4
        // The new user becomes current before the flags are committed and headers refreshed, so
        // later requests run under this account.
        DoveboxApp.getInstance().setCurrentUser(userEntity);
        SpHelper.putBoolean("is_new_user", true);
        SpHelper.commit();
        AppSessionState.getInstance().setFirstRun(true);
        ApiClient2.refreshHeaders();
        // RESULT_OK tells the launching activity that registration finished.
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }


    private void updateNextButton() {
        // Next is enabled only when avatarPath is non-empty, the trimmed nickname is non-blank,
        // the birthday text is non-empty and a gender is chosen. For example, a nickname of "  "
        // keeps it disabled.
        if (TextUtils.isEmpty(avatarPath) || isNickNameEmpty() || isBirthdayEmpty() || gender == -1) {
            // Checked in both branches because this is reached from listeners that may fire when
            // the button is not there.
            if (nextButton == null) {
                return;
            }
            nextButton.setEnabled(false);
        } else {
            if (nextButton == null) {
                return;
            }
            nextButton.setEnabled(true);
        }
    }

    private boolean isBirthdayEmpty() {
        // A missing view counts as empty, which keeps Next disabled.
        if (birthdayView == null) {
            return true;
        }
        return TextUtils.isEmpty(birthdayView.getText().toString());
    }

    private boolean isNickNameEmpty() {
        if (nickNameEdit == null) {
            return true;
        }
        if (nickNameEdit.getEditTextView() == null) {
            return true;
        }
        // Trimmed, so whitespace-only input counts as empty, matching the trim used at submit.
        return TextUtils.isEmpty(nickNameEdit.getText().toString().trim());
    }

    private void handleCompleteResponse(NYXResponse response) {
        if (mActivity == null || !isAdded()) {
            return;
        }
        if (!response.isSuccess()) {
            // A failure with no message shows nothing, and the user stays on the form.
            if (!TextUtils.isEmpty(response.getMessage())) {
                errorDialog = DialogHelper.showOneButtonDialog(mActivity, getString(R.string.clew), response.getMessage(), 0, new ConfirmListener2() {
                    @Override
                    public void confirmListener() {
                        errorDialog.cancel();
                    }
                });
                errorDialog.show();
            }
        } else {
            // save user info
            String nickName = nickNameEdit.getText().toString().trim();
            String birthdayStr = birthdayView.getText().toString().trim();
            // Not null-checked here; the caller only sent the request when a current user existed.
            NYXUser userEntity = DoveboxApp.getInstance().getCurrentUser();
            // Local user fields are overwritten with what was just submitted, rather than with
            // anything from the response.
            userEntity.name = nickName;
            userEntity.gender = gender;
            // The saved photo path is the server avatar path that was submitted.
            userEntity.photo_path = avatarPath;
            userEntity.birthday = birthdayStr;
            if (thirdPartLogin) {
                reportEvent("completeInfoP_immediateInto_click");
            }
            DoveboxApp.getInstance().setCurrentUser(userEntity);
            // Whole days since the epoch; for example, 1,700,000,000,000 ms / 1000 / 86400 =
            // 19675. It is stored per user under long_no + "last_no_bind_phone_hint".
            long currentDayIndex = System.currentTimeMillis() /1000 / (3600 * 24);
            SpHelper.putLong(DoveboxApp.getInstance().getCurrentUser().long_no + "last_no_bind_phone_hint", currentDayIndex);
            SpHelper.commit();
            // The updated user is serialized with Gson and stored in preferences alongside the
            // in-memory copy.
            String userStr = new Gson().toJson(userEntity);
            SpHelper.putString("com.l99.dovebox.user", userStr);
            SpHelper.putBoolean("is_new_user", true);
            SpHelper.commit();
            AppSessionState.getInstance().setFirstRun(true);
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }


    ///upload avatar

    private void uploadAvatar(String path) {
        CommonUtils.trackEventWithParam("发送上传请求","upload_process");
        // Manual picks use uploadImageToPath with false, while the third-party download uses
        // uploadImageChecked; both report to uploadCallback.
        ImageUploader.getInstance().uploadImageToPath(path, uploadCallback, false);
    }


    /**
     * One callback serves both upload paths, so each outcome dismisses loadingDialog only when it
     * is showing (it exists only for the download path) and always hides the progress bar.
     */
    private ImageUploader.UploadCallback uploadCallback = new ImageUploader.UploadCallback() {
        @Override
        public void success(String path) {
            CommonUtils.trackEventWithParam("上传成功", "upload_process");
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            // The server path replaces any earlier value, so a later upload overrides the
            // third-party avatar.
            avatarPath = path;
            updateNextButton();
            reportEvent("uploaded_Info_head");
            showAvatar(avatarPath);
            avatarContainer.setBackgroundResource(0);
        }

        @Override
        public void deny(boolean failedByNSFW) {
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            // A content rejection gets its own message and event; any other denial shows the same
            // retry hint used for a failed download.
            if (failedByNSFW) {
                CommonUtils.trackEventWithParam("黄图","upload_process");
                ToastUtil.showToast(R.string.picture_dont_allowed);
            } else {
                ToastUtil.showToast("头像获取失败，点击头像手动上传试试吧");
                CommonUtils.trackEvent("upload_fail");
            }
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void failByDangerUser(String reason) {
            if (loadingDialog != null && loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            progressBar.setVisibility(View.GONE);
            // A user flagged by the server is shown the bind-phone dialog with the server's
            // reason, and avatarPath stays unchanged.
            CommonUtils.showBindPhoneDialog(reason, mFragmentManager);
        }
    };
}
