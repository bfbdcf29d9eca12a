package com.meldavik.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat wrapper. The *AndRecord methods and recordWithDate also append the line to an in-memory
 * record that DecodeHandler writes to ec_face.log and then clears.
 */
public class Logs {
    private static final String TAG = "MeldaVik";
    private static final StringBuffer sRecord = new StringBuffer();

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void dAndRecord(String tag, String msg) {
        d(tag, msg);
        record(tag, msg);
    }

    public static void iAndRecord(String tag, String msg) {
        i(tag, msg);
        record(tag, msg);
    }

    public static void wAndRecord(String tag, String msg) {
        w(tag, msg);
        record(tag, msg);
    }

    public static void eAndRecord(String tag, String msg) {
        e(tag, msg);
        record(tag, msg);
    }

    public static void recordWithDate(String info) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        sRecord.append(time).append(' ').append(info).append('\n');
    }

    private static void record(String tag, String msg) {
        sRecord.append(tag).append(": ").append(msg).append('\n');
    }

    public static String getLogInfo() {
        return sRecord.toString();
    }

    public static void cleanLogInfo() {
        sRecord.setLength(0);
    }
}
