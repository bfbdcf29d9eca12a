/*
 * Records the first and the latest readings of the linear acceleration and gyroscope sensors
 * between a start and a finish call, and returns them as Base64 text of a JSON object.
 * start(Context) clears the shared reading arrays and registers this one instance as listener for
 * eight sensor types. onSensorChanged then fills the arrays, taking a lock on the same instance.
 * finish() unregisters the listener and serializes what was collected. finish relies on the
 * sensorManager that start sets, so start must run first.
 */
package com.ixdario.gmdeviceidlib.deviceInfo.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Base64;

import com.ixdario.gmdeviceidlib.util.Logger;
import com.google.gson.Gson;

public class SensorUtil implements SensorEventListener {
    private static final String TAG = "SensorUtil";

    /**
     * Each start array keeps the first event's values for its sensor type and each end array keeps
     * the latest. All stay null until an event of that type arrives, and start resets them.
     */
    private float[] gyroscopeStartValues = null;
    private float[] linearAccelerationStartValues = null;

    private float[] gyroscopeEndValues = null;
    private float[] linearAccelerationEndValues = null;

    private float[] proximityStartValues = null;
    private float[] proximityEndValues = null;

    private Sensor acceleometer;
    private Sensor linearAcceleration;
    private Sensor rotation;
    private Sensor gravity;
    private Sensor gyroscope;
    private Sensor stepCounter;
    private Sensor significant;
    private Sensor proximity;
    private SensorManager sensorManager;

    /**
     * Package-private, so outside code gets the shared instance through getSingleInstance.
     */
    SensorUtil() {
    }

    public static final SensorUtil getSingleInstance() {
        return SingletonHolder.singleInstance;
    }

    /**
     * The JVM initializes this holder class, and so the single instance, once, on the first
     * getSingleInstance call.
     */
    private static class SingletonHolder {
        static final SensorUtil singleInstance = new SensorUtil();
    }

    public void start(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The reset takes the same lock as onSensorChanged, so an event arriving on another thread
        // cannot interleave with it.
        synchronized (this) {
            linearAccelerationStartValues = null;
            gyroscopeStartValues = null;
            proximityStartValues = null;
            linearAccelerationEndValues = null;
            gyroscopeEndValues = null;
            proximityEndValues = null;
        }

        // 重力加速度传感器
        acceleometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 线性加速度传感器
        linearAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        // 方向传感器
        rotation = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // 重力传感器
        gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // 陀螺仪传感器
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        // 计步传感器
        stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

        // 剧烈运动传感器
        significant = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);

        // 接近传感器
        proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // All eight registrations use SENSOR_DELAY_NORMAL and route events to this object's
        // onSensorChanged.
        sensorManager.registerListener(this, acceleometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, linearAcceleration, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, gravity, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, significant, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * If no event arrived since start, every field copied below is null. Gson leaves null fields
     * out by default, so the JSON can be just "{}".
     */
    public String finish() {
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(this);

        // Only the linear acceleration and gyroscope pairs are copied, so the other fields stay
        // null and do not appear in the JSON.
        SensorUtil.SensorObj obj = new SensorUtil.SensorObj();
        obj.las = linearAccelerationStartValues;
        obj.lae = linearAccelerationEndValues;
        obj.gys = gyroscopeStartValues;
        obj.gye = gyroscopeEndValues;
        // The flags select the URL-safe alphabet ('-' and '_'), one line with no breaks, and no
        // '=' padding. getBytes uses the platform default charset.
        return Base64.encodeToString(new Gson().toJson(obj).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING); // base64 url 一行格式，无填充
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Logger.d(TAG, "onSensorChanged");
        // The three type checks are independent ifs, and an event of any other registered type
        // only produces the log line.
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                Logger.d(TAG, "linear acceleration");
                // The copy keeps the stored reading fixed if the framework reuses the event object
                // for later events.
                float[] values = event.values.clone();
                // The start value is set only once per session and the end value on every event.
                // After the first event, both fields point to the same array.
                if (linearAccelerationStartValues == null) {
                    linearAccelerationStartValues = values;
                }
                linearAccelerationEndValues = values;
            }
            if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                Logger.d(TAG, "gyroscope");
                float[] values = event.values.clone();
                if (gyroscopeStartValues == null) {
                    gyroscopeStartValues = values;
                }
                gyroscopeEndValues = values;
            }
            if (sensor.getType() == Sensor.TYPE_PROXIMITY) {
                Logger.d(TAG, "proximity");
                float[] values = event.values;
                if (proximityStartValues == null) {
                    proximityStartValues = values;
                }
                proximityEndValues = values;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger.d(TAG, "onAccuracyChanged");
    }

    // 自定义数据结构，可根据需求判定要上报的特征项。
    // 行为数据均上报开始和结束时的三维条目；字段名即 JSON 中的键名。
    static class SensorObj {
        /**
         * These field names are the JSON keys: gys/gye are gyroscope start/end and las/lae linear
         * acceleration start/end.
         */
        float[] gye;
        float[] gys;
        float[] lae;
        float[] las;
        private float[] pre;
        private float[] prs;
    }
}
