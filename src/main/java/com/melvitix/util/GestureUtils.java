/*
 * Stores and reads a per-id string flag in SharedPreferences. Each id gets its own private
 * preference file, named GestureUtil plus the id, with the flag under key ISSHOWPATH.
 */
package com.melvitix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class GestureUtils {
  public static void saveGestureFlag(Context paramContext, String paramString1, String paramString2) {
    Log.i("GestureUtil", "saveShowPathState id=" + paramString1 + ",start=" + paramString2);
    // An empty or null id saves nothing.
    if (!TextUtils.isEmpty(paramString1)) {
      SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("GestureUtil" + paramString1, 0).edit();
      localEditor.putString("ISSHOWPATH", paramString2);
      localEditor.commit();
    }
  }

  public static boolean isShowPathOff(Context paramContext, String paramString) {
    // True only when the stored flag is exactly 1; a missing flag reads as 0, and an empty id
    // reads as the empty string.
    return "1".equals(getGestureFlag(paramContext, paramString));
  }

  public static String getGestureFlag(Context paramContext, String paramString) {
    Log.i("GestureUtil", "getShowPathState id=" + paramString);
    if (TextUtils.isEmpty(paramString)) {
      return "";
    }
    return paramContext.getSharedPreferences("GestureUtil" + paramString, 0).getString("ISSHOWPATH", "0");
  }
}
