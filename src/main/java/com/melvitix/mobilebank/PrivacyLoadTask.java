/*
 * Loads the privacy and service agreement texts on a worker thread for the new guide screen. The
 * map query address is turned into the GetPrivacyProtocol.do endpoint and its XML reply is parsed
 * by Client element. The first entry's titles and contents are copied into the activity, agreeCode
 * and disagreeCode are set, and an empty message is posted to the activity's handler.
 */
package com.melvitix.mobilebank;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.XmlListParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

class PrivacyLoadTask implements Runnable {
	
	final GuideNewActivity activity;
	
	PrivacyLoadTask(GuideNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = new Message();
		Bundle b = new Bundle();
		HttpURLConnection conn = null;
		try {

			StringBuffer mapQryURLstrB = new StringBuffer(DBConfigReader.getLocalMapAddr_XML()
					.replace("MBankMapQry.do", "GetPrivacyProtocol.do"));
			String string = mapQryURLstrB.toString();

			URL url = new URL(string);
			Log.d("getPrivacy=", string);

			URLConnection blogConnection = url.openConnection();
			conn = (HttpURLConnection) blogConnection;

			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("GET");
			// A reply other than 200 sends no message at all.
			if (conn.getResponseCode() == 200) {
				InputStream responseStream = blogConnection.getInputStream();
				List<HashMap<String, String>> userData;
				try {
					userData = XmlListParser
							.parse(responseStream, "Client");
				} finally {
					responseStream.close();
				}
				// If any of the five keys is missing, replace throws on null. The catch logs it,
				// no message is sent, and only the fields set before that point are updated.
				if (userData.size() > 0) {

					// Each % is doubled, so 50% is stored as 50%%.
					activity.firstHtml = userData.get(0).get("ProContent")
							.replace("%", "%%");
					activity.firstTitle = userData.get(0).get("ProTitle").replace("%", "%%");

					activity.agreeHtml = userData.get(0).get("ProTip")
							.replace("%", "%%");

					activity.secondTitle = userData.get(0)
							.get("SerProTitle").replace("%", "%%");

					activity.secondHtml = userData.get(0)
							.get("SerProContent").replace("%", "%%");

					// Code 1 means the text is present and 2 that it is missing; an empty reply
					// sets both codes to 2.
					if (!activity.firstTitle.isEmpty()
							&& !activity.firstHtml.isEmpty()) {
						activity.agreeCode = 1;
					} else {

						activity.agreeCode = 2;
					}

					if (!activity.secondTitle.isEmpty()) {

						activity.disagreeCode = 1;

					} else {
						activity.disagreeCode = 2;
					}

				} else {
					activity.agreeCode = 2;
					activity.disagreeCode = 2;
				}

				msg.setData(b);

				activity.handler.sendMessage(msg);

			}
		} catch (Exception e) {
			Log.e("GuideActivity=", "网络连接错误，获取响应码失败！");
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
