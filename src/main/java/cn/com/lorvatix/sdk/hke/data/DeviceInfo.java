/*
 * Gathers a snapshot of device, build and app identifiers when constructed and renders it as a
 * JSON report through toString. Most text values are Base64-encoded. The serial/Android ID pair
 * and three public keys from KeyStoreHelper are reduced to salted, iterated SHA-1 hex strings, so
 * only digests of them appear in the report. Each lookup helper catches its own exceptions and
 * falls back to an empty string or zero. Only localCertSN is mutable, and it can be set after
 * construction, before toString.
 */
package cn.com.lorvatix.sdk.hke.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.lorvatix.sdk.hke.util.Hex;
import cn.com.lorvatix.sdk.hke.util.Installation;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.RootDetector;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {
    private static final Class<?> TAG = DeviceInfo.class;

    private final String installationId;
    private final String macAddress;
    private final int osApiLevel;
    private final String device;
    private final String model;
    private final String brand;
    private final String hardware;
    private final String manufacturer;
    private final String serial;
    private final String user;
    private final String host;
    private final long firstInstallTime;
    private final String appPackageName;
    private final String appVersion;
    private final int appTargetSdk;

    // Public and non-final, so it is set from outside. toString emits it under localCertSN. A null
    // value leaves the key out, because JSONObject.put with null removes the mapping.
    public String localCertSN;

    private final String androidId;

    private final String otherInfo1;

    private final String otherInfo2;

    private final String otherInfo3;

    private final String strongSeInfo;

    private final boolean isRoot;

    public DeviceInfo(Context applicationContext, KeyStoreHelper keyStoreHelper){
        installationId = Installation.id(applicationContext);

        // Encodes a constant MAC string; no hardware address is read.
        macAddress = base64Encode("02:00:00:00:00:00");

        osApiLevel = Build.VERSION.SDK_INT;

        device = base64Encode(Build.DEVICE);
        model = base64Encode(Build.MODEL);
        brand = base64Encode(Build.BRAND);
        hardware = base64Encode(Build.HARDWARE);
        manufacturer = base64Encode(Build.MANUFACTURER);
        serial = base64Encode(Build.SERIAL);
        user = base64Encode(Build.USER);
        host = base64Encode(Build.HOST);
        firstInstallTime = getFirstInstallTime(applicationContext);
        appPackageName = base64Encode(getPackageName(applicationContext));

        appVersion = base64Encode(getAppVersion(applicationContext));
        appTargetSdk = getTargetSdkVersion(applicationContext);

        androidId = base64Encode(getAndroidId(applicationContext));

        // Stores a hash of the JSON string, not the string itself. If building the JSON fails, the
        // empty string makes this hash empty too.
        otherInfo1 =  hashWithSalt(buildSerialAndAndroidIdJson(applicationContext) , "CFCA");
        // Each key string is hashed with the same fixed salt. An empty or null key yields an empty
        // field rather than a hash of the salt alone.
        this.otherInfo2 = hashWithSalt(keyStoreHelper.getRsaPublicKey(), "CFCA");
        this.otherInfo3 = hashWithSalt(keyStoreHelper.getSePublicKey(), "CFCA");
        this.strongSeInfo = hashWithSalt(keyStoreHelper.getStrongSePublicKey(), "CFCA");
        String tags;
        // && binds tighter than ||, so the test-keys check applies only when TAGS is non-null. The
        // two RootDetector checks run only if that check is false.
        this.isRoot = (tags = Build.TAGS) != null && tags.contains("test-keys") || RootDetector.isRooted() || RootDetector.hasRootManagementApp();
    }

    // Builds an object with SerialNO and AndroidID keys. A null Android ID drops its key, and any
    // exception returns an empty string.
    public static String buildSerialAndAndroidIdJson(Context applicationContext) {
        JSONObject jsonObject;

        String jStrResult = "";

        try {
            jsonObject = new JSONObject();
            String SerialNO = Build.SERIAL;
            String androidID = getAndroidId(applicationContext);
            jsonObject.put("SerialNO", SerialNO);
            jsonObject.put("AndroidID", androidID);
            jStrResult = jsonObject.toString();
        } catch (Exception e) {
        }
        return jStrResult;
    }

    private static String base64Encode(String value){
        // Null or empty input returns an empty string. Otherwise the value's bytes in the platform
        // default charset are encoded without line breaks.
        return TextUtils.isEmpty(value)?"":Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    // Salted SHA-1, iterated 10 times over the hex digest
    private static String hashWithSalt(String value, String salt){
        // Empty or null input skips hashing, so a missing value stays empty instead of turning
        // into a digest of the salt.
        if(TextUtils.isEmpty(value)){
            return "";
        }
        try {
            StringBuilder str = new StringBuilder(value);
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes;
            // Each round hashes the salt bytes followed by the previous round's hex text. Round
            // one digests the input, and rounds two to ten digest hex strings.
            for(int i = 0; i < 10; ++i){
                digest.reset();
                digest.update(salt.getBytes());
                digest.update(str.toString().getBytes());
                bytes = digest.digest();
                str.setLength(0);
                str.append(Hex.toHexString(bytes));
            }
            value = str.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger2.errorWithThrowable(TAG, "SHA1 failed", e);
            value = "";
        }
        return value;
    }

    // Returns an empty string if the settings lookup throws.
    private static String getAndroidId(Context applicationContext){
        String result = "";
        try{
            result = Settings.Secure.getString(applicationContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception e){
            result = "";
        }
        return result;
    }

    // Returns 0 when the package lookup throws.
    private static long getFirstInstallTime(Context applicationContext){
        long result = 0L;
        try{
            result = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS)
                    .firstInstallTime;
        }catch (Exception e){
            result = 0L;
        }
        return result;
    }

    private static String getPackageName(Context applicationContext){
        String result = "";
        try{
            result = applicationContext.getPackageName();
        }catch (Exception e){
            result = "";
        }
        return result;
    }

    private static String getAppVersion(Context applicationContext){
        String result = "";
        try{
            PackageInfo packageInfo = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Joins the version name and code with two colons, so 2.1 and 21 give 2.1::21. A null
            // versionName prints as null.
            result = packageInfo.versionName + "::" + packageInfo.versionCode;
        }catch (Exception e){
            result = "";
        }
        return result;
    }

    // Returns 0 when the package lookup throws.
    private static int getTargetSdkVersion(Context applicationContext){
        int result = 0;
        try{
            result = applicationContext.getPackageManager()
                    .getPackageInfo(applicationContext.getPackageName(), PackageManager.GET_PERMISSIONS)
                    .applicationInfo.targetSdkVersion;
        }catch (Exception e){
            result = 0;
        }
        return result;
    }


    @Override
    public String toString(){
        // Wraps the single object in a deviceinfo array inside an outer object. Returns an empty
        // string if any put throws.
        String res = "";
        try{
            JSONObject rootObj = new JSONObject();
            rootObj.put("installation", this.installationId);
            rootObj.put("mac", this.macAddress);
            rootObj.put("os_api_level", this.osApiLevel);
            rootObj.put("device", this.device);
            rootObj.put("model", this.model);
            rootObj.put("brand", this.brand);
            rootObj.put("hardware", this.hardware);
            rootObj.put("manufacturer", this.manufacturer);
            rootObj.put("serial", this.serial);
            rootObj.put("user", this.user);
            rootObj.put("host", this.host);
            rootObj.put("firstInstallTime", this.firstInstallTime);
            rootObj.put("appPackageName", this.appPackageName);
            rootObj.put("appVersion", this.appVersion);
            rootObj.put("appTargetSdk", this.appTargetSdk);
            rootObj.put("androidId", this.androidId);
            rootObj.put("localCertSN", this.localCertSN);
            rootObj.put("otherInfo1", this.otherInfo1);
            rootObj.put("otherInfo2", this.otherInfo2);
            rootObj.put("otherInfo3", this.otherInfo3);
            rootObj.put("strongSeInfo", this.strongSeInfo);
            rootObj.put("isRoot", this.isRoot);

            res = "{\"deviceinfo\":[" + rootObj.toString() + "]}";
        }catch (Exception e){
            res = "";
        }
        return res;
    }

}
