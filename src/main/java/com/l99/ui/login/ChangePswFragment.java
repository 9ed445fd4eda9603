/*
 * Sets a new password for an account that was already verified. It reads the account id and code
 * saved in preferences, collects the new password twice and sends a reset request. Each field's
 * watcher enables the next button from the length of the other field. On click, both entries must
 * match and pass the configured password regex before the request goes out. handleChangeResult
 * maps the server's answer to a dialog or toast, and on success stores the new password in
 * preferences.
 */
package com.l99.ui.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.ResponseCode;
import com.l99.base.BaseFrag;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.bedutils.config.AppConfigManager;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogHelper;
import com.l99.interfaces.ConfirmListener2;
import com.l99.prefs.SpHelper;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.regex.Pattern;

import retrofit2.Call;

public class ChangePswFragment extends BaseFrag implements View.OnClickListener {

    private EditTextWrapper pswEdit; // 设置密码
    private EditTextWrapper repeatPswEdit; // 重复密码
    private Button nextButton; // 下一步
    /**
     * Read in initViews from preferences under "response_code", and null if absent. It is passed
     * unchanged to resetPassword.
     */
    private String responseCode;
    private String accountId;
    private View containerView;
    private Dialog loadingDialog;
    /**
     * Kept in a field so the confirm listener built with it can dismiss the same dialog.
     */
    private Dialog alertDialog;
    private boolean dialogDismissable = true;

    @Override
    protected void setHeaderTop(HeaderBackTopView mHeader) {
        mHeader.setBackVisible(true);
        mHeader.setTitle("修改密码");
    }

    @Override
    protected View getContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        containerView = inflater.inflate(R.layout.findpassword_change_psw_layer, null);
        // initViews looks views up on containerView, so it must run after the inflate above.
        initViews();

        return containerView;
    }

    private void initViews() {
        pswEdit = (EditTextWrapper) containerView.findViewById(R.id.edit_psw_txt);
        repeatPswEdit = (EditTextWrapper) containerView.findViewById(R.id.edit_regetition_psw);
        nextButton = (Button) containerView.findViewById(R.id.next_step_btn_two);
        pswEdit.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
        pswEdit.getEditTextView().setTransformationMethod(PasswordTransformationMethod.getInstance());
        pswEdit.getEditTextView().setHintTextColor(Color.parseColor("#bbbbbb"));
        repeatPswEdit.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_DONE);
        repeatPswEdit.getEditTextView().setTransformationMethod(PasswordTransformationMethod.getInstance());
        repeatPswEdit.getEditTextView().setHintTextColor(Color.parseColor("#bbbbbb"));
        // The hint comes from configuration, the same source as the regex and the failure message
        // in validatePassword.
        SpannableString ss=new SpannableString(AppConfigManager.getPasswordHint());//定义hint的值
        AbsoluteSizeSpan ass=new AbsoluteSizeSpan(14,true);//设置字体大小 true表示单位是sp
        // The span covers the whole hint, from 0 to its length. The same span object is reused for
        // the second hint below.
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss1 = new SpannedString(ss);
        pswEdit.getEditTextView().setHint(ss1);

        SpannableString ss2 = new SpannableString("确认新的密码");//定义hint的值
        ss2.setSpan(ass, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss12 = new SpannedString(ss2);
        repeatPswEdit.getEditTextView().setHint(ss12);
        // Replaces the DONE action set above, so the first field ends up with a next action while
        // the repeat field keeps done.
        pswEdit.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // 设置监听
        nextButton.setOnClickListener(this);

        // Both values come from preferences saved by the verification step and are sent with the
        // reset request.
        responseCode = SpHelper.getString("response_code", null);
        accountId = SpHelper.getString("response_account_id", null);

        pswEdit.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the repeat field, not the one being edited, after trimming. For example,
                // six characters typed first here leave the button disabled while the repeat field
                // is empty, and then one character typed there enables it.
                if (TextUtils.isEmpty(repeatPswEdit.getText().toString()) || repeatPswEdit.getText().toString().trim().length() < 6) {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.register_next_cannot_click);
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.main_button_click_selector);
                }
            }
        });

        repeatPswEdit.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the other watcher: an edit in the repeat field enables the button from
                // the length of the first field.
                if (TextUtils.isEmpty(pswEdit.getText().toString()) || pswEdit.getText().toString().trim().length() < 6) {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.register_next_cannot_click);
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.main_button_click_selector);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn_two:
                CommonUtils.trackEvent("resetPassP_login_click");
                // Because || short-circuits, a mismatch shows only the toast. When the entries
                // match, validatePassword on the first entry shows its dialog on failure, and the
                // second call, on an identical string, gives the same result.
                if (!pswEdit.getText().toString().equals(repeatPswEdit.getText().toString())
                        || !validatePassword(pswEdit.getText().toString()) || !validatePassword(repeatPswEdit.getText().toString())) {
                    if (!pswEdit.getText().toString().equals(repeatPswEdit.getText().toString())) {
                        ToastUtil.showResToast(R.string.psw_unkown);
                    }
                    return;
                } else {
                    // Matching and validation used the untrimmed text, but the trimmed text is
                    // sent. For example, "abc123 " is sent as "abc123".
                    final String newPassword = pswEdit.getText().toString().trim();
                    // send request
                    ApiClient.getInstance().resetPassword(accountId, responseCode, newPassword).enqueue(new BaseApiCallback<Response>() {
                        @Override
                        public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                            // body() can be null, and handleChangeResult returns without any
                            // message in that case.
                            handleChangeResult(response.body(), newPassword);
                        }

                        @Override
                        public void onFailure(Call<Response> call, Throwable t) {
                            // Base failure handling runs first, then any loading dialog is
                            // cancelled.
                            super.onFailure(call, t);
                            dismissLoading();
                        }
                    });
                }
                break;
        }
    }

    private boolean validatePassword(String password) {
        // Both checks require mActivity. When it is null neither branch fires and the method
        // returns true for any input.
        if (TextUtils.isEmpty(password) && mActivity != null) {
            alertDialog = DialogHelper.showOneButtonDialog(mActivity, mActivity.getString(R.string.clew),
                    mActivity.getString(R.string.password_no_air), 0, new ConfirmListener2() {
                        @Override
                        public void confirmListener() {
                            dialogDismissable = true;
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
            return false;
        }
        // Pattern.matches requires the whole password to match the configured regex, not just a
        // part of it.
        if (!Pattern.matches(AppConfigManager.getPasswordRegex(), password) && mActivity != null) {
            alertDialog = DialogHelper.showOneButtonDialog(mActivity, mActivity.getString(R.string.clew),
                    AppConfigManager.getPasswordHint(), 0, new ConfirmListener2() {
                        @Override
                        public void confirmListener() {
                            dialogDismissable = true;
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
            return false;
        }
        return true;
    }

    /**
     * Returns silently when the activity is gone or the body is null. Otherwise success stores the
     * password, three known failure codes each show a one-button dialog with their own message,
     * and any other code shows the server's message as a toast.
     */
    private void handleChangeResult(Response resp, String newPassword) {
        if (mActivity == null) {
            return;
        }
        if (resp == null) {
            return;
        }
        if (resp.isSuccess()) {
            // The new password is written under "change_psw" and then committed before the
            // confirmation dialog is built.
            SpHelper.putString("change_psw", newPassword);
            SpHelper.commit();
            String message = getString(R.string.msg_password_change_ok);
            // The dialog gets the activity twice, as context and as the activity that
            // showFinishOnConfirmDialog receives.
            DialogHelper.showFinishOnConfirmDialog(getActivity(),
                    getActivity(), android.R.drawable.ic_dialog_info,
                    android.R.string.dialog_alert_title, android.R.string.ok, message).show();
        } else if (resp.getCode() == ResponseCode.RANDCODE_ERROR) {
            String message = getString(R.string.msg_fail_check_code);
            DialogHelper.showResourceOneButtonDialog(getActivity(),
                    android.R.drawable.ic_dialog_info,
                    android.R.string.dialog_alert_title, android.R.string.ok, message).show();
        } else if (resp.getCode() == 10014) {
            String message = getString(R.string.msg_fail_check_out);
            DialogHelper.showResourceOneButtonDialog(getActivity(),
                    android.R.drawable.ic_dialog_info,
                    android.R.string.dialog_alert_title, android.R.string.ok, message).show();
        } else if (resp.getCode() == ResponseCode.NOT_FOUND) {
            String message = getString(R.string.unkown_user);
            DialogHelper.showResourceOneButtonDialog(getActivity(),
                    android.R.drawable.ic_dialog_info,
                    android.R.string.dialog_alert_title, android.R.string.ok, message).show();
        } else {
            // Unlisted codes with an empty message show nothing at all.
            if (!TextUtils.isEmpty(resp.getMsg())) {
                ToastUtil.showToast(resp.getMsg());
            }
            return;
        }
    }

    /**
     * Does nothing once the activity is gone or when no loading dialog has been set.
     */
    private void dismissLoading() {
        if (mActivity == null) {
            return;
        }
        if (loadingDialog != null)
            loadingDialog.cancel();
    }
}
