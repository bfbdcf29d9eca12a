/*
 * Background task that fetches the privacy and service agreements with an HTTP GET and parses the
 * XML Client records. It stores the titles and bodies on PrivacyHelp, sets agreeCode and
 * disagreeCode, and then sends a blank message to its handler. Only a 200 response reaches the
 * handler; other status codes, timeouts and parse errors are logged and send nothing.
 */
package com.melvitix.mobilebank;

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

/**
 * <p>
 * 后台加载隐私协议及用户服务协议{@linkplain PrivacyProtocolLoader}
 * </p>
 */
class PrivacyProtocolLoader implements Runnable {

    final PrivacyHelp helper;

    PrivacyProtocolLoader(PrivacyHelp helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        Message msg = new Message();
        HttpURLConnection httpConnection = null;
        try {
            StringBuffer sbuf = new StringBuffer();
            // The endpoint comes from the configured map query address by substituting the
            // endpoint name.
            sbuf.append(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetPrivacyProtocol.do"));
            String setBaseUrl = sbuf.toString();
            URL url = new URL(setBaseUrl);
            Log.d("getPrivacy=", setBaseUrl);
            URLConnection urlc = url.openConnection();
            httpConnection = (HttpURLConnection) urlc;
            // Ten-second connect and read limits keep this thread from blocking indefinitely on an
            // unreachable server.
            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.setRequestMethod("GET");
            int code = httpConnection.getResponseCode();
            if (code == 200) {
                List<HashMap<String, String>> getdata;
                // urlc and httpConnection are the same object, so this reads the response of the
                // request above.
                InputStream in = urlc.getInputStream();
                try {
                    getdata = XmlListParser.parse(in, "Client");
                } finally {
                    // The stream is closed even if parsing throws, and the outer finally then
                    // disconnects.
                    in.close();
                }
                if (getdata.size() > 0) {
                    // Only the first record is used, and each % is doubled, so "5%" becomes "5%%".
                    // A missing key makes get return null, and the replace call then throws into
                    // the catch before any message is sent.
                    helper.firstHtml = getdata.get(0).get("ProContent").replace("%", "%%");
                    helper.firstTitle = getdata.get(0).get("ProTitle").replace("%", "%%");
                    helper.agreeHtml = getdata.get(0).get("ProTip").replace("%", "%%");
                    helper.secondTitle = getdata.get(0).get("SerProTitle").replace("%", "%%");
                    helper.secondHtml = getdata.get(0).get("SerProContent").replace("%", "%%");

                    // agreeCode is 1 only when both the privacy title and the content are
                    // non-empty, and 2 otherwise, including when no record came back.
                    if (!helper.firstTitle.isEmpty() && !helper.firstHtml.isEmpty()) {
                        helper.agreeCode = 1;
                    } else {
                        helper.agreeCode = 2;
                    }

                    //用户服务协议是否为空
                    if (!helper.secondTitle.isEmpty()) {
                        // disagreeCode depends only on the service title: 1 when it is present, 2
                        // when it is empty.
                        helper.disagreeCode = 1;
                    } else {
                        helper.disagreeCode = 2;
                    }

                } else {
                    helper.agreeCode = 2;
                    helper.disagreeCode = 2;
                }
                // The message is sent after every field is assigned, so the handler sees complete
                // values.
                helper.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.e("GuideActivity=", "网络连接错误，获取响应码失败！");
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
    }
}
