/*
 * Runs PDF and seal operations against a server for an Android SDK. Each public call builds a
 * parameter map through the shared IMSPDFAction. If the map is null it reports that helper's
 * getResult() at once. Otherwise it posts to a path under IMSSdk.APP_NAME through
 * IMSSdk.networkInterface, and a nested callback turns the JSON reply into a Result for the
 * caller's listener. Seal register and update first sign the seal string through SignManager and
 * then upload it. PDF signing is a chain of listener and callback objects: PIN check, digest
 * request, then one or two more posts, with the per-request values carried in their fields.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSPDFAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

@Keep
public class PDFManager {
    /**
     * Package-private so the nested callbacks can reach it through manager.imsPDFAction. It builds
     * every request map, parses every reply and supplies the mode flags. It also holds the error
     * that getResult() reports after a failed build, so a build call and the getResult() that
     * follows must be made on this same instance with nothing between them.
     */
    IMSPDFAction imsPDFAction;
    /**
     * Used only by registeSealer and updateSealer, to sign the seal string before it is uploaded.
     */
    private SignManager signManager;

    /**
     * Both helpers get the caller's context, but signPDF builds its CertManager from
     * IMSSdk.mContext, not from this context.
     */
    public PDFManager(Context mContext) {
        imsPDFAction = new IMSPDFAction(mContext);
        signManager = new SignManager(mContext);
    }

    /**
     * Posts the certificate ID and resource ID that buildUrlParams puts in the map. The listener
     * is called exactly once, either synchronously below or later from PdfDownloadCallback.
     */
    public void downloadPDF(@NonNull String userCertID, @NonNull String resourceID, @NonNull final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildUrlParams(userCertID, resourceID);
        // A null map means the build failed. The listener is then called on the caller's thread
        // with no request sent, and the error comes from getResult() on the same helper.
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        // The path is "/" plus APP_NAME plus a fixed suffix. For example, an APP_NAME of "ims"
        // gives "/ims/stamper/sign/pdf/plain/download".
        String url = "/" + IMSSdk.APP_NAME + "/stamper/sign/pdf/plain/download";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PdfDownloadCallback(this, listener));
    }

    public void verifyPDFFile(String userCertID, File pdf, final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildSignedPdfParams(userCertID, pdf);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/sign/pdfSignedVerifyContent.do";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new VerifyCallback(this, listener));
    }

    /**
     * Sends the file through buildUploadPdfParams. The reply is handled by FileUploadCallback.
     */
    public void randomFromFile(@NonNull String userCertID, @NonNull File filePath, @NonNull final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildUploadPdfParams(userCertID, filePath);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/stamper/qrcode/image/get/base64";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new FileUploadCallback(this, listener));
    }

    /**
     * Synchronous with no network call. Whatever parseQrCodeData() returns goes straight back to the caller.
     */
    public String randomFromQR(String qrValue) {
        return imsPDFAction.parseQrCodeData(qrValue);
    }

    /**
     * The first step turns the file into a seal string. If that string is null or empty,
     * getResult() is reported and nothing is signed. If not, its bytes are signed through
     * SignManager, and RegisterSealerListener carries the seal, type and name on to doSealerUpload
     * with isUpdate false.
     */
    public void registeSealer(@NonNull String userCertID, @NonNull String pwd, @NonNull File filePath, int type, @NonNull String name, @NonNull final Result.ResultListener resultListener) {
        String seal = imsPDFAction.encodeStampImage(filePath);
        // TextUtils.isEmpty is true for both null and "", so either one stops the flow here.
        if (TextUtils.isEmpty(seal)) {
            resultListener.handleResult(imsPDFAction.getResult());
            return;
        }
        //进行签名
        signManager.sign(userCertID, pwd, seal.getBytes(), 0, new RegisterSealerListener(this, userCertID, seal, type, name, resultListener));
    }

    /**
     * Same two steps as registeSealer. The one difference is UpdateSealerListener, which passes
     * isUpdate true, so the upload goes to update.do instead of register.
     */
    public void updateSealer(@NonNull String userCertID, @NonNull String pwd, @NonNull File filePath, int type, @NonNull String name, @NonNull final Result.ResultListener resultListener) {
        String seal = imsPDFAction.encodeStampImage(filePath);
        if (TextUtils.isEmpty(seal)) {
            resultListener.handleResult(imsPDFAction.getResult());
            return;
        }
        //进行签名
        signManager.sign(userCertID, pwd, seal.getBytes(), 0, new UpdateSealerListener(this, userCertID, seal, type, name, resultListener));
    }

    /**
     * Sends the signature ID and type through buildDownloadStampParams. The reply is read by
     * SealerDownloadCallback.
     */
    public void downloadSealer(@NonNull String signatureID, int type, @NonNull final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildDownloadStampParams(signatureID, type);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/stamper/stamper/get";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new SealerDownloadCallback(this, listener));
    }

    //先校验PIN，成功后再请求PDF摘要
    public void signPDF(@NonNull final String userCertID, @NonNull String resourceID, int page, @NonNull String signature, @NonNull String signName, int xpoint, @NonNull android.graphics.Rect pdfRect, @NonNull String signBase, @NonNull final Result.ResultListener listener) {
        // A new CertManager is made on every call, and no state is kept between signing attempts
        // on it.
        CertManager certManager = new CertManager(IMSSdk.mContext);
        // VerifyPinListener holds all nine signing arguments so that doPDFDigest can receive them
        // unchanged once the PIN check succeeds.
        certManager.verifyPIN(userCertID, resourceID, new VerifyPinListener(this, userCertID, resourceID, page, signature, signName, xpoint, pdfRect, signBase, listener));
    }

    /**
     * Second signing step, reached only after the PIN check returns "000000". initPdfData.do is
     * used only when isCollaborative() and isPdfSignMode() are both true. The reply is passed to doSignPDF.
     */
    final void doPDFDigest(@NonNull String userCertID, @NonNull String resourceID, int page, @NonNull String signature, @NonNull String signName, int xpoint, @NonNull android.graphics.Rect pdfRect, @NonNull String signBase, @NonNull Result.ResultListener listener) {
        // The map carries the placement values (page, xpoint, pdfRect) and signBase. resourceID is
        // not in it and is carried only in SignDigestCallback for the later steps.
        Map<String, String> args = imsPDFAction.buildPdfDigestParams(userCertID, signature, page, signName, xpoint, pdfRect, signBase);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url;
        // This flag test must match the one in doSignPDF. If the flags changed between the two
        // steps, an initPdfData.do reply could reach getSignedValNew.do or getPdfUrl, or a
        // getPdfData.do reply could reach getXTPdfUrl.do.
        if (imsPDFAction.isCollaborative() && imsPDFAction.isPdfSignMode()) {
            url = "/pdf/initPdfData.do";
        } else {
            url = "/pdf/getPdfData.do";
        }
        // The suffix is chosen first and the app prefix added after. With APP_NAME "ims", for
        // example, the collaborative sign mode posts to "/ims/pdf/initPdfData.do".
        url = "/" + IMSSdk.APP_NAME + url;
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new SignDigestCallback(this, userCertID, resourceID, signature, listener));
    }

    /**
     * Third step. It branches on the same isCollaborative() and isPdfSignMode() flags as doPDFDigest, so the two steps must
     * agree. If both are true it calls getXTPdfUrl.do and stops there. If only isCollaborative() is true it
     * calls getSignedValNew.do and then doPDFcollaborateSign. If isCollaborative() is false it calls getPdfUrl
     * and stops there.
     */
    final void doSignPDF(@NonNull String userCertID, @NonNull String resourceID, @NonNull String signature, @NonNull JSONObject params, @NonNull Result.ResultListener listener) {
        // params is the whole digest reply passed in by SignDigestCallback. Its result code is not
        // checked here, so each builder below gets the raw JSON.
        if (imsPDFAction.isCollaborative()) {
            if (imsPDFAction.isPdfSignMode()) {
                // In this branch the signature, resource and digest reply all go into one
                // server-side request.
                Map<String, String> args = imsPDFAction.buildServerSignParams(userCertID, resourceID, signature, params);
                if (args == null) {
                    listener.handleResult(imsPDFAction.getResult());
                    return;
                }
                String url = "/" + IMSSdk.APP_NAME + "/pdf/getXTPdfUrl.do";
                //进行网络请求
                IMSSdk.networkInterface.httpPost(url, args, new XtPdfUrlCallback(this, listener));
            } else {
                // Only the cert ID and digest reply are sent. resourceID and signature wait in
                // SignedValCallback until doPDFcollaborateSign needs them.
                Map<String, String> args = imsPDFAction.buildSignInitParams(userCertID, params);
                if (args == null) {
                    listener.handleResult(imsPDFAction.getResult());
                    return;
                }
                String url = "/" + IMSSdk.APP_NAME + "/user/getSignedValNew.do";
                //进行网络请求
                IMSSdk.networkInterface.httpPost(url, args, new SignedValCallback(this, userCertID, resourceID, signature, listener));
            }

        } else {
            // This is the same URL as in doPDFcollaborateSign, but it uses
            // buildPdfSignResultParams and is read by PdfUrlCallback.
            Map<String, String> args = imsPDFAction.buildPdfSignResultParams(userCertID, resourceID, signature, params);
            if (args == null) {
                listener.handleResult(imsPDFAction.getResult());
                return;
            }
            String url = "/" + IMSSdk.APP_NAME + "/pdf/getPdfUrl";
            //进行网络请求
            IMSSdk.networkInterface.httpPost(url, args, new PdfUrlCallback(this, listener));
        }
    }

    /**
     * Reached only from SignedValCallback. It posts to the same getPdfUrl path as the isCollaborative()-false
     * branch of doSignPDF, but builds its arguments differently.
     */
    final void doPDFcollaborateSign(@NonNull String userCertID, @NonNull String resourceID, @NonNull String signature, @NonNull JSONObject params, @NonNull Result.ResultListener listener) {
        // params here is the getSignedValNew.do reply, not the digest reply that doSignPDF
        // received.
        Map<String, String> args = imsPDFAction.buildPdfSignParams(userCertID, resourceID, signature, params);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/pdf/getPdfUrl";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new CollaborateUrlCallback(this, listener));
    }

    /**
     * Shared by register and update. image is the seal string and signature is the resultDesc of a
     * successful sign.
     */
    final void doSealerUpload(@NonNull String userCertID, String image, String signature, int type, String name, boolean isUpdate, @NonNull Result.ResultListener listener) {
        Map<String, String> args = imsPDFAction.buildUploadStampParams(userCertID, image, signature, type, name);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        // With APP_NAME "ims", isUpdate true gives "/ims/stamper/cert/update.do" and false gives
        // "/ims/stamper/cert/register".
        String url = "/" + IMSSdk.APP_NAME + (isUpdate ? "/stamper/cert/update.do" : "/stamper/cert/register");
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new SealerUploadCallback(this, listener));
    }

    /**
     * Callback for downloadPDF. The reply is read by getUrlResult(JSONObject), which is not the parseQrCodeData(String) that
     * randomFromQR calls. Failures are reported as IE1034.
     */
    static class PdfDownloadCallback implements NetworkInterface.NetworkCallback {
      /**
       * Each callback keeps the manager so it can use the shared imsPDFAction when the reply
       * arrives.
       */
      final PDFManager manager;
      final Result.ResultListener listener;

      PdfDownloadCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      /**
       * The network layer delivers replies as Object. Every callback here casts the reply to
       * JSONObject, so any other type throws ClassCastException before the listener runs.
       */
      @Override
      public void onSucceed(@NonNull Object result) {
        onPdfDownloaded((JSONObject) result);
      }


      public void onPdfDownloaded(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsPDFAction.getUrlResult(jsonObject));
      }

      /**
       * Each onFailed wraps the error text in a new Result with a fixed code, notifies the
       * listener first and then logs at SEVERE. A failure in the logger therefore cannot stop the
       * caller from being told.
       */
      @Override
      public void onFailed(@NonNull String error) {
        Result result = new Result("IE1034", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "PDF下载失败:" + error);
      }
    }

    /**
     * Callback for verifyPDFFile. The reply is read by getDownloadResult(), which no other callback here uses.
     */
    static class VerifyCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      VerifyCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      /**
       * Same cast pattern as the other callbacks. The verify reply goes only to getDownloadResult.
       */
      @Override
      public void onSucceed(@NonNull Object result) {
        onVerifyResult((JSONObject) result);
      }


      public void onVerifyResult(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsPDFAction.getDownloadResult(jsonObject));
      }

      @Override
      public void onFailed(@NonNull String error) {
        // IE1035 is also the code used by every signing-step callback, so a listener cannot tell a
        // verify failure from a signing failure by the code alone.
        Result result = new Result("IE1035", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "PDF验签失败:" + error);
      }
    }

    /**
     * Callback for randomFromFile. The reply is read by getRandomResult(). Failures are reported as IE1031, a code
     * no other call in this manager uses.
     */
    static class FileUploadCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      FileUploadCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      /**
       * The cast reply is passed to getRandomResult, and its Result goes straight to the caller.
       */
      @Override
      public void onSucceed(@NonNull Object result) {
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

    /**
     * Result listener for the SignManager.sign call made by registeSealer. It keeps the upload
     * values that the sign result does not contain, so the upload can be built once signing
     * succeeds.
     */
    static class RegisterSealerListener implements Result.ResultListener {
      final String userCertID;
      final String seal;
      final int type;
      final String name;
      final PDFManager manager;
      final Result.ResultListener resultListener;

      RegisterSealerListener(PDFManager manager, String userCertID, String seal, int type, String name, final Result.ResultListener resultListener) {
        this.manager = manager;
        this.userCertID = userCertID;
        this.seal = seal;
        this.type = type;
        this.name = name;
        this.resultListener = resultListener;
      }


      @Override
      public void handleResult(Result resutl) {
        // "000000" is the success code tested throughout this manager. Any other ID, including
        // null, which TextUtils.equals treats as unequal, goes to the caller unchanged and is
        // logged.
        if (!TextUtils.equals("000000", resutl.getResultID())) {
          resultListener.handleResult(resutl);
          IMSSdk.mLogger.log(Level.SEVERE, "签章注册失败:" + resutl.toString());
          return;
        }
        // On success the signature value travels in the result description, not in a separate
        // field. Whatever that text holds is what gets uploaded.
        String signature = resutl.getResultDesc();
        manager.doSealerUpload(userCertID, seal, signature, type, name, false, resultListener);
      }
    }

    /**
     * Same as RegisterSealerListener except for the log text and the isUpdate true passed on,
     * which picks the update.do path.
     */
    static class UpdateSealerListener implements Result.ResultListener {
      final String userCertID;
      final String seal;
      final int type;
      final String name;
      final PDFManager manager;
      final Result.ResultListener resultListener;

      UpdateSealerListener(PDFManager manager, String userCertID, String seal, int type, String name, final Result.ResultListener resultListener) {
        this.manager = manager;
        this.userCertID = userCertID;
        this.seal = seal;
        this.type = type;
        this.name = name;
        this.resultListener = resultListener;
      }


      @Override
      public void handleResult(Result resutl) {
        // Same success test as registration. A failed sign never reaches the upload.
        if (!TextUtils.equals("000000", resutl.getResultID())) {
          resultListener.handleResult(resutl);
          IMSSdk.mLogger.log(Level.SEVERE, "签章更新失败:" + resutl.toString());
          return;
        }
        String signature = resutl.getResultDesc();
        manager.doSealerUpload(userCertID, seal, signature, type, name, true, resultListener);
      }
    }

    /**
     * Callback for downloadSealer. The reply is read by getStamperImageResult(JSONObject).
     */
    static class SealerDownloadCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      SealerDownloadCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      /**
       * The cast reply is read by getStamperImageResult, and its Result is passed on as is.
       */
      @Override
      public void onSucceed(@NonNull Object result) {
        onSealerDownloaded((JSONObject) result);
      }


      public void onSealerDownloaded(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsPDFAction.getStamperImageResult(jsonObject));
      }

      @Override
      public void onFailed(@NonNull String error) {
        // IE1033 is the code only for a failed seal download request. A null map from the build is
        // reported through getResult() instead.
        Result result = new Result("IE1033", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "签章下载失败:" + error);
      }
    }

    /**
     * First link of the signPDF chain. It holds every signing argument because
     * CertManager.verifyPIN only reports a Result and passes none of them back.
     */
    static class VerifyPinListener implements Result.ResultListener {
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

      VerifyPinListener(PDFManager manager, String userCertID, String resourceID, int page, String signature, String signName, int xpoint, Rect pdfRect, String signBase, final Result.ResultListener listener) {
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
        // A failed PIN check goes to the caller unchanged. Unlike the seal listeners, this one
        // does not log the failure.
        if (!TextUtils.equals("000000", result.getResultID())) {
          listener.handleResult(result);
          return;
        }
        // Only a "000000" result starts the digest request. Any other result ends the chain here.
        manager.doPDFDigest(userCertID, resourceID, page, signature, signName, xpoint, pdfRect, signBase, listener);
      }
    }

    /**
     * Second link of the chain. It carries resourceID and signature past the digest request,
     * because doSignPDF needs them but the digest map did not include resourceID.
     */
    static class SignDigestCallback implements NetworkInterface.NetworkCallback {
      final String userCertID;
      final String resourceID;
      final String signature;
      final PDFManager manager;
      final Result.ResultListener listener;

      SignDigestCallback(PDFManager manager, String userCertID, String resourceID, String signature, final Result.ResultListener listener) {
        this.manager = manager;
        this.userCertID = userCertID;
        this.resourceID = resourceID;
        this.signature = signature;
        this.listener = listener;
      }


      @Override
      public void onSucceed(@NonNull Object result) {
        onSignValueReceived((JSONObject) result);
      }


      public void onSignValueReceived(@NonNull JSONObject jsonObject) {
        // The digest reply is not parsed into a Result here. The whole object goes on as params,
        // so a reply that reports an error still reaches the next request.
        manager.doSignPDF(userCertID, resourceID, signature, jsonObject, listener);
      }

      @Override
      public void onFailed(@NonNull String error) {
        // Every failure in the signing chain after the PIN check uses IE1035 and the same log
        // text, so the code does not show which request failed.
        Result result = new Result("IE1035", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
      }
    }

    /**
     * Final callback when both isCollaborative() and isPdfSignMode() are true. Its reply is read by getPdfUrlResult(), like the other URL
     * callbacks.
     */
    static class XtPdfUrlCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      XtPdfUrlCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      @Override
      public void onSucceed(@NonNull Object result) {
        onXtPdfUrlReceived((JSONObject) result);
      }


      /**
       * In this branch the chain is three requests long: digest, getXTPdfUrl.do and this reply.
       */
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

    /**
     * Handles the getSignedValNew.do reply in the isCollaborative()-true, isPdfSignMode()-false path. The reply becomes the
     * params for doPDFcollaborateSign, with the same cert, resource and signature values.
     */
    static class SignedValCallback implements NetworkInterface.NetworkCallback {
      /**
       * These three values are carried unchanged from SignDigestCallback into
       * doPDFcollaborateSign.
       */
      final String userCertID;
      final String resourceID;
      final String signature;
      final PDFManager manager;
      final Result.ResultListener listener;

      SignedValCallback(PDFManager manager, String userCertID, String resourceID, String signature, final Result.ResultListener listener) {
        this.manager = manager;
        this.userCertID = userCertID;
        this.resourceID = resourceID;
        this.signature = signature;
        this.listener = listener;
      }


      @Override
      public void onSucceed(@NonNull Object result) {
        onSignedValReceived((JSONObject) result);
      }


      /**
       * As with SignDigestCallback, the reply is passed on whole without a result check before the
       * final request.
       */
      public void onSignedValReceived(@NonNull JSONObject jsonObject) {
        manager.doPDFcollaborateSign(userCertID, resourceID, signature, jsonObject, listener);
      }

      @Override
      public void onFailed(@NonNull String error) {
        Result result = new Result("IE1035", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
      }
    }

    /**
     * Final callback when isCollaborative() is false. The reply is read by getPdfUrlResult(), the same way CollaborateUrlCallback
     * and XtPdfUrlCallback read theirs.
     */
    static class PdfUrlCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      PdfUrlCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      @Override
      public void onSucceed(@NonNull Object result) {
        onPdfUrlReceived((JSONObject) result);
      }


      /**
       * Ends the non-collaborative path, which uses three requests: PIN check aside, digest, then
       * getPdfUrl.
       */
      public void onPdfUrlReceived(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsPDFAction.getPdfUrlResult(jsonObject));
      }

      @Override
      public void onFailed(@NonNull String error) {
        Result result = new Result("IE1035", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
      }
    }

    /**
     * Final callback of the four-step path through getSignedValNew.do. It reads the reply with getPdfUrlResult(),
     * just as the other signing endpoints do.
     */
    static class CollaborateUrlCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      CollaborateUrlCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      @Override
      public void onSucceed(@NonNull Object result) {
        onCollaborateUrlReceived((JSONObject) result);
      }


      /**
       * Ends the longest path: digest, getSignedValNew.do, then getPdfUrl read here.
       */
      public void onCollaborateUrlReceived(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsPDFAction.getPdfUrlResult(jsonObject));
      }

      @Override
      public void onFailed(@NonNull String error) {
        Result result = new Result("IE1035", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:" + error);
      }
    }

    /**
     * Shared by register and update, so IE1032 and the log text do not say which of the two failed.
     * The reply is read by getSignResult().
     */
    static class SealerUploadCallback implements NetworkInterface.NetworkCallback {
      final PDFManager manager;
      final Result.ResultListener listener;

      SealerUploadCallback(PDFManager manager, final Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
      }


      @Override
      public void onSucceed(@NonNull Object result) {
        onSealerUploaded((JSONObject) result);
      }


      /**
       * The upload reply goes through getSignResult, which no other callback in this manager uses.
       */
      public void onSealerUploaded(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsPDFAction.getSignResult(jsonObject));
      }

      @Override
      public void onFailed(@NonNull String error) {
        // IE1032 covers only a failed upload request. A failed sign is reported earlier by the
        // register or update listener, with the Result SignManager produced.
        Result result = new Result("IE1032", error);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "签章上传失败:" + error);
      }
    }
}
