/*
 * Runs QR-code logins in stages: parse the QR payload, derive a credential from it, then post the
 * credential to the server. qrLoginByToken gets a one-time password from TokenManager and
 * continues in TokenLoginCallback. qrLoginByCert signs through SignManager and continues in
 * CertSignCallback. Both callbacks call doQRLogin, whose reply QRLoginHttpCallback delivers. Every
 * outcome, early parse failures included, goes to the listener.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSQRAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;

@Keep
public class QRManager {

    /**
     * Package-private so QRLoginHttpCallback parses replies with this same instance; its getResult
     * supplies the error after a failed parse or parameter build.
     */
    IMSQRAction     imsQRAction;
    private TokenManager tokenManager;
    private SignManager  signManager;

    public QRManager(Context context) {
        this.imsQRAction = new IMSQRAction(context);
        this.signManager = new SignManager(context);
        this.tokenManager = new TokenManager(context);
    }

    /**
     * 根据二维码的数据进行登录（短动态口令方式）
     * @param userId 证书id
     * @param pin 证书pin码
     * @param qrData 二维码数据
     * @param onResult 回调
     */
    public void qrLoginByToken(@NonNull String userId, @NonNull String pin, @NonNull String qrData, @NonNull Result.ResultListener onResult) {

        // A null array means the payload could not be parsed. Only element 1 is read here, but the
        // whole array later goes to buildQrLoginParams.
        String[] data = imsQRAction.parseQrData(qrData);
        if (data == null) {
            onResult.handleResult(imsQRAction.getResult());
            return;
        }

        // Time is given in whole seconds since the epoch, so 12345678 ms becomes 12345.
        tokenManager.getOTP(userId, pin, "GUOMI", System.currentTimeMillis() / 1000, data[1], 6, 60, new TokenLoginCallback(this, userId, data, onResult));
    }

    /**
     * 根据二维码的数据进行登录（证书签名方式）
     * @param userId 证书id
     * @param pin 证书pin码
     * @param qrData 二维码数据
     * @param signContainerType 签名容器类型
     * @param onResult 回调
     */
    public void qrLoginByCert(@NonNull String userId, @NonNull String pin, @NonNull String qrData, int signContainerType, @NonNull Result.ResultListener onResult) {

        String[] data = imsQRAction.parseQrData(qrData);
        if (data == null) {
            onResult.handleResult(imsQRAction.getResult());
            return;
        }

        // Element 1 is signed as bytes in the platform default charset, and the container type is
        // also stored as CertSignCallback's attempt value.
        signManager.sign(userId, pin, data[1].getBytes(), signContainerType, new CertSignCallback(this, signContainerType, userId, data, onResult));
    }

    final void doQRLogin(@NonNull String userId, String[] qrRspData, String signedData, int serverCallState, @NonNull Result.ResultListener onResult) {

        // Reached only from the two login callbacks once a credential exists; a null map means the
        // parameters could not be built.
        Map<String, String> params = imsQRAction.buildQrLoginParams(userId, qrRspData, signedData, serverCallState);
        if (params == null) {
            onResult.handleResult(imsQRAction.getResult());
            return;
        }
        IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/qrcode/loginByQRCode.action"), params, new QRLoginHttpCallback(this, onResult));
    }
}
