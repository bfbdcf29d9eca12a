package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Callback for downloadPDF. The reply is read by d(JSONObject), which is not the d(String) that
 * randomFromQR calls. Failures are reported as IE1034.
 */
class PDFManager$PdfDownloadCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$PdfDownloadCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onPdfDownloaded((JSONObject) result);
    }


    public void onPdfDownloaded(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getUrlResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1034", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF下载失败:" + error);
    }
  }
