package com.meltavik.face;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SsDuck {

  public static String      baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MeldaVik_Face_Live/";
  private              Context         context;
  private              int             width;
  private              int             height;
  private static final String          TAG     = SsDuck.class.getSimpleName();
  public static        long            handle  = 0;
  private static       SsDuck          instance;
  private              String          version_code_key;
  private              String          version_key;
  private              String          datfilename;
  private              String          hackfilename;
  private static       long[]          phandle = new long[1];
  private              boolean         initialized;
  private              boolean         dat;
  private              boolean         hack;

  private SsDuck() {
    version_code_key = "version_code";
    version_key = "version";
    datfilename = "Duck.dat";
    hackfilename = "Hack.dat";
    width = 480;
    height = 640;
    initialized = false;
    dat = false;
  }

  public static SsDuck getInstance() {
    if (instance == null) {
      instance = new SsDuck();
    }
    return instance;
  }

  private void copyAsset(Context context, String fileName, String path) {
    InputStream   in  = null;
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(path);
      in = context.getAssets().open(fileName);
      byte[] buffer = new byte[1024];
      int    read   = in.read(buffer);
      while (read > 0) {
        out.write(buffer, 0, read);
        read = in.read(buffer);
      }
    } catch (IOException e) {
      e.printStackTrace();
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public void init(Context context) {
    this.context = context;
    
    File files = context.getExternalFilesDir("EcFace");
    baseDir = files.getAbsolutePath()+"/";
    makeLicenseFile();

    String libVersion = SsMobiVersn(0);
    String datVersion = SsMobiVersn(1);
    Logs.d(TAG, "库版本:" + libVersion + " dat版本：" + datVersion);
    checkAndLoadDat(libVersion);
  }

  private void makeLicenseFile() {
    FileUtils.makeDirs(baseDir);
    copyAsset(context, "MeldaVikLive.lic", baseDir + "MeldaVikLive.lic");
  }

  private void checkAndLoadDat(String libVersion) {
    boolean createNew = false;
    if (this.context == null) {
      Logs.e(TAG, "Context is null");
      return;
    }
    if (this.dat) {
      Logs.w(TAG, "Dat已加载...");
      return;
    }
    String    str          = baseDir + this.datfilename;
    String    hackFilePath = baseDir + this.hackfilename;
    File      datFilePath  = new File(str);
    File      hackFile     = new File(hackFilePath);
    int            versionCode  = getVersionCode();
    int            spVersionInt = getIntPref(this.version_code_key);

    // an app update or a different library version invalidates the cached dat files
    if (versionCode > spVersionInt) {
      createNew = true;
    }

    String spVersionStr = getPref(this.version_key);
    if (!spVersionStr.equals(libVersion)) {
      createNew = true;
    }

    if (createNew) {
      if (datFilePath.exists()) {
        boolean deleteDuck = datFilePath.delete();
        Logs.e(TAG, "删除算法Duck库:" + deleteDuck);
      }
      if (hackFile.exists()) {
        boolean deleteHack = hackFile.delete();
        Logs.e(TAG, "删除算法Hack库:" + deleteHack);
      }

      setStringPref(this.version_key, libVersion);
      setIntPref(this.version_code_key, versionCode);
    }
    copyAsset(this.context, this.datfilename, str);
    copyAsset(this.context, this.hackfilename, hackFilePath);
    hack = hackFile.exists();
    int ret = SsSetDatFile(str, 0, 0);
    Logs.i(TAG, "加载算法数据库完成:" + ret);
    if (!hack){
      Logs.e(TAG, "Hack.dat不存在...");
    }
    Logs.i(TAG, "dat路径：" + datFilePath.exists() + " " + str);
    if (ret >= 0) {
      this.dat = true;
    }

  }

  public int initAlgorithm(int width, int height) {
    int ret = -1;
    if (this.width == width && this.height == height && handle != 0) {
      ret = 0;
    } else {
      if (handle != 0) {
        SsMobiDexit(handle);
        handle = 0;
      }
      this.width = width;
      this.height = height;
      Logs.d(TAG, "Alginit new SsMobiDinit被调用:mWidth=" + width + ",mHeight=" + height);
      if (this.dat) {
        int[] params = new int[8];
        ret = SsMobiDinit(phandle, this.width, this.height, 1, params);
        handle = phandle[0];
        Logs.d(TAG, "初始化算法:" + ret + " 环境句柄：" + phandle[0]);
        if (ret >= 0) {
          this.initialized = true;
        }
      } else {
        Logs.e(TAG, "未加载Dat模型文件");
      }
    }
    return ret;
  }

  public native int SsMobiLicIsOk(Context context, byte[] licPath, int flag);

  public native String SsMobiVersn(int type);

  public native int SsMobiDinit(long[] handleOut, int width, int height, int mode, int[] params);

  public native int SsMobiDexit(long hd);

  public native int SsMobiFrame(byte[] frame, int flag, long hd);

  public native int SsMobiIsoGo(int cmd, int[] result, int flag, long hd);

  native int SsSetDatFile(String path, int size, int flag);

  public native int DoRotate(byte[] data, int[] size, int rotation);

  public native int JpgToRgb(byte[] jpeg, int[] width, int[] height, int[] channels, byte[] rgb, int flag);

  public native int RgbToJpg(byte[] rgb, int width, int height, byte[] jpeg, int quality, int flag);

  public native int CropImg(byte[] data, int[] rgb, byte[] jpeg, int cropWidth, int cropHeight, int quality, long hd);

  public native int MeldaVikEnter(int cmd, byte[] buf1, byte[] buf2, byte[] buf3, byte[] buf4, byte[] buf5);

  static {
    try {
      System.loadLibrary("SsDuck");
    } catch (UnsatisfiedLinkError e) {
      Logs.e(TAG, "libSsDuck.so has bad ELF magic");
    } catch (Exception e) {
      Logs.e(TAG, "loadLibrary failed");
    }

  }

  public String getPref(String key) {
    SharedPreferences     sharedPreferences = this.context.getSharedPreferences(TAG, 0);
    String                str               = sharedPreferences.getString(key, "");
    return str;
  }

  public void setStringPref(String key, String data) {
    SharedPreferences          shared = this.context.getSharedPreferences(TAG, 0);
    SharedPreferences.Editor edit   = shared.edit();
    edit.putString(key, data);
    edit.commit();
  }

  public void setIntPref(String key, Integer data) {
    SharedPreferences          sharedPreferences = this.context.getSharedPreferences(TAG, 0);
    SharedPreferences.Editor edit              = sharedPreferences.edit();
    edit.putInt(key, data);
    edit.commit();
  }

  public int getIntPref(String key) {
    SharedPreferences sharedPreferences = this.context.getSharedPreferences(TAG, 0);
    int               ret               = sharedPreferences.getInt(key, 0);
    return ret;
  }

  public boolean isHackReady() {
    return hack;
  }

  public int checkLicense() {
    int licOk;
    if (this.initialized) {
      licOk = 0;
      Logs.i(TAG, "已经激活成功");
    } else {
      // the native side expects a NUL-terminated path
      String licFilePath = baseDir + "MeldaVikLive.lic\u0000";
      licOk = this.SsMobiLicIsOk(this.context, licFilePath.getBytes(), 0);
      Logs.i(TAG, "lic status = " + licOk);
    }
    return licOk;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int getVersionCode() {
    int versionCode = 0;
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo    pi = pm.getPackageInfo(this.context.getPackageName(), 0);
      versionCode = pi.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      Logs.e(TAG, "PackageManager.NameNotFoundException");
      e.printStackTrace();
    }
    return versionCode;
  }
}
