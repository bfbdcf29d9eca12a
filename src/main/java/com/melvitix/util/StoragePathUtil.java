package com.melvitix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用保存图片的路径。
 */
public class StoragePathUtil {

	/**
	 * The path of a file named name in the app's external Pictures directory.
	 */
	public static String getFilePath(Context context, String name) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator + name;
	}
}
