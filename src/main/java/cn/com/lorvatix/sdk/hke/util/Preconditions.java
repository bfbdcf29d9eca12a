/*
 * Argument checks that turn a failed condition into an HKEException carrying an error code and its
 * localized message from Constants.
 */
package cn.com.lorvatix.sdk.hke.util;

import cn.com.lorvatix.sdk.hke.HKEException;

public final class Preconditions {

    public static String orEmpty(String str) {
        return null == str ? "" : str;
    }

    public static <T> void checkNotNull(T reference) throws HKEException {
        if (null == reference) {
            // Always reports HKE_ERROR_PARAMETER_SIGNATURE, whichever argument was null.
            throw new HKEException(Constants.HKE_ERROR_PARAMETER_SIGNATURE,
                    Constants.getErrorMessage(Constants.HKE_ERROR_PARAMETER_SIGNATURE));
        }
    }

    public static void requireTrue(boolean expression, int errorCode) throws HKEException {
        if (!expression) {
            throw new HKEException(errorCode, Constants.getErrorMessage(errorCode));
        }
    }


}
