/*
 * Builds a province/city/district picker popup with fixed styling, preselects the given province,
 * city and district, and shows it. Nothing is built or shown when TapUtils.isRepeatTapFive()
 * reports true.
 */
package com.l99.tryst.citypicker;

import android.content.Context;
import android.graphics.Color;

import com.l99.bedutils.text.TapUtils;
import com.l99.widget.citypickerview.widget.CityPicker;

public class CityPickerHelper {
    /**
     * A new picker is built on every call, so no selection state carries over from an earlier
     * popup. showDistrict and showCity are passed straight to the builder.
     */
    public static void showCityPicker(Context context, String province, String city, String district, boolean showDistrict, boolean showCity, CityPicker.OnCityItemClickListener listener) {
        if(TapUtils.isRepeatTapFive())
            return;
        CityPicker bigCityPicker = new CityPicker.Builder(context)
                .textSize(15)
                .title("")
                .backgroundPop(0xA0000000)
                .titleBackgroundColor("#ffffff")
                .titleTextColor("#333333")
                .backgroundPop(0x7F000000)
                .confirmTextColor("#333333")
                .cancelTextColor("#999999")
                .province(province)
                .city(city)
                .district(district)
                .textColor(Color.parseColor("#333333"))
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(0)
                .showDistrict(showDistrict)
                .showCity(showCity)
                .build();
        // The listener is attached after show(). When listener is null, the picker is shown with
        // no click listener set.
        bigCityPicker.show();
        if(listener != null)
            bigCityPicker.setOnCityItemClickListener(listener);
    }
}
