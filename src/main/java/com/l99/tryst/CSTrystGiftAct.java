/*
 * Lets the user choose between sending a gift and a free tryst and, when sending, pick a present
 * and a count, then returns the choice to the caller as activity result extras. initData first
 * restores the caller's earlier choice from the intent. It then fills the present wheel either at
 * once from the list cached in AppSessionState or later from a network fetch, and fills the count
 * wheel with 1 to 10. The earlier selection is re-applied only after each wheel has received its
 * data. On confirm, wheel positions are clamped into the list bounds and mapped back to a present
 * and a count.
 */
package com.l99.tryst;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.RadioButton;

import com.l99.AppSessionState;
import com.l99.api.ApiClient;
import com.l99.api.BaseApiCallback;
import com.l99.api.javabean.BeanTrystGiftListResponse;
import com.l99.api.javabean.ResponseCode;
import com.l99.api.nyx.data.Present;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;
import com.wx.wheelview.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CSTrystGiftAct extends CSBaseAct implements View.OnClickListener {

    private RadioButton sendGiftRadio, freeRadio;
    private WheelView giftWheel, giftNumWheel;
    private View numTextView, giftTextView;
    private View dividerView;
    private View giftWheelContainer, giftNumContainer;
    private View sureButton;

    private List<Present> gifts;
    private Present selectedGift;
    /**
     * Count wheel labels "1" to "10", added once in initData and parsed back to an int on confirm,
     * so the label text must stay numeric.
     */
    private List<String> numbers = new ArrayList<>();
    /**
     * Count chosen earlier, 1-based: a count of n sits at wheel position n - 1.
     */
    private int selectedGiftNum;
    /**
     * 1 means send a gift and 0 means free, as set on confirm. The default of 1 holds only when
     * the intent carries no extras; with extras but no style key, readIntentExtras sets -1.
     */
    private int giftStyle = 1;
    private int titleColor;

    @Override
    protected void initHeader(HeaderBackTopView titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("礼物");
            titleBar.setBackVisible(true);
        }
    }

    @Override
    protected void initView() {
        sendGiftRadio = (RadioButton) findViewById(R.id.selected_sendGift);
        freeRadio = (RadioButton) findViewById(R.id.selected_free);
        giftWheel = (WheelView) findViewById(R.id.gift_wheelView);
        giftNumWheel = (WheelView) findViewById(R.id.giftNum_wheelView);
        numTextView = findViewById(R.id.numText);
        giftTextView = findViewById(R.id.giftText);
        dividerView = findViewById(R.id.divider_h8);
        giftWheelContainer = findViewById(R.id.fl_gift_wheelView);
        giftNumContainer = findViewById(R.id.fl_giftNum_wheelView);

        sureButton = findViewById(R.id.sure);
        sureButton.setSelected(true);
    }

    @Override
    protected void initListener() {
        sendGiftRadio.setOnClickListener(this);
        freeRadio.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Extras must be read before the present list is applied, because selectCurrentGift checks
        // giftStyle and selectedGift.
        readIntentExtras();
        // Gift list
        gifts = AppSessionState.getInstance().getTrystPresents();
        // With a cached list the present wheel is filled right away; otherwise it stays empty
        // until the fetch callback calls applyGiftList.
        if (gifts == null) {
            fetchGiftList();
        } else {
            applyGiftList();
        }
        // Gift num
        setupWheel(giftNumWheel, false);
        // Runs for i = 1 to 10, giving ten entries.
        for (int i = 1; i < 11; i++) {
            numbers.add(String.valueOf(i));
        }
        giftNumWheel.setWheelData(numbers);
        checkSendGiftStyle();
        // Called after setWheelData so the target position exists; for example, selectedGiftNum 3
        // selects position 2, labelled "3".
        selectCurrentNum();
    }

    private void checkSendGiftStyle() {
        // Only send mode checks a radio here; for 0 or -1 neither radio is checked by this method.
        if (this.giftStyle == 1) {
            sendGiftRadio.setChecked(true);
        }
    }

    private void selectCurrentGift() {
        // Nothing is restored in free mode, without an earlier gift, or when the list is empty.
        if (this.giftStyle != 1 || this.selectedGift == null || gifts == null || gifts.size() <= 0) {
            return;
        }
        // If the earlier gift's id is not found, index stays 0 and the first present is selected.
        int index = 0;
        for (int i = 0, length = gifts.size(); i < length; i++) {
            Present present = gifts.get(i);
            // Presents are matched by present id, not by object identity.
            if (selectedGift.getPresent_id() == present.getPresent_id()) {
                index = i;
                break;
            }
        }
        // Check wheel count to prevent IndexOutOfBoundsException
        if (index < giftWheel.getWheelCount()) {
            giftWheel.setSelection(index);
        }
    }

    private void selectCurrentNum() {
        // A count of 1 or less is skipped, leaving the wheel at its initial position.
        if (this.giftStyle == 1 && this.selectedGiftNum > 1) {
            this.giftNumWheel.setSelection(this.selectedGiftNum - 1);
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                // A missing style key gives -1 and a missing count gives 1.
                giftStyle = intent.getIntExtra("selected_gift_style", -1);
                selectedGiftNum = intent.getIntExtra("selected_gift_num", 1);
                Serializable giftObj = args.getSerializable("selected_gift");
                // Only a Present is accepted; any other serialized value leaves selectedGift null.
                if (giftObj != null && giftObj instanceof Present) {
                    selectedGift = (Present) giftObj;
                }
            }
        }
    }

    public void fetchGiftList() {
        Call<BeanTrystGiftListResponse> giftCall = ApiClient.getInstance().fetchTrystGifts();
        giftCall.enqueue(new BaseApiCallback<BeanTrystGiftListResponse>() {
            @Override
            public void onResponse(Call<BeanTrystGiftListResponse> call, Response<BeanTrystGiftListResponse> response) {
                super.onResponse(call, response);
                if (response != null && response.body() != null) {
                    BeanTrystGiftListResponse trystResponse = response.body();
                    // On a non-success code the server message is shown and the wheel stays
                    // unfilled.
                    if (trystResponse.getCode() != ResponseCode.NYX_CODE_SUCCESS) {
                        ToastUtil.show(trystResponse.getMsg());
                        return;
                    }
                    BeanTrystGiftListResponse.TrystPresentData data = trystResponse.getData();
                    if (data != null) {
                        gifts = data.getPresents();
                        // Cache the present list
                        if (gifts != null && gifts.size() > 0) {
                            AppSessionState.getInstance().setTrystPresents(gifts);
                        }
                        applyGiftList();
                    }
                }
            }

            @Override
            public void onFailure(Call<BeanTrystGiftListResponse> call, Throwable t) {
                // On failure the wheel stays empty. Confirm then keeps the gift passed in by the
                // caller, because gifts is null.
                super.onFailure(call, t);
            }
        });
    }

    protected void applyGiftList() {
        // A null or empty list leaves the present wheel without an adapter or data.
        if (gifts != null && gifts.size() > 0) {
            setupWheel(giftWheel, true);
            giftWheel.setWheelData(gifts);
            selectCurrentGift();
        }
    }

    private void setupWheel(WheelView wheelView, boolean isGiftView) {
        // Both wheels share this style: three visible rows, 16-size text, and the header title
        // color for the selected row.
        titleColor = ActivityCompat.getColor(this, R.color.header_title_color);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextColor = titleColor;
        style.textColor = ActivityCompat.getColor(this, R.color.hotspot_color);
        style.textSize = 16;
        style.selectedTextSize = 16;
        style.holoBorderColor = ActivityCompat.getColor(this, R.color.hotspot_color);
        wheelView.setStyle(style);
        // The present wheel uses PresentWheelAdapter and the count wheel uses TimeWheelAdapter.
        wheelView.setWheelAdapter(isGiftView ? new PresentWheelAdapter() : new TimeWheelAdapter());
        wheelView.setWheelSize(3);
    }

    @Override
    public void onClick(View view) {
        String trackingParam = null;
        switch (view.getId()) {
            case R.id.selected_free:
                // The gift controls become INVISIBLE rather than GONE, so the layout keeps their
                // space.
                hideGiftOptions();
                trackingParam = "免费";
                break;
            case R.id.selected_sendGift:
                // 显示礼物的Wheel
                showGiftOptions();
                trackingParam = "送礼物";
                break;
            case R.id.sure:
                // The style sent back comes from the radio at confirm time, replacing whatever
                // value the intent supplied, including -1.
                if (sendGiftRadio.isChecked()) {
                    giftStyle = 1;
                } else {
                    giftStyle = 0;
                }
                Intent intent = new Intent();
                intent.putExtra("selected_gift_style", giftStyle);

                // Clamped position: with ten labels and a reported position of 12, this reads
                // index 9, that is "10".
                int selectedNumPosition = getWheelPosition(numbers, giftNumWheel);
                // The count is put only in send mode, so a free result has no count extra.
                if (giftStyle == 1 && numbers.size() > 0) {
                    intent.putExtra("selected_gift_num", Integer.parseInt(numbers.get(selectedNumPosition)));
                }
                int selectedGiftPosition = getWheelPosition(gifts, giftWheel);
                if (gifts != null && gifts.size() > 0) {
                    // selectedGift is updated from the wheel even in free mode, but it is only
                    // sent when giftStyle is 1.
                    selectedGift = gifts.get(selectedGiftPosition);
                }
                if (giftStyle == 1 && selectedGift != null) {
                    intent.putExtra("selected_gift", selectedGift);
                }
                setResult(RESULT_OK, intent);
                CommonUtils.trackEvent("newDateGiftP_confirm_click");
                finish();
                // The return skips the type-item tracking below, which only the two radio cases
                // reach.
                return;
            default:
                return;
        }
        CommonUtils.trackEventWithParam(trackingParam, "newDateGiftP_typeItem_click");
    }

    private void showGiftOptions() {
        dividerView.setVisibility(View.VISIBLE);
        giftTextView.setVisibility(View.VISIBLE);
        numTextView.setVisibility(View.VISIBLE);
        giftWheelContainer.setVisibility(View.VISIBLE);
        giftNumContainer.setVisibility(View.VISIBLE);
    }

    private void hideGiftOptions() {
        dividerView.setVisibility(View.INVISIBLE);
        giftTextView.setVisibility(View.INVISIBLE);
        numTextView.setVisibility(View.INVISIBLE);
        giftWheelContainer.setVisibility(View.INVISIBLE);
        giftNumContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * Clamps the wheel's current position into the list: position 12 with 10 items gives 9, and -1
     * gives 0. With an empty list it returns -1, so callers check the size before indexing.
     */
    protected int getWheelPosition(List data, WheelView giftWheel) {
        int result = giftWheel.getCurrentPosition();
        if (data != null && result >= data.size()) {
            return data.size() - 1;
        }
        return result < 0 ? 0 : result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tryst_gift;
    }
}
