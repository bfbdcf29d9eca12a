/*
 * Thin public wrapper that hands the url, urlExt, destination file and callback unchanged to the
 * shared IMSSdk.networkInterface download.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.Keep;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;

import java.io.File;

@Keep
public class DownloadManager {
	public void download(String url, String urlExt, File dest, NetworkInterface.NetworkDownloadCallback callback) {
		IMSSdk.networkInterface.download(url, urlExt, dest, callback);
	}
}
