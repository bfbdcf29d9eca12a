package com.melvitix.powerssl;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Blocking HTTPS POST for the app's requests. Headers are "Name:Value" strings. A failed exchange
 * gives an empty body with code 0 instead of an exception.
 */
public class SslUtil {

	private static final String TAG = "SslUtil";

	public static SslBean postHttpData(String url, byte[] data, int length, String[] headers,
			int headerCount, SSLSocketFactory socketFactory) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (socketFactory != null && conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
			}
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			for (int i = 0; i < headerCount; i++) {
				int colon = headers[i].indexOf(':');
				conn.setRequestProperty(headers[i].substring(0, colon), headers[i].substring(colon + 1));
			}
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data, 0, length);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				try {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			}
			return new SslBean(code, body.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, "POST " + url + " failed", e);
			return new SslBean(0, new byte[0]);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
