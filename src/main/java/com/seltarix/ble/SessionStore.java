/*
 * Stores and reads string values by key in a private SharedPreferences file named
 * "SESSIONKEY_INFOS".
 */
package com.seltarix.ble;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public final class SessionStore
{
  private static String tag = new Exception().getStackTrace()[0].getClassName();
  private static String logHeader = "<" + tag + ">";

  public static String getSessionInfo(Context context, String key)
  {
    SharedPreferences prefs = context.getSharedPreferences("SESSIONKEY_INFOS", 0);
    // Returns null for a key that has never been stored.
    String value = prefs.getString(key, null);
    return value;
  }

  public static void putSessionInfo(Context context, String key, String value)
  {
    SharedPreferences prefs = context.getSharedPreferences("SESSIONKEY_INFOS", 0);
    // commit() writes synchronously, so this call blocks until the preferences are saved.
    prefs.edit().putString(key, value).commit();
  }



  private static String cache;
  private static void createExternalFile(String fileName)
  {
    String sdcard = Environment.getExternalStorageDirectory().toString();

    File file = new File(sdcard, fileName);
    if (file.exists())
    {
      file.delete();
    }
    try
    {
      file.createNewFile();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
