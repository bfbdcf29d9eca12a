/*
 * Fetches the agreement PDF on a worker thread with a GET to the web server address plus pdfUrl,
 * and streams a 200 response into pdfFile through saveFile.
 */
package com.melvitix.mobilebank;

import android.util.Log;

import com.melvitix.domain.DBConfigReader;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class PdfDownloader implements Runnable
{

	final GuideActivity activity;

	PdfDownloader(GuideActivity activity)
	{
		this.activity = activity;
	}

	public void run()
	{
		HttpsURLConnection conn = null;
		try
		{
			URL url = new URL(DBConfigReader.getWebServerRequestIp()
					+ activity.pdfUrl);
			// A plain http base address makes this cast throw, and the catch turns that into
			// message 79.
			conn = (HttpsURLConnection) url
					.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			int code = conn.getResponseCode();
			Log.i("wjtest", "" + code);
			// Any other response code ends quietly, with no file saved and no message sent.
			if (code == 200)
			{
				InputStream instream = conn.getInputStream();// 拿到输入流
				try
				{
					Log.i("wjtest-getimage-strem", "" + instream);
					activity.saveFile(activity.pdfFile, instream);
				} finally
				{
					instream.close();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			activity.handler.sendEmptyMessage(79);
		} finally
		{
			if (conn != null)
				conn.disconnect();
		}
	}

}
