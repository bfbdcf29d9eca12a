/*
 * Reads facts about the host app from PackageManager: its first install time, package name,
 * version name, and a SHA-256 digest of a signing certificate, which getAppSignatureHash turns
 * into Base64 text. Lookup failures are caught and give -1 or null in place of an exception.
 */
package com.ixdario.gmdeviceidlib.deviceInfo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.ixdario.gmdeviceidlib.util.ByteUtil;
import com.ixdario.gmdeviceidlib.util.CryptoUtil;
import com.ixdario.gmdeviceidlib.util.Logger;

public class AppUtil {
    private static final String TAG = "AppUtil";

    /**
     * firstInstallTime is in milliseconds since the epoch. The method returns -1 only when the
     * package lookup throws NameNotFoundException.
     */
    public static long getAppInstallTimestamp(Context context) {
        long installTimestamp = -1;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            installTimestamp = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installTimestamp;
    }

    public static String getAppPackageName(Context context){
        return context.getPackageName();
    }

    /**
     * Returns null when the digest bytes are null, which happens when the package lookup failed.
     */
    public static String getAppSignatureHash(Context context) {
        String base64 = null;
        byte[] bytes = getAppSignatureHashBytes(context);
        if (bytes != null) {
            base64 = ByteUtil.byte2base64(bytes);
        }
        return base64;
    }

    public static byte[] getAppSignatureHashBytes(Context context) {
        Logger.d(TAG, "getAppSignatureHashBytes start");
        byte[] hashBase64 = null;
        try {
            // From API 28 the signingInfo API is used. Below that, the older GET_SIGNATURES flag
            // is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                Logger.d(TAG, "getAppSignatureHashBytes version 28");
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // With several signers, the first APK content signer is hashed. Otherwise, the
                // first entry of the signing certificate history is hashed.
                if (packageInfo.signingInfo.hasMultipleSigners()){
                    Signature[] contentSigners = packageInfo.signingInfo.getApkContentsSigners();
                    Logger.d(TAG, "getAppSignatureHashBytes hasMultipleSigners:" + contentSigners.length);
                    // The digest is taken over the certificate's encoded bytes, so the result is
                    // 32 bytes.
                    hashBase64 = CryptoUtil.sha256(contentSigners[0].toByteArray());
                }else{
                    Signature[] certificateSigners = packageInfo.signingInfo.getSigningCertificateHistory();
                    Logger.d(TAG, "getAppSignatureHashBytes only one:" + certificateSigners.length);
                    hashBase64 = CryptoUtil.sha256(certificateSigners[0].toByteArray());
                }
            }else{
                // Below API 28 only the first signature in the array is hashed.
                Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName()
                        , PackageManager.GET_SIGNATURES).signatures;
                Signature signature = signatures[0];
                Logger.d(TAG, "signatures:" + signatures.length);
                hashBase64 = CryptoUtil.sha256(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hashBase64;
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }
}
