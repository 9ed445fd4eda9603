/*
 * Lets the user pick a start time and a length for a tryst on four wheels: day, hour, minute and
 * length. On confirm it posts the choice on the default EventBus and closes. initData builds the
 * option lists, attaches them to the wheels, starts a tryst gift request, and then snaps the
 * selection to the earliest allowed slot. Each change on the day, hour or minute wheel rechecks
 * the picked time and snaps back when it is less than an hour ahead. The confirm handler rebuilds
 * the time from wheel positions, so the option lists and that arithmetic must keep matching
 * indices.
 */
package com.l99.tryst;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.l99.AppSessionState;
import com.l99.base.CSBaseAct;
import com.l99.bedchat.R;
import com.l99.bedutils.CommonUtils;
import com.l99.tryst.model.TrystTimeSlot;
import com.l99.widget.HeaderBackTopView;
import com.wx.wheelview.widget.WheelView;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrystSelectTimeAct extends CSBaseAct {


    /**
     * Positions in these lists are turned back into day offsets, hours, ten-minute steps and
     * lengths, so their order matters.
     */
    private final ArrayList<String> longOptions = new ArrayList<>();
    private final ArrayList<String> dayOptions = new ArrayList<>();
    private final ArrayList<String> hourOptions = new ArrayList<>();
    private final ArrayList<String> minuteOptions = new ArrayList<>();
    private View timesView;
    private WheelView longWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private View confirmView;
    /**
     * Color for selected wheel text and for the wheels' extra text; styleWheel reloads it on every
     * call.
     */
    private int headerColor;


    @Override
    protected void initHeader(HeaderBackTopView headerView) {
        headerView.setBackVisible(true);
        headerView.setTitle("");
    }

    @Override
    protected void initView() {
        timesView = findViewById(R.id.times);
        longWheel = (WheelView) findViewById(R.id.wheel_times_long);
        dayWheel = (WheelView) findViewById(R.id.wheel_day);
        hourWheel = (WheelView) findViewById(R.id.wheel_hour);
        minuteWheel = (WheelView) findViewById(R.id.wheel_minute);
        confirmView = findViewById(R.id.confirm);
        confirmView.setSelected(true);
    }

    @Override
    protected void initListener() {

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The day position is the number of days after today, matching how dayOptions is
                // built; position 0 keeps today.
                int dayIndex = dayWheel.getCurrentPosition();
                if (dayIndex >= 1) {
                    calendar.add(Calendar.DAY_OF_YEAR, dayIndex);
                }
                int hourOfDay = hourWheel.getCurrentPosition();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                // Minute positions step by ten, so position 3 gives minute 30. Seconds and
                // milliseconds stay as they were when the button was tapped.
                int minute = minuteWheel.getCurrentPosition() * 10;
                calendar.set(Calendar.MINUTE, minute);
                int timeLongIndex = longWheel.getCurrentPosition();
                // Length positions 0 to 5 map to 1 to 6, the same numbers longOptions shows.
                int timeLong = timeLongIndex + 1;
                EventBus.getDefault().post(
                        new TrystTimeSlot(calendar.getTime(), timeLong));
                CommonUtils.trackEvent("newDateTimeP_confirm_click");
                finish();
            }
        });

    }

    @Override
    protected void initData() {
        Calendar calendar = Calendar.getInstance();
        headerColor = ActivityCompat.getColor(this, R.color.header_title_color);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
        // Three fixed entries fill positions 0 to 2: today and the next two days.
        dayOptions.add("");
        dayOptions.add("");
        dayOptions.add("");
        // The calendar moves forward one day on each pass, but only passes 3 to 6 add a label.
        // Positions 3 to 6 therefore show the dates three to six days ahead, for seven entries in
        // all.
        for (int i = 1; i < 7; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            int dayOfYear = i;
            if (dayOfYear >= 3) {
                Date date = calendar.getTime();
                String dateLabel = dateFormat.format(date);
                dayOptions.add(dateLabel);
            }
        }
        for (int i = 0; i < 24; i++) {
            hourOptions.add(String.valueOf(i));
        }
        // Six entries, 0 to 50 in steps of ten, so a minute position times ten gives the minute.
        minuteOptions.add("0");
        for (int i = 10; i < 60; i += 10) {
            minuteOptions.add(String.valueOf(i));
        }

        for (int i = 1; i < 7; i++) {
            longOptions.add(String.valueOf(i));
        }
        setupDayWheel();
        setupHourWheel();
        setupMinuteWheel();
        setupLongWheel();
        // Starts loading tryst gifts through the shared session state; nothing in this screen
        // reads the result.
        AppSessionState.getInstance().requestTrystGifts();
        // Selections are set only after every wheel has its data, since they are positions into
        // those lists.
        syncWheelsToNow();
    }

    private void setupDayWheel() {
        styleWheel(dayWheel);
        dayWheel.setWheelData(dayOptions);
        WheelView.OnWheelItemSelectedListener listener = createWheelListener();
        dayWheel.setOnWheelItemSelectedListener(listener);
    }

    private void setupHourWheel() {
        styleWheel(hourWheel);
        hourWheel.setWheelData(hourOptions);
        int paddingLeft = com.l99.bedutils.text.DensityUtils.dpToPx(16.0F);
        int textSize = com.l99.bedutils.text.DensityUtils.dpToPx(22.0F);
        // The hour, minute and length wheels each get the same extra text styling, sized in dp
        // converted to pixels.
        hourWheel.setExtraText("", headerColor, paddingLeft, textSize);
        WheelView.OnWheelItemSelectedListener listener = createWheelListener();
        hourWheel.setOnWheelItemSelectedListener(listener);
    }

    private void setupMinuteWheel() {
        styleWheel(minuteWheel);
        minuteWheel.setWheelData(minuteOptions);
        int paddingLeft = com.l99.bedutils.text.DensityUtils.dpToPx(16.0F);
        int textSize = com.l99.bedutils.text.DensityUtils.dpToPx(22.0F);
        minuteWheel.setExtraText("", headerColor, paddingLeft, textSize);
        WheelView.OnWheelItemSelectedListener listener = createWheelListener();
        minuteWheel.setOnWheelItemSelectedListener(listener);
    }

    /**
     * The length wheel gets no item listener, so changing it never triggers the one-hour check.
     */
    private void setupLongWheel() {
        styleWheel(longWheel);
        longWheel.setWheelData(longOptions);
        int paddingLeft = com.l99.bedutils.text.DensityUtils.dpToPx(16.0F);
        int textSize = com.l99.bedutils.text.DensityUtils.dpToPx(30.0F);
        longWheel.setExtraText("", headerColor, paddingLeft, textSize);
    }

    @NonNull
    private WheelView.OnWheelItemSelectedListener createWheelListener() {
        return new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int i, Object o) {
                // Recomputes the chosen time the same way the confirm button does, measured
                // against the current moment.
                Calendar now = Calendar.getInstance();
                long nowTime = now.getTimeInMillis();
                int dayIndex = dayWheel.getCurrentPosition();
                if (dayIndex >= 1) {
                    now.add(Calendar.DAY_OF_YEAR, dayIndex);
                }
                int hourOfDay = hourWheel.getCurrentPosition();
                now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                int minute = minuteWheel.getCurrentPosition() * 10;
                now.set(Calendar.MINUTE, minute);
                long propTime = now.getTimeInMillis();
                long interval = propTime - nowTime;
                // Anything less than one hour ahead, including a time already past, is replaced by
                // the earliest slot. For example, at 14:25, picking today at 14:30 gives a
                // 5-minute gap and snaps to 15:30.
                if (interval < 1000 * 60 * 60) {
                    syncWheelsToNow();
                }
            }
        };
    }

    /**
     * Selects the first slot at least one hour ahead, rounded up to a ten-minute mark. At 14:25 it
     * adds an hour to reach 15:25 and five minutes to reach 15:30, giving day 0, hour 15 and
     * minute position 3. At 23:55 it reaches 01:00 the next day, giving day position 1, and at
     * 14:00 no rounding is needed, so it lands on 15:00.
     */
    private void syncWheelsToNow() {
        Calendar now = Calendar.getInstance();
        int startDay = now.get(Calendar.DAY_OF_YEAR);
        int minute = now.get(Calendar.MINUTE);
        now.add(Calendar.HOUR, 1);
        // Uses the minute read before the hour was added; adding a whole hour leaves it unchanged.
        int hasMinute = minute % 10;
        if (hasMinute != 0) {
            now.add(Calendar.MINUTE, 10 - hasMinute);
        }
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        // the shift is at most 70 minutes, so it crosses into the next day at most once
        int offsetDay = nowDay == startDay ? 0 : 1;
        dayWheel.setSelection(offsetDay);
        hourWheel.setSelection(now.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setSelection(now.get(Calendar.MINUTE) / 10);
    }

    private void styleWheel(WheelView wheelView) {
        headerColor = ActivityCompat.getColor(this, R.color.header_title_color);
        // Each wheel gets its own style object: the header color for the selected row, and the
        // hotspot color for the other rows and the frame.
        WheelView.WheelViewStyle timeWheelStyle = new WheelView.WheelViewStyle();
        timeWheelStyle.selectedTextColor = headerColor;
        timeWheelStyle.textColor = ActivityCompat.getColor(this, R.color.hotspot_color);
        timeWheelStyle.textSize = 16;
        timeWheelStyle.selectedTextSize = 16;
        timeWheelStyle.holoBorderColor = ActivityCompat.getColor(this, R.color.hotspot_color);
        wheelView.setStyle(timeWheelStyle);
        // The adapter is set here, before each setup method supplies the wheel's data, and three
        // rows are visible at once.
        wheelView.setWheelAdapter(new TimeWheelAdapter());
        wheelView.setWheelSize(3);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_tryst_select_time;
    }
}
