/*
 * Collects tryst requirements, namely the partner's gender, who pays and the number of persons (at
 * most 9), and returns them as activity result extras. initData restores the earlier values from
 * the intent, picking the gender opposite the current user when none was given. It also fetches
 * option name maps into AppSessionState when they are not cached and asks AppSessionState for the
 * gift list. On confirm the radios are read into sex and payStyle, each choice is tracked, and the
 * result uses the same extra keys that readIntentExtras reads.
 */
package com.l99.tryst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.l99.AppSessionState;
import com.l99.DoveboxApp;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanTrystSelectedItemResponse;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.NYXUser;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.NumberAdjustView;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CSTrystRequirementAct extends CSBaseAct implements View.OnClickListener {

    private RadioButton maleRadio, femaleRadio, noLimitRadio, ipayRadio, otherPayRadio, aaPayRadio;
    private View sureButton;
    private NumberAdjustView personsNumView;

    private int sex = -1, payStyle, personsNum;

    @Override
    protected void initHeader(HeaderBackTopView titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("要求");
            titleBar.setBackVisible(true);
        }
    }

    @Override
    protected void initView() {
        maleRadio = (RadioButton) findViewById(R.id.selected_male);
        femaleRadio = (RadioButton) findViewById(R.id.selected_female);
        noLimitRadio = (RadioButton) findViewById(R.id.selected_no_limit);

        ipayRadio = (RadioButton) findViewById(R.id.selected_ipay);
        otherPayRadio = (RadioButton) findViewById(R.id.selected_otherPay);
        aaPayRadio = (RadioButton) findViewById(R.id.selected_AAPay);

        personsNumView = (NumberAdjustView) findViewById(R.id.change_num);
        personsNumView.setGiftNumClickabble(false);
        // The person count cannot exceed 9.
        personsNumView.setMaxNum(9);
        personsNumView.setMobclickAgentTag("CSTrystRequirementAct");

        sureButton = findViewById(R.id.sure);
        // Already selected here, so updateSureButton can only re-select it.
        sureButton.setSelected(true);
    }

    @Override
    protected void initListener() {
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Extras must be read first, because the radio and count setup below use them.
        readIntentExtras();
        // 初始化性别和付款方式
        checkPayRadio(payStyle);
        checkGenderRadio(sex);
        // Counts of 1 or less are skipped, leaving the view's default value.
        setPersonsNum(personsNum);
        updateSureButton();

        // Selected items
        Map<Integer, String> payNames = AppSessionState.getInstance().getIntentPayNames();
        Map<Integer, String> genderNames = AppSessionState.getInstance().getIntentGenderNames();
        // Fetch the option names when they are not cached
        if (payNames == null || genderNames == null) {
            fetchSelectedItems();
        }
        // Fetch gift list in advance
        AppSessionState.getInstance().requestTrystGifts();
    }

    private void setPersonsNum(int num) {
        if (personsNumView != null && num > 1) {
            personsNumView.setNum(num);
        }
    }

    private void updateSureButton() {
        if (sureButton != null && sex != -1 && payStyle != -1) {
            sureButton.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                // The radios are read only at confirm, so they are the source of the returned
                // values.
                recordGender();
                recordPayStyle();
                String personsNumText = personsNumView.getText();
                // Falls back to 1 when the view text is not an int.
                personsNum = 1;
                try {
                    personsNum = Integer.parseInt(personsNumText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                // These keys match readIntentExtras, so passing the result back in restores this
                // screen.
                intent.putExtra("select_Sex", sex);
                intent.putExtra("select_pay_style", payStyle);
                intent.putExtra("persons_num", personsNum);
                setResult(RESULT_OK, intent);
                CommonUtils.trackEvent("newDateRequirementP_confirm_click");
                finish();
                break;
        }
    }

    /**
     * 记录支付方式
     */
    protected void recordPayStyle() {
        String payType = null;
        if (ipayRadio.isChecked()) {
            payStyle = 0;
            payType = "我买单";
        } else if (otherPayRadio.isChecked()) {
            payStyle = 1;
            payType = "对方买单";
        } else {
            payStyle = 2;
            payType = "AA制";
        }
        CommonUtils.trackEventWithParam(payType, "newDateRequirementP_payItem_click");
    }

    /**
     * 记录性别
     */
    protected void recordGender() {
        String gender = null;
        if (maleRadio.isChecked()) {
            sex = 1;
            gender = "男";
        } else if (femaleRadio.isChecked()) {
            sex = 0;
            gender = "女";
        } else {
            sex = 2;
            gender = "不限";
        }
        CommonUtils.trackEventWithParam(gender, "newDateRequirementP_genderItem_click");
    }

    private void fetchSelectedItems() {
        Call<BeanTrystSelectedItemResponse> giftResponse = ApiClient.getInstance().fetchTrystSelectedItems();
        giftResponse.enqueue(new BaseApiCallback<BeanTrystSelectedItemResponse>() {
            @Override
            public void onResponse(Call<BeanTrystSelectedItemResponse> call, Response<BeanTrystSelectedItemResponse> response) {
                super.onResponse(call, response);
                BeanTrystSelectedItemResponse selectedResponse = response.body();
                // A null body or non-success code is ignored silently, leaving the caches
                // unchanged.
                if (selectedResponse != null && selectedResponse.getCode() == ResponseCode.NYX_CODE_SUCCESS) {
                    BeanTrystSelectedItemResponse.TrystSelectedItemData data = selectedResponse.getData();
                    if (data != null) {
                        Map<Integer, String> typeNames = data.getIntentType();
                        Map<Integer, String> genderNames = data.getIntentGender();
                        Map<Integer, String> payNames = data.getIntentPay();
                        // Cache name list
                        if (genderNames != null && genderNames.size() > 0) {
                            AppSessionState.getInstance().setIntentGenderNames(genderNames);
                        }
                        if (payNames != null && payNames.size() > 0) {
                            AppSessionState.getInstance().setIntentPayNames(payNames);
                        }
                        if (typeNames != null && typeNames.size() > 0) {
                            AppSessionState.getInstance().setIntentTypeNames(typeNames);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BeanTrystSelectedItemResponse> call, Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                // Missing keys give -1 for sex and payStyle and 1 for the count.
                sex = args.getInt("select_Sex", -1);
                payStyle = args.getInt("select_pay_style", -1);
                personsNum = args.getInt("persons_num", 1);
            }
        }
    }

    private void checkGenderRadio(int sex) {
        // Values outside 0 to 2 check no radio.
        switch (resolveGender(sex)) {
            case 0:
                if (femaleRadio != null) {
                    femaleRadio.setChecked(true);
                }
                break;
            case 1:
                if (maleRadio != null) {
                    maleRadio.setChecked(true);
                }
                break;
            case 2:
                if (noLimitRadio != null) {
                    noLimitRadio.setChecked(true);
                }
                break;
        }
    }

    private int resolveGender(int sex) {
        int result = sex;
        // Only -1 is replaced: a current user with gender 0 gives 1 (male), and any other gender
        // gives 0 (female). With no current user the value stays -1 and no radio is checked.
        if (result == -1) {
            // If gender missed, then checked the opposite directly
            NYXUser currentUser = DoveboxApp.getInstance().getCurrentUser();
            if (currentUser != null) {
                result = currentUser.gender == 0 ? 1 : 0;
            }
        }
        return result;
    }

    private void checkPayRadio(int payStyle) {
        // -1 or any other unlisted value leaves all pay radios unchecked.
        switch (payStyle) {
            case 0:
                if (ipayRadio != null) {
                    ipayRadio.setChecked(true);
                }
                break;
            case 1:
                if (otherPayRadio != null) {
                    otherPayRadio.setChecked(true);
                }
                break;
            case 2:
                if (aaPayRadio != null) {
                    aaPayRadio.setChecked(true);
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tryst_requirement;
    }
}
