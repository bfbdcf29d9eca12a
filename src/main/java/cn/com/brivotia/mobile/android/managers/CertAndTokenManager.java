/*
 * Drives certificate requests and updates against the server through asynchronous HTTP posts, and
 * each path ends by handing a Result to the caller's listener. request and update differ only in
 * the isUpdate flag, which selects the server endpoint. In the plain path, a single post returns a
 * certificate for RequestCertCallback to import. The collaborative path chains three posts.
 * GenerateKeyCallback answers key generation and calls collaborateP10. CollaborateP10Callback
 * answers the signing step and calls collaborateCert. CollaborateCertCallback answers the
 * certificate request and imports the result.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSCertAndTokenAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

@Keep
public class CertAndTokenManager {
    /**
     * Set by request or update, and read again when collaborateCert runs after two network round
     * trips, so another request or update on the same manager before then changes the endpoint
     * that later step uses.
     */
    private boolean isUpdate;
    /**
     * Package-private so the callback classes in this package can reach the action for their
     * imports.
     */
    IMSCertAndTokenAction imsCertAndTokenAction;

    /**
     * IMSCert和token管理类，构造方法
     *
     * @param context
     *          应用上下文
     */
    public CertAndTokenManager(Context context) {
        imsCertAndTokenAction = new IMSCertAndTokenAction(context);
    }

    /**
     * 获取证书
     *
     * @param userId      用户ID
     * @param pin         口令
     * @param listener    结果回调
     */
    public void request(
            @NonNull String userId, @NonNull String pin, @NonNull Result.ResultListener listener) {
        isUpdate = false;
        doGet(userId, pin, listener);
    }

    /**
     * 更新证书
     *
     * @param userId  用户ID
     * @param pin     口令
     */
    public void update(
            @NonNull String userId, @NonNull String pin, @NonNull Result.ResultListener listener) {
        isUpdate = true;
        doGet(userId, pin, listener);
    }

    private void doGet(String userId, String pin, Result.ResultListener listener) {
        String path;
        // The first matching check ends the call: missing certificate or token support, paired
        // certificates, SDK-wide collaborative mode, then server-side P10 generation each report a
        // Result with no network call.
        if (!IMSSdk.isCertAvailable() || !IMSSdk.isTokenAvailable()) {
            listener.handleResult(new Result("IE1055"));
        } else if (IMSSdk.isPairedCert()) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:不支持双证模式", new String[]{userId});
            listener.handleResult(new Result("IE1013", "不支持双证模式"));
        } else if (IMSSdk.isCollaborative()) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:不支持协同模式", new String[]{userId});
            listener.handleResult(new Result("IE1013", "不支持协同模式"));
        } else if (imsCertAndTokenAction.isGenP10ByServer()) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:不支持服务器端生成P10模式", new String[]{userId});
            listener.handleResult(new Result("IE1013", "不支持服务器端生成P10模式"));
        } else if (imsCertAndTokenAction.isCollaborative()) {
            // Reached only when IMSSdk.isCollaborative() returned false; the action's own flag
            // then starts the three-step collaborative flow.
            Map<String, String> params = imsCertAndTokenAction.buildPubKeyRequest(userId);
            if (params == null) {
                // A null parameter map means building the request failed, and the action's
                // getResult supplies the reason.
                listener.handleResult(imsCertAndTokenAction.getResult());
            } else {
                path = "/".concat(IMSSdk.APP_NAME).concat("/user/genenrateKey.do");
                GenerateKeyCallback callback = new GenerateKeyCallback(this, userId, pin, listener);
                IMSSdk.networkInterface.httpPost(path, params, callback);
            }
        } else {
            Map<String, String> params = imsCertAndTokenAction.buildCertRequest(userId, pin);
            if (params == null) {
                listener.handleResult(imsCertAndTokenAction.getResult());
            } else {
                // The path is built without its leading slash and gets it at the post, giving "/"
                // + APP_NAME + "/cert/requestCertAndGetOptKey.do" for a request.
                path = IMSSdk.APP_NAME.concat(isUpdate
                        ? "/cert/updateCertAndUpdateOptKey.do"
                        : "/cert/requestCertAndGetOptKey.do");
                RequestCertCallback callback = new RequestCertCallback(
                        this, listener, userId, pin);
                IMSSdk.networkInterface.httpPost("/".concat(path), params, callback);
            }
        }
    }

    /**
     * Final step of the collaborative flow, called from CollaborateP10Callback with the signing
     * reply; inObj feeds the P10 request, and isUpdate picks the endpoint as in the plain path.
     */
    final void collaborateCert(
            @NonNull String userId, @NonNull String pin, @NonNull JSONObject inObj,
            Result.ResultListener listener) {
        Map<String, String> params = imsCertAndTokenAction.buildCollabP10Request(userId, pin, inObj);
        if (params == null) {
            listener.handleResult(imsCertAndTokenAction.getResult());
        } else {
            String path = isUpdate ? "/cert/updateCertAndUpdateOptKey.do"
                    : "/cert/requestCertAndGetOptKey.do";
            path = "/".concat(IMSSdk.APP_NAME).concat(path);
            CollaborateCertCallback callback = new CollaborateCertCallback(
                    this, listener, userId, pin);
            IMSSdk.networkInterface.httpPost(path, params, callback);
        }
    }

    /**
     * Second step, called from GenerateKeyCallback with the key-generation reply; its own reply
     * goes to CollaborateP10Callback, which continues with collaborateCert.
     */
    final void collaborateP10(
            @NonNull String userId, @NonNull String pin, @NonNull JSONObject inObj,
            Result.ResultListener listener) {
        Map<String, String> params = imsCertAndTokenAction.buildCollabInitRequest(userId, pin, inObj);
        if (params == null) {
            listener.handleResult(imsCertAndTokenAction.getResult());
        } else {
            String path = "/".concat(IMSSdk.APP_NAME).concat("/user/getSignedValNew.do");
            CollaborateP10Callback callback = new CollaborateP10Callback(
                    this, userId, pin, listener);
            IMSSdk.networkInterface.httpPost(path, params, callback);
        }
    }
}
