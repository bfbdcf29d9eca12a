package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

/**
 * Receives the signature result for a new seal. Only "000000" continues to the upload. Any other
 * result goes back to the caller unchanged and is logged.
 */
class PDFManager$RegisterSealerListener implements Result.ResultListener {
    final String userCertID;
    final String seal;
    final int type;
    final String name;
    final PDFManager manager;
    final Result.ResultListener resultListener;

    PDFManager$RegisterSealerListener(PDFManager manager, String userCertID, String seal, int type, String name, final Result.ResultListener resultListener) {
      this.manager = manager;
      this.userCertID = userCertID;
      this.seal = seal;
      this.type = type;
      this.name = name;
      this.resultListener = resultListener;
    }


    @Override
    public void handleResult(Result resutl) {
      if (!TextUtils.equals("000000", resutl.getResultID())) {
        resultListener.handleResult(resutl);
        IMSSdk.mLogger.log(Level.SEVERE, "签章注册失败:" + resutl.toString());
        return;
      }
      // On success the code takes the result description as the signature value and uploads it
      // with the seal string.
      String signature = resutl.getResultDesc();
      manager.doSealerUpload(userCertID, seal, signature, type, name, false, resultListener);
    }
  }
