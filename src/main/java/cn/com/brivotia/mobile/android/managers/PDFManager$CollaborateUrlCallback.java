package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Final callback of the four-step path through getSignedValNew.do. It reads the reply with getPdfUrlResult(),
 * just as the other signing endpoints do.
 */
class PDFManager$CollaborateUrlCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$CollaborateUrlCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onCollaborateUrlReceived((JSONObject) result);
    }


    public void onCollaborateUrlReceived(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getPdfUrlResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      // Shares IE1035 with every signing step, so the code does not show which request failed.
      Result result = new Result("IE1035", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
    }
  }
