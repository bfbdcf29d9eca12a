package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Callback for downloadSealer. The reply is read by getStamperImageResult(JSONObject).
 */
class PDFManager$SealerDownloadCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$SealerDownloadCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onSealerDownloaded((JSONObject) result);
    }


    public void onSealerDownloaded(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getStamperImageResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1033", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "签章下载失败:" + error);
    }
  }
