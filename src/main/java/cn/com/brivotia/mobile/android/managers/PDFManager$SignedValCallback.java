package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Handles the getSignedValNew.do reply in the isCollaborative()-true, isPdfSignMode()-false path. The reply becomes the
 * params for doPDFcollaborateSign, with the same cert, resource and signature values.
 */
class PDFManager$SignedValCallback implements NetworkInterface.NetworkCallback {
    final String userCertID;
    final String resourceID;
    final String signature;
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$SignedValCallback(PDFManager manager, String userCertID, String resourceID, String signature, final Result.ResultListener listener) {
      this.manager = manager;
      this.userCertID = userCertID;
      this.resourceID = resourceID;
      this.signature = signature;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject from the network layer; any other type throws
      // ClassCastException here.
      onSignedValReceived((JSONObject) result);
    }


    public void onSignedValReceived(@NonNull JSONObject jsonObject) {
      manager.doPDFcollaborateSign(userCertID, resourceID, signature, jsonObject, listener);
    }

    @Override
    public void onFailed(@NonNull String error) {
      // IE1035 and the log text are shared by every signing step, so neither one tells which
      // request failed.
      Result result = new Result("IE1035", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
    }
  }
