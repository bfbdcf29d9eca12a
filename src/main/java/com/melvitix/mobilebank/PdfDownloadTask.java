package com.melvitix.mobilebank;

import android.os.Environment;

import com.melvitix.domain.DBConfigReader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads the face-recognition protocol PDF (a path on the bank server) into the app's
 * Pictures folder and hands the stream to saveFile1, which sends 1004 or 1002. Any failure sends
 * 1002.
 */
class PdfDownloadTask implements Runnable {

    final FaceAuthActivity activity;
    final String url;

    PdfDownloadTask(FaceAuthActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(DBConfigReader.getWebServerRequestIp() + url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10 * 1000);
            if (conn.getResponseCode() == 200) {
                activity.file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/" + DBConfigReader.getSDSourcePathName() + "rlsb.pdf");
                InputStream inputStream = conn.getInputStream();
                activity.saveFile1(activity.file, inputStream);
                inputStream.close();
            } else {
                activity.handler.sendEmptyMessage(1002);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(1002);
        }
    }
}
