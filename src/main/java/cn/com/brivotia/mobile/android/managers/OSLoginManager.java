/*
 * Exposes five PC-login requests, and each one follows the same steps. IMSOSLoginAction builds the
 * form body. A null body ends the call early with the action's stored Result. Otherwise the body
 * is POSTed to a path under IMSSdk.APP_NAME through IMSSdk.networkInterface. A request-specific
 * callback later turns the reply into a Result through the same IMSOSLoginAction instance, so one
 * manager's action object serves both request building and response parsing. Results reach the
 * caller only through the ResultListener, never as a return value.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSOSLoginAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;

/**
 * 电脑端登录相关请求的管理类
 */
@Keep
public class OSLoginManager {

    /**
     * Package-private so that the callbacks in this package can reach it for parsing; it is
     * created once per manager, in the constructor.
     */
    IMSOSLoginAction imsOSLoginAction;

    public OSLoginManager(Context context) {
        imsOSLoginAction = new IMSOSLoginAction(context);
    }

    /**
     * 绑定电脑
     *
     * @param listener   结果返回
     */
    public void bind(@NonNull String userID, @NonNull String pcCode, @NonNull String serverUrl, @NonNull String message,
                     @NonNull Result.ResultListener listener) {
        Map<String, String> body = imsOSLoginAction.buildBindPcParams(userID, pcCode, serverUrl, message);
        // A null body means the parameters could not be built: the listener gets whatever
        // getResult returns right after that failed build, and no request is sent.
        if (body == null) {
            listener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        // With APP_NAME set to app, this gives /app/mobilePC/bindPC.do; the other requests differ
        // only in their last two path segments.
        String url = "/".concat(IMSSdk.APP_NAME).concat("/mobilePC/bindPC.do");
        IMSSdk.networkInterface.httpPost(url, body, new BindCallback(this, listener));
    }

    /**
     * 设备注册
     *
     * @param listener   结果返回
     */
    public void deviceRegiste(@NonNull String userID, @NonNull String pcCode, @NonNull String serverUrl, @NonNull String message,
                              @NonNull Result.ResultListener listener) {
        Map<String, String> body = imsOSLoginAction.buildDeviceRegisterParams(userID, pcCode, serverUrl, message);
        if (body == null) {
            listener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        String url = "/".concat(IMSSdk.APP_NAME).concat("/cert/registNewDevice.do");
        // userID is also handed to the callback, because registerDevice takes the account
        // alongside the reply.
        IMSSdk.networkInterface.httpPost(url, body, new DeviceRegisterCallback(this, listener, userID));
    }

    /**
     * 获取登录日志
     *
     * @param listener   结果返回
     */
    public void getLoginLog(@NonNull String username, @NonNull String list, @NonNull Result.ResultListener listener) {
        Map<String, String> body = imsOSLoginAction.buildLogParams(username, list);
        if (body == null) {
            listener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        String url = "/".concat(IMSSdk.APP_NAME).concat("/mobilePC/mobileUserLog.do");
        IMSSdk.networkInterface.httpPost(url, body, new LoginLogCallback(this, listener));
    }

    /**
     * 获取电脑列表
     *
     * @param listener   结果返回
     */
    public void getPCList(@NonNull String username, @NonNull Result.ResultListener listener) {
        Map<String, String> body = imsOSLoginAction.buildPcListParams(username);
        if (body == null) {
            listener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        String url = "/".concat(IMSSdk.APP_NAME).concat("/mobilePC/getPcList.do");
        IMSSdk.networkInterface.httpPost(url, body, new PcListCallback(this, listener));
    }

    /**
     * 获取PushID
     *
     * @param listener           结果返回
     */
    public void getPushID(@NonNull String userID, @NonNull String sessionSignData, @NonNull Result.ResultListener listener) {
        Map<String, String> param = imsOSLoginAction.buildPushIdParams(userID, sessionSignData);
        if (param == null) {
            listener.handleResult(imsOSLoginAction.getResult());
            return;
        }
        String url = "/".concat(IMSSdk.APP_NAME).concat("/mobilePC/getPushId.do");
        IMSSdk.networkInterface.httpPost(url, param, new PushIdCallback(this, listener));
    }
}
