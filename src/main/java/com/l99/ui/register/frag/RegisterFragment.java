/*
 * Runs the first step of phone registration: it collects a phone number, an SMS verification code
 * and a password, and on success posts an event that moves the host activity to its profile step.
 * The phone number is the chosen country prefix plus the typed digits; the phone, country and
 * password are written into the shared AppSessionState before the network calls that read them.
 * Codes are requested through verifyAuthKey, or through an uplink flow in which the user sends an
 * SMS and the returned code is kept in smsCode. When Next is pressed, submitPhone compares the
 * typed code with smsCode to pick between two calls. Both code flows drive one per-second
 * countdown Handler that locks the resend button.
 */
package com.l99.ui.register.frag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.notify.CountValue;
import com.l99.prefs.ActivityNav;
import com.l99.interfaces.ConfirmListener2;
import com.l99.ui.register.CSRegisterCountrySelectAct;
import com.l99.ui.register.RegisterActivity;
import com.l99.ui.register.RegisterProtocolActivity;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * Listens for clicks on every interactive view itself and dispatches them in onClick by view id.
 */
public class RegisterFragment extends BaseFrag implements View.OnClickListener {

    private View rootView;
    private EditTextWrapper phoneInput;
    private EditTextWrapper codeInput;
    private TextView repeatText;
    private View sendMsgView;
    private EditTextWrapper passwordInput;
    private ImageView passwordEyeButton;
    private TextView countryNameText;
    private TextView protocolText;
    private TextView contactQqText;
    private TextView nextButton;
    /**
     * Result of checkPhoneNumber: 20 for an accepted mainland number, -1 otherwise; -1 until a
     * check has run.
     */
    private int requestType = -1;
    /**
     * Country defaults to the "+86" prefix; onActivityResult replaces these three values when a
     * country is picked.
     */
    private String countryCode = "+86";
    private String countryName = "中国";
    private String countryIso = "CN";
    /**
     * True while the password is masked; each eye tap flips it.
     */
    private boolean passwordHidden = true;
    /**
     * Content observer on the SMS provider, registered in bindListeners and unregistered in
     * onDestroy.
     */
    private SmsCodeObserver smsObserver;
    /**
     * Code returned by the uplink SMS flow; submitPhone compares the typed code against it.
     */
    private String smsCode;
    /**
     * Decides which analytics event the code button reports; cleared once any code response is
     * handled.
     */
    private boolean isFirstCodeRequest = true;
    /**
     * Set by checkSmsCode; true, the starting value, selects verifyAuthCode in submitPhone, false
     * selects sendSmsCode.
     */
    private boolean codeChanged = true;

    @Override
    protected void setHeaderTop(HeaderBackTopView viewById) {
        viewById.setBackVisible(true);
        viewById.getViewTopBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving the screen so it does not stay open over the
                // previous one.
                hideKeyboard();
                mActivity.onBackPressed();
            }
        });
        viewById.setTitle(getString(R.string.text_reg_org));
    }

    protected void hideKeyboard() {
        // Returns quietly when the views are not inflated yet, because the keyboard is hidden
        // through the phone input's window.
        if (phoneInput == null || phoneInput.getEditTextView() == null) {
            return;
        }
        InputMethodUtils.hideSoftInputForView(mActivity, phoneInput.getEditTextView());
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        bindListeners();
        // The analytics event is recorded each time the view is created, not once per
        // registration.
        CommonUtils.trackEvent("first_step");
        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        this.rootView = inflater.inflate(R.layout.layout_register_m, container, false);
        this.phoneInput = (EditTextWrapper) this.rootView.findViewById(R.id.phone_register_num);
        this.codeInput = (EditTextWrapper) this.rootView.findViewById(R.id.input_message_ver);
        this.sendMsgView = this.rootView.findViewById(R.id.sendMsgText);
        this.repeatText = (TextView) rootView.findViewById(R.id.repeat_tv);
        this.passwordInput = (EditTextWrapper) this.rootView.findViewById(R.id.input_password);
        this.passwordEyeButton = (ImageView) this.rootView.findViewById(R.id.passworEye);
        // Phone and code fields both take numeric input only.
        this.phoneInput.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        codeInput.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        com.l99.bedutils.text.CommonUtils.showKeyboard(phoneInput.getEditTextView());
        this.countryNameText = (TextView) this.rootView.findViewById(R.id.country_name_tv);
        this.protocolText = (TextView) this.rootView.findViewById(R.id.protocol);
        this.contactQqText = (TextView) this.rootView.findViewById(R.id.contact_qq);
        this.nextButton = (TextView) this.rootView.findViewById(R.id.next);
        this.nextButton.setEnabled(false);

        setupInput(this.phoneInput, this.getString(R.string.text_input_phone_email));
        setupInput(this.codeInput, "短信验证码");
        setupInput(this.passwordInput, AppConfigManager.getPasswordHint());
        // The password field gets its own input type, separate from the numeric fields.
        this.passwordInput.getEditTextView().setInputType(129);

        // Puts the protocol name into the agreement sentence, then recolors only that keyword
        // inside the span.
        String text = String.format(getString(R.string.login_regist_mean), getString(R.string.bed_protocol));
        SpannableString builder = new SpannableString(text);
        builder = SpanHelper.colorKeyword(getString(R.string.bed_protocol), builder, R.color.text_gray_color);
        this.protocolText.setText(builder);
    }

    private void setupInput(EditTextWrapper input, String hint) {
        input.setTextColor(R.color.darkgray);
        input.setHintText(hint);
        input.setHintTextColor(R.color.c4c4c4);
        input.setTextSize(18);
    }

    /**
     * Next stays disabled unless all three fields have text and the password has at least 6
     * characters; e.g. a 5-character password returns true. The full password rule is checked
     * later, on tap, against the configured regex.
     */
    private boolean isInputInvalid() {
        return TextUtils.isEmpty(phoneInput.getText().toString())
                || TextUtils.isEmpty(codeInput.getText().toString())
                || TextUtils.isEmpty(passwordInput.getText().toString())
                || passwordInput.getText().toString().length() < 6;
    }

    private void bindListeners() {
        this.protocolText.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.countryNameText.setOnClickListener(this);
        repeatText.setOnClickListener(this);
        this.passwordEyeButton.setOnClickListener(this);
        sendMsgView.setOnClickListener(this);
        // Drops any earlier observer before registering a new one, so recreating the view does not
        // leave two observers on the SMS provider.
        if (this.smsObserver != null) {
            mActivity.getContentResolver().unregisterContentObserver(this.smsObserver);
        }
        // The observer gets the code field's EditText and a Handler on the main thread.
        this.smsObserver = new SmsCodeObserver(mActivity, new Handler(), codeInput.getEditTextView());
        mActivity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, this.smsObserver);

        addValidationWatcher(this.phoneInput);
        addValidationWatcher(this.codeInput);
        addValidationWatcher(this.passwordInput);

        CommonUtils.showQqNumber(mActivity, this.contactQqText, getString(R.string.contact_qq));
    }

    /**
     * Each field gets the same watcher, so an edit to any of them re-evaluates the whole form.
     */
    private void addValidationWatcher(EditTextWrapper input) {
        input.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so Next follows the current contents of all three fields.
                nextButton.setEnabled(!isInputInvalid());
            }
        });
    }


    /**
     * Sets codeChanged from the trimmed code; with an empty code it only shows a toast and leaves
     * codeChanged as it was.
     */
    private void checkSmsCode() {
        String code = codeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            this.codeChanged = !code.equals(this.smsCode);  // 验证码跟本地保存的一致，那么可以直接调用注册接口
        } else {
            ToastUtil.showText("验证码不能为空");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_name_tv:
                CommonUtils.trackEvent("vertifyPhoneP_country_choose");
                ActivityNav.startActivity(null, this, CSRegisterCountrySelectAct.class, null, 0X000004D, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.next:   //下一步
                InputMethodUtils.hideSoftInputByToken(rootView.getWindowToken());
                // A repeated tap, as reported by isRepeatTapOne, is ignored so one press does not
                // start two submissions.
                if (com.l99.bedutils.text.CommonUtils.isRepeatTapOne()) {
                    return;
                }
                CommonUtils.trackEvent("phoneRegisterP_next_click");
                // Checks the password against the configured regex; on a mismatch it shows the
                // configured hint, or a fixed message if the hint is empty, and stops.
                if (!Pattern.matches(AppConfigManager.getPasswordRegex(), passwordInput.getText().toString()) && mActivity != null) {
                    ToastUtil.showText(!TextUtils.isEmpty(AppConfigManager.getPasswordHint()) ? AppConfigManager.getPasswordHint() : "密码规则错误");
                    return;
                }

                // The password is stored in the shared session for later registration steps, not
                // sent from this screen.
                if (mActivity != null) {
                    AppSessionState.getInstance().registerPassword = passwordInput.getText()
                            .toString();
                }
                submitPhone();
                break;

            case R.id.passworEye:
                // Toggles masking; the cursor is moved to the end each time because changing the
                // transformation method resets the selection.
                passwordHidden = !passwordHidden;
                if (passwordHidden) {
                    passwordInput.getEditTextView().setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.getEditTextView().setSelection(passwordInput.getText().toString().length());
                    passwordEyeButton.setImageResource(R.drawable.icon_see_password);
                } else {
                    passwordInput.getEditTextView().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.getEditTextView().setSelection(passwordInput.getText().toString().length());
                    passwordEyeButton.setImageResource(R.drawable.icon_no_see_password);
                }
                break;

            case R.id.protocol:
                hideKeyboard();
                ActivityNav.startActivity(mActivity, RegisterProtocolActivity.class, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            // The request runs before tracking, but the call is asynchronous, so
            // isFirstCodeRequest still holds its old value here and the event shows whether an
            // earlier response had arrived.
            case R.id.repeat_tv:
                requestSmsCode();
                CommonUtils.trackEvent(isFirstCodeRequest ? "phoneRegisterP_getCode_click" : "phoneRegisterP_regetCode_click");
                break;
            // This button only becomes visible through the countdown, for +86 numbers.
            case R.id.sendMsgText:
                CommonUtils.trackEvent("phoneRegisterP_noReceive_click");
                requestSmsVerification();
                break;
            default:
                break;
        }
    }

    /**
     * Validates phone and code, then sends either a code verification or an SMS request; a success
     * posts the event that moves to the profile step.
     */
    protected void submitPhone() {
        AppSessionState appSessionState = AppSessionState.getInstance();
        String phone = this.getFullPhone();
        appSessionState.registerPhone = phone;
        appSessionState.countryIso = countryIso;

        // Only "+86" numbers are format-checked: "+8613812345678" strips to "13812345678", which
        // matches and gives 20, while "+8612345" gives -1 and shows the warning.
        if (phone.startsWith("+86")) {
            requestType = this.checkPhoneNumber(phone.substring("+86".length()));
            if (mActivity != null && requestType != 20) {
                ToastUtil.showTextRes(R.string.register_warn);
                return;
            }
        }

        String code = codeInput.getText().toString().trim();
        String errorMessage;
        if (!TextUtils.isEmpty(code)) {
            // Only 6- or 8-character codes are sent; any other length falls through to the toast
            // at the end.
            if (code.length() != 6 && code.length() != 8) {
                errorMessage = "验证码必须是6位或者8位";
            } else {
                String phoneNo = appSessionState.registerPhone;
                String isoCode = appSessionState.countryIso;

                this.showLoadingDialog();
                // Must run before the branch below, since it sets codeChanged from the current
                // code and smsCode.
                checkSmsCode();
                Call<Response> networkCall;
                BaseApiCallback<Response> callback;

                // A code different from the stored smsCode, or any code when no uplink code is
                // stored, is checked on the server with verifyAuthCode.
                if (this.codeChanged) {
                    networkCall = ApiClient.getInstance().verifyAuthCode(phoneNo, code, isoCode);
                    callback = new BaseApiCallback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            super.onResponse(call, response);
                            hideLoadingDialog();
                            if (response == null) {
                                CommonUtils.trackEventWithParam("reponse为空", "phoneRegisterP_next_fail");
                            } else {
                                Response httpResponse = response.body();
                                // Response handling is skipped when the activity is gone or
                                // finishing, or when the fragment is detached, so no dialog is
                                // shown on a dead screen.
                                if (httpResponse != null && mActivity != null && !mActivity.isFinishing()) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    if (httpResponse.isSuccess())
                                        postRegisterEvent();
                                    else {
                                        showErrorDialog(httpResponse.getMessage());
                                        CommonUtils.trackEventWithParam("" + httpResponse.getCode(), "phoneRegisterP_next_fail");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                            super.onFailure(call, t);
                            hideLoadingDialog();
                            handleError(t, "phoneRegisterP_next_fail");
                        }
                    };
                } else {
                    // Reached when the typed code equals the code from the uplink flow; this
                    // branch sends sendSmsCode with the phone and country only.
                    networkCall = ApiClient.getInstance().sendSmsCode(phoneNo, isoCode);
                    callback = new BaseApiCallback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            super.onResponse(call, response);
                            hideLoadingDialog();
                            if (response != null && response.body() != null && mActivity != null && !mActivity.isFinishing()) {
                                if (!isAdded()) {
                                    return;
                                }
                                if (response.body().isSuccess())
                                    postRegisterEvent();
                                else {
                                    showErrorDialog(response.body().getMessage());
                                    CommonUtils.trackEventWithParam("" + response.body().getCode(), "phoneRegisterP_next_fail");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                            super.onFailure(call, t);
                            hideLoadingDialog();
                            handleError(t, "phoneRegisterP_next_fail");
                        }
                    };
                }
                // Each path that reaches the network returns here; the toast below is shown only
                // for validation errors.
                networkCall.enqueue(callback);
                return;
            }
        } else {
            errorMessage = "验证码不能为空";
        }
        // errorMessage is set on both paths that reach this line, either the empty-code message or
        // the length message.
        ToastUtil.showText(errorMessage);
    }

    /**
     * Maps a throwable's message to a readable text and records it under eventId; the text is used
     * only for analytics, not shown to the user.
     */
    protected void handleError(Throwable e, String eventId) {
        try {
            if (e != null && e.getMessage() != null) {
                if (mActivity == null) {
                    return;
                }

                String errorMessage = e.getMessage();
                errorMessage = errorMessage.toLowerCase();
                // Matching is on the lowercased message in this order; e.g. "Failed to connect to
                // server" contains "failed" and maps to the timeout text, not the server-error
                // text.
                if (errorMessage.contains("failed") || errorMessage.contains("out")) {
                    errorMessage = "网络连接超时";
                } else if (errorMessage.contains("server")) {  //服务器返回数据异常
                    errorMessage = mActivity.getResources().getString(R.string.server_response_error);
                } else if (errorMessage.contains("auth")) {
                    errorMessage = mActivity.getResources().getString(R.string.auth_indentify_error);
                } else if (errorMessage.contains("network")) {  //网络错误
                    errorMessage = mActivity.getResources().getString(R.string.internet_error);
                } else if (errorMessage.contains("unknownhost")) {  //服务器地址为空
                    errorMessage = mActivity.getResources().getString(R.string.no_address_associated_with_hostname);
                }

                // Throwables with a null message are not tracked at all.
                CommonUtils.trackEventWithParam(errorMessage, eventId);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Stores phone and country in the session, validates +86 numbers, then calls verifyAuthKey;
     * handleSendCodeResponse reads the reply.
     */
    private void requestSmsCode() {
        AppSessionState appSessionState = AppSessionState.getInstance();
        String phone = this.getFullPhone();
        appSessionState.registerPhone = phone;
        appSessionState.countryCode = countryCode;
        appSessionState.countryIso = countryIso;

        String phoneNo = appSessionState.registerPhone;

        if (phoneNo.startsWith("+86")) {
            requestType = this.checkPhoneNumber(phoneNo.substring("+86".length()));
            if (mActivity != null && requestType != 20) {
                ToastUtil.showTextRes(R.string.register_warn);
                return;
            }
        }

        // Any number that passes the check above, or any non-+86 number, is sent with type 20,
        // which handleSendCodeResponse needs before it starts the countdown.
        requestType = 20;
        String isoCode = appSessionState.countryIso;

        ApiClient.getInstance().verifyAuthKey(requestType, phoneNo, isoCode)
                .enqueue(new BaseApiCallback<Response>() {

                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        super.onResponse(call, response);
                        handleSendCodeResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        super.onFailure(call, t);
                        ToastUtil.showText("获取验证码失败");
                        handleError(t, "phoneRegisterP_getcode_fail");
                    }
                });
    }

    /**
     * The country prefix plus the typed text, with no trimming; e.g. "+86" and "13812345678" give
     * "+8613812345678".
     */
    @NonNull
    private String getFullPhone() {
        return countryCode + phoneInput.getText().toString();
    }

    /**
     * Accepts exactly 11 digits starting with 1 and a second digit from 3 to 8; e.g. "13812345678"
     * gives 20, "12812345678" gives -1.
     */
    public int checkPhoneNumber(String phone) {
        String phoneRegex = "(^[1][3-8]\\d{9}$)";
        if (Pattern.matches(phoneRegex, phone)) {
            return 20;
        } else {
            return -1;
        }
    }

    /**
     * Acts on the verifyAuthKey result by response code; does nothing once the activity is
     * finishing or the fragment is detached.
     */
    private void handleSendCodeResponse(Response httpResponse) {
        if (httpResponse == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (isAdded()) {
            // Set on any handled response, even failures, so later taps are tracked as
            // re-requests.
            this.isFirstCodeRequest = false; //曾经请求过验证码
            switch (httpResponse.getCode()) {
                case ResponseCode.NYX_CODE_SUCCESS:
                    // Clears pending ticks before scheduling the first one, so an earlier
                    // countdown cannot run alongside this one.
                    if (requestType == 20) {
                        countdownHandler.removeMessages(0);
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        ToastUtil.showText("验证码已发送");
                    }
                    break;
                case ResponseCode.MOBILE_EXIST:   // 手机号码存在
                    // An existing number leads to a confirm dialog; on confirm the full phone goes
                    // back to the caller under "register_to_login_phone" and the activity closes.
                    ConfirmListener2 listener = new ConfirmListener2() {
                        @Override
                        public void confirmListener() {
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("register_to_login_phone", AppSessionState
                                    .getInstance().registerPhone);
                            data.putExtras(bundle);
                            // 1024 is the result code the caller receives with this extra.
                            mActivity.setResult(1024, data);
                            mActivity.finish();
                        }
                    };
                    DialogHelper.createConfirmDialog(mActivity,
                            mActivity.getString(R.string.clew),
                            httpResponse.getMessage(), 0, listener, null).show();
                    break;
                // This code shows the server message in a dialog with a single acknowledge button.
                case 11029: // 注册同一设备登录时已经到达上线
                    CommonUtils.trackEvent("click_know_from_register_equipment_limit");
                    DialogHelper.createMessageDialog(mActivity, 0, 0, R.string.known, httpResponse.getMessage()).show();
                    break;
                default:
                    ToastUtil.showText(!TextUtils.isEmpty(httpResponse.getMessage()) ? httpResponse.getMessage() : "获取验证码失败");
                    CommonUtils.trackEventWithParam("" + httpResponse.getCode(), "phoneRegisterP_getcode_fail");
                    break;
            }
        }
    }

    /**
     * Falls back to the send-code failure text when the server message is empty.
     */
    private void showErrorDialog(String errorMessage) {
        errorMessage = TextUtils.isEmpty(errorMessage) ? getString(R.string.msg_fail_send_code) : errorMessage;
        DialogHelper.createMessageDialog(mActivity, android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title, android.R.string.ok, errorMessage).show();
    }

    /**
     * Posts a CountValue holding the profile step id on the default EventBus; the fragment does
     * not navigate itself.
     */
    private void postRegisterEvent() {
        CountValue event = new CountValue(RegisterActivity.STEP_PROFILE);
        EventBus.getDefault().post(event);
    }

    /**
     * Applies the country chosen on the country-select screen, which was started with the same
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 0X000004D:
                    // A cancelled pick or one with an empty country code leaves the current
                    // country unchanged; the label shows name and prefix, e.g. "中国(+86)".
                    if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("countryCode"))) {
                        this.countryCode = data.getStringExtra("countryCode");
                        this.countryName = data.getStringExtra("countryName");
                        this.countryIso = data.getStringExtra("country");
                        this.countryNameText.setText(this.countryName + "(" + this.countryCode + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Asks the server for uplink SMS details for the current phone; the reply goes to
     * handleAuthCodeResponse, and a failed call gets no handling here.
     */
    private void requestSmsVerification() {
        AppSessionState appSessionState = AppSessionState.getInstance();
        String phone = this.getFullPhone();
        appSessionState.registerPhone = phone;
        String phoneNo = appSessionState.registerPhone;
        String isoCode = appSessionState.countryIso;
        Call<Response> networkCall = ApiClient.getInstance().requestUplinkSmsInfo(phoneNo, isoCode);
        networkCall.enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                handleAuthCodeResponse(response.body());
            }
        });
    }

    /**
     * On success, opens the SMS composer to the service number with the server's message body,
     * keeps and fills in the returned code, and restarts the countdown at 60.
     */
    private void handleAuthCodeResponse(Response httpResponse) {
        if (httpResponse == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }

        if (isAdded()) {
            if (httpResponse.isSuccess() && httpResponse.data != null) {
                String content = httpResponse.data.message;
                // Kept so submitPhone can tell whether the user submits this same code.
                smsCode = httpResponse.data.authcode;
                Uri uri = Uri.parse("smsto:" + httpResponse.data.service_no);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra("sms_body", content);
                startActivity(it);
                // Filling the field fires the validation watcher, so Next may become enabled here.
                codeInput.getEditTextView().setText(smsCode);
                // Reset to 60 before clearing pending ticks, so the uplink flow always gets a
                // fresh countdown.
                countdownSeconds = 60;
                countdownHandler.removeCallbacksAndMessages(null);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                this.showErrorDialog(httpResponse.getMessage());
            }
        }
    }

    /**
     * Seconds left before the code button is re-enabled; reset to 60 when the countdown ends.
     */
    private int countdownSeconds = 60;
    /**
     * Ticks once per second on message 0. From 60 the first tick shows 59; after 60 ticks it
     * reaches 0, and the next tick re-enables the button, so a full cycle takes about 61 seconds.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Each tick decrements, updates the label, keeps the button disabled, and
                    // schedules the next tick.
                    if (countdownSeconds != 0) {
                        countdownSeconds--;
                        repeatText.setText(String.format(getString(R.string.repeat_MsgVer), countdownSeconds + ""));
                        repeatText.setEnabled(false);
                        // After 10 ticks (60 down to 50), the uplink option is shown if still
                        // hidden and the country prefix is "+86".
                        if (countdownSeconds == 50) {  //增加短信请求验证码通道
                            if (sendMsgView != null && sendMsgView.getVisibility() == View.GONE) {
                                if (countryCode != null && countryCode.equals("+86"))
                                    sendMsgView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Rescheduling only while the count is not zero is what keeps the
                        // countdown running.
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        // At zero: re-enables the button, clears pending ticks, resets the count,
                        // and restores the label only while attached to an activity.
                        repeatText.setEnabled(true);
                        countdownHandler.removeCallbacksAndMessages(null);
                        countdownSeconds = 60;
                        if (getActivity() != null)
                            repeatText.setText(getString(R.string.getMsgVer));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears pending ticks and drops the Handler so no tick runs after destruction, then
     * unregisters the SMS observer.
     */
    @Override
    public void onDestroy() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
            countdownHandler = null;
        }
        super.onDestroy();
        // Unregisters the observer that bindListeners registered on the SMS provider.
        mActivity.getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = null;
    }
}
