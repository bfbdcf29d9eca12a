/*
 * Launches an image picker and delivers the chosen image as a file path to a callback. SkipPhoto
 * builds the Intent and records which action it chose, and launchPicker starts it with a fixed
 * request code. The host Activity must forward results to onActivityResult and can use
 * isPhotoRequest to filter them. All state is static, so the Activity from the most recent
 * getInstance call and the last callback set are the ones used.
 */
package com.melvitix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *@description 适配Android 10以上版本选择图片的打开方式改变做的util。结果通过ResultCallback中onResult返回
 */
public class SkipPhotoUtil {
	
	private static final int REQUEST_GET_IMAGE = 905937;
	private static final int FLAG_GET_IMAGE = 0;
	
	/**
	 * Replaced on every getInstance call; results are resolved and files written with whichever
	 * Activity was passed last.
	 */
	private static Activity activity;
	private static SkipPhotoUtil instance;
	private static BaseCallback callback;
	/**
	 * Set by the most recently constructed SkipPhoto; decides whether a result is copied into a
	 * file or resolved to an existing path.
	 */
	static boolean usePickAction = false;
	
	public static SkipPhotoUtil getInstance(Activity activity) {
		SkipPhotoUtil.activity = activity;
		if (instance == null) {
			instance = new SkipPhotoUtil();
		}
		return instance;
	}
	//Uri转File
	private static String saveUriToFile(Uri srcUri) throws IOException {
		
		// Copies go to the app's external files "image" directory, named by the current time in
		// milliseconds.
		File destDir = activity.getExternalFilesDir("image");
		if (!destDir.exists()) {
			destDir.mkdir();
		}
		File destFile = new File(destDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
		ContentResolver resolver = activity.getContentResolver();
		InputStream is = resolver.openInputStream(srcUri);
		FileOutputStream fos = new FileOutputStream(destFile);
		// Copies in 1 KB chunks until read returns -1.
		byte[] buffer = new byte[1024];
		int len;
		while (true) {
			len = is.read(buffer);
			if (-1 == len) {
				break;
			}
			fos.write(buffer, 0, len);
		}
		is.close();
		fos.flush();
		fos.close();
		return destFile.getAbsolutePath();
	}
	//解析onActivityResult
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks return without calling the callback.
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {
		
		case REQUEST_GET_IMAGE:
			String path = RealPathFromUriUtils.resolvePath(activity, data.getData());
			ActivityResultCallback rs = (ActivityResultCallback)callback;
			if (callback != null) {
				// For ACTION_PICK the content is copied into an app file and that file's path is
				// returned. Otherwise the resolved path is returned, and nothing is delivered when
				// it could not be resolved.
				if (usePickAction) {
					try {
						rs.onResult(saveUriToFile(data.getData()));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					if (path != null)
						rs.onResult(path);					
				}
			} else if (rs != null) {
				rs.onActivityResult(requestCode, resultCode, data);
			}
			break;
		default:
			break;
		}
	}
	//确定接收此onActivityResult
	public static boolean isPhotoRequest(int requestCode) {
		boolean is = false;
		switch (requestCode) {
		case REQUEST_GET_IMAGE:	
			is = true;
			break;
		default:
			break;
		}
		return is;
	}
	//启动动作
	public void launchPicker(int typeFlag, Intent intent) {
		switch (typeFlag) {
		case FLAG_GET_IMAGE:
			activity.startActivityForResult(intent, REQUEST_GET_IMAGE);
			break;
		default:
			break;
		}
	}
	
	public void setCallback(BaseCallback callback) {
		SkipPhotoUtil.callback = callback;
	}
	
	/**
	 *@description 选取图片的打开方式，适配Android 10以上 
	 */
	public static class SkipPhoto extends Intent{
		
		public  SkipPhoto() {
			// Below Android 10 it uses GET_CONTENT limited to PNG; from Android 10 on it uses
			// ACTION_PICK on the external images collection.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
				setAction(Intent.ACTION_GET_CONTENT);
				addCategory(Intent.CATEGORY_OPENABLE);
				setType("image/png");
				SkipPhotoUtil.usePickAction = false;
			} else {
				setAction(Intent.ACTION_PICK);
				setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				SkipPhotoUtil.usePickAction = true;
			}
		}
	}
	
}
