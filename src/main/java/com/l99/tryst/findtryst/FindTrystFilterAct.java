/*
 * Builds a tryst-list filter from a three-way gender choice and a province and city pick, then
 * posts it on EventBus in a FilterHolder and closes. The same Filter object is filled by the
 * picker callback and by the confirm button. Nothing goes back through setResult; listeners get
 * the filter only from the posted event.
 */
package com.l99.tryst.findtryst;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.tryst.citypicker.CityPickerHelper;
import com.l99.tryst.diyview.TrystRadioGroup;
import com.l99.tryst.model.FilterHolder;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.citypickerview.widget.CityPicker;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;

/**
 * The filter of the tryst list: the publisher's gender and the city. Confirming posts the filter
 * in a FilterHolder for the list and closes.
 */
public class FindTrystFilterAct extends CSBaseAct implements View.OnClickListener {

    /** What the list keeps of the filter; gender 0 women, 1 men, 2 either. */
    public static class Filter implements Serializable {
        /**
         * 2 by default, which matches the label the radio group selects in initView.
         */
        public int gender = 2;
        public String province;
        public String city;
    }

    private TrystRadioGroup genderGroup;
    private TextView cityText;
    /**
     * Starts empty on each launch because no earlier filter is read from the Intent, so every
     * visit begins at either gender and no city.
     */
    private final Filter filter = new Filter();

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_tryst_filter;
    }

    @Override
    protected void initHeader(HeaderBackTopView titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("筛选");
            titleBar.setBackVisible(true);
        }
    }

    @Override
    protected void initView() {
        genderGroup = (TrystRadioGroup) findViewById(R.id.gender_radio_group);
        genderGroup.setLabels("女生", "男生", "不限");
        genderGroup.selectByText("不限");
        cityText = (TextView) findViewById(R.id.location);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.location_layout).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_layout:
                // Passes a null district; the callback below reads only the first two levels of
                // the pick.
                CityPickerHelper.showCityPicker(this, filter.province, filter.city, null, false, true, new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... citySelected) {
                        filter.province = citySelected.length > 0 ? citySelected[0] : null;
                        filter.city = citySelected.length > 1 ? citySelected[1] : null;
                        // Shows the city, or the province alone when no city came back.
                        cityText.setText(TextUtils.isEmpty(filter.city) ? filter.province : filter.city);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.sure:
                String gender = genderGroup.getSelectString();
                // Maps the radio label back to the Filter code: the first label gives 0, the
                // second 1, and anything else, including no selection, 2.
                filter.gender = "女生".equals(gender) ? 0 : "男生".equals(gender) ? 1 : 2;
                // The holder wraps this activity's own Filter instance, not a copy made here.
                EventBus.getDefault().post(new FilterHolder(filter));
                finish();
                break;
        }
    }
}
