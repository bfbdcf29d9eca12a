package com.melvitix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 应用图片目录下的文件路径
 */
public class StoragePathUtil {

    public static String getFilePath(Context context, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator + fileName;
    }
}
