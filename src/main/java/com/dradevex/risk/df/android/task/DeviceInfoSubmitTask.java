/*
 * Uploads a device-info report over HTTP on its own thread and passes the outcome to the
 * registered callbacks through a main-looper handler. When no extra JSON is given, the task runs
 * in gather mode. It then builds its own supplementary data (Wi-Fi networks and user agent),
 * records the upload time and interval in Keys, reports to listeners and clears Keys.uploading
 * when done. When extra JSON is given, that JSON is sent as the supplementary data and none of
 * that bookkeeping or listener reporting happens, though a successful upload still commits the
 * status.
 */
package com.dradevex.risk.df.android.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dradevex.risk.df.android.AntiFraudManager;
import com.dradevex.risk.df.android.AntiFraudParams;
import com.dradevex.risk.df.android.FraudCallback;
import com.dradevex.risk.df.android.device.AppInfoUtils;
import com.dradevex.risk.df.android.device.DeviceInfoUtils;
import com.dradevex.risk.df.android.device.DeviceUtils2;
import com.dradevex.risk.df.android.device.GatherAndCommitStatus;
import com.dradevex.risk.df.android.device.LogUtils;
import com.dradevex.risk.df.android.device.Strings;
import com.dradevex.risk.df.android.net.HttpRequest;
import com.dradevex.risk.df.android.payload.InfoPayload;
import com.dradevex.risk.df.android.payload.PayloadEncoder;
import com.dradevex.risk.df.android.state.Keys;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoSubmitTask extends Thread {
    private Context context;
    private JSONObject extra;
    private Handler handler;
    /**
     * True when no extra JSON was given. Every later branch uses it to choose between gather mode
     * and a plain upload.
     */
    private boolean isGather;

    public DeviceInfoSubmitTask(Context context, JSONObject extra) {
        this.context = context;
        this.extra = extra;
        this.isGather = extra == null;
        // Callbacks are posted to the main looper, so they run there whichever thread runs this
        // task.
        this.handler = new CallbackHandler(this, Looper.getMainLooper());
    }

    private void submitDeviceInfo() throws JSONException {
        JSONObject result = null;
        String url;
        JSONObject request = new JSONObject();
        request.put("tokenKey", AntiFraudManager.getInstance().getClientKey());
        request.put("clientKey", DeviceInfoUtils.getDeviceFingerprint());
        request.put("platform", "android");
        request.put("sdkVersion", "2.5.1");
        AntiFraudParams params = AntiFraudManager.getInstance().getParams();
        if (params != null) {
            // A blank value picks the default endpoint according to the sandbox flag. Any other
            // value is used as the full request URL.
            if (Strings.isBlank(params.getAppName())) {
                url = params.isSandbox() ? "https://cst.devicerisk.example/webdf/venus/arm" : "https://c.devicerisk.example/webdf/venus/arm";
            } else {
                url = params.getAppName();
            }
            request.put("partnerId", "" + params.getPartnerId());
            if (params.getChannel() != null) {
                request.put("appId", params.getChannel());
            }
        } else {
            // Without params, the non-sandbox endpoint is used and partnerId and appId are
            // omitted.
            url = "https://c.devicerisk.example/webdf/venus/arm";
        }
        request.put("appName", AppInfoUtils.getAppLabel(this.context));
        request.put("appVersion", AppInfoUtils.getAppInfo(this.context));
        // The flag passed to the builder is false whenever params are missing.
        String deviceInfo = DeviceUtils2.buildDeviceInfo(this.context, params != null && params.isUploadEnabled()).toString();
        // In gather mode, the supplementary data is built here and replaces the null extra, so the
        // branch below always takes the two-part encoding.
        if (this.isGather) {
            JSONObject supply = new JSONObject();
            String userAgent = DeviceUtils2.getUserAgent(this.context);
            supply.put("wifiInfoList", DeviceUtils2.getWifiNetworksJson(this.context));
            supply.put("userAgent", userAgent);
            this.extra = supply;
        }
        LogUtils.logInfo("提交设备信息：tokenkey=" + AntiFraudManager.getInstance().getClientKey() + " deviceInfo=" + deviceInfo);
        JSONObject extraInfo = this.extra;
        // With supplementary data, the encoder takes both texts and the request also carries
        // supplyInfo. Otherwise only deviceInfo and ignoreIndex are sent.
        if (extraInfo != null) {
            String extraJson = extraInfo.toString();
            InfoPayload payload = PayloadEncoder.encode(deviceInfo, extraJson);
            request.put("deviceInfo", payload.getPayload());
            request.put("supplyInfo", payload.getSupplyInfo());
            request.put("ignoreIndex", payload.getIgnoreIndex());
            LogUtils.logInfo("提交补充数据：tokenkey=" + AntiFraudManager.getInstance().getClientKey());
        } else {
            InfoPayload payload = PayloadEncoder.encode(deviceInfo);
            request.put("deviceInfo", payload.getPayload());
            request.put("ignoreIndex", payload.getIgnoreIndex());
        }
        String body = request.toString();
        LogUtils.logInfo("SubmitDeviceInfoTask url=" + url + " params=" + body);
        String response = null;
        // The loop runs exactly once. A failed send or an unparsable reply leaves result null.
        for (int attempt = 0; attempt < 1; attempt++) {
            try {
                response = HttpRequest.open(url).prepare().contentType("application/json", "UTF-8").connectTimeout(5000).readTimeout(5000).body((CharSequence) body).send();
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
            LogUtils.logInfo("SubmitDeviceInfoTask jsonStr=" + response);
            if (!Strings.isEmpty(response)) {
                try {
                    result = new JSONObject(response);
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            }
            if (result != null) {
                break;
            }
        }
        List<FraudCallback> listeners = AntiFraudManager.getInstance().getListeners();
        LogUtils.logInfo("submit result=" + result);
        // Obtained up front so that either failure path below can fill it in and send it.
        Message message = this.handler.obtainMessage();
        if (result == null) {
            LogUtils.logInfo("设备信息提交失败了");
            // A failure is reported and committed as status only in gather mode with at least one
            // listener. Otherwise it is only logged.
            if (listeners != null && listeners.size() > 0 && this.isGather) {
                Bundle bundle = new Bundle();
                bundle.putString("code", "RDFS-1");
                bundle.putString("desc", "设备指纹提交失败");
                GatherAndCommitStatus.getInstance().setStatusAndCommit("false code:RDFS-1 desc:设备指纹提交失败", this.context);
                message.setData(bundle);
                this.handler.sendMessage(message);
                return;
            }
            return;
        }
        String resultCode = result.optString("resultCode");
        String resultDesc = result.optString("resultDesc");
        JSONObject resultData = result.optJSONObject("resultData");
        if (TextUtils.equals(resultCode, "RDFS0000")) {
            LogUtils.logInfo("设备信息提交成功");
            // A missing or non-positive upInterval falls back to 600000 ms in gather mode. For
            // example, upInterval 0 stores 600000, while upInterval 300000 stores 300000.
            int interval = 0;
            if (resultData != null) {
                interval = resultData.optInt("upInterval");
            }
            if (this.isGather) {
                Keys.lastUploadTime = System.currentTimeMillis();
                if (interval <= 0) {
                    interval = 600000;
                }
                Keys.uploadInterval = interval;
            }
            if (listeners != null && listeners.size() > 0 && this.isGather) {
                this.handler.sendEmptyMessage(1);
            }
            GatherAndCommitStatus.getInstance().setStatusAndCommit("true", this.context);
            return;
        }
        // Any other result code is forwarded unchanged, under the same gather-and-listener
        // condition as the no-reply case.
        if (listeners != null && listeners.size() > 0 && this.isGather) {
            Bundle bundle = new Bundle();
            bundle.putString("code", resultCode);
            bundle.putString("desc", resultDesc);
            GatherAndCommitStatus.getInstance().setStatusAndCommit("false code:" + resultCode + " desc:" + resultDesc, this.context);
            message.setData(bundle);
            this.handler.sendMessage(message);
        }
        LogUtils.logDebug(resultDesc);
    }

    @Override
    public void run() {
        // The base run() has no Runnable to call here, because the task is constructed without
        // one.
        super.run();
        try {
            submitDeviceInfo();
        } catch (Throwable e) {
            List<FraudCallback> listeners = AntiFraudManager.getInstance().getListeners();
            if (listeners != null && listeners.size() > 0 && this.isGather) {
                Message message = this.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("code", "RDFS-1");
                bundle.putString("desc", "设备指纹提交失败");
                GatherAndCommitStatus.getInstance().setStatusAndCommit("false code:RDFS-1 desc:设备指纹提交失败", this.context);
                message.setData(bundle);
                this.handler.sendMessage(message);
            }
        }
        // Reached after both success and handled failure, so in gather mode Keys.uploading is
        // released on each of those paths.
        if (this.isGather) {
            Keys.uploading = false;
        }
    }
}
