/*
 * Runs a change-password screen with three masked inputs for the old, new and confirm passwords.
 * The Save button, or Done on the confirm field, calls submitPasswordChange. That method requires
 * all three fields to be non-empty, the trimmed new password to fully match the AppConfigManager
 * regex, and it to equal the trimmed confirmation. Only then does it send changePassword; on
 * success it stores the returned password on the current user and finishes the Activity. Leaving
 * focus on the new or confirm field toasts the password hint when the length falls outside 6 to
 * 16, except while the fragment is paused.
 */
package com.l99.ui.userinfo.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXResponse;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.ui.userinfo.activity.util.InputMethodUtils;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 修改密码fragment
 */
public class SettingsPasswordFragment extends BaseFrag implements View.OnClickListener, TextView.OnEditorActionListener {
    private View rootView;
    private EditTextWrapper oldPasswordInput;
    private EditTextWrapper newPasswordInput;
    private EditTextWrapper confirmPasswordInput;
    private TextView setPasswordButton;
    private View.OnFocusChangeListener passwordFocusListener;

    /**
     * Inclusive bounds used only by the focus check; submitting relies on the regex instead.
     */
    private int minPasswordLength = 6;
    private int maxPasswordLength = 16;
    /**
     * Cleared in onPause so that focus lost while leaving shows no toast. onResume turns it back
     * on.
     */
    private boolean checkLengthOnFocus = true;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_password:
                CommonUtils.trackEvent("changePassP_save_click");
                submitPasswordChange();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CommonUtils.trackEvent("changePassP_back_click");
    }

    /**
     * Each failing check shows one alert dialog. The success path returns right after enqueueing,
     * so the shared show() at the end runs only for the two error dialogs.
     */
    public void submitPasswordChange() {
        if (!this.validateInputs()) {
            return;
        }

        // Trimming makes "  abc123 " become "abc123" before the regex and the equality check.
        final String newPassword = newPasswordInput.getText().toString().trim();
        Dialog tips = null;
        // Pattern.matches needs the whole string to match, not just a substring.
        if (!Pattern.matches(AppConfigManager.getPasswordRegex(), newPassword)) {
            tips = DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, AppConfigManager.getPasswordHint());
        } else if (newPasswordInput.getText().toString().trim().equals(confirmPasswordInput.getText().toString().trim())) {
            // The request carries the untrimmed old text and the trimmed new password that the
            // checks above compared.
            ApiClient.getInstance().changePassword(oldPasswordInput.getText().toString(), newPassword).enqueue(new BaseApiCallback<NYXResponse>() {
                @Override
                public void onResponse(Call<NYXResponse> call, Response<NYXResponse> response) {
                    NYXResponse rsp = response.body();
                    handlePasswordResponse(rsp);
                }
            });
            return;
        } else {
            // 两次输入的新密码不同
            tips = DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, getString(R.string.msg_error_new_psw));
        }


        // tips is never null here, because both branches that reach this point assign it.
        tips.show();
    }

    /**
     * A null body is ignored silently. Success needs both data and isSuccess, and the returned
     * password is stored on the current user and set again through setCurrentUser. Any other
     * response shows the server's message in an alert.
     */
    private void handlePasswordResponse(NYXResponse rsp) {
        if (rsp == null) {
            return;
        }

        if (rsp.data != null && rsp.isSuccess()) {
            NYXUser user = DoveboxApp.getInstance().getCurrentUser();
            user.password = rsp.data.password;
            DoveboxApp.getInstance().setCurrentUser(user);
            ToastUtil.showById(R.string.password_success);

            // mActivity is checked because the response can arrive after the fragment has lost its
            // Activity.
            if (mActivity != null) {
                mActivity.finish();
            }
        } else {
            if (mActivity != null) {
                String toast = rsp.getMessage();
                DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, toast).show();
            }
        }
    }

    /**
     * Checks the untrimmed text, so a field holding only spaces passes here; the later checks see
     * the trimmed text.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(oldPasswordInput.getText().toString())
                || TextUtils.isEmpty(newPasswordInput.getText().toString())
                || TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            DialogHelper.showResourceOneButtonDialog(mActivity, android.R.drawable.ic_dialog_alert, android.R.string.dialog_alert_title, android.R.string.ok, getString(R.string.password_not_null)).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The old-password field's window token stands for the whole window, so any open keyboard
        // is hidden when leaving.
        InputMethodUtils.hideSoftInputByToken(oldPasswordInput.getWindowToken());
        checkLengthOnFocus = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLengthOnFocus = true;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Reacts only to Done from the confirm field and returns true to consume the action; every
        // other action is left to default handling.
        if (v.getId() == R.id.set_again_password && actionId == EditorInfo.IME_ACTION_DONE) {
            // Hiding goes through the text-package CommonUtils, which takes the window token in a
            // separate call before hideKeyboard.
            com.l99.bedutils.text.CommonUtils.setWindowToken(oldPasswordInput.getApplicationWindowToken());
            com.l99.bedutils.text.CommonUtils.hideKeyboard();
            submitPasswordChange();
            return true;
        }
        return false;
    }

    @Override
    protected void setHeaderTop(HeaderBackTopView headerTop) {
        headerTop.setTitle(getString(R.string.label_change_password));
        headerTop.setBackVisible(true);
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_frag_setting_password, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        setPasswordButton = (TextView) rootView.findViewById(R.id.set_password);
        passwordFocusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The toast appears only when focus is lost while the check is on. The
                // old-password field has no such listener.
                if (hasFocus || !checkLengthOnFocus) {
                    // still focused, or the length check is switched off
                } else {
                    EditText editText = (EditText) v;
                    String textValue = editText.getText().toString();
                    // A 5- or 17-character entry triggers the toast, while 6 and 16 characters
                    // pass.
                    if (textValue.length() < minPasswordLength || textValue.length() > maxPasswordLength) {
                        ToastUtil.show(AppConfigManager.getPasswordHint());
                    }
                }
            }
        };
        oldPasswordInput = (EditTextWrapper) rootView.findViewById(R.id.set_old_password);
        EditText oldPasswordView = oldPasswordInput.getEditTextView();
        oldPasswordView.setHint(R.string.old_password);
        oldPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        oldPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());

        newPasswordInput = (EditTextWrapper) rootView.findViewById(R.id.set_new_password);
        EditText newPasswordView = newPasswordInput.getEditTextView();
        // The hint is shown at 11dp, since AbsoluteSizeSpan is given dip=true, and the span covers
        // the whole hint.
        SpannableString spannable = new SpannableString(AppConfigManager.getPasswordHint());
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(11, true);
        spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        newPasswordView.setHint(new SpannedString(spannable));
        newPasswordView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        newPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPasswordView.setOnFocusChangeListener(this.passwordFocusListener);

        confirmPasswordInput = (EditTextWrapper) rootView.findViewById(R.id.set_again_password);
        EditText confirmPasswordView = confirmPasswordInput.getEditTextView();
        confirmPasswordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordView.setHint(R.string.confirm_password);
        confirmPasswordView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPasswordView.setOnFocusChangeListener(this.passwordFocusListener);
        // Done is set only on the confirm field, and the editor listener is registered on its
        // wrapper.
        confirmPasswordInput.setOnEditorActionListener(this);

        rootView.findViewById(R.id.set_password).setOnClickListener(this);
    }
}
