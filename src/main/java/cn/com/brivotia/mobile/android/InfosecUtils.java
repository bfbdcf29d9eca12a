/*
 * Derives a key from a passphrase in native code and delivers it Base64-encoded through a Result
 * listener.
 */
package cn.com.brivotia.mobile.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.result.Result;

/**
 * @ Description: 安全工具类
 */
@Keep
public class InfosecUtils {

    /**
     * 由口令派生密钥，结果以 Base64 形式交给 listener
     *
     * @param plain  口令
     * @param times  派生参数，为 0 时视为参数不合法
     * @param listener 结果回调
     */
    @Keep
    public static void deriveKeyFromPlain(@NonNull String plain, @NonNull int times,
                                          Result.ResultListener listener){
        // Empty input or times equal to 0 reports IE1013 and stops; negative values of times pass
        // through.
        if(TextUtils.isEmpty(plain) || times == 0){
            listener.handleResult(new Result("IE1013"));
            return;
        }
        // The bytes use the platform default charset, which is UTF-8 on Android.
        byte[] key = deriveKeyFromPlainNative(plain.getBytes(), times);
        String b64Key = Base64.encodeToString(key, Base64.NO_WRAP);
        listener.handleResult(new Result("000000", b64Key));
    }

    @Keep
    public static native byte[] deriveKeyFromPlainNative(byte[] plain, int times);
}
