/*
 * Static getters that read device properties from Build, system services, storage statistics,
 * /proc/meminfo and helper classes, and return them as strings or ints. getDeviceInfo joins
 * several of them into one string, and getDeviceInfoHash concatenates five and returns a Base64
 * SHA-256 digest. Several int getters use -1 for unavailable or failed and small codes such as 0/1
 * for states. No state is kept, so each call queries the system again.
 */
package com.ixdario.gmdeviceidlib.deviceInfo.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.ixdario.gmdeviceidlib.deviceInfo.keystore.KeyStoreUtil;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreInfo;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreLevel;
import com.ixdario.gmdeviceidlib.deviceInfo.keystore.bean.KeyStoreStatus;
import com.ixdario.gmdeviceidlib.deviceInfo.rom.RomVersionUtil;
import com.ixdario.gmdeviceidlib.util.ByteUtil;
import com.ixdario.gmdeviceidlib.util.CryptoUtil;
import com.ixdario.gmdeviceidlib.util.Logger;
import com.ixdario.gmdeviceidlib.util.PermissionUtil;
import com.ixdario.gmdeviceidlib.util.PinyinUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * General tools for device information
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins six values in a fixed order with "xxx" between each pair, so any change to the order
     * or separator changes the resulting string.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder build = new StringBuilder();
        build.append(getDeviceManufacturer());
        build.append("xxx");
        build.append(getDeviceModel());
        build.append("xxx");
        build.append(getDeviceBrand());
        build.append("xxx");
        build.append(getDeviceDisplay());
        build.append("xxx");
        build.append(getDeviceDisplay());
        build.append("xxx");
        build.append(getDeviceRomVersion());

        Logger.d(TAG,"deviceinfo:"+ build.toString());
        return build.toString();
    }

    public static String getDeviceInfoBase64(Context context){
        String deviceInfo = getDeviceInfo(context);
        return ByteUtil.byte2base64(ByteUtil.str2Byte(deviceInfo));
    }

    /**
     * Concatenates manufacturer, model, brand, hardware and CPU ABI with no separator. Changing
     * any of them or their order changes the digest, which is Base64 of 32 SHA-256 bytes.
     */
    public static String getDeviceInfoHash(Context context) {
        StringBuilder build = new StringBuilder();
        build.append(getDeviceManufacturer());
        build.append(getDeviceModel());
        build.append(getDeviceBrand());
        build.append(getDeviceHardware());
        build.append(getDeviceCpuABI());
        Logger.d(TAG,"deviceinfo:"+ build.toString());
        byte[] hashSha256 = CryptoUtil.sha256(ByteUtil.str2Byte(build.toString()));
        return ByteUtil.byte2base64(hashSha256);
    }

    /**
     * The lowercased manufacturer selects one of seven RomVersionUtil checks by exact name match.
     * Any other manufacturer falls back to Build.DISPLAY, and an empty manufacturer returns null.
     */
    public static String getDeviceRomVersion() {
        String romVersion = null;
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (!TextUtils.isEmpty(manufacturer)) {
            RomVersionUtil instance = RomVersionUtil.getInstance();
            if ("xiaomi".equals(manufacturer)) {
                romVersion = instance.isMiui();
            } else if ("huawei".equals(manufacturer)) {
                romVersion = instance.isEmui();
            } else if ("oppo".equals(manufacturer)) {
                romVersion = instance.isOppo();
            } else if ("vivo".equals(manufacturer)) {
                romVersion = instance.isVivo();
            } else if ("meizu".equals(manufacturer)) {
                romVersion = instance.isMeizu();
            } else if ("samsung".equals(manufacturer)) {
                romVersion = instance.isSamsung();
            } else if ("smartisan".equals(manufacturer)) {
                romVersion = instance.isSmartisan();
            } else {
                romVersion = Build.DISPLAY;
            }
        }
        return romVersion;
    }

    /**
     * Total size is block size times block count, for example 4096 × 1,000,000 = 4,096,000,000
     * bytes. That number is then formatted and passed through PinyinUtil.parseSize.
     */
    public static String getSDTotalSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return PinyinUtil.parseSize(Formatter.formatFileSize(context, blockSize * totalBlocks));
    }

    /**
     * Returns 0 when external storage is mounted, 1 for any other state, and -1 if reading the
     * state throws.
     */
    public static int isSDCardEnable() {
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? 0 : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Same calculation as getSDTotalSize but for the data directory. Returns null if StatFs or
     * formatting throws.
     */
    public static String getDeviceInternalToatalSize(Context context) {
        String totalMemory = null;
        try {
            File data = Environment.getDataDirectory();
            String path = data.getPath();
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalMemory = PinyinUtil.parseSize(Formatter.formatFileSize(context, blockSize * totalBlocks));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    /**
     * Returns null when READ_PHONE_STATE is not granted or when getDeviceId throws
     * SecurityException.
     */
    public static String getDeviceIMEI(Context context) {
        if (PermissionUtil.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                return tm.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Formats the default display size in pixels as width*height, for example "1080*2340".
     */
    public static String getDeviceScreenMetrics(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels+"*"+dm.heightPixels;
    }

    public static float getDeviceScreenDensity(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * An empty value, or the text "null" in any letter case, is turned into null before encoding.
     */
    public static String androidId(Context context){
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = null;
        } else if ("null".equals(androidId.toLowerCase())) {
            androidId = null;
        }
        return ByteUtil.byte2base64(ByteUtil.str2Byte(androidId));
    }

    /**
     * Returns 0 for a software keystore level and 1 for TEE. It returns -1 when the info is null,
     * the status is not SUCCESS, or the level is anything else.
     */
    public static int getKeyStoreAttestSupport(Context context) {
        KeyStoreInfo keyStoreStatus = KeyStoreUtil.exportKeyStoreStatus(context, true);
        if (keyStoreStatus != null) {
            if (keyStoreStatus.getStatus() == KeyStoreStatus.SUCCESS) {
                if (keyStoreStatus.getLevel() == KeyStoreLevel.SOFTWARE) {
                    return 0;
                } else if (keyStoreStatus.getLevel() == KeyStoreLevel.TEE) {
                    return 1;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the reported keymaster version only when the export status is SUCCESS, and -1
     * otherwise.
     */
    public static int getKeyMasterVersion(Context context) {
        KeyStoreInfo keyStoreStatus = KeyStoreUtil.exportKeyStoreStatus(context, true);
        if (keyStoreStatus != null) {
            if (keyStoreStatus.getStatus() == KeyStoreStatus.SUCCESS) {
                return keyStoreStatus.getKeymasterVersion();
            }
        }
        return -1;
    }

    public static int getKeyStoreHardwareSupport(Context context) {
        return KeyStoreUtil.isHardware(context) ? 1 : 0;
    }

    /**
     * Returns -1 below API 23 or without USE_FINGERPRINT, and 1 when no fingerprint hardware is
     * detected. It returns 0 when hardware is detected and also when the service call throws.
     */
    public static int getIsSupportFinger(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            FingerprintManager manager;
            if (PermissionUtil.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT)) {
                try {
                    manager = (FingerprintManager) (context.getSystemService(Context.FINGERPRINT_SERVICE));
                    if (!manager.isHardwareDetected()) {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        }

        return -1;
    }

    /**
     * Returns -1 below API 21. Otherwise it returns the battery charge counter property, which the
     * platform reports in microampere-hours.
     */
    public static int getBatteryCounter(Context context) {
        int battery_counter = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            battery_counter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        }
        return battery_counter;
    }

    public static int sensorSize(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        return sensorList.size();
    }

    /**
     * Takes the second whitespace-separated token of the first /proc/meminfo line as kB. It
     * divides by 1024*1024 and rounds up, so 3825000 kB gives 3.65, shown as "4GB".
     */
    public static String getTotalMemory() {
        String str1 = "/proc/meminfo";
        String str2;
        String[] arrayOfString;
        String memoryKb = null;
        String totalMemory = null;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();//meminfo
            arrayOfString = str2.split("\\s+");
            memoryKb = arrayOfString[1];
            localBufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the file could not be read, memoryKb is null and the result is "0GB". The result
            // is null only when parsing the number throws.
            totalMemory = (memoryKb != null
                    ? (int) Math.ceil(new Float(Float.valueOf(memoryKb) / (1024 * 1024)).doubleValue()) : 0) + "GB";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMemory;
    }

    public static String getDeviceHardware() {
        return Build.HARDWARE;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER.toLowerCase();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }


    public static String getDeviceCpuABI() {
        return Build.CPU_ABI;
    }

    public static String getDeviceBootLoader(){
        return Build.BOOTLOADER;
    }

    public static String getDeviceBrand(){
        return Build.BRAND;
    }

    public static String getDeviceDisplay(){
        return Build.DISPLAY;
    }
}
