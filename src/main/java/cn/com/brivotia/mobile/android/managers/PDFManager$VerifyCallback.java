package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Callback for verifyPDFFile. The reply is read by getDownloadResult(), which no other callback here uses.
 */
class PDFManager$VerifyCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$VerifyCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onVerifyResult((JSONObject) result);
    }


    public void onVerifyResult(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getDownloadResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      // This uses IE1035, the same code as the signing failures. Only the log text marks it as a
      // verification failure.
      Result result = new Result("IE1035", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF验签失败:" + error);
    }
  }
