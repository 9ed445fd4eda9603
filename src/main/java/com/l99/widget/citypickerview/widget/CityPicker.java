/*
 * Shows a bottom popup, built in code, with a title bar and three side-by-side wheels fed from a
 * static province, city and district table. show() builds the views and selects the builder's
 * starting names, falling back to the first item. It then listens to wheel changes: turning the
 * province wheel refills the city and district wheels, and turning the city wheel refills the
 * districts. The cities and districts lists are the state shared by the refresh methods, the
 * adapters and getSelected. Cancel and confirm both dismiss the popup before calling the listener.
 */
package com.l99.widget.citypickerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.l99.widget.pickerview.adapter.TextWheelAdapter;
import com.l99.widget.pickerview.views.OnWheelChangedListener;
import com.l99.widget.pickerview.views.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A province / city / district picker shown at the bottom of the screen: three wheels (city and
 * district can be hidden), cancel and confirm; confirm gives the chosen names to the listener.
 * The places come from a small built-in table.
 */
public class CityPicker implements OnWheelChangedListener {

    /**
     * Insertion-ordered, so the wheels list places in the order the static block adds them. A
     * province appears once even when several of its cities are added.
     */
    private static final Map<String, Map<String, List<String>>> PLACES = new LinkedHashMap<>();

    static {
        put("北京市", "北京市", "东城区", "西城区", "朝阳区", "海淀区");
        put("上海市", "上海市", "黄浦区", "徐汇区", "浦东新区");
        put("广东省", "广州市", "天河区", "越秀区", "海珠区");
        put("广东省", "深圳市", "福田区", "南山区", "罗湖区");
        put("浙江省", "杭州市", "西湖区", "上城区", "滨江区");
        put("四川省", "成都市", "锦江区", "武侯区", "青羊区");
    }

    /**
     * Adds one city and its districts under a province, creating the province's map on first use.
     * Adding the same city again replaces its district list.
     */
    private static void put(String province, String city, String... districts) {
        Map<String, List<String>> cities = PLACES.get(province);
        if (cities == null) {
            cities = new LinkedHashMap<>();
            PLACES.put(province, cities);
        }
        // Copies the varargs into a separate ArrayList.
        cities.put(city, new ArrayList<>(Arrays.asList(districts)));
    }

    /**
     * Holds every option. show reads it on each call, and getSelected reads showCity and
     * showDistrict from it.
     */
    private final Builder builder;
    private PopupWindow popupWindow;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;
    private List<String> provinces;
    /**
     * Both start empty and are replaced, not changed in place, by updateCities and
     * updateDistricts. Each adapter keeps the list it was given.
     */
    private List<String> cities = new ArrayList<>();
    private List<String> districts = new ArrayList<>();
    private OnCityItemClickListener listener;

    private CityPicker(Builder builder) {
        this.builder = builder;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call builds a new view tree and popup and replaces the wheel fields. The popup is shown
     * only when the builder's context is an Activity; otherwise nothing appears and isShow stays
     * false.
     */
    public void show() {
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        // Color.parseColor throws IllegalArgumentException for colour text it cannot read, so
        // every colour string in the builder must be parseable.
        titleBar.setBackgroundColor(Color.parseColor(builder.titleBackgroundColor));
        TextView cancel = button(context, "取消", builder.cancelTextColor);
        TextView title = button(context, builder.title, builder.titleTextColor);
        TextView confirm = button(context, "确定", builder.confirmTextColor);
        titleBar.addView(cancel);
        // Weight 1 with zero width gives the title all the room left between the two buttons.
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        provinceWheel = wheel(context, wheels, true, builder.provinceCyclic);
        cityWheel = wheel(context, wheels, builder.showCity, builder.cityCyclic);
        // The district wheel shows only when the city wheel shows too.
        districtWheel = wheel(context, wheels, builder.showCity && builder.showDistrict, builder.districtCyclic);
        root.addView(wheels);

        provinces = new ArrayList<>(PLACES.keySet());
        provinceWheel.setViewAdapter(new ListAdapter(context, provinces));
        // indexOf returns -1 for a name not in the table, such as the default empty string, so
        // max(0, …) falls back to the first province.
        provinceWheel.setCurrentItem(Math.max(0, provinces.indexOf(builder.province)));
        // Order matters: cities are refilled for the chosen province before a city is selected,
        // and districts after that. The change listeners are added only afterwards, so these setup
        // selections never reach onChanged.
        updateCities();
        cityWheel.setCurrentItem(Math.max(0, cities.indexOf(builder.city)));
        updateDistricts();
        districtWheel.setCurrentItem(Math.max(0, districts.indexOf(builder.district)));
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);

        // The last argument makes the popup focusable, so it takes input while open.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(builder.backgroundPop));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports. getSelected reads the wheels, which keep their
                // positions after dismissal.
                hide();
                if (listener != null) {
                    listener.onSelected(getSelected());
                }
            }
        });
        if (context instanceof android.app.Activity) {
            View anchor = ((android.app.Activity) context).getWindow().getDecorView();
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    /** The chosen province, city and district names (as many as are shown). */
    public String[] getSelected() {
        // With the wheels on 广东省, 深圳市 and 南山区 and showDistrict false, the result is {"广东省",
        // "深圳市"}. With showCity false it is just {"广东省"}.
        String province = provinces.get(provinceWheel.getCurrentItem());
        // Empty lists give "" instead of indexing into them.
        String city = cities.isEmpty() ? "" : cities.get(cityWheel.getCurrentItem());
        String district = districts.isEmpty() ? "" : districts.get(districtWheel.getCurrentItem());
        if (!builder.showCity) {
            return new String[]{province};
        }
        return builder.showDistrict ? new String[]{province, city, district} : new String[]{province, city};
    }

    /**
     * False before the first show(), since the popup is created there.
     */
    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void hide() {
        if (isShow()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change refills both lower wheels, because the city wheel goes back to its
        // first item. A city change refills only the districts, and district changes need nothing.
        if (wheel == provinceWheel) {
            updateCities();
            updateDistricts();
        } else if (wheel == cityWheel) {
            updateDistricts();
        }
    }

    private void updateCities() {
        // Lists the cities of the selected province and resets to the first one. For example,
        // choosing 广东省 lists 广州市 then 深圳市 and selects 广州市.
        cities = new ArrayList<>(PLACES.get(provinces.get(provinceWheel.getCurrentItem())).keySet());
        cityWheel.setViewAdapter(new ListAdapter(builder.context, cities));
        cityWheel.setCurrentItem(0);
    }

    private void updateDistricts() {
        Map<String, List<String>> map = PLACES.get(provinces.get(provinceWheel.getCurrentItem()));
        // Takes the table's own district list, not a copy.
        districts = cities.isEmpty() ? new ArrayList<String>() : map.get(cities.get(cityWheel.getCurrentItem()));
        districtWheel.setViewAdapter(new ListAdapter(builder.context, districts));
        districtWheel.setCurrentItem(0);
    }

    /**
     * Shared styling for the three title-bar texts: 12 dp padding, centred text, and a colour
     * parsed from a string.
     */
    private TextView button(Context context, String text, String color) {
        TextView tv = new TextView(context);
        int pad = (int) (context.getResources().getDisplayMetrics().density * 12);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    /**
     * Weight 1 gives each visible wheel an equal share of the row. A hidden wheel is GONE, so the
     * shown wheels split the width among themselves.
     */
    private WheelView wheel(Context context, LinearLayout parent, boolean visible, boolean cyclic) {
        WheelView wheel = new WheelView(context);
        wheel.setVisibleItems(builder.visibleItems);
        wheel.setCyclic(cyclic);
        wheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Wraps one name list for a wheel and reads only the list it was built with, so the refresh
     * methods create a new adapter each time.
     */
    private class ListAdapter extends TextWheelAdapter {
        private final List<String> items;

        ListAdapter(Context context, List<String> items) {
            super(context, -1, 0, 0, builder.textSize, builder.textSize);
            this.items = items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Runs after the base setup, so the builder's colour, size and vertical padding
            // override the base adapter's.
            view.setTextColor(builder.textColor);
            view.setTextSize(builder.textSize);
            view.setPadding(0, builder.padding, 0, builder.padding);
        }
    }

    /**
     * onSelected receives one, two or three names, as getSelected builds them.
     */
    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    /**
     * Collects options with defaults, and each setter returns the builder for chaining. build()
     * hands this builder itself to the picker, so setters called after build() still affect a
     * later show().
     */
    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int textColor = Color.BLACK;
        private String title = "";
        private int backgroundPop = 0xA0000000;
        private String titleBackgroundColor = "#FFFFFF";
        private String titleTextColor = "#000000";
        private String confirmTextColor = "#0000FF";
        private String cancelTextColor = "#000000";
        /**
         * Starting names; an empty or unknown name selects the first item of its wheel.
         */
        private String province = "";
        private String city = "";
        private String district = "";
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        /**
         * visibleItems is the number of rows shown per wheel. padding is the item's top and bottom
         * padding in pixels.
         */
        private int visibleItems = 5;
        private int padding = 5;
        private boolean showDistrict = true;
        private boolean showCity = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) { this.textSize = textSize; return this; }

        public Builder textColor(int textColor) { this.textColor = textColor; return this; }

        public Builder title(String title) { this.title = title; return this; }

        public Builder backgroundPop(int backgroundPop) { this.backgroundPop = backgroundPop; return this; }

        public Builder titleBackgroundColor(String color) { this.titleBackgroundColor = color; return this; }

        public Builder titleTextColor(String color) { this.titleTextColor = color; return this; }

        public Builder confirmTextColor(String color) { this.confirmTextColor = color; return this; }

        public Builder cancelTextColor(String color) { this.cancelTextColor = color; return this; }

        public Builder province(String province) { this.province = province; return this; }

        public Builder city(String city) { this.city = city; return this; }

        public Builder district(String district) { this.district = district; return this; }

        public Builder provinceCyclic(boolean cyclic) { this.provinceCyclic = cyclic; return this; }

        public Builder cityCyclic(boolean cyclic) { this.cityCyclic = cyclic; return this; }

        public Builder districtCyclic(boolean cyclic) { this.districtCyclic = cyclic; return this; }

        public Builder visibleItemsCount(int count) { this.visibleItems = count; return this; }

        public Builder itemPadding(int padding) { this.padding = padding; return this; }

        public Builder showDistrict(boolean show) { this.showDistrict = show; return this; }

        public Builder showCity(boolean show) { this.showCity = show; return this; }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
