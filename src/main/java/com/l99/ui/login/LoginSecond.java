/*
 * Login screen that takes an account (ID, phone number or email) and a password, and sends them
 * through ApiClient.login. Text watchers on both fields keep the login button disabled until each
 * field has text. While the account contains "@", a dropdown suggests the typed local part joined
 * with a fixed list of email suffixes. The button and the keyboard's done action both reach
 * submitLogin, which starts the request and shows a shared loading dialog. handleLoginResponse
 * cancels that dialog, then either stores the session and finishes with RESULT_OK or shows an
 * error dialog chosen by the response code.
 */
package com.l99.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.ApiClient2;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.dovebox.common.widget.AutoPopAdapter;
import com.l99.dovebox.common.widget.AutoPopupWindow;
import com.l99.interfaces.OnClearListener;
import com.l99.prefs.ActivityNav;
import com.l99.prefs.SpHelper;
import com.l99.ui.register.CSRegisterCountrySelectAct;
import com.l99.ui.userinfo.activity.fragment.AboutBedFragment;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.videocall.AgoraCallSignal;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity serves as its own listener for button clicks, the password field's keyboard action
 * and picks from the suggestion popup.
 */
public class LoginSecond extends BaseAct implements View.OnClickListener, TextView.OnEditorActionListener, AutoPopupWindow.OnAutoPopItemSelectedListener {

    /**
     * Button listener for the blocked-account dialog in handleLoginResponse. It opens
     * FindPasswordActivity with a plain startActivity, so unlike the forgot-password button no
     * result comes back to onActivityResult.
     */
    private final DialogInterface.OnClickListener forgetPasswordListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(LoginSecond.this, FindPasswordActivity.class);
            startActivity(intent);
        }
    };
    /**
     * phoneFilled and passwordFilled track whether each field is non-empty. nextEnabled records
     * that the enabled button style is already applied, so the watchers apply it only when the
     * state changes, not on every keystroke.
     */
    private boolean phoneFilled, passwordFilled, nextEnabled = false;
    private EditTextWrapper mPhoneRegisterNum, mInputPasswordText;
    private TextView mNext;
    private TextView tv_contactQQ;
    private View rootView;
    /**
     * countryCode is the dial prefix written into the account field after a country pick.
     * countryName is the region sent with submitLogin. onActivityResult replaces both.
     */
    private String countryCode = "+86";
    private String countryName = "CN";

    //自动提示
    private AutoPopupWindow accountPopup;
    /**
     * matchedEmails holds every suffix candidate for the current local part. matchEmails holds the
     * subset that contains the field text, and that subset is what the adapter shows. Both lists
     * are cleared and reused on each call.
     */
    private List<String> matchedEmails;
    private ArrayList<String> emailSuffixes;
    private ArrayList<String> matchEmails;
    private AutoPopAdapter adapter;

    @Override
    protected void setTitleTop(HeaderBackTopView title) {
        title.setVisibility(View.VISIBLE);
        title.setTitle("登录");
        title.setBackVisible(true);
    }

    @Override
    protected View getContainerView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.layout_login, null);
        return rootView;
    }

    private Dialog mLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNext = (TextView) findViewById(R.id.next);
        tv_contactQQ = (TextView) findViewById(R.id.contact_qq);
        findViewById(R.id.select_country_tv).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        mNext.setOnClickListener(this);
        setupViews();
        CommonUtils.showQqNumber(this, tv_contactQQ, getString(R.string.contact_qq));
    }

    @SuppressLint("ResourceAsColor")
    private void setupViews() {
        // The button starts unclickable and only the text watchers turn it on. A prefilled account
        // sets phoneFilled, but the button stays off until the password watcher fires.
        mNext.setClickable(false);
        setupPhoneInput();
        setupPasswordInput();
        // One popup and adapter are built here and reused by every showEmailSuggestions call.
        // initEmailSuffixes has to run before updatePopupHeight(emailSuffixes), because that list
        // is null until then. The initial height fits all 13 suffixes.
        accountPopup = new AutoPopupWindow(this);
        initEmailSuffixes();
        adapter = new AutoPopAdapter(this, accountPopup.getMetrics());
        adapter.setOnItemClickListener(this);
        accountPopup.setAdapter(adapter);
        accountPopup.refreshList();
        accountPopup.setOutsideTouchable(true);
        updatePopupWidth();
        updatePopupHeight(emailSuffixes);
        com.l99.bedutils.text.CommonUtils.showKeyboard(mPhoneRegisterNum.getEditTextView());
    }

    private void setupPhoneInput() {
        mPhoneRegisterNum = (EditTextWrapper) findViewById(R.id.phone_register_num);
        mPhoneRegisterNum.getEditTextView().setHint("ID/手机号");
        mPhoneRegisterNum.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mPhoneRegisterNum.getEditTextView().setHintTextColor(ActivityCompat.getColor(this, R.color.c4c4c4));
        mPhoneRegisterNum.getEditTextView().setTextColor(ActivityCompat.getColor(this, R.color.light_black));
        mPhoneRegisterNum.getEditTextView().setTextSize(15);
        mPhoneRegisterNum.getEditTextView().setInputType(InputType.TYPE_CLASS_PHONE);
        // When the intent has any extras, only the "register_to_login_phone" extra is used; extras
        // without that key leave the field empty. With no extras, the last stored "user_long_no"
        // is used instead, skipping values that are blank after trimming. Setting phoneFilled lets
        // the password watcher alone enable the button.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String phoneNum = getIntent().getExtras().getString("register_to_login_phone");
            if (!TextUtils.isEmpty(phoneNum)) {
                mPhoneRegisterNum.getEditTextView().setText(phoneNum);
                mPhoneRegisterNum.getEditTextView().setSelection(phoneNum.length());
                phoneFilled = true;
            }
        } else {
            String phoneNum = SpHelper.getString("user_long_no", "");
            if (!TextUtils.isEmpty(phoneNum.trim())) {
                mPhoneRegisterNum.getEditTextView().setText(phoneNum);
                mPhoneRegisterNum.getEditTextView().setSelection(phoneNum.length());
                phoneFilled = true;
            }
        }
        mPhoneRegisterNum.getEditTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // After the clear button empties the account field, the keyboard is reopened so the user
        // can type again straight away.
        mPhoneRegisterNum.setListener(new OnClearListener() {
            @Override
            public void onClear() {
                com.l99.bedutils.text.CommonUtils.showKeyboard(mPhoneRegisterNum.getEditTextView());
            }
        });
        mPhoneRegisterNum.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions are built only when the text has "@" and the popup is closed, so an
                // open popup is not re-filtered on each keystroke.
                if (s.toString().contains("@")) {
                    if (!accountPopup.isShowing())
                        showEmailSuggestions(s.toString());
                }

                // Clearing the field greys out and locks the button here. The branch below then
                // resets nextEnabled, so the next time both fields have text the button is enabled
                // again.
                if (!TextUtils.isEmpty(s.toString())) {
                    phoneFilled = true;
                } else {
                    phoneFilled = false;
                    mNext.setBackgroundResource(R.drawable.register_next_cannot_click);
                    mNext.setClickable(false);
                    mNext.setFocusable(false);
                }
                // Example: the account holds "13800000000" and the user types "a" as the password.
                // The password watcher sees both flags true and nextEnabled false, so it enables
                // the button once. Further keystrokes skip this block because nextEnabled is
                // already true.
                if (passwordFilled && phoneFilled && !nextEnabled) {
                    mNext.setBackgroundResource(R.drawable.main_button_click_selector);
                    mNext.setClickable(true);
                    mNext.setFocusable(true);
                    nextEnabled = true;
                } else if (!phoneFilled) {
                    nextEnabled = false;
                }
            }
        });
    }

    private void setupPasswordInput() {
        mInputPasswordText = (EditTextWrapper) findViewById(R.id.password_num);
        mInputPasswordText.getEditTextView().setHint("输入密码");
        mInputPasswordText.getEditTextView().setHintTextColor(ActivityCompat.getColor(this, R.color.c4c4c4));
        mInputPasswordText.getEditTextView().setTextColor(ActivityCompat.getColor(this, R.color.light_black));
        mInputPasswordText.getEditTextView().setTextSize(15);
        mInputPasswordText.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The mask hides the password characters. IME_ACTION_DONE pairs with onEditorAction, which
        // submits the login when the keyboard's done key is pressed.
        mInputPasswordText.getEditTextView().setTransformationMethod(PasswordTransformationMethod.getInstance());
        mInputPasswordText.setOnEditorActionListener(this);
        mInputPasswordText.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    passwordFilled = true;
                } else {
                    passwordFilled = false;
                    mNext.setBackgroundResource(R.drawable.register_next_cannot_click);
                    mNext.setClickable(false);
                    mNext.setFocusable(false);
                }
                // This is the same enable/disable logic as the account watcher, with the roles of
                // the two flags swapped.
                if (passwordFilled && phoneFilled && !nextEnabled) {
                    mNext.setBackgroundResource(R.drawable.main_button_click_selector);
                    mNext.setClickable(true);
                    mNext.setFocusable(true);
                    nextEnabled = true;
                } else if (!passwordFilled) {
                    nextEnabled = false;
                }
            }
        });
    }

    private void showEmailSuggestions(String text) {
        // Example: "abc@q" splits into ["abc","q"], so firstPart is "abc". Java drops trailing
        // empty strings, so "@" alone yields an empty array, which the length check rejects.
        if (TextUtils.isEmpty(text))
            return;
        String[] strings = text.toString().split("@");
        if (strings.length < 1)
            return;

        String firstPart = strings[0];
        if (matchedEmails == null)
            matchedEmails = new ArrayList<>();
        else
            matchedEmails.clear();
        for (String suffix : emailSuffixes) {
            StringBuffer str = new StringBuffer();
            matchedEmails.add(str.append(firstPart).append(suffix).toString());
        }
        for (String str : matchedEmails) {
            if (str.equals(mPhoneRegisterNum.getEditTextView().getText().toString())) {
                return;
            }
        }
        if (matchEmails == null)
            matchEmails = new ArrayList<>();
        else
            matchEmails.clear();
        for (String email : matchedEmails) {
            if (email.contains(mPhoneRegisterNum.getEditTextView().getText().toString())) {
                matchEmails.add(email);
            }
        }
        updatePopupWidth();
        updatePopupHeight(matchEmails);
        adapter.setItems(matchEmails);
        accountPopup.showAsDropDown(mPhoneRegisterNum.getEditTextView());
    }

    private void initEmailSuffixes() {
        emailSuffixes = new ArrayList<>();
        emailSuffixes.add("@sina.com");
        emailSuffixes.add("@163.com");
        emailSuffixes.add("@qq.com");
        emailSuffixes.add("@126.com");
        emailSuffixes.add("@vip.sina.com");
        emailSuffixes.add("@sina.cn");
        emailSuffixes.add("@hotmail.com");
        emailSuffixes.add("@gmail.com");
        emailSuffixes.add("@sohu.com");
        emailSuffixes.add("@139.com");
        emailSuffixes.add("@wo.com.cn");
        emailSuffixes.add("@189.cn");
        emailSuffixes.add("@21cn.com");
    }

    private void updatePopupWidth() {
        // The width is in pixels. For example, a 1080 px wide screen gives an 830 px popup.
        accountPopup.setWidth(DoveboxApp.screenWidth - 250);
    }

    private void updatePopupHeight(List<String> items) {
        int length = items.size();
        // Each row gets 20 dp. Three items at density 3.0 give 3 × 20 × 3.0 = 180 px, and an empty
        // list gives a height of 0.
        int height = (int) (length * 20 * accountPopup.getMetrics().density);
        accountPopup.setHeight(height);
    }

    @Override
    public void onItemSelected(String emailSuffix) {
        // The popup is dismissed before setText so that the text watcher sees it closed.
        // showEmailSuggestions then finds an exact match and returns without showing the popup
        // again.
        accountPopup.dismiss();
        mPhoneRegisterNum.getEditTextView().setText(emailSuffix);
        mPhoneRegisterNum.getEditTextView().setSelection(emailSuffix.length());
        // The password field is made focusable so the user can move on to it.
        mInputPasswordText.setFocusable(true);
        mInputPasswordText.setFocusableInTouchMode(true);
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden for both fields before any click is handled, including the paths
        // that leave the screen.
        InputMethodUtils.hideSoftInputByToken(mPhoneRegisterNum.getWindowToken());
        InputMethodUtils.hideSoftInputByToken(mInputPasswordText.getWindowToken());

        switch (v.getId()) {
            case R.id.view_top_back:
                CommonUtils.trackEvent("loginP_back_click");
                finish();
                overridePendingTransition(com.l99.R.anim.slide_in_from_top, com.l99.R.anim.slide_out_to_bottom);
                break;
            case R.id.next://登录
                CommonUtils.trackEvent("loginP_login_click");
                // Both values are trimmed first, so whitespace-only input counts as empty and
                // shows the name/password-empty dialog instead of sending a request.
                if (mPhoneRegisterNum.getText().toString().trim().equals("") || mInputPasswordText.getText().toString().trim().equals("")) {//当账号或者密码输入框为空
                    Dialog dialog = DialogHelper.showResourceOneButtonDialog(this,
                            android.R.drawable.ic_dialog_alert,
                            android.R.string.dialog_alert_title, android.R.string.ok,
                            getString(R.string.name_pass_null));
                    dialog.show();
                } else {
                    hideKeyboard();
                    submitLogin();
                }
                break;
            case R.id.forget_password:
                CommonUtils.trackEvent("loginP_forgetPass_click");
                // The screen is started for REQUEST_FIND_PASSWORD, so its result returns to
                // onActivityResult and can trigger an automatic login.
                ActivityNav.startActivity(this, FindPasswordActivity.class, REQUEST_FIND_PASSWORD,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
            case R.id.select_country_tv:
                CommonUtils.trackEvent("loginP_chooseNum_click");
                ActivityNav.startActivity(this, CSRegisterCountrySelectAct.class, REQUEST_SELECT_COUNTRY,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                break;
        }
    }

    /**
     * These are the request codes matched in onActivityResult. 0x4D equals 77, so all five values
     * are distinct.
     */
    private static final int REQUEST_LOGIN = 64;
    private static final int REQUEST_FEEDBACK_SUBMITED = 74;
    private static final int REQUEST_REGISTER = 75;
    private static final int REQUEST_SELECT_COUNTRY = 0x4D;//从选国家的界面过来
    private static final int REQUEST_FIND_PASSWORD = 81;

    private void reportLoginPage() {
        CommonUtils.registerXgPush();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When a REQUEST_LOGIN result comes back OK, the main activity class from DoveboxApp
            // is opened and this screen closes.
            case REQUEST_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    ActivityNav.startActivity(this, DoveboxApp.getMainActivityClass());
                    finish();
                }
                break;
            case REQUEST_REGISTER:
                if (resultCode == Activity.RESULT_OK) {
                    CommonUtils.trackEvent("click_Added_next");
                    finish();
                }
                break;
            case REQUEST_FIND_PASSWORD:
                if (resultCode == Activity.RESULT_OK) {
                    CommonUtils.trackEvent("click_Added_next");
                    // An OK result from password recovery is followed by a login with the phone,
                    // password and country (default "CN") read from SpHelper. The request is sent
                    // only when both the phone and the password are non-empty, and it reuses the
                    // same loading dialog as submitLogin.
                    String phoneNO = SpHelper.getString("find_psw_mobile_phone", "");
                    String psw = SpHelper.getString("change_psw", "");
                    String country = SpHelper.getString("country", "CN");
                    if (phoneNO.length() != 0 && psw.length() != 0) {
                        requestLogin(phoneNO, psw, country);
                        if (mLoginDialog == null)
                            mLoginDialog = DialogHelper.showLoadingDialog(this, getString(R.string.loading));
                        if (!mLoginDialog.isShowing()) {
                            mLoginDialog.show();
                        }
                    }
                }
                break;
            case REQUEST_SELECT_COUNTRY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    countryCode = data.getStringExtra("countryCode");
                    countryName = data.getStringExtra("country");
                    data.getStringExtra("countryName");
                    // The account field is replaced with the dial code plus a space, shown in
                    // grey. Example: "+852" becomes "+852 " with the cursor at 5. With
                    // SPAN_INCLUSIVE_EXCLUSIVE, digits typed after the prefix are not coloured.
                    // submitLogin later strips the space, and countryName is sent as a separate
                    // value.
                    SpannableString content = new SpannableString(countryCode + " ");
                    content.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(this, R.color.text_gray_color)), 0, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mPhoneRegisterNum.getEditTextView().setText(content);
                    mPhoneRegisterNum.getEditTextView().setSelection(content.length());
                    com.l99.bedutils.text.CommonUtils.showKeyboard(mPhoneRegisterNum.getEditTextView());
                }
                break;
            case REQUEST_FEEDBACK_SUBMITED:
                if (resultCode == Activity.RESULT_OK) {
                    // Passes an OK feedback result on to this activity's own caller. The screen
                    // stays open.
                    setResult(RESULT_OK);
                }
                break;
        }
    }

    private void requestLogin(String phone, String psw, String country) {
        DoveboxApp.getInstance().getCurrentUser();
        // The request runs asynchronously. On a response, the body is handed to
        // handleLoginResponse; Retrofit gives a null body for non-2xx replies. On a transport
        // failure, the loading dialog is cancelled and a network-unavailable dialog is shown,
        // unless the activity is finishing.
        ApiClient.getInstance().login(country, phone, psw, false).enqueue(new BaseApiCallback<NYXResponse>() {
            @Override
            public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                super.onResponse(call, response);
                NYXResponse result = response.body();
                handleLoginResponse(result);
            }

            @Override
            public void onFailure(Call<NYXResponse> call, Throwable t) {
                super.onFailure(call, t);
                if (mLoginDialog != null && mLoginDialog.isShowing())
                    mLoginDialog.cancel();
                if (!isFinishing()) {
                    Dialog dialog2 = DialogHelper.showResourceOneButtonDialog(LoginSecond.this,
                            android.R.drawable.ic_dialog_alert,
                            android.R.string.dialog_alert_title, android.R.string.ok,
                            getString(R.string.network_unavailable));
                    dialog2.show();
                }
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE from the view with id layout_edit_text submits. Returning true
        // marks the action as handled, and any other action returns false so the default handling
        // runs.
        switch (v.getId()) {
            case R.id.layout_edit_text:
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    submitLogin();
                    return true;
                }
                break;
        }
        return false;
    }

    private void hideKeyboard() {
        // The account field's window token is handed to the helper first, so that hideKeyboard has
        // a window to close the keyboard from.
        com.l99.bedutils.text.CommonUtils.setWindowToken(mPhoneRegisterNum.getApplicationWindowToken());
        com.l99.bedutils.text.CommonUtils.hideKeyboard();
    }

    private void submitLogin() {
        // Both values are trimmed, and every inner space is then removed from the username only.
        // For example, "+86 138 0000" is sent as "+861380000", while inner spaces in the password
        // are kept.
        String username = mPhoneRegisterNum.getText().toString().trim();
        String pwd = mInputPasswordText.getText().toString().trim();
        requestLogin(username.replace(" ", ""), pwd, countryName);
        // The loading dialog is created on the first attempt and reused afterwards. The isShowing
        // check avoids calling show twice.
        if (mLoginDialog == null)
            mLoginDialog = DialogHelper.showLoadingDialog(this, getString(R.string.loading));
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    private void handleLoginResponse(NYXResponse result) {
        // The loading dialog is closed first, whatever the outcome.
        if (mLoginDialog != null && mLoginDialog.isShowing())
            mLoginDialog.cancel();
        // A login counts as successful only when the result is non-null, has data and reports
        // success. A null body shows nothing more than the closed loading dialog.
        if (result != null && result.data != null && result.isSuccess()) {
            onLoginSuccess(result);
        } else {
            //登录错误
            if (result != null && !isFinishing()) {
                // Codes 11024, 10042 and 10043 each get their own dialog and return early. Any
                // other code falls through to a generic dialog with the server message, which is
                // skipped when that message is null.
                if (result.getCode() == 11024) {
                    DialogHelper.showMessageOneButtonDialog(this, getResources().getString(R.string.error_account_is_blocked), forgetPasswordListener);
                    return;
                }
                if (result.getCode() == 10042) {
                    AboutBedFragment.promptUpdate(this, false, result.getMsg());
                    return;
                }

                if (result.getCode() == 10043) {
                    AboutBedFragment.showUpdateDialog(this, result.getMsg());
                    return;
                }
                String message = result.getMessage();
                if (message == null)
                    return;
                Dialog dialog = DialogHelper.showResourceOneButtonDialog(this,
                        android.R.drawable.ic_dialog_info, android.R.string.dialog_alert_title,
                        android.R.string.ok, message);
                dialog.show();
            }
        }
    }

    /**
     * 结果返回成功时的处理
     *
     * @param resultResponse 返回的请求
     */
    private void onLoginSuccess(NYXResponse resultResponse) {
        if (resultResponse.data == null)
            return;
        saveLoginSession(resultResponse);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden from the decor view's token, which does not depend on which field
        // has focus. The caller then receives RESULT_OK as this screen closes.
        if (imm != null) imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 保存登录的session
     */
    private void saveLoginSession(NYXResponse result) {
        if (result.data == null)
            return;
        // The account id is passed to the call heartbeat and to Umeng's profile sign-in. The
        // current user is stored before the API headers are refreshed and push registration runs.
        String accountId = String.valueOf(result.data.user.account_id);
        AgoraCallSignal.setHeartbeat(result.data.user.account_id);

        MobclickAgent.onProfileSignIn(accountId);  //友盟统计登录

        if (result.data.user != null)
            DoveboxApp.getInstance().setCurrentUser(result.data.user);

        ApiClient2.refreshHeaders();

        reportLoginPage();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 11001:
                return DialogHelper.showAlertDialog(this, id, getString(R.string.error_login_fail),
                        false);
            case 10009:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setMessage(R.string.msg_web_find_password);
                builder.setPositiveButton(R.string.btn_alert_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                Uri uri = Uri
                                        .parse("http://www.login-site.example/profile/findpassword");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });
                builder.setNegativeButton(R.string.btn_ActionSheet_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            case 10008:
                return DialogHelper.showAlertDialog(this, id,
                        getString(R.string.error_client_version), false);
            case 10007:
                return DialogHelper.showAlertDialog(this, id, getString(R.string.error_auth_fail),
                        false);
            case 10010:
                return DialogHelper.showAlertDialog(this, id,
                        getString(R.string.name_pass_null), false);
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 11001:
                ((AlertDialog) dialog).setMessage(getString(R.string.error_login_fail));
                break;
            case 10009:
                break;
            case 10008:
                ((AlertDialog) dialog).setMessage(getString(R.string.error_client_version));
                break;
            case 10007:
                ((AlertDialog) dialog).setMessage(getString(R.string.error_auth_fail));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen loses focus, for example when the recovery or
        // country screen opens.
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        CommonUtils.trackEvent("loginP_back_click");//返回
        hideKeyboard();
        // If the superclass back handling throws, the stack trace is printed and the activity does
        // not crash.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
