/*
 * Opens a TCP connection to a host chosen from the SDK params and, once connected, sends one JSON
 * object describing the client. That object holds the token and device keys, platform, SDK
 * version, partner id, and app label and version. connect() picks the host and port. The inherited
 * listener machinery then calls onConnected with a live session, and send() writes through that
 * session. Incoming messages and disconnects are ignored or only logged, as are failed connects.
 */
package com.dradevex.risk.df.android.net;

import android.content.Context;
import android.net.Uri;

import com.dradevex.risk.df.android.AntiFraudManager;
import com.dradevex.risk.df.android.AntiFraudParams;
import com.dradevex.risk.df.android.device.AppInfoUtils;
import com.dradevex.risk.df.android.device.DeviceInfoUtils;
import com.dradevex.risk.df.android.device.LogUtils;
import com.dradevex.risk.df.android.device.Strings;

import org.json.JSONObject;

public class TcpReporter extends TcpListener {
    /**
     * Kept so the app label and version can be read when the connection comes up.
     */
    Context context;

    public TcpReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onMessage(TcpSession session, String message) {
    }

    @Override
    public void onConnected(TcpSession session) {
        LogUtils.logInfo("TCP连接成功，正在发送数据……");
        JSONObject json = new JSONObject();
        // If any put fails, the error is logged and the partly filled object is still sent.
        try {
            json.put("tokenKey", AntiFraudManager.getInstance().getClientKey());
            json.put("clientKey", DeviceInfoUtils.getDeviceFingerprint());
            json.put("platform", "android");
            json.put("sdkVersion", "2.5.1");
            AntiFraudParams params = AntiFraudManager.getInstance().getParams();
            // partnerId is left out when no params are set.
            if (params != null) {
                json.put("partnerId", params.getPartnerId());
            }
            json.put("appName", AppInfoUtils.getAppLabel(this.context));
            json.put("appVersion", AppInfoUtils.getAppInfo(this.context));
            json.put("src", "appsdk");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        boolean sent = send(json.toString());
        LogUtils.logInfo("tcp send data state=" + sent);
    }

    /**
     * Returns false without writing when there is no session, for example before a connection
     * exists. Otherwise it returns what the session's send reports.
     */
    public boolean send(String data) {
        if (getSession() == null) {
            LogUtils.logInfo("TCP connection exception");
            return false;
        }
        return getSession().send(data);
    }

    @Override
    public void onDisconnected(TcpSession session) {
        LogUtils.logInfo("tcp onDisconnect");
    }

    @Override
    public void onConnectFailed() {
        LogUtils.logDebug("tcp onConnectFailed");
    }

    /**
     * Like the uploads, a URL set in the params (as app name) gives the host; otherwise sandbox
     * params select the sandbox host and missing params fall back to the other host. All use port
     * 9080.
     */
    public void connect() {
        AntiFraudParams params = AntiFraudManager.getInstance().getParams();
        boolean sandbox = false;
        if (params != null) {
            sandbox = params.isSandbox();
        }
        // Only the host part of the configured value is used. A value that parses without a host
        // passes null as the host.
        if (params != null && !Strings.isBlank(params.getAppName())) {
            connectTo(Uri.parse(params.getAppName()).getHost(), 9080);
        } else if (sandbox) {
            connectTo("frst.devicerisk.example", 9080);
        } else {
            connectTo("fr.devicerisk.example", 9080);
        }
    }
}
