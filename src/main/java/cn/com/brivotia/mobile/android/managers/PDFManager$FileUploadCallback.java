package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Callback for randomFromFile. The reply is read by getRandomResult(). Failures are reported as IE1031, a code
 * no other call in this manager uses.
 */
class PDFManager$FileUploadCallback implements NetworkInterface.NetworkCallback {
    final PDFManager manager;
    final Result.ResultListener listener;

    PDFManager$FileUploadCallback(PDFManager manager, final Result.ResultListener listener) {
      this.manager = manager;
      this.listener = listener;
    }


    @Override
    public void onSucceed(@NonNull Object result) {
      // The cast expects a JSONObject; any other type throws ClassCastException instead of
      // reaching onFailed.
      onFileUploaded((JSONObject) result);
    }

    public void onFileUploaded(@NonNull JSONObject jsonObject) {
      listener.handleResult(manager.imsPDFAction.getRandomResult(jsonObject));
    }

    @Override
    public void onFailed(@NonNull String error) {
      Result result = new Result("IE1031", error);
      listener.handleResult(result);
      IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:" + error);
    }
  }
