package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Constants;

/**
 * 指纹安全状况改变，需要重新激活指纹
 */
public class FingerprintSecurityException extends HKEException {

    public FingerprintSecurityException() {
        super(Constants.HKE_ERROR_FINGERPRINT_SECURITY,
                Constants.getErrorMessage(Constants.HKE_ERROR_FINGERPRINT_SECURITY));
    }
}
