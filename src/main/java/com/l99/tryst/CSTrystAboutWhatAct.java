/*
 * Lets the user pick one purpose from a fixed grid of eight options and a place from the city
 * picker, then returns both to the caller. initView builds the option list and adapter,
 * initListener wires the clicks, and initData seeds the pick from the launching Intent; initData
 * needs the adapter made in initView, so it must run after it. intentType and province are shared
 * by the grid click, the picker callback and the confirm button, which checks both again before
 * setResult.
 */
package com.l99.tryst;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.tryst.citypicker.CityPickerHelper;
import com.l99.widget.citypickerview.widget.CityPicker;
import com.l99.widget.HeaderBackTopView;
import com.l99.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What a tryst is about and where: one purpose from the list and the place from the city
 * picker. The result goes back to CSPublishMyTrystAct as "tryst_purpose", "tryst_intent_type" and
 * "tryst_location_province/city/district".
 */
public class CSTrystAboutWhatAct extends CSBaseAct implements View.OnClickListener {

    /**
     * Options in grid order; at most one is marked selected, and selectedLabel reads the label of
     * that one.
     */
    private final List<TrystOption> purposes = new ArrayList<>();
    private TrystOptionAdapter adapter;
    private TextView locationText;
    private View sureButton;
    /**
     * Value of the picked purpose, -1 while none; option values run 0 to 7, so -1 never matches an
     * option.
     */
    private int intentType = -1;
    /**
     * The picked place; an empty province means no place yet, while city and district may be
     * empty.
     */
    private String province, city, district;

    @Override
    protected int getLayoutId() {
        return R.layout.act_tryst_about_what;
    }

    @Override
    protected void initHeader(HeaderBackTopView titleBar) {
        if (titleBar != null) {
            titleBar.setTitle("做什么");
            titleBar.setBackVisible(true);
        }
    }

    @Override
    protected void initView() {
        RecyclerView purposeList = (RecyclerView) findViewById(R.id.list);
        // Four columns, so the eight options fill two rows.
        purposeList.setLayoutManager(new GridLayoutManager(this, 4));
        purposes.add(new TrystOption("吃饭", 1));
        purposes.add(new TrystOption("看电影", 2));
        purposes.add(new TrystOption("唱歌", 3));
        purposes.add(new TrystOption("运动", 4));
        purposes.add(new TrystOption("旅行", 5));
        purposes.add(new TrystOption("逛街", 6));
        purposes.add(new TrystOption("喝咖啡", 7));
        // The last option carries value 0, not 8; the value, not the position, goes back as
        // tryst_intent_type.
        purposes.add(new TrystOption("其他", 0));
        adapter = new TrystOptionAdapter(this, purposes);
        purposeList.setAdapter(adapter);
        locationText = (TextView) findViewById(R.id.location);
        sureButton = findViewById(R.id.sure);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new TrystOptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Clears every other option so only the tapped one stays selected, making the grid
                // single-choice.
                for (int i = 0; i < purposes.size(); i++) {
                    purposes.get(i).setSelected(i == pos);
                }
                intentType = purposes.get(pos).getValue();
                adapter.notifyDataSetChanged();
                updateSureButton();
            }
        });
        findViewById(R.id.location_layout).setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Seeded from the Intent so a return visit shows the earlier pick; -1 when the extra is
        // absent leaves no option selected.
        intentType = intent.getIntExtra("tryst_intent_type", -1);
        province = intent.getStringExtra("tryst_location_province");
        city = intent.getStringExtra("tryst_location_city");
        district = intent.getStringExtra("tryst_location_district");
        // Marks the option whose value equals the incoming type, e.g. type 3 ticks the third
        // option.
        for (TrystOption option : purposes) {
            option.setSelected(option.getValue() == intentType);
        }
        adapter.notifyDataSetChanged();
        showLocation();
        updateSureButton();
    }

    private void showLocation() {
        if (!TextUtils.isEmpty(province)) {
            // Joins the parts without separators, and a null city or district adds nothing; while
            // province is empty the text is left unchanged.
            locationText.setText(province + (city == null ? "" : city) + (district == null ? "" : district));
        }
    }

    private void updateSureButton() {
        // The selected state only styles the button; taps still reach onClick, which shows a toast
        // for whatever is missing.
        sureButton.setSelected(intentType != -1 && !TextUtils.isEmpty(province));
    }

    private String selectedLabel() {
        for (TrystOption option : purposes) {
            if (option.isSelected()) return option.getLabel();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_layout:
                CityPickerHelper.showCityPicker(this, province, city, district, true, true, new CityPicker.OnCityItemClickListener() {
                    @Override
                    public void onSelected(String... citySelected) {
                        // Missing levels become null for province but empty strings for city and
                        // district, so after a pick the city and district extras are never null.
                        province = citySelected.length > 0 ? citySelected[0] : null;
                        city = citySelected.length > 1 ? citySelected[1] : "";
                        district = citySelected.length > 2 ? citySelected[2] : "";
                        showLocation();
                        updateSureButton();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.sure:
                // The purpose is checked before the place, so with both missing only the purpose
                // toast shows.
                if (intentType == -1) {
                    ToastUtil.show("请选择约会内容");
                    return;
                }
                if (TextUtils.isEmpty(province)) {
                    ToastUtil.show("请选择约会地点");
                    return;
                }
                Intent data = new Intent();
                // The label comes from the selected flag and the type from intentType; the grid
                // click always sets both together.
                data.putExtra("tryst_purpose", selectedLabel());
                data.putExtra("tryst_intent_type", intentType);
                data.putExtra("tryst_location_province", province);
                data.putExtra("tryst_location_city", city);
                data.putExtra("tryst_location_district", district);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
