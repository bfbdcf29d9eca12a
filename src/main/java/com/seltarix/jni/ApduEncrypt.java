/*
 * Loads a native library for the device's primary ABI and exposes its functions as native methods.
 * It copies the library from a classpath resource into the app's private lib directory and loads
 * it from there. The private constructor does the loading, and getInstance runs that constructor
 * at most once through double-checked locking. deleteJNI removes the copied file afterwards.
 */
package com.seltarix.jni;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApduEncrypt {
    private static final String TAG = ApduEncrypt.class.getSimpleName();
    private Context appContext;
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile ApduEncrypt instance = null;

    private ApduEncrypt(Context context){
        // Keeps the application context rather than the one passed in, so the singleton holds no
        // shorter-lived context.
        appContext = context.getApplicationContext();
        loadNativeLibrary();
    }

    /**
     * jni core .so copy to lib dir
     */
    private void loadNativeLibrary(){

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            Log.d("loadJni", "ABI " + Build.CPU_ABI);
            StringBuffer libName = new StringBuffer();
            String cpuAbi = Build.CPU_ABI;
            // The leading slash makes the path absolute on the classpath; on an arm64-v8a device
            // it becomes /assets/libs/arm64-v8a/libhbCommand-jni, with no .so suffix.
            libName.append("/assets/libs/");
            libName.append(cpuAbi);
            libName.append("/libhbCommand-jni");
            inputStream = ApduEncrypt.class
                    .getResourceAsStream(libName.toString());

            File dir = getLibraryFile();

            if (!dir.exists()) {
                dir.createNewFile();
            }

            // Opening the stream truncates any copy left by an earlier run, so the file holds only
            // the bytes copied now.
            fileOutputStream = new FileOutputStream(dir);
            int count = 0;
            byte[] buffer = new byte[1024];
            while ((count = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, count);
            }
            fileOutputStream.flush();
            String libPath = dir.getAbsolutePath();
            // System.load takes the absolute path of the copied file; the stream was flushed just
            // before, so all written bytes have been handed to the file.
            System.load(libPath);

        } catch (IOException exception) {
            exception.printStackTrace();
        } finally{
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    private File getLibraryFile(){
        return new File(appContext.getDir("lib", Context.MODE_PRIVATE), "libhbCommand-jni.so");
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the same
     * object and ignore it.
     */
    public static ApduEncrypt getInstance(Context context){
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new ApduEncrypt(context);
                }
            }
        }
        return instance;
    }

    public void deleteJNI(){
        // Removes only the file; the instance stays cached, so getInstance does not copy the
        // library again in this process.
        File dir = getLibraryFile();
        if (dir.exists()) {
            dir.delete();
        }
    }


    /**
     * Implemented by the loaded library, so these can only work after the constructor's
     * System.load has succeeded.
     */
    public native String ApduCommandBuild(byte b0, int p1, int p2,
			String p3, String key, boolean p5);

    public native String getRandom(String inData);

    public native String getDeciphStr(String readData);

    public native void setReset();

    public native boolean isHaveRandom();

    public native String digest(byte algo, byte[] data);


}
