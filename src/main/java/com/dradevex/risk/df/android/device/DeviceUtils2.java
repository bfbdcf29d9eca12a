/*
 * Gathers app and device attributes into a DeviceInfo record and provides helpers around it:
 * Base64-wrapped file storage, directory creation, a user-agent lookup, a private
 * SharedPreferences handle and a JSON list of scanned Wi-Fi networks. buildDeviceInfo pulls its
 * values from DeviceInfoUtils, DeviceIdUtils, Keys and the AntiFraudManager singleton, whose
 * params decide between the strict and the normal environment check. writeFile and readFile form a
 * pair: one Base64-encodes before writing, and the other joins the lines and decodes, so text
 * written by one reads back through the other. Many methods catch Throwable, log it and fall back
 * to an empty string, false or null rather than throwing.
 */
package com.dradevex.risk.df.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dradevex.risk.df.android.model.AppInfo;
import com.dradevex.risk.df.android.model.DeviceInfo;
import com.dradevex.risk.df.android.model.WifiNetwork;
import com.dradevex.risk.df.android.AntiFraudManager;
import com.dradevex.risk.df.android.AntiFraudParams;
import com.dradevex.risk.df.android.config.Keys;

public class DeviceUtils2 {

    /**
     * Returns null when context is null; otherwise every field is filled, and device ID and
     * Android ID are read only when includeDeviceIds is true.
     */
    public static DeviceInfo buildDeviceInfo(Context context, boolean includeDeviceIds)  {
        DeviceInfo deviceInfo = null;
        if (context != null) {
            deviceInfo = new DeviceInfo();
            AppInfo appInfo = DeviceInfoUtils.getAppInfo();
            if (appInfo != null){
                deviceInfo.setPackageName(appInfo.getPackageName());
                deviceInfo.setAppName(appInfo.getAppName());
                deviceInfo.setAppVersion(appInfo.getAppVersion());
            }

            deviceInfo.setOsVersion(DeviceInfoUtils.getOsVersion());
            deviceInfo.setModel(DeviceInfoUtils.getModel());
            // Fetched before the ID block but used only by the environment check below; a null
            // params object selects the normal check.
            AntiFraudParams af = AntiFraudManager.getInstance().getParams();
            if (includeDeviceIds){
                deviceInfo.setDeviceId(DeviceIdUtils.getDeviceId(context));
                deviceInfo.setAndroidId(DeviceInfoUtils.getAndroidId(context));
            }

            deviceInfo.setNetworkType(DeviceInfoUtils.getNetworkType(context));
            deviceInfo.setCarrier(DeviceInfoUtils.getCarrier(context));
            DisplayMetrics displayMetrics = DeviceInfoUtils.getDisplayMetrics2(context);
            // Height comes first, so a screen 2340 pixels high and 1080 wide is stored as
            // "2340x1080".
            deviceInfo.setScreenResolution(displayMetrics.heightPixels + "x" + displayMetrics.widthPixels);
            deviceInfo.setPartnerCode(Keys.partnerCode);
            deviceInfo.setAppId(Keys.appId);
            deviceInfo.setChannel(Keys.channel);
            // The session ID is the manager's client key, so every record built from the same
            // manager carries that key.
            deviceInfo.setSessionId(AntiFraudManager.getInstance().getClientKey());

            deviceInfo.setBrand(DeviceInfoUtils.getBrand());

            // The strict check runs only when params exist and ask for it, and the boolean is
            // stored as the string "true" or "false".
            if((af != null && af.isStrictEnvironmentCheck())
                    ? EnvironmentUtils.isRiskEnvironmentStrict()
                    : EnvironmentUtils.isRiskEnvironment()){
                deviceInfo.setRiskEnvironment("true");
            }else{
                deviceInfo.setRiskEnvironment("false");
            }

            deviceInfo.setCpuAbi(DeviceInfoUtils.getCpuAbi());
            deviceInfo.setMacAddress(DeviceInfoUtils.getMacAddress(context));
            deviceInfo.setSdkVersion(Keys.sdkVersion);
            LogUtils.logInfo("deviceInfo=" + deviceInfo.toString());
        }

        return deviceInfo;
    }


    /**
     * Lower-casing is applied to the standard hyphenated UUID text.
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString().toLowerCase();
    }

    /**
     * Returns "" when the package info lookup returns null or throws, and otherwise returns the
     * package's versionName.
     */
    public static String getAppVersion(Context context) {
        String appVersion = "";

        try {
            PackageInfo packageInfo = getPackageInfo2(context);
            if (packageInfo != null) {
                appVersion = packageInfo.versionName;
            }
        } catch (Throwable t) {
            LogUtils.logException(t);
        }

        return appVersion;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so an empty array gives ""
     * and the byte 0xA5 gives "a5".
     */
    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        int length = bytes.length;

        for (int index = 0; index < length; ++index) {
            byte b = bytes[index];
            // The byte is sign-extended to an int before the shift, so the mask keeps only bits 4
            // to 7; for 0xA5 this yields 10.
            int half = b >>> 4 & 15;
            int i = 0;

            while (true) {
                char c = 0;
                if (half >= 0 && half <= 9) {
                    // 48 is the code of '0' and 97 the code of 'a', so 10 maps to 'a' and 5 maps
                    // to '5'.
                    c = (char) (48 + half);
                } else {
                    c = (char) (97 + (half - 10));
                }

                sb.append(c);
                half = b & 15;
                // The post-increment lets the loop run once more for the low nibble set just
                // above, then stops after exactly two digits.
                if (i++ >= 1) {
                    break;
                }
            }
        }

        return sb.toString();
    }

    /**
     * Overwrites the file with the Base64 text of content; null or empty content leaves the file
     * empty, and any failure is logged without being thrown.
     */
    public static void writeFile(File file, String content) {
        BufferedWriter writer = null;

        try {
            if (!Strings.isEmpty(content)) {
                try {
                    // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output;
                    // readFile's line joining removes them again.
                    content = Base64.encodeToString(content.getBytes(), 0);
                } catch (Throwable t) {
                    LogUtils.logException(t);
                }
            }

            // Also turns null into "" so that a zero-length file is written instead of write
            // receiving null.
            if (Strings.isEmpty(content)) {
                content = "";
            }

            // FileWriter truncates an existing file, so earlier contents are replaced, not
            // appended to.
            writer = new BufferedWriter(new FileWriter(file), 1024);
            writer.write(content);
        } catch (Throwable t) {
            LogUtils.logException(t);
            // The finally block still runs after this return, closing any writer that was opened.
            return;
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }

        }

    }

    /**
     * Returns true when the directory already exists or was created, and false when
     * ensureDirectory throws.
     */
    public static boolean tryMkdirs(File file) {
        boolean makedResult = false;

        try {
            ensureDirectory(file);
            makedResult = true;
        } catch (IOException e) {
        }

        return makedResult;
    }


    /**
     * Returns null for a null context; otherwise every caller shares the same private preferences
     * file, "dfPreferences".
     */
    public static SharedPreferences getPreferences(Context context) {
        return context != null ? context.getSharedPreferences("dfPreferences", Context.MODE_PRIVATE) : null;
    }

    private static String getSystemUserAgent() {
        return System.getProperty("http.agent");
    }

    /**
     * Throws if the path exists as a plain file, or if mkdirs fails and no directory is present
     * afterwards; the second isDirectory check accepts a directory that appeared between the
     * exists check and mkdirs.
     */
    static void ensureDirectory(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("File " + dir + " exists and is not a directory. Unable to create directory.");
            }
        } else if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory " + dir);
        }
    }

    /**
     * Prefers the WebView default user agent and falls back to the system "http.agent" property
     * when that is null or empty.
     */
    public static String getUserAgent(Context context) {
        return getUserAgentOrDefault(context);
    }

    /**
     * Returns "" for a missing file; otherwise it joins the lines without separators and
     * Base64-decodes them, and if decoding throws, the joined undecoded text is returned.
     */
    public static String readFile(File file) {
        BufferedReader reader = null;
        String content = "";

        try {
            if (file.exists()) {
                reader = new BufferedReader(new FileReader(file));

                String line;
                while ((line = reader.readLine()) != null) {
                    content = content + line;
                }

                if (!Strings.isEmpty(content)) {
                    // Decoding uses the platform default charset, the same one writeFile's
                    // getBytes used, so text round-trips on one device.
                    content = new String(Base64.decode(content.getBytes(), 0));
                }
            }
        } catch (Throwable t) {
            LogUtils.logException(t);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }

        }

        return content;
    }

    private static String getUserAgentOrDefault(Context context) {
        String userAgent = getWebViewUserAgent(context);
        return TextUtils.isEmpty(userAgent) ? getSystemUserAgent() : userAgent;
    }

    /**
     * WebSettings.getDefaultUserAgent exists only from API 17, so older devices, and any
     * exception, give null.
     */
    private static String getWebViewUserAgent(Context context) {
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                return WebSettings.getDefaultUserAgent(context);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each scanned network becomes {"ssid", "isCurrent"}; a failed scan yields an empty array, and
     * null is returned only when building the JSON throws.
     */
    public static JSONArray getWifiNetworksJson(Context context) {
        JSONArray jsonArray = null;
        try {
            List<WifiNetwork> networks = scanWifiNetworks(context);
            jsonArray = new JSONArray();
            if (networks != null){
                for (WifiNetwork network : networks){
                    JSONObject obj = new JSONObject();
                    obj.put("ssid", network.ssid);
                    obj.put("isCurrent", network.isCurrent);
                    jsonArray.put(obj);
                }
            }
        } catch (Throwable t) {
            LogUtils.logException(t);
            jsonArray = null;
        }

        return jsonArray;
    }

    /**
     * Returns null when the lookup fails for any reason, including an unknown package name.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Throwable e) {
        }

        return packageInfo;
    }

    /**
     * Any exception, including a missing Wi-Fi service or a scan entry whose BSSID is null,
     * discards the whole list and returns null rather than a partial list.
     */
    private static List<WifiNetwork> scanWifiNetworks(Context context){
        List<WifiNetwork> wifiNetworks = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> wifiScanResultList = wifi.getScanResults();
            wifiNetworks = new ArrayList<WifiNetwork>();

            // Read once before the loop; when it is null, equals never matches and no entry is
            // marked current.
            String currentBSSID = wifi.getConnectionInfo().getBSSID();

            for(ScanResult w : wifiScanResultList){
                WifiNetwork wifiNetwork = new WifiNetwork();
                wifiNetwork.setCurrent(w.BSSID.equals(currentBSSID));
                wifiNetwork.setSsid(w.SSID);
                wifiNetworks.add(wifiNetwork);
            }
        } catch (Throwable t) {
            LogUtils.logException(t);
            wifiNetworks = null;
        }

        return wifiNetworks;
    }


}
