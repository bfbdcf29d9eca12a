package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Final callback when isCollaborative() is false. The reply is read by getPdfUrlResult(), the same way CollaborateUrlCallback
 * and XtPdfUrlCallback read theirs.
 */
class PDFManager$PdfUrlCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$PdfUrlCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onPdfUrlReceived((JSONObject) result);
    }


    public void onPdfUrlReceived(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getPdfUrlResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1035", error);
      // The caller is told before the log line is written, so the result still arrives even if
      // logging throws.
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
    }
  }
