package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Final callback when both isCollaborative() and isPdfSignMode() are true. Its reply is read by getPdfUrlResult(), like the other URL
 * callbacks.
 */
class PDFManager$XtPdfUrlCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$XtPdfUrlCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onXtPdfUrlReceived((JSONObject) result);
    }


    public void onXtPdfUrlReceived(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getPdfUrlResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1035", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
    }
  }
