/*
 * Reports the server's answer to loginByQRCode.action, posted by QRManager.doQRLogin, to the
 * caller's listener as one Result; both the token and the certificate login paths end here.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface.NetworkCallback;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class QRLoginHttpCallback implements NetworkCallback {

    final QRManager             owner;
    final Result.ResultListener listener;

    QRLoginHttpCallback(QRManager owner, Result.ResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(@NonNull JSONObject json) {
        // Parsing uses QRManager's IMSQRAction, which is why that field is package-private.
        listener.handleResult(owner.imsQRAction.parseResponse(json));
    }

    @Override
    public void onFailed(@NonNull String msg) {
        // A transport failure maps to IE1036 and is logged after the listener has been told.
        Result result = new Result("IE1036", msg);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        handleResponse((JSONObject) result);
    }
}
