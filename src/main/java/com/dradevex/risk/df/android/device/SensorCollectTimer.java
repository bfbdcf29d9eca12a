/*
 * Runs a one-shot countdown for sensor sampling. Its ticks do nothing. On finish it unregisters
 * the SensorCollector from each of its non-null sensors. Then, unless every sample list is empty,
 * it copies each non-empty list into a named JSON array through the collector's appendSamples, and
 * starts a DeviceInfoSubmitTask with the resulting object and the collector's context. All data
 * lives in the collector's fields, and the timer reads them only after listening has stopped.
 */
package com.dradevex.risk.df.android.device;

import android.os.CountDownTimer;

import com.dradevex.risk.df.android.task.DeviceInfoSubmitTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 传感器 采集定时器
 */
class SensorCollectTimer extends CountDownTimer {

    /**
     * Supplies the sensor manager, the sensor handles, the sample lists and the context used for
     * submission.
     */
    final SensorCollector collector;

    SensorCollectTimer(SensorCollector collector, long millisInFuture, long countDownInterval) {
        // millisInFuture sets how long the sensors are sampled. countDownInterval only paces the
        // empty onTick calls.
        super(millisInFuture, countDownInterval);
        this.collector = collector;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {

        // Each unregister has its own try, so a failure on one sensor does not leave the others
        // registered.
        try {
            if (collector.gyroscope != null) {
                collector.sensorManager.unregisterListener(collector, collector.gyroscope);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.accelerometer != null) {
                collector.sensorManager.unregisterListener(collector, collector.accelerometer);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.gravity != null) {
                collector.sensorManager.unregisterListener(collector, collector.gravity);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.magneticField != null) {
                collector.sensorManager.unregisterListener(collector, collector.magneticField);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.light != null) {
                collector.sensorManager.unregisterListener(collector, collector.light);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.proximity != null) {
                collector.sensorManager.unregisterListener(collector, collector.proximity);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.orientation != null) {
                collector.sensorManager.unregisterListener(collector, collector.orientation);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.pressure != null) {
                collector.sensorManager.unregisterListener(collector, collector.pressure);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        try {
            if (collector.linearAcceleration != null) {
                collector.sensorManager.unregisterListener(collector, collector.linearAcceleration);
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }

        // If no sample was collected in any list, no JSON is built and no task starts.
        if (collector.pressureData.size() == 0 // 气压
                && collector.gyroscopeData.size() == 0 // 重力
                && collector.orientationData.size() == 0 // 方向传感器
                && collector.lightData.size() == 0 // 光线
                && collector.proximityData.size() == 0 // 距离
                && collector.accelerometerData.size() == 0 // 加速度
                && collector.dataBuffer.size() == 0 // 陀螺仪
                && collector.linearAccelerationData.size() == 0 // 线性加速度
                && collector.magneticData.size() == 0 // 地磁场
        ) {
            return;
        }

        LogUtils.logInfo("SensorInfoUtils传感器信息提交采集完成，开始提交设备信息");
        JSONObject sensorsInfo = new JSONObject();
        // 陀螺仪
        JSONArray gyroscopeSensorList = new JSONArray();
        // Keys follow the lists as paired here: dataBuffer feeds gyroScopeSensorList and
        // gyroscopeData feeds gravitySensorList. Renaming or swapping a list means checking these
        // pairings.
        collector.appendSamples(gyroscopeSensorList, collector.dataBuffer);
        // Empty lists are left out of the object rather than sent as empty arrays. The same rule
        // applies to every sensor below.
        if (gyroscopeSensorList.length() > 0) {
            try {
                // An error from put only drops this key; the other sensors are still added.
                sensorsInfo.put("gyroScopeSensorList", gyroscopeSensorList);
            } catch (Throwable ignored) {
            }
        }
        // 重力加速度
        JSONArray accSensorList = new JSONArray();
        collector.appendSamples(accSensorList, collector.accelerometerData);
        if (accSensorList.length() > 0) {
            try {
                sensorsInfo.put("accelerometerSensorList", accSensorList);
            } catch (Throwable ignored) {
            }
        }
        // 重力
        JSONArray gravitySensorList = new JSONArray();
        collector.appendSamples(gravitySensorList, collector.gyroscopeData);
        if (gravitySensorList.length() > 0) {
            try {
                sensorsInfo.put("gravitySensorList", gravitySensorList);
            } catch (Throwable ignored) {
            }
        }

        // 地磁场
        JSONArray magneticSensorList = new JSONArray();
        collector.appendSamples(magneticSensorList, collector.magneticData);
        if (magneticSensorList.length() > 0) {
            try {
                sensorsInfo.put("magneticSensorList", magneticSensorList);
            } catch (Throwable ignored) {
            }
        }
        // 光线
        JSONArray ligSensorList = new JSONArray();
        collector.appendSamples(ligSensorList, collector.lightData);
        if (ligSensorList.length() > 0) {
            try {
                sensorsInfo.put("lightSensorList", ligSensorList);
            } catch (Throwable ignored) {
            }
        }


        // 距离
        JSONArray proSensorList = new JSONArray();
        collector.appendSamples(proSensorList, collector.proximityData);
        if (proSensorList.length() > 0) {
            try {
                sensorsInfo.put("proximitySensorList", proSensorList);
            } catch (Throwable ignored) {
            }
        }


        // 方向传感器
        JSONArray oriSensorList = new JSONArray();
        collector.appendSamples(oriSensorList, collector.orientationData);
        if (oriSensorList.length() > 0) {
            try {
                sensorsInfo.put("orientationSensorList", oriSensorList);
            } catch (Throwable ignored) {
            }
        }

        // 气压
        JSONArray pressSensorList = new JSONArray();
        collector.appendSamples(pressSensorList, collector.pressureData);
        if (pressSensorList.length() > 0) {
            try {
                sensorsInfo.put("pressureSensorList", pressSensorList);
            } catch (Throwable ignored) {
            }
        }

        // 线性加速度
        JSONArray linearAccSensorList = new JSONArray();
        collector.appendSamples(linearAccSensorList, collector.linearAccelerationData);
        if (linearAccSensorList.length() > 0) {
            try {
                sensorsInfo.put("linearAccelerationSensorList", linearAccSensorList);
            } catch (Throwable ignored) {
            }
        }

        // Runs after every list has been copied, so the task below receives the complete object
        // together with the collector's context.
        LogUtils.logInfo("最终采集的传感器信息：" + sensorsInfo.toString());
        // 提交设备信息
        new DeviceInfoSubmitTask(collector.context, sensorsInfo).start();
    }
}
