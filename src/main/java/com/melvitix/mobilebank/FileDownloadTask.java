/*
 * Downloads a file over HTTPS on a background thread and hands the response stream to the
 * activity's saveFile, together with the activity's downloadFilePath. The URL is the configured
 * web server base with the second element of urlParts appended. A response code other than 200, or
 * any exception along the way, sends empty message 79 to the activity handler. The stream and the
 * connection are closed in finally blocks, so both are released even when saveFile throws.
 */
package com.melvitix.mobilebank;

import android.util.Log;

import com.melvitix.domain.DBConfigReader;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class FileDownloadTask implements Runnable {
    final MainActivity.MyJavaScriptInterface jsInterface;

    private final String[] urlParts;

    FileDownloadTask(MainActivity.MyJavaScriptInterface jsInterface, String[] urlParts) {
        this.jsInterface = jsInterface;
        this.urlParts = urlParts;
    }

    @Override
    public void run() {
        try {
            // The two parts are joined with no separator added. If urlParts has fewer than two
            // elements this throws, and the catch sends 79 like any other failure.
            String downLoadIP = DBConfigReader.getWebServerRequestIp() + this.urlParts[1];
            URL httpurl = new URL(downLoadIP);
            HttpsURLConnection uRLConnection = (HttpsURLConnection) httpurl.openConnection();
            try {
                uRLConnection.setRequestMethod("GET");
                uRLConnection.setConnectTimeout(10 * 1000);
                int code = uRLConnection.getResponseCode();
                Log.i("wjtest", code + "");

                if (code == 200) {
                    InputStream inputStream = uRLConnection.getInputStream();
                    try {
                        this.jsInterface.activity.saveFile(this.jsInterface.activity.downloadFilePath, inputStream);
                    } finally {
                        inputStream.close();
                    }
                } else {
                    this.jsInterface.activity.handler.sendEmptyMessage(79);
                }
            } finally {
                uRLConnection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.jsInterface.activity.handler.sendEmptyMessage(79);
        }
    }
}
