/*
 * Reads and writes app preferences through SharedPreferences in private mode. The key-based
 * methods use one store named by PREFS_NAME. The file-based methods open a store named by the name
 * argument and use that same name as the key, so each such store holds one value. All writes
 * finish through EditorCompat.apply. Values are stored by their runtime type, and reads choose the
 * getter from the type of the default.
 */
package com.melvitix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    private static final String PREFS_NAME = "mobileBnak";


    /**
     * 清除数据
     */
    public static void removePref(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(key);
        EditorCompat.apply(edit);
    }

    /**
     * 保存数据
     */
    public static void putPref(Context context, String key, Object obj) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE).edit();
        if (obj instanceof String) {
            edit.putString(key, (String) obj);
        } else if (obj instanceof Integer) {
            edit.putInt(key, (Integer) obj);
        } else if (obj instanceof Boolean) {
            edit.putBoolean(key, (Boolean) obj);
        } else if (obj instanceof Float) {
            edit.putFloat(key, (Float) obj);
        } else if (obj instanceof Long) {
            edit.putLong(key, (Long) obj);
        } else if (obj instanceof String[]) {
            String[] arrays = (String[]) obj;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arrays.length; i++) {
                if (i == 0)
                    sb.append(arrays[i]);
                else {
                    sb.append(":" + arrays[i]);
                }
            }
            edit.putString(key, sb.toString());
        } else {
            // Any other type is stored as its toString text and comes back as a String when read
            // with a String default. A null obj throws NullPointerException here.
            edit.putString(key, obj.toString());
        }
        EditorCompat.apply(edit);
    }

    /**
     * 获取保存的数据
     */
    public static Object getPref(Context context, String key, Object defaultObj) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if (defaultObj instanceof String) {
            return sp.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return sp.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return sp.getLong(key, (Long) defaultObj);
        } else if (defaultObj instanceof String[]) {
            // A missing key reads as "", which splits into the one-element array [""] rather than
            // an empty array.
            String[] arrays = sp.getString(key, "").split(":");
            return arrays;
        }
        return null;
    }

 /****************  文件中读写数据  *******************************************************************/

    /**
     * 清除文件数据
     * @param name  需读取的文件名
     */
    public static void removeFromFile(Context context, String name) {
        // The key removed is the file name itself, matching how getPrefFromFile reads it.
        SharedPreferences.Editor edit = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        edit.remove(name);
        EditorCompat.apply(edit);
    }

    /**
     * 获取保存的文件数据
     * @param name  需读取的文件名
     */
    public static Object getPrefFromFile(Context context, String name, Object defaultObj) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (defaultObj instanceof String) {
            return sp.getString(name, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sp.getInt(name, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return sp.getBoolean(name, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return sp.getFloat(name, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return sp.getLong(name, (Long) defaultObj);
        } else if (defaultObj instanceof String[]) {
            String[] arrays = sp.getString(name, "").split(":");
            return arrays;
        }
        return null;
    }

    /**
     * 获取是否有key键
     */
    public static boolean containsKey(Context context, String key) {
        // True whenever the key exists, whatever the type of its value.
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if(sp.contains(key)){
        	return true;
        }else{
        	return false;
        }
    }

    /**
     * 获取文件中是否有key键
     * @param name  文件名
     */
    public static boolean containsInFile(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Checks for the key equal to the file name, the single key that the file methods use.
        if(sp.contains(name)){
            return true;
        }else{
            return false;
        }
    }

}
