package cn.com.brivotia.mobile.android.managers;

import android.graphics.Rect;
import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

/**
 * Holds every signPDF argument until the PIN check returns. Only "000000" leads to doPDFDigest.
 */
class PDFManager$VerifyPinListener implements Result.ResultListener {
    final String userCertID;
    final String resourceID;
    final int page;
    final String signature;
    final String signName;
    final int xpoint;
    final PDFManager manager;
    final Rect pdfRect;
    final String signBase;
    final Result.ResultListener listener;

    PDFManager$VerifyPinListener(PDFManager manager, String userCertID, String resourceID, int page, String signature, String signName, int xpoint, Rect pdfRect, String signBase, final Result.ResultListener listener) {
      this.manager = manager;
      this.userCertID = userCertID;
      this.resourceID = resourceID;
      this.page = page;
      this.signature = signature;
      this.signName = signName;
      this.xpoint = xpoint;
      this.pdfRect = pdfRect;
      this.signBase = signBase;
      this.listener = listener;
    }


    @Override
    public void handleResult(Result result) {
      if (!TextUtils.equals("000000", result.getResultID())) {
        // The caller gets the PIN result unchanged, and unlike the other failure paths nothing is
        // logged.
        listener.handleResult(result);
        return;
      }
      manager.doPDFDigest(userCertID, resourceID, page, signature, signName, xpoint, pdfRect, signBase, listener);
    }
  }
