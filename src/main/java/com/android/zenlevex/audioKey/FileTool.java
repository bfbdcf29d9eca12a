/*
 * File helpers. copyFile streams one file path to another and swallows every error. makeFilePath
 * copies a bundled asset into the app's data directory and returns the new path.
 */
package com.android.zenlevex.audioKey;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {
	// 拷贝文件
	public static void copyFile(String oldPath, String newPath) {
		// A missing source file makes the copy a silent no-op. I/O errors are printed, not thrown,
		// so the caller cannot tell whether the copy happened.
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				try {
					FileOutputStream fs = new FileOutputStream(newPath);
					try {
						byte[] buffer = new byte[1444];
						while ((byteread = inStream.read(buffer)) != -1) {
							bytesum += byteread;
							// Prints the running total after each chunk, for example 1444, then
							// 2888 for a file larger than two buffers.
							System.out.println(bytesum);
							fs.write(buffer, 0, byteread);
						}
					} finally {
						fs.close();
					}
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites any existing copy on every call. With package "x" and asset "a.db" it writes and
	 * returns "/data/data/x/a.db". Asset or write errors propagate as IOException.
	 */
	public static String makeFilePath(Context context, String fileName)
			throws IOException {
		String filePath = "/data/data/" + context.getPackageName()
				+ File.separator;

		int length = -1;
		InputStream is_db = context.getAssets().open(fileName);
		try {
			OutputStream fos_db = new FileOutputStream(new StringBuilder(filePath).append(fileName).toString());
			try {
				byte[] buffer = new byte[1024];
				while ((length = is_db.read(buffer)) > 0) {
					fos_db.write(buffer, 0, length);
				}
				fos_db.flush();
			} finally {
				fos_db.close();
			}
		} finally {
			is_db.close();
		}

		return new StringBuilder(filePath).append(fileName).toString();
	}
}
