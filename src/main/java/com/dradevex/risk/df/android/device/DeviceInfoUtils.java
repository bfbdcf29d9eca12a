/*
 * Gathers device and environment attributes for the risk SDK: identifiers, build and hardware
 * properties, carrier, network type and IP, storage, memory, CPU details, display, brightness, VPN
 * state and platform signature hashes. Each method is an independent static probe that takes a
 * Context or reads global state, and no fields are shared between calls. Many probes wrap their
 * work in try/catch, log through LogUtils (whose hooks do nothing) and return a default such as
 * "", "unknown", "false", 0 or null instead of throwing. The client key is delegated to
 * ClientKeyManager, which gets the AntiFraudManager application context when a manager instance
 * exists.
 */
package com.dradevex.risk.df.android.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dradevex.risk.df.android.AntiFraudManager;
import com.dradevex.risk.df.android.ClientKeyManager;
import com.dradevex.risk.df.android.model.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

public class DeviceInfoUtils {


    /**
     * android_id
     */
    public static String getAndroidId(Context context) {
        String android_id;
        // There is no try/catch here, so a failing lookup throws to the caller. The returned
        // setting itself may be null.
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    /**
     * The host app's package name, label and version name, read through the manager's context.
     */
    public static AppInfo getAppInfo() {
        // Fields set before a failure stay set. A failure, such as a null application context,
        // leaves the later fields empty, and the partly filled object is still returned.
        AppInfo appInfo = new AppInfo();
        try {
            Context context = AntiFraudManager.getAppContext();
            appInfo.setPackageName(context.getPackageName());
            appInfo.setAppName(AppInfoUtils.getAppLabel(context));
            appInfo.setAppVersion(DeviceUtils2.getAppVersion(context));
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return appInfo;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * The first supported ABI, e.g. "arm64-v8a".
     */
    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * 运营商. The network operator's name; "" without telephony or on failure.
     */
    public static String getCarrier(Context context) {
        String carrier = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a null operator name leaves the empty default.
            if (telephonyManager != null && telephonyManager.getNetworkOperatorName() != null) {
                carrier = telephonyManager.getNetworkOperatorName();
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return carrier;
    }

    /**
     * The wifi MAC address as the platform reports it (a fixed placeholder from Android 6 on);
     * "" on failure.
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        String mac = "";
        try {
            // Goes through the application context to reach the wifi service. A null manager or
            // null connection info also yields "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null && wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getMacAddress() != null) {
                mac = wifi.getConnectionInfo().getMacAddress();
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return mac;
    }

    /**
     * ip地址
     */
    protected static String getIpAddress() {
        // Scans every interface but reads only eth0 and wlan0. Within each, the last IPv4 address
        // listed wins, and IPv6 addresses are ignored. The loop never stops early, so a wlan0 that
        // comes after eth0 overwrites eth0's address. Returns null when neither interface has an
        // IPv4 address or when enumeration throws.
        String ipAddress = null;
        try {
            for (Iterator<NetworkInterface> iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); iterator.hasNext(); ) {
                NetworkInterface networkinterface = (NetworkInterface) iterator.next();
                if (networkinterface.getDisplayName().equals("eth0")) {
                    for (InetAddress inetaddress : Collections.list(networkinterface.getInetAddresses())) {
                        if (inetaddress instanceof Inet4Address) {
                            ipAddress = inetaddress.getHostAddress();
                        }
                    }
                    // eth0 matched, so the wlan0 test is skipped for this interface.
                    continue;
                }
                if (networkinterface.getDisplayName().equals("wlan0")) {
                    for (InetAddress inetaddress1 : Collections.list(networkinterface.getInetAddresses())) {
                        if (inetaddress1 instanceof Inet4Address) {
                            ipAddress = inetaddress1.getHostAddress();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return ipAddress;
    }


    /**
     * 生成 client_key
     */
    public synchronized static String getDeviceFingerprint() {
        // The class-level lock serializes concurrent callers into ClientKeyManager.
        String clientKey;
        // Without a manager instance, ClientKeyManager is handed a null context.
        if (AntiFraudManager.getInstance() == null) {
            clientKey = ClientKeyManager.getClientKey(null);
        } else {
            clientKey = ClientKeyManager.getClientKey(AntiFraudManager.getAppContext());
        }
        return clientKey;
    }


    /**
     * 网络
     */
    protected static String getNetworkType(Context context) {
        // The result is one of wifi, 2g, 3g, 4g or unknown. unknown covers no active connection,
        // transports other than wifi and mobile, mobile subtypes not listed below (for example
        // NR), and any exception. Example: a connected TYPE_MOBILE network with subtype LTE gives
        // "4g".
        String networkType = "unknown";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                int iType = info.getType();
                if (iType == ConnectivityManager.TYPE_WIFI) {
                    networkType = "wifi";
                } else if (iType == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        // Subtypes are grouped by explicit constant lists, and the first matching
                        // group decides the label.
                        int NetworkType = telephonyManager.getNetworkType();
                        // 2G
                        if (NetworkType == TelephonyManager.NETWORK_TYPE_GPRS || NetworkType == TelephonyManager.NETWORK_TYPE_EDGE || NetworkType == TelephonyManager.NETWORK_TYPE_CDMA
                                || NetworkType == TelephonyManager.NETWORK_TYPE_1xRTT || NetworkType == TelephonyManager.NETWORK_TYPE_IDEN) {
                            networkType = "2g";
                        } else if (//3G
                                NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_A || NetworkType == TelephonyManager.NETWORK_TYPE_UMTS
                                        || NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || NetworkType == TelephonyManager.NETWORK_TYPE_HSDPA
                                        || NetworkType == TelephonyManager.NETWORK_TYPE_HSUPA || NetworkType == TelephonyManager.NETWORK_TYPE_HSPA
                                        || NetworkType == TelephonyManager.NETWORK_TYPE_EVDO_B || NetworkType == TelephonyManager.NETWORK_TYPE_EHRPD
                                        || NetworkType == TelephonyManager.NETWORK_TYPE_HSPAP) {
                            networkType = "3g";
                        } else if (//4G
                                NetworkType == TelephonyManager.NETWORK_TYPE_LTE) {
                            networkType = "4g";
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtils.logException(e);

        }
        return networkType;
    }


    /**
     * 判断SD卡是否被挂载
     */
    protected static boolean isSdCardMounted() {
        // 获取当前外存状态，如果是“mounted”，则说明外存可用
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取SdCard总大小
     */
    protected static long getTotalStorageSize() {
        // Returns 0 when external storage is not mounted, so 0 means unavailable rather than an
        // empty card.
        if (!isSdCardMounted()) {
            return 0;
        }
        // 获取储存卡目录
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getPath());
        // 获取储存单个快的容量
        long blockSize = sf.getBlockSize();
        // 获取储存块的个数
        long blockCount = sf.getBlockCount();
        // 计算存储卡的总容量
        long totalSize = blockSize * blockCount;
        // Both factors are long, so the byte total stays exact. For example, 4096-byte blocks ×
        // 15,000,000 blocks = 61,440,000,000 bytes.
        return totalSize;
    }


    /**
     * 签名 sha256
     */
    protected static String getSignatureHash(Context context) {
        // Hashes the signatures of the "android" system package, not those of the calling app.
        // Each signature's char string is SHA-256 hashed, hex-encoded by DeviceUtils2.bytesToHex
        // and followed by a comma. A signature whose hashing throws is skipped.
        String sha256_data = "";
        try {

            PackageManager pm = context.getPackageManager();
            final PackageInfo pkgInfo = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder();

            for (Signature sig : pkgInfo.signatures) {
                try {
                    MessageDigest digest;
                    byte[] signed;
                    digest = MessageDigest.getInstance("SHA-256");
                    digest.update(sig.toCharsString().getBytes());
                    signed = digest.digest();
                    String sha = DeviceUtils2.bytesToHex(signed);
                    builder.append(sha).append(",");
                } catch (Throwable e) {
                    LogUtils.logException(e);
                }
            }


            String hashs = builder.toString();
            // Drops the trailing comma, so "h1,h2," becomes "h1,h2". With no hashes appended,
            // substring(0, -1) throws, the outer catch handles it, and "" is returned.
            sha256_data = hashs.substring(0, hashs.length() - 1);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return sha256_data;

    }


    /**
     * 获取总内存
     */
    protected static String getTotalMemory() {
        // Reads only the first line of /proc/meminfo, usually "MemTotal:  3825476 kB". It returns
        // the number between ':' and the first 'k' with " KB" appended, e.g. "3825476 KB".
        long size = 0;
        String memString = null;
        String textFromFileWithBuffered = null;
        BufferedReader bufferedReader = null;
        try {
            // The 8 is the reader's buffer size in chars.
            bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            memString = bufferedReader.readLine();
            if (memString != null) {
                textFromFileWithBuffered = memString;
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ex) {
                    LogUtils.logException(ex);
                }
            }
        }
        // This parsing sits outside the try. If the read failed and the text is still null, or the
        // line lacks ':' or 'k', the exception reaches the caller. parseInt also throws for a
        // value above Integer.MAX_VALUE.
        int start = textFromFileWithBuffered.indexOf(':');
        int end = textFromFileWithBuffered.indexOf('k');
        memString = textFromFileWithBuffered.substring(start + 1, end).trim();
        size = Integer.parseInt(memString);
        return size + " KB";

    }

    /**
     * 屏幕亮度
     */
    public static String getScreenBrightness(Context context) {
        int screenBrightness = 0;
        try {
            // Reads the raw system brightness setting. 125 is returned when the setting is absent,
            // and 0 if the lookup throws. The result is returned as decimal text.
            screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 125);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return screenBrightness + "";
    }


    /**
     * 分辨率
     */
    public static DisplayMetrics getDisplayMetrics2(Context context) {
        // Fills a fresh DisplayMetrics from the window manager's default display. There is no
        // try/catch, so a missing window service throws to the caller.
        DisplayMetrics screenMetrics = new DisplayMetrics();
        context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(screenMetrics);
        return screenMetrics;
    }


    protected static AppInfo getCpuInfo() {
        // Parses the cpuinfo text line by line as "key : value", splitting on a colon and any
        // whitespace around it. Lines that don't split into exactly two non-empty parts are
        // ignored. Keys match case-insensitively, and a repeated key keeps its last value.
        String info = readCpuInfoText();
        AppInfo cpuInfo = new AppInfo();
        if (info != null) {
            String[] lines = info.split("\n");
            if (lines != null) {
                for (String line : lines) {
                    String[] lineKeyValue = line.split("\\s*:\\s*");
                    if (lineKeyValue != null && lineKeyValue.length == 2) {
                        String key = lineKeyValue[0];
                        String value = lineKeyValue[1];
                        if (Strings.isEmpty(key) || Strings.isEmpty(value)) {
                            continue;
                        }

                        if (key.equalsIgnoreCase("hardware")) {
                            cpuInfo.setHardware(value);
                        }

                        // Only processor values longer than 3 characters are stored. This skips
                        // per-core index lines such as "processor : 0" but keeps a model string
                        // such as "AArch64 Processor rev 4".
                        if (key.equalsIgnoreCase("processor") && value.length() > 3) {
                            cpuInfo.setProcessor(value);
                        }
                        if (key.equalsIgnoreCase("serial")) {
                            cpuInfo.setSerial(value);
                        }
                    }
                }
            }
        }
        return cpuInfo;
    }

    /**
     * vpn
     */
    protected static String isVpnConnected() {
        // Returns the text "true" when any interface that is up and has at least one address is
        // named tun0 or ppp0. Otherwise, or if enumeration throws, it returns "false".
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return "true";
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "false";
    }


    // Reads the cpu info as a text.
    private static String readCpuInfoText() {
        // Runs /system/bin/cat on /proc/cpuinfo and reads its output 24 bytes at a time, decoding
        // each chunk and appending it to the string. On failure it returns whatever text was read
        // before the error, which is "" if nothing was read.
        String textFromUnix = "";
        Process commandProcessBuilderObject = null;
        try {
            String[] unixCommandForObtainCpuInfo = {"/system/bin/cat", "/proc/cpuinfo"};
            ProcessBuilder commandProcess = new ProcessBuilder(unixCommandForObtainCpuInfo);
            commandProcessBuilderObject = commandProcess.start();
            InputStream inputStreamObject = commandProcessBuilderObject.getInputStream();
            byte[] byteArrayForReadTheStream = new byte[24];
            int readCount;
            while ((readCount = inputStreamObject.read(byteArrayForReadTheStream)) != -1) {
                textFromUnix = textFromUnix + new String(byteArrayForReadTheStream, 0, readCount);
            }
            inputStreamObject.close();
        } catch (Throwable e) {
            LogUtils.logException(e);
        } finally {
            if (commandProcessBuilderObject != null) {
                // Ends the child process whether or not reading succeeded.
                commandProcessBuilderObject.destroy();
            }
        }
        return textFromUnix;
    }


}
