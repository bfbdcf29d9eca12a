/*
 * Registers itself as the listener for up to nine device sensors at UI rate, buffers readings per
 * sensor type in capped lists, and turns a list into JSON sample objects through appendSamples.
 * startListening must run first: it stores each default sensor in its field and registers for it,
 * and onSensorChanged reads those same fields to attach the sensor's min delay, resolution and
 * maximum range to each sample. Gyroscope readings go into dataBuffer and gravity readings into
 * gyroscopeData. After registering, startListening builds and starts a SensorCollectTimer that is
 * handed this collector.
 */
package com.dradevex.risk.df.android.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dradevex.risk.df.android.model.SensorSample;

public class SensorCollector implements SensorEventListener {
    /**
     * Stays null only if getSystemService returns null, and in that case startListening returns
     * early.
     */
    SensorManager sensorManager = null;

    Sensor gyroscope;    //陀螺仪传感器
    Sensor accelerometer;      //加速传感器
    Sensor gravity;    //重力传感器
    Sensor linearAcceleration;   //线性加速度传感器
    Sensor magneticField;      //磁场传感器
    Sensor light;        //光线传感器
    Sensor proximity;   //距离传感器
    Sensor orientation; //方向传感器
    Sensor pressure;   //压力传感器

    List<SensorSample> dataBuffer = new ArrayList<SensorSample>();    //陀螺仪传感器

    List<SensorSample> accelerometerData = new ArrayList<SensorSample>();  //加速传感器
    List<SensorSample> gyroscopeData = new ArrayList<SensorSample>();    //重力传感器
    List<SensorSample> magneticData = new ArrayList<SensorSample>();      //磁场传感器
    List<SensorSample> lightData = new ArrayList<SensorSample>();        //光线传感器
    List<SensorSample> proximityData = new ArrayList<SensorSample>();   //距离传感器
    List<SensorSample> orientationData = new ArrayList<SensorSample>(); //方向传感器
    List<SensorSample> pressureData = new ArrayList<SensorSample>();   //压力传感器
    List<SensorSample> linearAccelerationData = new ArrayList<SensorSample>();   //线性加速度传感器

    Context context;

    /**
     * The context must be non-null, because getSystemService is called on it directly.
     */
    public SensorCollector(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
    
    /**
     * The size check runs before the add, so a list grows to at most 31 samples: at size 30 the
     * 31st is accepted, and at 31 every later sample is dropped.
     */
    private void addSample(List<SensorSample> samples, SensorSample sensorSample){
        if (samples.size() > 30)
            return;
        samples.add(sensorSample);
    }

    /**
     * Lists of ten or fewer samples are written in full, while longer lists are cut to a small
     * prefix; on an exception it logs, and the array keeps whatever was already appended.
     */
    void appendSamples(JSONArray jsonArray, List<SensorSample> dataSet){
        try{
            int total = dataSet.size();
            if (total <= 10){
                for (SensorSample s : dataSet){
                    JSONObject obj = new JSONObject();
                    obj.put("timestamp", s.getTimestamp());
                    obj.put("x", s.getX());
                    obj.put("y", s.getY());
                    obj.put("z", s.getZ());
                    obj.put("resolution", s.getResolution());
                    obj.put("minDelay", s.getMinDelay());
                    obj.put("maximumRange", s.getMaximumRange());
                    jsonArray.put(obj);
                }
            } else {
                // Since total is at least 11 here, the divisor is never zero. For total 31: 31/2
                // is 15, which is more than 10, so 31/10 gives 3, plus 1 is 4 samples. For total
                // 12: 12/2 is 6, then 12/6 gives 2, plus 1 is 3. Any total from 11 to 29 yields 3.
                int tmp_count = (total / 2);
                if (tmp_count <= 10){
                    tmp_count = (total / tmp_count);
                } else{
                    tmp_count = (total / 10);
                }
                tmp_count = tmp_count + 1;

                // only the first tmp_count samples are written
                for (int d = 0; d < total; d++) {
                    int g = d / tmp_count;
                    if (g == 0) {
                        SensorSample s = dataSet.get(d);
                        JSONObject obj = new JSONObject();
                        obj.put("timestamp", s.getTimestamp());
                        obj.put("x", s.getX());
                        obj.put("y", s.getY());
                        obj.put("z", s.getZ());
                        obj.put("resolution", s.getResolution());
                        obj.put("minDelay", s.getMinDelay());
                        obj.put("maximumRange", s.getMaximumRange());
                        jsonArray.put(obj);
                    }
                }
            }
        }catch (Throwable t){
            LogUtils.logException(t);
        }
    }

    /**
     * Builds one sample per event and files it by sensor type; types not listed in the switch are
     * ignored, and an exception is logged and drops that sample.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        try {
            SensorSample sensorSample = new SensorSample();
            int sensorType = sensorEvent.sensor.getType();
            sensorSample.setTimestamp(sensorEvent.timestamp);
            // Only as many coordinates as the event provides are copied, so a light or proximity
            // event sets only x.
            if (sensorEvent.values != null && sensorEvent.values.length > 0){
                sensorSample.setX(sensorEvent.values[0]);
                if (sensorEvent.values.length > 1)
                    sensorSample.setY(sensorEvent.values[1]);
                if (sensorEvent.values.length > 2)
                    sensorSample.setZ(sensorEvent.values[2]);
            }

            switch (sensorType) {
                case Sensor.TYPE_GYROSCOPE: {      // 陀螺仪
                    // These metadata reads need the field set by startListening; events arrive
                    // only for sensors registered there, so the field is set for each type that
                    // reaches the switch.
                    sensorSample.setMinDelay(gyroscope.getMinDelay());
                    sensorSample.setResolution(gyroscope.getResolution());
                    sensorSample.setMaximumRange(gyroscope.getMaximumRange());
                    addSample(dataBuffer, sensorSample);
                    break;
                }
                case Sensor.TYPE_ACCELEROMETER: {     // 加速度感应
                    sensorSample.setMinDelay(accelerometer.getMinDelay());
                    sensorSample.setResolution(accelerometer.getResolution());
                    sensorSample.setMaximumRange(accelerometer.getMaximumRange());
                    addSample(accelerometerData, sensorSample);
                    break;
                }
                case Sensor.TYPE_GRAVITY: {      // 重力感应
                    sensorSample.setMinDelay( gravity.getMinDelay());
                    sensorSample.setResolution( gravity.getResolution());
                    sensorSample.setMaximumRange( gravity.getMaximumRange());
                    // Gravity readings are stored in the list named gyroscopeData.
                    addSample(gyroscopeData, sensorSample);
                    break;
                }
                case Sensor.TYPE_MAGNETIC_FIELD: {      // 磁场感应
                    sensorSample.setMinDelay(magneticField.getMinDelay());
                    sensorSample.setResolution(magneticField.getResolution());
                    sensorSample.setMaximumRange(magneticField.getMaximumRange());
                    addSample(magneticData, sensorSample);
                    break;
                }
                case Sensor.TYPE_LIGHT: {      // 光线感应
                    sensorSample.setMinDelay(light.getMinDelay());
                    sensorSample.setResolution(light.getResolution());
                    sensorSample.setMaximumRange(light.getMaximumRange());
                    addSample(lightData, sensorSample);
                    break;
                }
                case Sensor.TYPE_PROXIMITY: {      // 距离感应
                    sensorSample.setMinDelay(proximity.getMinDelay());
                    sensorSample.setResolution(proximity.getResolution());
                    sensorSample.setMaximumRange(proximity.getMaximumRange());
                    addSample(proximityData, sensorSample);
                    break;
                }
                case Sensor.TYPE_ORIENTATION: {     // 方向感应
                    sensorSample.setMinDelay(orientation.getMinDelay());
                    sensorSample.setResolution(orientation.getResolution());
                    sensorSample.setMaximumRange(orientation.getMaximumRange());
                    addSample(orientationData, sensorSample);
                    break;
                }
                case Sensor.TYPE_PRESSURE: {     // 气压感应
                    sensorSample.setMinDelay(pressure.getMinDelay());
                    sensorSample.setResolution(pressure.getResolution());
                    sensorSample.setMaximumRange(pressure.getMaximumRange());
                    addSample(pressureData, sensorSample);
                    break;
                }
                case Sensor.TYPE_LINEAR_ACCELERATION: {     // 线性加速度感应
                    sensorSample.setMinDelay(linearAcceleration.getMinDelay());
                    sensorSample.setResolution(linearAcceleration.getResolution());
                    sensorSample.setMaximumRange(linearAcceleration.getMaximumRange());
                    addSample(linearAccelerationData, sensorSample);
                    break;
                }
            }
        }catch (Throwable t){
            LogUtils.logException(t);
        }
    }

    /**
     * Accuracy changes are not recorded.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Returns early when there is no SensorManager. Each sensor is looked up and registered in its
     * own try block, so one failure does not stop the rest, and a sensor the device lacks leaves
     * its field null with no listener.
     */
    public void startListening(){
        if (sensorManager == null){
            LogUtils.logInfo("SensorInfoUtils sensorManager null");
            return;
        }

        try {
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if(gyroscope != null)
                sensorManager.registerListener(this, gyroscope,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if(accelerometer != null)
                sensorManager.registerListener(this, accelerometer,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if(gravity != null)
                sensorManager.registerListener(this, gravity,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if(magneticField != null)
                sensorManager.registerListener(this, magneticField,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            light = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if(light != null)
                sensorManager.registerListener(this, light,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if(proximity != null)
                sensorManager.registerListener(this, proximity,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            orientation = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if(orientation != null)
                sensorManager.registerListener(this, orientation,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            pressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            if(pressure != null)
                sensorManager.registerListener(this, pressure,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            linearAcceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            if(linearAcceleration != null)
                sensorManager.registerListener(this, linearAcceleration,  SensorManager.SENSOR_DELAY_UI);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        // Runs even when no sensor was registered, passing this collector with the values 3000 and
        // 1000.
        SensorCollectTimer sensorCollectTimer = new SensorCollectTimer(this, 3 * 1000, 1000);
        sensorCollectTimer.start();
    }
}
