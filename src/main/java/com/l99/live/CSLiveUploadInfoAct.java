/*
 * Collects a real name, phone number, identity-card number and SMS code for identity
 * certification, checks them on the device, and forwards them to the identity-photo screen.
 * Tapping the get-code button validates the phone number and asks the server to send a code. It
 * stores the code from the response in verifyCode and starts a once-per-second countdown on the
 * Handler, which keeps the button disabled. The next button compares the typed code with that
 * stored value, so a code must be requested before the form can pass. A result of 1000 from the
 * photo screen is handed back to this screen's caller and closes this screen.
 */
package com.l99.live;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.base.BaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.text.SpanHelper;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.prefs.ActivityNav;
import com.l99.widget.ClickableTextSpan;
import com.l99.widget.EditTextWrapper;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.calmeto.mqttsdk.utils.StringUtils;

import java.util.regex.Pattern;

import retrofit2.Call;

/***
 * 上传信息(姓名/手机号/身份证号)
 */
public class CSLiveUploadInfoAct extends BaseAct implements View.OnClickListener {
    private Button nextButton;
    private EditTextWrapper nameEdit;
    private EditTextWrapper phoneEdit;
    private EditTextWrapper identityCardEdit;
    private EditTextWrapper verifyEdit;
    private Button getVerifyButton;
    private ImageView smsIcon;
    private TextView agreeText;

    /**
     * agreementTitle is a substring of agreementHint, and both are passed, with the click
     * callback, to SpanHelper.setLinkSpan in setupAgreementLink.
     */
    private final String agreementHint = "申请身份认证即表示你同意《主播协议》。身份认证通过后解锁直播功能";
    private final String agreementTitle = "《主播协议》";
    /**
     * Message.what used for every countdown tick; requestVerifyCode removes pending messages with
     * this id before posting a new first tick.
     */
    private final int tickWhat = 1;

    /**
     * Seconds left in the countdown; reset to 120 on each successful send and decremented once per
     * tick.
     */
    private int countdown = 120;
    /**
     * Code returned by the server on the last successful send; it is null until then, so
     * verify.equals(verifyCode) fails and the form cannot pass before a code is requested.
     */
    private String verifyCode;

    @Override
    protected View getContainerView() {
        View view_root = LayoutInflater.from(this).inflate(R.layout.act_live_upload_info, null);
        identityCardEdit = (EditTextWrapper) view_root.findViewById(R.id.edit_identity_card_num);
        phoneEdit = (EditTextWrapper) view_root.findViewById(R.id.edit_phone_num);
        nameEdit = (EditTextWrapper) view_root.findViewById(R.id.edit_name);
        verifyEdit = (EditTextWrapper) view_root.findViewById(R.id.edit_verify);
        agreeText = (TextView) view_root.findViewById(R.id.agree_text);
        nextButton = (Button) view_root.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        getVerifyButton = (Button) view_root.findViewById(R.id.btn_get_verify);
        smsIcon = (ImageView) view_root.findViewById(R.id.iv_sms);
        getVerifyButton.setOnClickListener(this);
        // Must run after all the findViewById calls above, because it dereferences the four input
        // wrappers and its text watcher updates getVerifyButton and smsIcon.
        setupEditFields();
        return view_root;
    }

    @Override
    protected void setTitleTop(HeaderBackTopView headerBackTopView) {
        headerBackTopView.setTitle("身份认证");
        headerBackTopView.setBackVisible(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // The name is trimmed and then angle brackets are stripped, e.g. " <Li> " becomes
                // "Li".
                String name = nameEdit.getText().toString()
                        .trim().replace("<", "")
                        .replace(">", "");
                String phoneNumber = phoneEdit.getText().toString().trim();
                String identityNumber = identityCardEdit.getText().toString().trim();
                String verify = verifyEdit.getText().toString().trim();
                String alertStr = "";
                // Checks run in this order and only the first failure is shown: any empty field,
                // then phone format, then ID format, then the code match.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phoneNumber) ||
                        StringUtils.isEmpty(identityNumber) || StringUtils.isEmpty(verify))
                    alertStr = "请填写完整信息";
                else if (!isValidPhone(phoneNumber))
                    alertStr = "请填写正确的手机号码";
                else if (!isValidIdCard(identityNumber))
                    alertStr = "请填写正确的身份证号码";
                else if (!verify.equals(verifyCode))
                    alertStr = "请填写正确的验证码";
                if (!StringUtils.isEmpty(alertStr))
                    ToastUtil.show(alertStr);
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_name", name);
                    bundle.putString("key_phone_num", phoneNumber);
                    bundle.putString("key_identity_num", identityNumber);
                    bundle.putString("key_verify_code", verify);
                    Intent intent = new Intent(this, CSLiveUploadIdentityPicAct.class);
                    intent.putExtras(bundle);
                    // Request code 1 is not examined in onActivityResult, which switches only on
                    // the result code.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                }
                break;
            case R.id.btn_get_verify:
                requestVerifyCode();
                break;
        }
    }

    /**
     * 设置输入框属性
     */
    private void setupEditFields() {
        identityCardEdit.getEditTextView().setHintTextColor(
                Color.parseColor("#BBBBBB"));
        identityCardEdit.getEditTextView().setTextColor(
                Color.parseColor("#333333"));
        identityCardEdit.getEditTextView().setTextSize(15);
        identityCardEdit.getEditTextView().setHint("身份证号");
        phoneEdit.getEditTextView().setHintTextColor(
                Color.parseColor("#BBBBBB"));
        phoneEdit.getEditTextView().setTextColor(
                Color.parseColor("#333333"));
        phoneEdit.getEditTextView().setTextSize(15);
        phoneEdit.getEditTextView().setHint( "联系电话");
        phoneEdit.getEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER);
        nameEdit.getEditTextView().setHintTextColor(
                Color.parseColor("#BBBBBB"));
        nameEdit.getEditTextView().setTextColor(
                Color.parseColor("#333333"));
        nameEdit.getEditTextView().setTextSize(15);
        nameEdit.getEditTextView().setHint("真实姓名");
        verifyEdit.getEditTextView().setHintTextColor(
                Color.parseColor("#BBBBBB"));
        verifyEdit.getEditTextView().setTextColor(
                Color.parseColor("#333333"));
        verifyEdit.getEditTextView().setTextSize(15);
        verifyEdit.getEditTextView().setHint("输入手机验证码");
        setupAgreementLink();
        phoneEdit.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The get-code button is enabled whenever the phone field holds non-blank text;
                // the number's format is checked later, in requestVerifyCode.
                if (s.toString().trim().length() > 0) {
                    getVerifyButton.setEnabled(true);
                    smsIcon.setImageResource(R.drawable.icon_sms_pink);
                } else {
                    getVerifyButton.setEnabled(false);
                    smsIcon.setImageResource(R.drawable.icon_sms_gray);
                }
            }
        });
    }

    private void setupAgreementLink() {
        SpannableString span = new SpannableString(agreementHint);
        ClickableTextSpan click = new ClickableTextSpan(R.color.bg_header, new ClickableTextSpan.ClickCallback() {
            @Override
            public void onClick() {
                Bundle bundle = new Bundle();
                bundle.putBoolean(CSLiveNoteAct.KEY_SHOW_AGREEMENT, true);
                ActivityNav.startActivity(CSLiveUploadInfoAct.this, CSLiveNoteAct.class, bundle, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
            }
        });

        //设置协议高亮
        SpanHelper.setLinkSpan(agreeText, agreementTitle, span, click);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1000 is handled, by passing it to this screen's caller and finishing;
        // any other result, including a cancel, leaves this screen open.
        switch (resultCode) {
            case 1000:
                setResult(1000);
                finish();
                break;
        }
    }

    /**
     * 验证手机号码
     */
    public static boolean isValidPhone(String phoneNumber) {
        // Matches exactly 11 digits starting with 1, e.g. "13800138000" passes and the 10-digit
        // "1380013800" fails.
        String regex = "^1[0-9]{10}$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(phoneNumber).matches();
    }

    /**
     * 验证身份证号码
     */
    public static boolean isValidIdCard(String idCardNum) {
        if (idCardNum != null) {
            // Accepts 15 digits, 18 digits, or 17 digits followed by X, x, Y or y; no check digit
            // is computed, so any digits of a matching length pass, and null returns false.
            return idCardNum.matches("(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x|Y|y)$)");
        } else {
            return false;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Stricter than isValidPhone, because the second digit must be 3 to 8: "12000000000"
        // passes isValidPhone but is refused here, and no request is sent.
        if (!java.util.regex.Pattern.matches("(^[1][3-8]\\d{9}$)", phone)) {
            ToastUtil.show(getString(R.string.register_warn));
            return;
        }
        // Disabled before the call so repeated taps cannot send a second request; each failure
        // path below re-enables it, while success leaves it disabled until the countdown reaches
        // zero.
        getVerifyButton.setEnabled(false);
        ApiClient.getInstance()
                .submitLiveSignPhone(phone)
                .enqueue(new BaseApiCallback<Response>() {
                    @Override
                    public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                        super.onResponse(call, response);

                        Response info = response.body();
                        // An empty response body re-enables the button without showing any
                        // message.
                        if (info == null) {
                            getVerifyButton.setEnabled(true);
                            return;
                        }

                        if (info.isSuccess()) {
                            ToastUtil.show("验证码已发送");
                            // Resetting countdown and removing queued ticks before posting the
                            // first one keeps at most one tick chain running.
                            countdown = 120;
                            handler.removeMessages(tickWhat);
                            handler.sendEmptyMessage(tickWhat);
                            // Kept for the comparison in onClick; each later successful send
                            // replaces it.
                            verifyCode = info.data.code;
                        } else {
                            ToastUtil.show(info.getMsg());
                            getVerifyButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<Response> call, Throwable t) {
                        super.onFailure(call, t);
                        ToastUtil.show("验证码获取失败");
                        getVerifyButton.setEnabled(true);
                    }
                });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tickWhat:
                    // Decrementing before the check makes the first tick show "119秒". When
                    // countdown reaches 0 the label is restored and the button is enabled.
                    // Otherwise the next tick is posted one second later.
                    countdown--;
                    if (countdown == 0) {
                        getVerifyButton.setText("获取");
                        getVerifyButton.setEnabled(true);
                    } else {
                        getVerifyButton.setText(countdown + "秒");
                        handler.sendEmptyMessageDelayed(tickWhat, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every queued message stops the countdown chain from touching the views after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
