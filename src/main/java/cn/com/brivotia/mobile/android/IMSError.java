package cn.com.brivotia.mobile.android;

import androidx.annotation.Keep;

/**
 * Last error reported by the native layer, which fills the static fields.
 */
@Keep
public class IMSError {

    public static int errCode;
    public static String errMessage;
    public static String errDetail;

    public IMSError() {
    }

    @Override
    public String toString() {
        return String.valueOf(errCode) + ":" + errMessage + ":" + errDetail;
    }
}
