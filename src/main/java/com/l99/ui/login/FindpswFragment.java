/*
 * Runs the first step of password recovery: the user picks a country, enters a phone number, asks
 * for a verification code and then submits it. A click on the code area checks the number and
 * calls requestSendCode, whose result goes to handleSendCodeResponse; that stores codeType and
 * accountId and starts a 60-second countdown driven by a Timer that posts to a Handler. The
 * next-step button sends accountId and the typed code to checkPasswordCodeValidity, and
 * handleVerifyResponse saves the recovery values to SpHelper before switching FindPasswordActivity
 * to fragment 1. Text watchers and an SMS content observer given the code field keep the button
 * state current while the user types.
 */
package com.l99.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dialog_frag.AudioCodeDialogFrag;
import com.l99.dialog_frag.DialogFragmentHelper;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.register.CSRegisterCountrySelectAct;
import com.l99.ui.register.frag.SmsCodeObserver;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * A single onClick handles every clickable view, told apart by view id; the code area drops and
 * regains this listener as the countdown runs.
 */
public class FindpswFragment extends BaseFrag implements View.OnClickListener {

    @Override
    protected void setHeaderTop(HeaderBackTopView headerView) {
        headerView.setBackVisible(true);
        headerView.setTitle("找回密码");
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.findpassword_edit_phone_layer, null);
        // context must be set before initViews, because initViews uses it to register the SMS
        // content observer.
        context = getActivity();
        initViews();
        return rootView;
    }

    private View rootView;
    private EditText  phoneEdit, authCodeEdit;
    TextView countryNameText;
    private TextView secondAuthCodeText, sendCodeText;
    View selectCountry;
    private View sendMessageView;
    private LinearLayout authCodeLayout;
    private Button nextStepButton;
    /**
     * These flags remember the style last applied, so the watchers restyle the button and code
     * area only when the state actually changes.
     */
    boolean  nextButtonEnabled = false, phoneHighlighted = false;
    private Dialog loadingDialog;
    private TimerTask countdownTask;
    private Timer countdownTimer;
    private Handler countdownHandler;
    /**
     * Goes down by one on each timer tick and is reset to 60 only when it reaches zero, so a
     * restarted countdown continues from the current value.
     */
    private int  countdownSeconds = 60;
    /**
     * Comes from the send-code response; the next step refuses to verify while it is empty.
     */
    private String accountId;
    /**
     * Value 2 makes the fragment show AudioCodeDialogFrag instead of the plain "code sent" dialog,
     * and later reveals the send_message view.
     */
    private int codeType;
    /**
     * Defaults to mainland China; onActivityResult replaces both values with the country picker's
     * result.
     */
    private String countryCode = "+86", countryIso = "CN";
    private SmsCodeObserver smsObserver;
    private Context context;

    private void initViews() {
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_phone_txt);
        countryNameText = (TextView) rootView.findViewById(R.id.country_name_tv);
        authCodeEdit = (EditText) rootView.findViewById(R.id.edit_authcode);
        nextStepButton = (Button) rootView.findViewById(R.id.next_step_btn);
        secondAuthCodeText = (TextView) rootView.findViewById(R.id.second_authcode);
        sendCodeText = (TextView) rootView.findViewById(R.id.send_code);
        sendMessageView = rootView.findViewById(R.id.send_message);
        sendMessageView.setOnClickListener(this);
        selectCountry = rootView.findViewById(R.id.select_country);
        selectCountry.setOnClickListener(this);
        authCodeLayout = (LinearLayout) rootView.findViewById(R.id.vertification_authcode);
        secondAuthCodeText.setVisibility(View.GONE);
        authCodeLayout.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        //验证码监听拦截
        if (smsObserver != null) {
            context.getContentResolver().unregisterContentObserver(smsObserver);
        }
        smsObserver = new SmsCodeObserver(getActivity(), new Handler(), authCodeEdit);
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        //接收验证码
        authCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the trimmed code has at least 6 characters and
                // the phone field is non-empty; for example "12345" keeps it disabled and "123456"
                // enables it.
                if (!TextUtils.isEmpty(authCodeEdit.getText().toString())&&authCodeEdit.getText().toString().trim().length()>=6&&!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    // Returning early skips resetting the same background when the state has not
                    // changed.
                    if (nextButtonEnabled == true) {
                        return;
                    }
                    nextStepButton.setEnabled(true);
                    nextStepButton.setBackgroundResource(R.drawable.main_button_click_selector);
                    nextButtonEnabled = true;
                } else {
                    if (nextButtonEnabled == false) {
                        return;
                    }
                    nextStepButton.setEnabled(false);
                    nextStepButton.setBackgroundResource(R.drawable.register_next_cannot_click);
                    nextButtonEnabled = false;
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    // Restyles only while the countdown label is hidden, so typing never overrides
                    // the greyed-out look of a running countdown.
                    if (!phoneHighlighted && secondAuthCodeText.getVisibility() == View.GONE) {
                        authCodeLayout.setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.bg_header));
                        sendCodeText.setTextColor(Color.WHITE);
                        phoneHighlighted = true;
                    }
                } else {
                    if (phoneHighlighted && secondAuthCodeText.getVisibility() == View.GONE) {
                        authCodeLayout.setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.divider_color));
                        sendCodeText.setTextColor(ActivityCompat.getColor(mActivity, R.color.text_gray_color));
                        phoneHighlighted = false;
                    }
                }
                // Repeats the code watcher's rule, so clearing or filling the phone field also
                // updates the next-step button.
                if (!TextUtils.isEmpty(authCodeEdit.getText().toString()) &&authCodeEdit.getText().toString().trim().length()>=6&&!TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    if (nextButtonEnabled == true) {
                        return;
                    }
                    nextStepButton.setEnabled(true);
                    nextStepButton.setBackgroundResource(R.drawable.main_button_click_selector);
                    nextButtonEnabled = true;
                } else {
                    if (nextButtonEnabled == false) {
                        return;
                    }
                    nextStepButton.setEnabled(false);
                    nextStepButton.setBackgroundResource(R.drawable.register_next_cannot_click);
                    nextButtonEnabled = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_country:
                // Request code 77 is the value onActivityResult checks for the country picker's
                // result.
                ActivityNav.startActivity(null, this, CSRegisterCountrySelectAct.class, null, 77,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.vertification_authcode:
                CommonUtils.trackEvent("forgetPassP_getCode_click");
                if(!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    String triplePhone = countryCode + phoneEdit.getText().toString().trim();

                    // Any prefix other than +86 that starts with "+" is sent without a format
                    // check; for +86 the rest must be 11 digits starting with 1 then 3 to 8. For
                    // example "+86" plus "13912345678" passes, while "+86" plus "12912345678"
                    // fails on the second digit and shows the warning toast.
                    if ((!triplePhone.startsWith("+86")) && (triplePhone.startsWith("+"))) {
                        requestSendCode();
                    }
                    else if((triplePhone.startsWith("+86")) && (Pattern.matches("(^[1][3-8]\\d{9}$)", triplePhone.substring(3)))) {
                        requestSendCode();
                    }
                    else if((!triplePhone.startsWith("+")) && (Pattern.matches("(^[1][3-8]\\d{9}$)", triplePhone))) {
                        requestSendCode();
                    }
                    else{
                        ToastUtil.showToast(R.string.register_warn);
                    }
                }
                else{
                    ToastUtil.showToast("号码不能为空");
                }
                break;
            case R.id.next_step_btn:
                CommonUtils.trackEvent("forgetPassP_next_click");
                // The steps below need the activity for the keyboard service and dialogs, so
                // nothing happens once the fragment is detached.
                if(mActivity == null)return;
                if(TextUtils.isEmpty(authCodeEdit.getText().toString()))return;
                if(TextUtils.isEmpty(phoneEdit.getText().toString()))return;
                InputMethodManager inputManager = (InputMethodManager)mActivity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(authCodeEdit.getWindowToken(), 0);
                final String authCode = authCodeEdit.getText().toString().trim();
                // An empty accountId means no code request has succeeded in this fragment yet, so
                // the user is asked to request a code first.
                if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(accountId)){
                    DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title, android.R.string.ok, mActivity.getString(R.string.please_request_your_code)).show()    ;
                    return;
                }
                // The call is queued before showLoading; each callback path cancels the loading
                // dialog again.
                Call<Response> call = ApiClient.getInstance().checkPasswordCodeValidity(accountId, authCode);
                call.enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        handleVerifyResponse(response.body());
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        // A network failure only dismisses the loading dialog here; the user sees
                        // nothing more than the base callback shows.
                        super.onFailure(call, t);
                        if(mActivity == null)return;
                        if (loadingDialog != null)
                            loadingDialog.cancel();
                    }
                });
                showLoading();
                break;
            case R.id.send_message:
                // send_message is made visible only during the countdown and only when codeType is
                // 2, so clicking it reopens the audio-code dialog.
                if (codeType == 2) {
                    DialogFragmentHelper.showFragment(mFragmentManager, AudioCodeDialogFrag.class);
                }
                break;
        }
    }

    /**
     * Handles the result of findPassword: it dismisses the loading dialog first and returns
     * silently on a null body.
     */
    private void handleSendCodeResponse(Response response){
        if(mActivity == null)return;
        if (loadingDialog != null)
            loadingDialog.cancel();
        if(response == null)return;
        if(response.isSuccess()){
            // Shows the countdown label and greys out the code area, which also stops the phone
            // watcher from restyling it.
            secondAuthCodeText.setVisibility(View.VISIBLE);
            sendCodeText.setTextColor(ActivityCompat.getColor(mActivity, R.color.text_gray_color));
            authCodeLayout.setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.divider_color));
            // codeType keeps its earlier value when the response has no data.
            if (response.data != null) {
                codeType = response.data.getCodeType();
            }

            if (codeType == 2) {
                DialogFragmentHelper.showFragment(mFragmentManager, AudioCodeDialogFrag.class);
            } else {
                String msg = getString(R.string.msg_phone_verify2, phoneEdit.getText().toString().trim());
                DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title, android.R.string.ok, msg).show();
            }

            if (response.data != null) {
                // Appending an empty string turns account_id into the String form the verify call
                // takes.
                accountId = response.data.account_id + "";
            }
            // The handler must exist before startCountdown, whose timer task posts to
            // countdownHandler.
            createCountdownHandler();
            startCountdown();
        }else{
            // Account-not-found and code 10031 each get a dialog with their own message; any other
            // failure shows the server message, or a fixed text when it is empty.
            if(response.getCode() == ResponseCode.ACCOUNT_NOT_FOUND){
                DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title, android.R.string.ok, mActivity.getString(R.string.unkown_phone_num)).show();
            }else if(response.getCode() == 10031){
                DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title, android.R.string.ok, mActivity.getString(R.string.frequent_send_code)).show();
            }
            else
                ToastUtil.showToast(TextUtils.isEmpty(response.getMsg()) ? "验证失败" : response.getMsg());
        }
    }

    /**
     * Handles the result of checkPasswordCodeValidity: on failure it restarts the countdown and
     * shows an error, on success it saves the recovery values and moves on.
     */
    private void handleVerifyResponse(Response response){
        if(mActivity == null)return;
        if (loadingDialog != null)
            loadingDialog.cancel();
        if (response == null || !response.isSuccess()) {
            // Restarts the timer from the current countdownSeconds, which is 60 again if the last
            // countdown already ended.
            createCountdownHandler();
            startCountdown();

            String msg = getString(R.string.msg_fail_check_code);
            // The server message replaces the default failure text only when present.
            if (response != null && !TextUtils.isEmpty(response.getMsg()))
                msg = response.getMsg();
            DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title, android.R.string.ok, msg).show();
            return;
        }
        ToastUtil.showToast(getString(R.string.verification_success));
        // Stores the code, account id, full number with country code and country ISO, which commit
        // writes as one batch before the switch to fragment 1.
        SpHelper.putString("response_code", authCodeEdit.getText().toString().trim());
        SpHelper.putString("response_account_id", accountId);
        SpHelper.putString("find_psw_mobile_phone", countryCode+phoneEdit.getText().toString().trim());
        SpHelper.putString("country", countryIso);
        SpHelper.commit();
        ((FindPasswordActivity) mActivity).showFragment(1, false);
    }

    /**
     * Builds the number sent to findPassword and queues the request; the response goes to
     * handleSendCodeResponse.
     */
    private void requestSendCode() {
        String url = null;
        // +86 numbers are sent without the prefix and all others with it; for example "+852" with
        // "12345678" is sent as "+85212345678".
        if (countryCode.equals("+86")) {
            url = phoneEdit.getText().toString();
        }else url = countryCode + phoneEdit.getText().toString();
        Call<Response> call = ApiClient.getInstance().findPassword(url, countryIso);
        call.enqueue(new BaseApiCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                handleSendCodeResponse(response.body());
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                super.onFailure(call, t);
                if(mActivity == null)return;
                if (loadingDialog != null)
                    loadingDialog.cancel();
            }
        });
        showLoading();
    }

    /**
     * The dialog is created once and reused, so every cancel in the callbacks acts on the same
     * instance.
     */
    private void showLoading(){
        if (loadingDialog == null)
            loadingDialog = DialogHelper.showLoadingDialog(mActivity, mActivity.getString(R.string.loading));
        loadingDialog.show();
    }

    private void createCountdownHandler(){
        // A Handler built with no arguments uses the looper of the thread calling this method, so
        // the Timer thread only posts messages while this code changes the views.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (rootView != null) {
                            // On each tick the label shows the remaining seconds and the click
                            // listener is removed, so no new code can be requested during the
                            // countdown.
                            if (countdownSeconds != 0) {
                                countdownSeconds--;
                                if(mActivity == null)return;
                                secondAuthCodeText.setText("(" + countdownSeconds + ")");
                                sendCodeText.setTextColor(ActivityCompat.getColor(mActivity, R.color.text_gray_color));
                                authCodeLayout.setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.divider_color));

                                authCodeLayout.setOnClickListener(null);
                                // At 40, twenty ticks after a fresh start from 60, the
                                // send_message view appears if the code is an audio code.
                                if (countdownSeconds == 40) {
                                    if (sendMessageView != null && sendMessageView.getVisibility() == View.GONE) {
                                        if (codeType == 2) {
                                            sendMessageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            else{
                                // At zero the timer stops, the counter goes back to 60, the code
                                // area is highlighted again only if a phone number is entered, and
                                // the resend text and click listener are restored.
                                countdownTask.cancel();
                                countdownTimer.cancel();
                                countdownSeconds = 60;
                                if(mActivity == null)return;
                                if(!phoneEdit.getText().toString().equals("")){
                                    authCodeLayout.setBackgroundColor(ActivityCompat.getColor(mActivity, R.color.bg_header));
                                    sendCodeText.setTextColor(Color.WHITE);
                                }
                                secondAuthCodeText.setVisibility(View.GONE);
                                sendCodeText.setText(DoveboxApp.instance.getString(R.string.str_resend));
                                authCodeLayout.setOnClickListener(FindpswFragment.this);
                            }
                        }
                        break;
                }
            }
        };
    }

    private void startCountdown(){
        if(mActivity != null)
            secondAuthCodeText.setText("(" + countdownSeconds + ")");
        // Cancelling the old task and timer first prevents two timers from ticking together and
        // counting down twice as fast.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(0);
            }
        };
        countdownTimer = new Timer();
        // The first tick comes after one second and then one per second, so a countdown from 60
        // takes about sixty seconds.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 77 with a non-empty countryCode changes the country;
        // anything else leaves the defaults in place.
        if (data != null) {
            if (requestCode == 77 && resultCode == Activity.RESULT_OK) {
                if(!TextUtils.isEmpty(data.getStringExtra("countryCode"))){
                    countryCode = data.getStringExtra("countryCode");
                    final String CountryName = data.getStringExtra("countryName");
                    countryNameText.setText(CountryName + "(" + countryCode + ")");
                    // The ISO value comes from the "country" extra and is what findPassword
                    // receives along with the number.
                    countryIso = data.getStringExtra("country");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the observer, cancelling the timer and removing pending tick messages
        // keeps anything from touching this fragment's views after it is destroyed.
        context.getContentResolver().unregisterContentObserver(smsObserver);
        smsObserver = null;
        if (countdownTimer != null)
            countdownTimer.cancel();
        if (countdownHandler != null)
            countdownHandler.removeMessages(0);
    }
}
