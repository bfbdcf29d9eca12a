package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Entry point of the IMS SDK: keeps the transport, the app's identity and the log, loads the
 * native library and fetches the platform configuration online.
 */
@Keep
public class IMSSdk {

    static {
        System.loadLibrary("imssdk");
    }

    public static final String APP_NAME = "MAuthServer";

    public static Logger mLogger = Logger.getLogger("IMSSDK_LOG");
    public static Context mContext;
    public static NetworkInterface networkInterface;
    public static String appIDentifier;
    public static String appSecretKey;

    /**
     * Stores the transport and app identity, starts the log and the native layer, then fetches the
     * platform configuration and stores it (see IMSAction.saveInitConfig).
     */
    public static void initialization(@NonNull Context context, @NonNull NetworkInterface network,
                                      String appId, String secretKey, @NonNull final Result.ResultListener l) {
        networkInterface = network;
        appIDentifier = appId;
        appSecretKey = secretKey;
        final IMSAction action = new IMSAction(context);
        action.initLogger();
        action.initNative();
        Map<String, String> params = new HashMap<>(new IMSAppAction(context).getAppParams());
        params.putAll(action.getDeviceInfo());
        if (!TextUtils.isEmpty(appId)) {
            params.put("appid", appId);
        }
        network.httpPost("/".concat(APP_NAME).concat("/mobile/register.action"), params,
                new NetworkInterface.NetworkCallback<JSONObject>() {
                    @Override
                    public void onSucceed(@NonNull JSONObject result) {
                        l.handleResult(action.saveInitConfig(result));
                    }

                    @Override
                    public void onFailed(@NonNull String message) {
                        mLogger.log(Level.SEVERE, "在线初始化失败:".concat(message));
                        l.handleResult(new Result("IE1001", message));
                    }
                });
    }

    static native void initializationNative(Context context);

    public static boolean isCollaborative() {
        return new IMSAction(mContext).isCollaborative();
    }

    public static boolean isPairedCert() {
        return new IMSAction(mContext).isPairedCert();
    }

    public static boolean isCertAvailable() {
        return new IMSAction(mContext).isDigitalCertAvailable();
    }

    public static boolean isTokenAvailable() {
        return new IMSAction(mContext).isOtpAvailable();
    }
}
