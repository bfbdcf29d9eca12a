/*
 * Wraps native one-time-password routines that work against a seed kept at a caller-given file
 * path. They write the seed under a PIN, read a public key, clear data, verify or change the PIN
 * and compute an OTP from a challenge. @Keep stops shrinking tools from renaming the native
 * methods, because native code binds to them by name. Most public wrappers pass their arguments
 * straight through. getOTP alone checks its input first.
 */
package cn.com.brivotia.mobile.android.otp;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

@Keep
public class InfosecOTP {

    @Keep
    private native String getPubKeyNative(String str);

    @Keep
    private native boolean writeSeedNative(String str, String str2, String str3);

    @Keep
    public native boolean checkSeedNative(String str);

    @Keep
    private native boolean clearDataNative(String str);

    @Keep
    public native int verifyPINNative(String str, String str2);

    @Keep
    public native boolean changePINNative(String str, String str2, String str3);

    @Keep
    public native String getOTPNative(String str, String str2, String str3, long j, String str4, int i, int i2);

    /**
     * Returns the native result unchanged. No argument checks are made on the Java side.
     */
    public boolean writeSeed(@NonNull String filePath, @NonNull String pin, @NonNull String seedValue) {
        return writeSeedNative(filePath, pin, seedValue);
    }

    public String getPubKey(@NonNull String filePath) {
        return getPubKeyNative(filePath);
    }

    public boolean clearData(@NonNull String filePath) {
        return clearDataNative(filePath);
    }

    public String getOTP(@NonNull String filePath, @NonNull String pin, @NonNull String challenge, long timeExpire, String format, int digits, int period) {
        // Returns null without calling native code if the challenge is empty or the expiry, digit
        // count or period is zero.
        if (TextUtils.isEmpty(challenge) || 0 == timeExpire || digits == 0 || period == 0) {
            return null;
        }
        return getOTPNative(filePath, pin, challenge, timeExpire, format, digits, period);
    }
}
