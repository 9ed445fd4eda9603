/*
 * Collects a phone number and SMS code and runs one of three server flows, fixed when the view is
 * created: risk verification when the arguments set is_danger_user, binding when the current user
 * has no phone, and changing the number otherwise. The get-code button sends the matching code
 * request, and on success a one-second Handler countdown keeps the button locked for 60 ticks. The
 * complete button sends the code to the matching endpoint; a successful bind or change updates the
 * current user and posts PhoneNumberChangedEvent. An observer on the SMS provider is registered
 * with the code field while the view exists.
 */
package com.l99.dialog_frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.app.CSBaseDialogFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.nyx.data.NYXUser;
import com.l99.api.nyx.data.SimpleResponse;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.events.PhoneNumberChangedEvent;
import com.l99.notify.RiskVerifySuccessEvent;
import com.l99.prefs.ActivityNav;
import com.l99.ui.register.CSRegisterCountrySelectAct;
import com.l99.ui.register.frag.SmsCodeObserver;
import com.l99.widget.ToastUtil;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class BindPhoneDialogFragment extends CSBaseDialogFragment implements View.OnClickListener {
    /**
     * Seconds left in the resend countdown; each handler tick lowers it by one, and it goes back
     * to 60 when it reaches zero.
     */
    private int countdown = 60;
    private TextView titleText;
    private TextView descText;
    private TextView countryText;

    private EditText phoneInput;
    private EditText codeInput;
    String countryCode = "+86";
    String countryName = "中国";
    String countryIso = "CN";
    /**
     * Trimmed number captured from the input on each complete or get-code click;
     * handleBindResponse writes it into the current user.
     */
    String phoneNumber;
    private TextView getCodeButton;
    private View countryRow;

    private View rootView;
    private SmsCodeObserver smsObserver;
    /**
     * True when the current user had no phone at view creation, choosing the bind flow over the
     * change flow for the dialog's lifetime.
     */
    private boolean noExistingPhone;

    /**
     * Handles message 0 only. While countdown is above zero it lowers it, shows the remaining
     * seconds, disables the button and schedules itself one second later, so starting from 60 the
     * label reads 59 a second after the code is sent. At zero it clears pending messages, resets
     * to 60, re-enables the button and restores its label and colours.
     */
    private final Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    if (countdown != 0) {
                        countdown--;
                        getCodeButton.setText("获取(" + countdown + ")");
                        getCodeButton.setBackgroundResource(R.color.user_info_pick);
                        getCodeButton.setEnabled(false);
                        countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        countdownHandler.removeCallbacksAndMessages(null);
                        countdown = 60;
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText("重新获取");
                        getCodeButton.setTextColor(DoveboxApp.getInstance().getResources().getColor(R.color.white));
                        getCodeButton.setBackgroundResource(R.color.bg_header_new);
                        setGetCodeEnabled(true);
                    }
                }
                break;
            }
        }
    };

    /**
     * Posted half a second after a successful bind or change, by which time dismiss has already
     * been requested.
     */
    private final Runnable postBoundEvent = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new PhoneNumberChangedEvent());
        }
    };

    // 风控相关
    private boolean isDangerUser;
    /**
     * Optional title and description from the arguments; leaving one empty keeps the layout's
     * default title or hides the description.
     */
    private String titleStr;
    private String desMsg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The skip label is set here, before applyArguments, so the danger flow can replace it
        // with a cancel label.
        rootView = inflater.inflate(R.layout.layout_bind_phone_number, null);
        ((TextView) rootView.findViewById(R.id.ignoe)).setText("跳过");
        titleText = (TextView) rootView.findViewById(com.l99.R.id.title);
        descText = (TextView) rootView.findViewById(R.id.desMsg);
        countryText = (TextView) rootView.findViewById(R.id.bind_phone_countey);
        phoneInput = (EditText) rootView.findViewById(R.id.phone_number_et);
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput = (EditText) rootView.findViewById(R.id.text_center_ver);
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        getCodeButton = (TextView) rootView.findViewById(R.id.repeat_tv);
        countryRow = rootView.findViewById(R.id.bind_phone_country_rl);
        setClickListeners();
        // The observer receives the code field and is registered on the whole SMS provider tree
        // (notifyForDescendants true); onDestroyView unregisters it.
        smsObserver = new SmsCodeObserver(activity, new Handler(),codeInput);
        activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);

        String currentPhone = getCurrentPhone();
        applyArguments();
        noExistingPhone = TextUtils.isEmpty(currentPhone);
        return rootView;
    }

    /**
     * Reads is_danger_user, title and des_msg; without arguments they stay false and null, which
     * the isEmpty checks treat as absent. In the danger flow it flags the current user, prefills
     * and locks the phone field and locks the country row, since the risk code request takes no
     * number.
     */
    private void applyArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isDangerUser = args.getBoolean("is_danger_user", false);
            titleStr = args.getString("title", "");
            desMsg = args.getString("des_msg", "");
        }

        if (!TextUtils.isEmpty(titleStr)) {
            titleText.setText(titleStr);
        }

        if (!TextUtils.isEmpty(desMsg)) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(desMsg);
        } else {
            descText.setVisibility(View.GONE);
        }

        if (isDangerUser) {
            DoveboxApp.getInstance().getCurrentUser().setDangerFlag(true);
            String currentPhone = getCurrentPhone();
            if (!TextUtils.isEmpty(currentPhone)) {
                phoneInput.setText(currentPhone);
            }

            phoneInput.setEnabled(false);
            countryRow.setEnabled(false);
            ((TextView) rootView.findViewById(R.id.ignoe)).setText("取消");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is four fifths of the screen, dividing first: a 1080px screen gives 216 * 4 = 864.
        setWidth(DoveboxApp.screenWidth / 5 * 4);
    }

    private void setClickListeners() {
        rootView.findViewById(R.id.ignoe).setOnClickListener(this);
        rootView.findViewById(R.id.complete).setOnClickListener(this);
        countryRow.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown so no further ticks touch the button after the dialog closes.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void trackEvent(String append) {
        CommonUtils.trackEventWithParam(append, "remindBindPhone_determine_click");
    }

    /**
     * The toast wording is chosen from the phone stored before it is overwritten: empty means a
     * first bind, otherwise a change. The stored value keeps the bare number for +86 and prefixes
     * any other code, so +852 with 91234567 becomes +85291234567.
     */
    private void handleBindResponse(@NonNull SimpleResponse response) {
        if (response.isSuccess()) {
            countdownHandler.removeCallbacksAndMessages(null);
            final NYXUser user = DoveboxApp.getInstance().getCurrentUser();
            showToast(TextUtils.isEmpty(user.mobile_phone) ? "绑定成功" : "更换成功");
            user.mobile_phone = countryCode.equals("+86") ? phoneNumber : countryCode + phoneNumber;
            user.setDangerFlag(false);
            DoveboxApp.getInstance().setCurrentUser(user);
            notifyPhoneBound();
            dismiss();
        } else {
            String errMsg = response.getMsg();
            showToast(TextUtils.isEmpty(errMsg) ? "绑定失败" : errMsg);
        }
    }

    private void notifyPhoneBound() {
        // Removing first keeps at most one pending event even if success is handled twice within
        // half a second.
        getCodeButton.removeCallbacks(postBoundEvent);
        getCodeButton.postDelayed(postBoundEvent, 500);
    }

    /**
     * On success the countdown starts after one second, and code type 2 opens AudioCodeDialogFrag
     * instead of the sent toast. On failure the button becomes clickable again; in the danger flow
     * code 10006 shows a fixed not-bound message and skips the general toast, otherwise the server
     * message replaces the default text when present.
     */
    private void handleCodeResponse(@NonNull SimpleResponse response) {
        if (response.isSuccess()) {
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
            if (response.getData() != null && response.getData().getCodeType() == 2) {
                DialogFragmentHelper.showFragment(getFragmentManager(), AudioCodeDialogFrag.class);
            } else {
                showToast("验证码已发送请注意查收");
            }
        } else {
            setGetCodeEnabled(true);

            String tip = "获取验证码失败";
            if (isDangerUser) {
                if (response.getCode() == 10006) {
                    ToastUtil.show("您还未绑定手机,请先绑定手机");
                    return;
                }

                if (!TextUtils.isEmpty(response.getMsg())) {
                    tip = response.getMsg();
                }
            } else if (!TextUtils.isEmpty(response.getMsg())) {
                tip = response.getMsg();
            }

            showToast(tip);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 77 is the request code used to open the country selector; the country is applied
            // only on RESULT_OK with a non-empty code.
            case 77:
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("countryCode"))) {
                    setCountry(data.getStringExtra("countryCode"), data.getStringExtra("countryName"), data.getStringExtra("country"));
                }
                break;
        }
    }

    private void setCountry(String countryCode, String countryName, String countryIso) {
        // Skips the update once the view is gone, leaving the previous country in place.
        if (countryText == null) {
            return;
        }

        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryIso = countryIso;
        countryText.setText(this.countryName + "(" + this.countryCode + ")");
    }

    @Override
    public void onClick(View view) {
        Call<SimpleResponse> func = null;
        switch (view.getId()) {
            case R.id.complete:
                phoneNumber = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // A phone number is required except in the danger flow, which sends only the code;
                // the code is always required.
                if (!isDangerUser && TextUtils.isEmpty(phoneNumber)) {
                    showToast("手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    showToast("验证码不能为空");
                    return;
                }
                if (isDangerUser) {
                    logEvent("riskPop_confirm_click");
                    // The risk check sends only the code and uses its own callback, so it returns
                    // before the shared bind callback below.
                    func = ApiClient.getInstance().verifyRiskCode(code);
                    func.enqueue(createVerifyCallback());
                    return;
                } else if (noExistingPhone) {//空则是绑定手机号
                    this.trackEvent("完成");
                    // Binding sends the full number with its country code, for example +852 and
                    // 91234567 as +85291234567, plus the ISO country.
                    func = ApiClient.getInstance().bindPhone(countryIso, countryCode + phoneNumber, code);
                } else {
                    String currentPhone = getCurrentPhone();
                    if (currentPhone.equals(phoneNumber)) {
                        showToast("该手机号与当前绑定的手机号相同");
                        return;
                    }
                    // Changing sends the bare number with an empty ISO for +86 and the selected
                    // ISO for any other code.
                    String phoneIso = countryCode.equals("+86") ? "" : countryIso;
                    func = ApiClient.getInstance().changePhone(phoneNumber, phoneIso, code);
                }
                func.enqueue(this.createBindCallback());
                return;
            case R.id.repeat_tv: {
                if (!isDangerUser) {
                    phoneNumber = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast("手机号不能为空");
                        return;
                    }
                    final String originalPhone = getCurrentPhone();
                    if (originalPhone.equals(phoneNumber)) {
                        showToast("该手机号与当前绑定的手机号相同");
                        return;
                    }
                    // Only +86 numbers are format-checked: 11 digits, a leading 1 and a second
                    // digit from 3 to 8, so 13912345678 passes and 12912345678 fails.
                    if (countryCode.startsWith("+86") && !Pattern.matches("(^[1][3-8]\\d{9}$)", phoneNumber)) {
                        showToast(getString(R.string.register_warn));
                        return;
                    }
                }
                this.trackEvent("remindBindPhone_getCode_click");
                // The button stays unclickable until the countdown ends or the request fails; the
                // countdown itself starts only on a successful reply.
                setGetCodeEnabled(false);
                if (isDangerUser) {
                    func = ApiClient.getInstance().sendRiskVerifyCode();
                    func.enqueue(createCodeCallback());
                    return;
                } else if (noExistingPhone) {
                    func = ApiClient.getInstance().sendBindPhoneCode(countryIso, countryCode + phoneNumber);
                } else {
                    String phoneIso = countryCode.equals("+86") ? "" : countryIso;
                    func = ApiClient.getInstance().sendChangePhoneCode(phoneNumber, phoneIso);
                }
                func.enqueue(createCodeCallback());
            }
            return;
            case R.id.ignoe:
                logEvent(isDangerUser ? "riskPop_cancel_click" : "remindBindPhone_cancel_click");
                dismiss();
                return;
            case R.id.bind_phone_country_rl:
                // Opens the country selector with request code 77, which onActivityResult reads
                // back.
                ActivityNav.startActivity(null, BindPhoneDialogFragment.this,
                        CSRegisterCountrySelectAct.class,
                        null,
                        77,
                        com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
                return;
        }
    }

    /**
     * A successful body posts RiskVerifySuccessEvent, clears the user's danger flag and closes the
     * dialog. On failure, code 10006 gets a fixed not-bound message, other bodies show the server
     * message, and a missing response or body shows nothing.
     */
    private retrofit2.Callback<SimpleResponse> createVerifyCallback() {
        return new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                super.onResponse(call, response);
                if (response != null &&
                        response.body() != null &&
                        response.body().isSuccess()) {
                    EventBus.getDefault().post(new RiskVerifySuccessEvent());
                    DoveboxApp.getInstance().getCurrentUser().setDangerFlag(false);
                    ToastUtil.show("验证成功");
                    dismiss();
                } else {
                    String msg = null;
                    if (response != null &&  response.body()!=null && response.body().getCode() == 10006) {
                        msg = "您还未绑定手机,请先绑定手机";
                    } else if (response != null && response.body()!= null) {
                        msg = response.body().getMsg();
                    } else {
                        return;
                    }
                    ToastUtil.show(msg);
                }
            }
        };
    }

    @NonNull
    private BaseApiCallback<SimpleResponse> createBindCallback() {
        return new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                super.onResponse(call, response);
                if (response.body() != null) {
                    handleBindResponse(response.body());
                }
            }
        };
    }

    private DismissListener dismissListener;

    @Override
    public void onDestroyView() {
        if (dismissListener != null) {
            dismissListener.onDismissListener();
        }
        super.onDestroyView();
        if (smsObserver != null) {
            activity.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        if (isDangerUser) {
            CommonUtils.bindPhoneShowing = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isDangerUser) {
            CommonUtils.bindPhoneShowing = false;
        }
        dismissListener = null;
    }

    @NonNull
    private BaseApiCallback<SimpleResponse> createCodeCallback() {
        return new BaseApiCallback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                if (response.body() == null) {
                    setGetCodeEnabled(true);
                    return;
                }
                handleCodeResponse(response.body());
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                super.onFailure(call, t);
                setGetCodeEnabled(true);
            }
        };
    }

    public interface DismissListener {
        void onDismissListener();
    }

    /**
     * Never returns null, so callers can call equals on it; an unset phone gives the empty string.
     */
    private String getCurrentPhone() {
        final String mobile = DoveboxApp.getInstance().getCurrentUser().mobile_phone;
        return mobile == null ? "" : mobile;
    }

    /**
     * Changes only clickability; the disabled look is applied by the countdown handler.
     */
    private void setGetCodeEnabled(boolean enabled) {
        getCodeButton.setClickable(enabled);
    }

    /**
     * The listener is called from onDestroyView and cleared in onDetach.
     */
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

}
