/*
 * Registers itself for the default accelerometer at game rate and, on each reading, compares the
 * length of the acceleration vector with the threshold. lastShake holds the time of the last
 * report and spaces reports apart.
 */
package com.l99.interfaces;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer between startListening and stopListening and tells the listener of a
 * shake: a reading well above gravity, at most once a second.
 */
public class ShakeSensor implements SensorEventListener {

    public interface ShakeListener {
        void onShake();
    }

    /**
     * About 21.6 m/s^2; a device at rest reads about 9.8, since gravity is included.
     */
    private static final float SHAKE_THRESHOLD = 2.2f * SensorManager.GRAVITY_EARTH;
    private static final long MIN_INTERVAL_MS = 1000;

    private final SensorManager sensorManager;
    private ShakeListener shakeListener;
    /**
     * Starts at 0, so the first strong reading is always reported.
     */
    private long lastShake;

    public ShakeSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setShakeListener(ShakeListener listener) {
        shakeListener = listener;
    }

    public void startListening() {
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // With no accelerometer, registration is skipped and no shake is ever reported.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // Both the strength and the gap since the last shake must pass; for example, two strong
        // readings 300 ms apart yield one report.
        if (force > SHAKE_THRESHOLD && now - lastShake > MIN_INTERVAL_MS) {
            lastShake = now;
            if (shakeListener != null) {
                shakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
