/*
 * Downloads the protocol document over HTTPS from the configured web server address plus the
 * activity's protocolUrl, and passes the stream to saveFile1 with pdfSavePath. The work is a
 * blocking network call, so it must run off the main thread.
 */
package com.melvitix.mobilebank;

import android.util.Log;

import com.melvitix.domain.DBConfigReader;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class DownloadFileRunnable implements Runnable {
    final MainActivity outer;

    DownloadFileRunnable(MainActivity activity) {
        this.outer = activity;
    }

    @Override
    public void run() {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(DBConfigReader.getWebServerRequestIp() + this.outer.protocolUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            int code = conn.getResponseCode();
            Log.i("wjtest", code + "");
            // A non-200 response saves nothing and sends message 79.
            if (code == 200) {
                InputStream inputStream = conn.getInputStream();
                try {
                    this.outer.saveFile1(this.outer.pdfSavePath, inputStream);
                } finally {
                    // The stream is closed even if saveFile1 throws. That exception then reaches
                    // the catch below and sends message 79.
                    inputStream.close();
                }
            } else {
                this.outer.handler.sendEmptyMessage(79);
            }
        } catch (Exception e) {
            // Any other failure, such as a malformed URL or a network error, also posts 79 to the
            // handler.
            e.printStackTrace();
            this.outer.handler.sendEmptyMessage(79);
        }
    }
}
