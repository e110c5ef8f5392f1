/*
 * Registers with the orientation sensor and passes the heading around the z axis to a single
 * callback, skipping changes of one degree or less. The caller sets the callback, calls start to
 * register with the sensor service, and calls stop to unregister. Stop before any start does
 * nothing, because sensorManager is still null.
 */
package net.calralix.wisdomcampus.market2.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：手机朝向（绕 z 轴的角度，0-360）变化时通知监听者
 */
public class MyOrientationListener implements SensorEventListener {

    private final Context context;
    private SensorManager sensorManager;
    private OnOrientationListener onOrientationListener;
    /**
     * Heading last reported; it starts at 0, so the first reading is reported only if it lies more
     * than 1 degree from 0.
     */
    private float lastX;

    public MyOrientationListener(Context context) {
        this.context = context;
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        this.onOrientationListener = onOrientationListener;
    }

    public void start() {
        // A missing sensor service or a missing orientation sensor leaves the listener
        // unregistered, without any error to the caller.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        // Index DATA_X is the first value, the azimuth in degrees.
        float x = event.values[SensorManager.DATA_X];
        // 变化超过 1 度才通知
        if (Math.abs(x - lastX) > 1.0f) {
            lastX = x;
            // lastX moves even when no callback is set, so a callback added later hears only of
            // changes beyond that newer value.
            if (onOrientationListener != null) {
                onOrientationListener.onOrientationChanged(x);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
