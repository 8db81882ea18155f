/*
 * Registers a lazily created singleton for accelerometer updates and copies each reading's three
 * axis values, as strings, into MTMemCache's shared static fields, where other code reads the
 * latest tilt. No values arrive until init has been called with the Application; until then those
 * fields hold whatever MTMemCache starts them with.
 */
package com.garrimex.meitian.utils;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garrimex.meitian.manager.MTMemCache;

/**
 * Keeps the latest accelerometer reading in MTMemCache.deviationx/y/z.
 */
public class MTSensorUtils implements SensorEventListener {
    private static MTSensorUtils instance;

    public static MTSensorUtils getInstance() {
        if (instance == null) {
            synchronized (MTSensorUtils.class) {
                if (instance == null) {
                    instance = new MTSensorUtils();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        SensorManager manager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ACCELEROMETER, values[0] to values[2] are the x, y and z accelerations in m/s².
        // Each event overwrites all three fields, so readers see the most recent sample.
        MTMemCache.deviationx = String.valueOf(event.values[0]);
        MTMemCache.deviationy = String.valueOf(event.values[1]);
        MTMemCache.deviationz = String.valueOf(event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
