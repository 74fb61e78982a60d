/*
 * Watches the accelerometer and tells one listener about a shake when any axis reading exceeds 15
 * in magnitude, at most once per second. Readings arrive only between onResume, which registers
 * this object with the sensor manager, and onPause, which unregisters it. While no listener is
 * set, strong readings are ignored and do not move the one-second window.
 */
package com.fenbevik.easysale.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：加速度超过阈值即为一次摇动（1秒内只算一次）
 */
public class ShakeUtils implements SensorEventListener {
    private static final int SHAKE_VALUE = 15;
    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    /**
     * Time of the last reported shake in milliseconds; starting at 0 lets the first shake through
     * at once.
     */
    private long lastShake = 0;

    public ShakeUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void onResume() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause() {
        // Removes this listener from every sensor it was registered for, so no callbacks arrive
        // until onResume runs again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        // Accelerometer values include gravity, about 9.8 on the axis facing down, so a phone at
        // rest stays under 15 while a reading of 16 or -16 on any axis counts.
        if ((Math.abs(v[0]) > SHAKE_VALUE || Math.abs(v[1]) > SHAKE_VALUE || Math.abs(v[2]) > SHAKE_VALUE)
                && System.currentTimeMillis() - lastShake > 1000 && onShakeListener != null) {
            lastShake = System.currentTimeMillis();
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
