/*
 * Holds one device-info status string in a lazily created singleton. When a status is set that is
 * neither empty nor "true", it wraps the status in a DeviceInfoSubmission, starts a
 * StatusSubmitTask with it, and then drops the singleton so the next getInstance builds a fresh
 * one. Creation and setStatusAndCommit both lock on AntiFraudManager.class, so a status is set and
 * committed as one step.
 */
package com.dradevex.risk.df.android.device;

import android.content.Context;

import com.dradevex.risk.df.android.AntiFraudManager;
import com.dradevex.risk.df.android.info.DeviceInfoSubmission;
import com.dradevex.risk.df.android.task.StatusSubmitTask;

public class GatherAndCommitStatus {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile GatherAndCommitStatus instance;


    private String deviceInfoSubmitStatus;

    public static GatherAndCommitStatus getInstance() {
        if (instance == null) {
            synchronized (AntiFraudManager.class) {
                if (instance == null) {
                    instance = new GatherAndCommitStatus();
                }
            }
        }
        return instance;
    }

    /**
     * 设备信息是否提交完成 执行网络请求
     */
    private void commitIfReady(Context context) {

        // An empty status or "true" means there is nothing to send; the status is kept and no task
        // starts. The check reads through getInstance(), not this, so it sees whichever object is
        // current.
        if (Strings.isEmpty(getInstance().getDeviceInfoSubmitStatus()) || "true".equals(getInstance().getDeviceInfoSubmitStatus())) {
            return;
        }

        DeviceInfoSubmission deviceInfoSubmission = new DeviceInfoSubmission();
        deviceInfoSubmission.setDeviceInfo(getInstance().getDeviceInfoSubmitStatus());
        new StatusSubmitTask(deviceInfoSubmission, context).start();

        //上报完成 清空状态
        instance = null;
    }


    /**
     * 更新采集完成的状态
     */
    public void setStatusAndCommit(String status, Context context) {
        synchronized (AntiFraudManager.class) {
            this.deviceInfoSubmitStatus = status;
            commitIfReady(context);
        }
    }

    public String getDeviceInfoSubmitStatus() {
        return deviceInfoSubmitStatus;
    }

    @Override
    public String toString() {
        return "GatherAndCommitStatusUtils{" +
                ", deviceInfoSubmitStatus='" + deviceInfoSubmitStatus + '\'' +
                '}';
    }
}
