/*
 * Uploads a status report, the text form of a DeviceInfoSubmission, on its own thread and hands
 * the outcome to a StatusHandler on the main looper for logging. It picks the endpoint from the
 * SDK params in the same way as the device-info upload, encodes the status with PayloadEncoder and
 * posts JSON with long timeouts. Unlike the device-info task, it reports every outcome with no
 * listener check. On success it always updates the upload time and interval in Keys.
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
import com.dradevex.risk.df.android.device.AppInfoUtils;
import com.dradevex.risk.df.android.device.DeviceInfoUtils;
import com.dradevex.risk.df.android.device.LogUtils;
import com.dradevex.risk.df.android.device.Strings;
import com.dradevex.risk.df.android.info.DeviceInfoSubmission;
import com.dradevex.risk.df.android.net.HttpRequest;
import com.dradevex.risk.df.android.payload.InfoPayload;
import com.dradevex.risk.df.android.payload.PayloadEncoder;
import com.dradevex.risk.df.android.state.Keys;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusSubmitTask extends Thread {
    private Context context;
    private Handler handler;
    private DeviceInfoSubmission statusInfo;

    public StatusSubmitTask(DeviceInfoSubmission statusInfo, Context context) {
        this.statusInfo = statusInfo;
        this.context = context;
        this.handler = new StatusHandler(this, Looper.getMainLooper());
    }

    private void submitStatus() throws InterruptedException, JSONException {
        String response;
        JSONObject result;
        String url;
        JSONObject request = new JSONObject();
        request.put("tokenKey", AntiFraudManager.getInstance().getClientKey());
        request.put("clientKey", DeviceInfoUtils.getDeviceFingerprint());
        request.put("platform", "android");
        request.put("sdkVersion", "2.5.1");
        AntiFraudParams params = AntiFraudManager.getInstance().getParams();
        if (params != null) {
            // A blank URL selects the default endpoint, sandbox or not. A non-blank value is used
            // as the request URL itself, as for the device-info upload.
            if (Strings.isBlank(params.getAppName())) {
                url = params.isSandbox() ? "https://cst.devicerisk.example/webdf/venus/where" : "https://c.devicerisk.example/webdf/venus/where";
            } else {
                url = params.getAppName();
            }
            request.put("partnerId", "" + params.getPartnerId());
        } else {
            url = "https://c.devicerisk.example/webdf/venus/where";
        }
        request.put("appName", AppInfoUtils.getAppLabel(this.context));
        request.put("appVersion", AppInfoUtils.getAppInfo(this.context));
        // The status text comes from DeviceInfoSubmission's toString(). A null statusInfo throws
        // here, and run() turns that into the RDFS-1 failure.
        String status = this.statusInfo.toString();
        LogUtils.logInfo("提交状态信息：tokenkey=" + AntiFraudManager.getInstance().getClientKey() + " statusInfo=" + status);
        InfoPayload payload = PayloadEncoder.encode(status);
        request.put("status", payload.getPayload());
        request.put("ignoreIndex", payload.getIgnoreIndex());
        String body = request.toString();
        LogUtils.logInfo("SubmitStatusInfoTask url=" + url + " params=" + body);
        // Trace: a failed first attempt sleeps 30 s, attempt becomes 1, and the loop ends with
        // result null. So only one request is made, and a failed one delays the failure report by
        // 30 seconds.
        int attempt = 0;
        while (true) {
            response = null;
            try {
                // With 35 s connect and read timeouts, one request can block this thread for up to
                // about 70 s before the 30 s wait.
                response = HttpRequest.open(url).prepare().contentType("application/json", "UTF-8").connectTimeout(35000).readTimeout(35000).body((CharSequence) body).send();
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
            LogUtils.logInfo("SubmitStatusInfoTask jsonStr=" + response);
            if (!Strings.isEmpty(response)) {
                try {
                    result = new JSONObject(response);
                } catch (Throwable e) {
                    LogUtils.logException(e);
                    // An unparsable reply counts as no reply and falls through to the wait.
                    result = null;
                }
                if (result != null) {
                    break;
                }
            }
            Thread.sleep(30000L);
            attempt++;
            if (attempt >= 1) {
                // Assigned here so that result is definitely set when the loop ends without a
                // parsed reply.
                result = null;
                break;
            }
        }
        LogUtils.logInfo("submit result=" + result);
        Message message = this.handler.obtainMessage();
        if (result == null) {
            LogUtils.logInfo("状态提交失败");
            Bundle bundle = new Bundle();
            bundle.putString("code", "RDFS-1");
            bundle.putString("desc", "状态提交失败");
            message.setData(bundle);
            this.handler.sendMessage(message);
            return;
        }
        String resultCode = result.optString("resultCode");
        String resultDesc = result.optString("resultDesc");
        JSONObject resultData = result.optJSONObject("resultData");
        if (TextUtils.equals(resultCode, "RDFS0000")) {
            LogUtils.logInfo("状态提交成功");
            // Uses the same fallback as the gather upload: a missing or non-positive upInterval
            // becomes 600000 ms.
            int interval = resultData != null ? resultData.optInt("upInterval") : 0;
            Keys.lastUploadTime = System.currentTimeMillis();
            if (interval <= 0) {
                interval = 600000;
            }
            Keys.uploadInterval = interval;
            this.handler.sendEmptyMessage(1);
            return;
        }
        // Any other result code is passed to the handler along with the server's code and
        // description.
        Bundle bundle = new Bundle();
        bundle.putString("code", resultCode);
        bundle.putString("desc", resultDesc);
        message.setData(bundle);
        this.handler.sendMessage(message);
        LogUtils.logDebug(resultDesc);
    }

    @Override
    public void run() {
        super.run();
        try {
            submitStatus();
        } catch (Throwable e) {
            Message message = this.handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("code", "RDFS-1");
            bundle.putString("desc", "状态提交失败");
            message.setData(bundle);
            this.handler.sendMessage(message);
        }
    }
}
