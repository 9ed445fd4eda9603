package com.l99.ui.personal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.l99.api.ApiClient;
import com.l99.bedchat.R;
import com.l99.ui.UiTest;
import com.l99.widget.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The personal area's jobs: privacy and message settings, the anonymous identity, tasks, album, moods, guide, web pages. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest extends UiTest {

    /** A finger's tap, as the switches tell it from their own updates. */
    static void tap(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.performClick();
        idle();
    }

    /** Settings: hide my location (privacy), and do-not-disturb (message settings, confirmed). */
    @Test
    public void hideLocationAndDoNotDisturb() throws Exception {
        signUp();
        SettingsLogoutAct act = Robolectric.buildActivity(SettingsLogoutAct.class).setup().get();
        act.findViewById(R.id.layout_anony_info).performClick();
        PrivacySettingAct privacy = next(act, PrivacySettingAct.class);
        SwitchButton location = privacy.findViewById(R.id.location_sb);
        until(location::isChecked);
        tap(location);
        until(() -> {
            try {
                return ApiClient.getInstance().getLocationOnOffInfo().execute().body().getData().isLocal();
            } catch (Exception e) {
                return false;
            }
        });

        act.findViewById(R.id.layout_message).performClick();
        idle();
        tap(act.findViewById(R.id.new_msg));
        clickInDialog(R.id.confirm);
        until(() -> {
            try {
                return !ApiClient.getInstance().fetchMsgPushSettings().execute().body().data.receive_flag;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(((SwitchButton) act.findViewById(R.id.new_msg)).isChecked());
    }

    /** Privacy -> my anonymous identity: a shake draws a new one, then the countdown to the next. */
    @Test
    public void shakeForAnonymousIdentity() throws Exception {
        signUp();
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor accel = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        org.robolectric.Shadows.shadowOf(sensors).addSensor(accel);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(sound -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        PrivacySettingAct privacy = Robolectric.buildActivity(PrivacySettingAct.class).setup().get();
        privacy.findViewById(R.id.layout_anony_info).performClick();
        MyAnonymousInfoAct act = next(privacy, MyAnonymousInfoAct.class);
        android.widget.TextView name = act.findViewById(R.id.tv_name);
        until(() -> name.getText().toString().endsWith("-0"));
        org.robolectric.Shadows.shadowOf(sensors).sendSensorEventToListeners(
                org.robolectric.shadows.SensorEventBuilder.newBuilder(accel, new float[] {40, 0, 0}).build());
        until(() -> name.getText().toString().endsWith("-1") && act.findViewById(R.id.tv_next_shake_time).isShown());
    }

    /** Earning points: a reached daily task's reward is claimed once, into my points. */
    @Test
    public void claimDailyTaskPoints() throws Exception {
        signUp();
        android.app.Activity act = Robolectric.buildActivity(com.l99.ui.index.CSNewNiceActivitiesAct.class).setup().get();
        act.findViewById(R.id.daylyTab).performClick();
        View root = act.getWindow().getDecorView();
        until(() -> shown(root, act.getString(R.string.gotReward)));
        clickText(root, act.getString(R.string.gotReward));
        until(() -> !shown(root, act.getString(R.string.gotReward)));
        assertTrue(shown(root, act.getString(R.string.toComplete)));
        until(() -> {
            try {
                return ApiClient.getInstance().fetchAccountInfo().execute().body().data.points == 5;
            } catch (Exception e) {
                return false;
            }
        });
    }
}
