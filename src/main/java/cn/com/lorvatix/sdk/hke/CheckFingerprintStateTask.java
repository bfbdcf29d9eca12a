/*
 * Fetches authentication info for a token through one native call and returns that same object.
 * Before returning, its server fingerprint state is replaced with a locally computed status. For
 * server state 2, the status depends on whether the server public key matches the one the KeyStore
 * holds for the connection's session id. A match can still be downgraded when no fingerprint
 * Signature can be created.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

final class CheckFingerprintStateTask extends CancellableTask<AuthenticateInfo> {

    private final String authToken;
    private final KeyStore keyStore;

    CheckFingerprintStateTask(String token, KeyStore store,
                              Response2.SuccessListener<AuthenticateInfo> successListener,
                              Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.authToken = token;
        this.keyStore = store;
    }

    @Override
    final Response2<AuthenticateInfo> execute(NativeApiConnection connection)
            throws HKEException {
        final AuthenticateInfo info = connection._ec7ae9b5d26766673ddea9d4b4ebdc6129ccb9c3(authToken).getOrThrow();
        final KeyStore keyStore = this.keyStore; // 这里使用了成员变量
        final String sessionId = connection._3e24ecf5cecf99863a2809cd42f999c3012df194();
        // 将服务器返回的指纹状态映射为本地状态
        int status;
        // Server 1 maps to 1, 3 maps to 4, and any unlisted value maps to 0. For 2: remote "K"
        // with local "K" gives 3, remote "K" with local null gives 2, remote empty with local
        // non-empty gives 3, and both empty gives 2.
        switch (info.getServerFingerprintState()) {
            case 2:
                // 比对本地与服务器的指纹公钥
                final String localPublicKey = BiometricKeyHelper.getPublicKey(keyStore, sessionId);
                final String remotePublicKey = info.getFingerprintPublicKey();
                if (TextUtils.isEmpty(remotePublicKey)) {
                    // 服务器没有公钥
                    status = TextUtils.isEmpty(localPublicKey) ? 2 : 3;
                } else {
                    // 服务器有公钥，需要比对
                    status = remotePublicKey.equals(localPublicKey) ? 3 : 2;
                }
                break;
            case 1:
                status = 1;
                break;
            case 3:
                status = 4;
                break;
            default:
                status = 0;
        }
        // 本地无法生成指纹签名对象时按状态 2 处理
        if (status == 3) {
            try {
                // A null result or any exception turns 3 into 2, so 3 is reported only when a
                // Signature object can be obtained; other statuses skip this call.
                Signature signature = HKEWithPasswordApi.getInstance().generateFingerprintSignatureObject(false);
                if (signature == null) {
                    status = 2;
                }
            } catch (Exception ignored) {
                status = 2;
            }
        }
        // The mapped status is written into the server field of the returned object, so callers
        // never see the raw server value.
        info.setServerFingerprintState(status);
        return Response2.success(info);
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(authToken),
                269156358);
    }
}
