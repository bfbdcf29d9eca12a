package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Handles the reply from initPdfData.do or getPdfData.do. That JSON becomes the params for
 * doSignPDF, and the resource and signature values are carried through unchanged.
 */
class PDFManager$SignDigestCallback implements NetworkInterface.NetworkCallback {
    final String userCertID;
    final String resourceID;
    final String signature;
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$SignDigestCallback(PDFManager manager, String userCertID, String resourceID, String signature, final Result.ResultListener listener) {
      this.manager = manager;
      this.userCertID = userCertID;
      this.resourceID = resourceID;
      this.signature = signature;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onSignValueReceived((JSONObject) result);
    }


    public void onSignValueReceived(@NonNull JSONObject jsonObject) {
      manager.doSignPDF(userCertID, resourceID, signature, jsonObject, listener);
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1035", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
    }
  }
