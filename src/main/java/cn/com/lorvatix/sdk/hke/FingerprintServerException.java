package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Constants;

/**
 * 服务器指纹验证失败
 */
public class FingerprintServerException extends HKEException {

    public FingerprintServerException(String msg) {
        super(Constants.HKE_SERVER_ERROR_FINGERPRINT, msg);
    }
}
