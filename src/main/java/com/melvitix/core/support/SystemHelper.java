/*
 * Gathers device and app queries on top of an Android Context: storage, network state, screen
 * metrics, build and package versions, and whether the app is backgrounded. Instance methods need
 * the Context passed to the constructor, while the static helpers for bitmap fitting and string
 * checks do not. Static fields act as process-wide shared state that any caller can read or
 * replace.
 */
package com.melvitix.core.support;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.CommonConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemHelper {
    public Context context;
    /**
     * Static, so one list and these paths are shared by every instance in the process.
     */
    public static List<FormData> cachedForms = null;
    public static String serverUrl = "";
    public static String cacheDir = "";
    public static String tempDir = "";
    public static String updateDir = "/sdcard/update/";

    public SystemHelper(Context context) {
        this.context = context;
    }

    /**
     * Scales the bitmap until it covers maxwidth by maxheight while keeping its aspect ratio, then
     * crops it to exactly that size; it returns either the input or a new bitmap.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int maxwidth, int maxheight) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        Bitmap bmp = bitmap;
        // For example, a 100x400 image fitted into 200x300 has a short width, so it scales to
        // 200x800, and the crop below cuts a 200x300 window starting at y=(800-300)/6=83.
        if (bmpWidth < maxwidth && bmpHeight > maxheight) {
            bmp = Bitmap.createScaledBitmap(bitmap, maxwidth, (int) Math.floor(bmpHeight
                    / (bmpWidth * 1.0 / maxwidth)), false);
        } else if (bmpWidth > maxwidth && bmpHeight < maxheight) {
            bmp = Bitmap.createScaledBitmap(bitmap, (int) Math.floor(bmpWidth
                    / (bmpHeight * 1.0 / maxheight)), maxheight, false);
        } else if (bmpWidth < maxwidth && bmpHeight < maxheight) {
            // When both sides are short, the side that falls further behind its limit is scaled to
            // that limit, which leaves the other side at or above its own limit.
            if (bmpWidth * 1.0 / bmpHeight > maxwidth * 1.0 / maxheight) {
                bmp = Bitmap.createScaledBitmap(bitmap, (int) Math.floor(bmpWidth
                        / (bmpHeight * 1.0 / maxheight)), maxheight, false);
            } else {
                bmp = Bitmap.createScaledBitmap(bitmap, maxwidth, (int) Math.floor(bmpHeight
                        / (bmpWidth * 1.0 / maxwidth)), false);
            }
        }
        int bmpWidth2 = bmp.getWidth();
        int bmpHeight2 = bmp.getHeight();
        // Cropping happens only when both sides reach the limits; a width equal to maxwidth with a
        // height below maxheight matches no branch above and comes back unscaled and uncropped.
        if (bmpWidth2 >= maxwidth && bmpHeight2 >= maxheight) {
            // The horizontal offset centers the crop, while dividing the vertical excess by 6
            // keeps the window near the top.
            bmp = Bitmap.createBitmap(bmp, (bmpWidth2 - maxwidth) / 2,
                    (bmpHeight2 - maxheight) / 6, maxwidth, maxheight);
        }
        return bmp;
    }

    /**
     * check if expr matches the pattern.
     * 
     * @param expr
     * @return
     */
    public static boolean matchesPattern(String expr) {
        // String.matches must match the whole string, not just part of it, and a null expr throws.
        return expr.matches(CommonConstants.DIGITS_PATTERN);
    }

    /**
     * remove newlines from str.
     * 
     * @param str
     * @return
     */
    public static String removeNewlines(String str) {
        if (str != null) {
            // Only "\n" is removed, so "a\r\nb" becomes "a\rb".
            Pattern pat = Pattern.compile("\n");
            Matcher mat = pat.matcher(str);
            return mat.replaceAll("");
        } else
            return "";

    }

    /**
     * check if SD card is mounted on android device.
     * 
     * @return
     */
    public boolean isSdCardMounted() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    /**
     * read input stream.
     * 
     * @param inSream
     * @return
     */
    public byte[] readStream(InputStream inSream) {
        // Reads one byte per call and stops at -1; returns null for a null stream or on an
        // IOException, and leaves the input stream open for the caller.
        byte[] data = null;
        if (inSream != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            int ch = 0;
            try {
                while ((ch = inSream.read()) != -1) {
                    outStream.write(ch);
                }
                data = outStream.toByteArray();
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return data;
    }

    /**
     * get mobile device model
     * 
     * @return
     */
    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * get sdk version number
     * 
     * @return
     */
    public int getSdkVersion() {
        int sdkVersion = 0;
        try {
            // Build.VERSION.SDK is a string, so a non-numeric value leaves the result at 0.
            sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sdkVersion;
    }

    /**
     * get android platform name.
     * 
     * @return
     */
    public String getPlatformName() {
        return "android";
    }

    /**
     * get screen size.
     * 
     * @return
     */
    public String getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Formats the size as width*height in pixels, for example "1080*1920".
        return String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
    }

    /**
     * get screen height.
     * 
     * @return
     */
    public int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        return screenHeight;
    }

    /**
     * check network status; reports connected if the status cannot be read.
     * 
     * @return
     */
    public boolean isNetworkConnected() {
        // Starting at true means any exception, such as getNetworkInfo returning null for an
        // unsupported network type, reports connected.
        boolean isConnected = true;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifiStatus = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            boolean netStatus = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
            isConnected = wifiStatus || netStatus;
        } catch (Exception e) {
        }
        return isConnected;
    }

    /**
     * get app version name from AndroidManifest.xml.
     * 
     * android:versionName
     * 
     * @return
     */
    public String getAppVersionName() {
        String versionName = "";
        try {
            // Falls back to "" when the package is not found; getAppVersionCode falls back to 0 in
            // the same way.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }

    /**
     * get app version code from AndroidManifest.xml.
     * 
     * android:versionCode
     * 
     * @return
     */
    public int getAppVersionCode() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns true if the application's process is neither foreground nor
     * visible, or if the screen is locked.
     * 
     * @return
     */
    public boolean isAppInForeground() {
        boolean isAppInForeground = false;

        String packageName = DBConfigReader.getApplicationPackageName();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (activityManager != null) {
            // Get the list of running apps and look for our own process.
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager
                    .getRunningAppProcesses();
            // startsWith also matches other processes whose names begin with the package name, and
            // the first match decides the result.
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.startsWith(packageName)) {
                    // Despite its name, this is true when the process is neither foreground nor
                    // visible.
                    boolean isActiveProcess = procInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && procInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                    boolean isScreenLocked = km.inKeyguardRestrictedInputMode();
                    // A foreground or visible process on an unlocked screen breaks out with false;
                    // any other matching process yields true, and no match yields false.
                    if (!isActiveProcess && !isScreenLocked)
                        break;
                    isAppInForeground = true;
                    break;
                }
            }
            return isAppInForeground;
        } else {
            // If we can't get our own process info we can't really decide if we are active
            return isAppInForeground;
        }
    }
}
