package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSPDFAction;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class PDFManager {
    /**
     * Package-private because the callback classes in this package read it to turn responses into
     * results.
     */
    IMSPDFAction imsPDFAction;
    private SignManager signManager;

    public PDFManager(Context mContext) {
        imsPDFAction = new IMSPDFAction(mContext);
        signManager = new SignManager(mContext);
    }

    public void downloadPDF(@NonNull String userCertID, @NonNull String resourceID, @NonNull final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildUrlParams(userCertID, resourceID);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        // With APP_NAME "ims" this is "/ims/stamper/sign/pdf/plain/download". The same prefixing
        // applies to every endpoint here.
        String url = "/" + IMSSdk.APP_NAME + "/stamper/sign/pdf/plain/download";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$PdfDownloadCallback(this, listener));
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
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$VerifyCallback(this, listener));
    }

    public void randomFromFile(@NonNull String userCertID, @NonNull File filePath, @NonNull final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildUploadPdfParams(userCertID, filePath);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/stamper/qrcode/image/get/base64";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$FileUploadCallback(this, listener));
    }

    /**
     * Synchronous with no network call. Whatever parseQrCodeData() returns goes straight back to the caller.
     */
    public String randomFromQR(String qrValue) {
        return imsPDFAction.parseQrCodeData(qrValue);
    }

    /**
     * The seal string is signed first. It is uploaded as a new seal only after the signature
     * succeeds. A null or empty seal ends the call before any signing.
     */
    public void registeSealer(@NonNull String userCertID, @NonNull String pwd, @NonNull File filePath, int type, @NonNull String name, @NonNull final Result.ResultListener resultListener) {
        String seal = imsPDFAction.encodeStampImage(filePath);
        if (TextUtils.isEmpty(seal)) {
            resultListener.handleResult(imsPDFAction.getResult());
            return;
        }
        //进行签名
        signManager.sign(userCertID, pwd, seal.getBytes(), 0, new PDFManager$RegisterSealerListener(this, userCertID, seal, type, name, resultListener));
    }

    /**
     * Same flow as registeSealer, except that the upload goes to the update endpoint.
     */
    public void updateSealer(@NonNull String userCertID, @NonNull String pwd, @NonNull File filePath, int type, @NonNull String name, @NonNull final Result.ResultListener resultListener) {
        String seal = imsPDFAction.encodeStampImage(filePath);
        if (TextUtils.isEmpty(seal)) {
            resultListener.handleResult(imsPDFAction.getResult());
            return;
        }
        //进行签名
        signManager.sign(userCertID, pwd, seal.getBytes(), 0, new PDFManager$UpdateSealerListener(this, userCertID, seal, type, name, resultListener));
    }

    public void downloadSealer(@NonNull String signatureID, int type, @NonNull final Result.ResultListener listener) {
        //构建请求参数
        Map<String, String> args = imsPDFAction.buildDownloadStampParams(signatureID, type);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/stamper/stamper/get";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$SealerDownloadCallback(this, listener));
    }

    //先校验PIN，成功后再请求PDF摘要
    public void signPDF(@NonNull final String userCertID, @NonNull String resourceID, int page, @NonNull String signature, @NonNull String signName, int xpoint, @NonNull android.graphics.Rect pdfRect, @NonNull String signBase, @NonNull final Result.ResultListener listener) {
        // A new CertManager is made on each call from IMSSdk.mContext, not from the context given
        // to this manager.
        CertManager certManager = new CertManager(IMSSdk.mContext);
        certManager.verifyPIN(userCertID, resourceID, new PDFManager$VerifyPinListener(this, userCertID, resourceID, page, signature, signName, xpoint, pdfRect, signBase, listener));
    }

    /**
     * Second signing step, reached only after the PIN check returns "000000". initPdfData.do is
     * used only when isCollaborative() and isPdfSignMode() are both true. The reply is passed to doSignPDF.
     */
    final void doPDFDigest(@NonNull String userCertID, @NonNull String resourceID, int page, @NonNull String signature, @NonNull String signName, int xpoint, @NonNull android.graphics.Rect pdfRect, @NonNull String signBase, @NonNull Result.ResultListener listener) {
        Map<String, String> args = imsPDFAction.buildPdfDigestParams(userCertID, signature, page, signName, xpoint, pdfRect, signBase);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url;
        if (imsPDFAction.isCollaborative() && imsPDFAction.isPdfSignMode()) {
            url = "/pdf/initPdfData.do";
        } else {
            url = "/pdf/getPdfData.do";
        }
        url = "/" + IMSSdk.APP_NAME + url;
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$SignDigestCallback(this, userCertID, resourceID, signature, listener));
    }

    /**
     * Third step. It branches on the same isCollaborative() and isPdfSignMode() flags as doPDFDigest, so the two steps must
     * agree. If both are true it calls getXTPdfUrl.do and stops there. If only isCollaborative() is true it
     * calls getSignedValNew.do and then doPDFcollaborateSign. If isCollaborative() is false it calls getPdfUrl
     * and stops there.
     */
    final void doSignPDF(@NonNull String userCertID, @NonNull String resourceID, @NonNull String signature, @NonNull JSONObject params, @NonNull Result.ResultListener listener) {
        if (imsPDFAction.isCollaborative()) {
            if (imsPDFAction.isPdfSignMode()) {
                Map<String, String> args = imsPDFAction.buildServerSignParams(userCertID, resourceID, signature, params);
                if (args == null) {
                    listener.handleResult(imsPDFAction.getResult());
                    return;
                }
                String url = "/" + IMSSdk.APP_NAME + "/pdf/getXTPdfUrl.do";
                //进行网络请求
                IMSSdk.networkInterface.httpPost(url, args, new PDFManager$XtPdfUrlCallback(this, listener));
            } else {
                Map<String, String> args = imsPDFAction.buildSignInitParams(userCertID, params);
                if (args == null) {
                    listener.handleResult(imsPDFAction.getResult());
                    return;
                }
                String url = "/" + IMSSdk.APP_NAME + "/user/getSignedValNew.do";
                //进行网络请求
                IMSSdk.networkInterface.httpPost(url, args, new PDFManager$SignedValCallback(this, userCertID, resourceID, signature, listener));
            }

        } else {
            Map<String, String> args = imsPDFAction.buildPdfSignResultParams(userCertID, resourceID, signature, params);
            if (args == null) {
                listener.handleResult(imsPDFAction.getResult());
                return;
            }
            String url = "/" + IMSSdk.APP_NAME + "/pdf/getPdfUrl";
            //进行网络请求
            IMSSdk.networkInterface.httpPost(url, args, new PDFManager$PdfUrlCallback(this, listener));
        }
    }

    /**
     * Reached only from SignedValCallback. It posts to the same getPdfUrl path as the isCollaborative()-false
     * branch of doSignPDF, but builds its arguments differently.
     */
    final void doPDFcollaborateSign(@NonNull String userCertID, @NonNull String resourceID, @NonNull String signature, @NonNull JSONObject params, @NonNull Result.ResultListener listener) {
        Map<String, String> args = imsPDFAction.buildPdfSignParams(userCertID, resourceID, signature, params);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + "/pdf/getPdfUrl";
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$CollaborateUrlCallback(this, listener));
    }

    /**
     * Shared by register and update. isUpdate only picks the endpoint; the arguments are built the
     * same way in both cases.
     */
    final void doSealerUpload(@NonNull String userCertID, String image, String signature, int type, String name, boolean isUpdate, @NonNull Result.ResultListener listener) {
        Map<String, String> args = imsPDFAction.buildUploadStampParams(userCertID, image, signature, type, name);
        if (args == null) {
            listener.handleResult(imsPDFAction.getResult());
            return;
        }
        String url = "/" + IMSSdk.APP_NAME + (isUpdate ? "/stamper/cert/update.do" : "/stamper/cert/register");
        //进行网络请求
        IMSSdk.networkInterface.httpPost(url, args, new PDFManager$SealerUploadCallback(this, listener));
    }
}
