package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Shared by register and update, so IE1032 and the log text do not say which of the two failed.
 * The reply is read by getSignResult().
 */
class PDFManager$SealerUploadCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$SealerUploadCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onSealerUploaded((JSONObject) result);
    }


    public void onSealerUploaded(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getSignResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1032", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "签章上传失败:" + error);
    }
  }
