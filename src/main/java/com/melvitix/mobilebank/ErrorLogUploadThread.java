/*
 * Uploads one client error report, on its own thread, as a GET query to ClientErrorLog.do under
 * getClientLogPath. The message joins key:value pairs separated by semicolons: bank id, user
 * sequence, the encoded error text, device platform and model, SDK level, a timestamp and the
 * device number.
 */
package com.melvitix.mobilebank;

import com.melvitix.domain.DBConfigReader;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class ErrorLogUploadThread extends Thread {
    final MainActivity outer;
    private final String errorInfo;

    ErrorLogUploadThread(MainActivity activity, String errorInfo) {
        this.outer = activity;
        this.errorInfo = errorInfo;
    }

    @Override
    public void run() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Takes the text between the first '=' and the next '&', so x?bankid=123&k=v gives
            // 123. Without an '=', the index throws and nothing is uploaded.
            String bankId = DBConfigReader.getUrlCheckSSlCert().split("=")[1].split("&")[0];
            Date date = new Date();
            StringBuilder messageInfo = new StringBuilder();
            // Only the error text is URL-encoded, after its spaces and dots are removed. A null
            // platform or model becomes unknow.
            messageInfo.append("Message=").append("bankid:" + bankId + ";").append("userSeq:" + MainActivity.RZuserNameAndSeq + ";").append("CSII.error:" + URLEncoder.encode(this.errorInfo.replace(" ", "").replace(".", ""), "UTF-8") + ";").append("DeviceType:" + (this.outer.util.getPlatformName() == null ? "unknow" : this.outer.util.getPlatformName().replace(" ", "")) + ";").append("Model:" + (this.outer.util.getDeviceModel() == null ? "unknow" : this.outer.util.getDeviceModel().replace(" ", "")) + ";").append("AndroidSDKVersion:" + this.outer.util.getSdkVersion() + ";").append("Time:" + sdf.format(date) + ";").append("DeviceID:" + this.outer.getDeviceNo());
            String params = "/ClientErrorLog.do?" + messageInfo.toString();
            StringBuilder url = new StringBuilder();
            url.append(this.outer.getClientLogPath());
            url.append(params);
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpResponse response = client.execute(new HttpGet(url.toString()));
                if (response.getStatusLine().getStatusCode() == 200) {
                    // The body is read and discarded; the status is not reported anywhere.
                    EntityUtils.toString(response.getEntity());
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            // Every failure is only printed, so callers never learn whether the upload happened.
            e.printStackTrace();
        }
    }
}
