/*
 * JS bridge handler that prepares a PDF download requested by the page. It sets the local target
 * file, reads the document URL and title from the JSON data, and hands off to
 * MainActivity.startDownPdf1.
 */
package com.melvitix.mobilebank;

import android.os.Environment;
import android.util.Log;

import com.melvitix.domain.DBConfigReader;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class PdfDownloadHandler implements BridgeHandler {
    final MainActivity activity;
    
    PdfDownloadHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // The path is the app's external Pictures dir, then /, then getSDSourcePathName(), then
        // help_.pdf, with no separator added before help_.pdf. It is set even when the JSON below
        // fails.
        activity.pdfFile = new File(new StringBuilder(String.valueOf(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath())).append("/").append(DBConfigReader.getSDSourcePathName()).append("help_.pdf").toString());
        try {
            JSONObject jsonobject = new JSONObject(data);
            // getString throws when a key is absent, so without both keys the download is not
            // started and the error is only logged.
            activity.protocolUrl = jsonobject.getString("documentUrl");
            activity.privacyProtocolTitle = jsonobject.getString("documentName");
            activity.startDownPdf1();
        } catch (JSONException jsonexception) {
            Log.e("======", jsonexception.toString(), jsonexception);
        }
    }
}
