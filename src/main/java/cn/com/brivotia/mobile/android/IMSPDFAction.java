/*
 * Prepares request parameters and reads server replies for PDF stamping and signing, on top of
 * IMSAction. The build methods check their input and read certificates through certAction or
 * InfosecCert. Each returns a Map of request fields, or returns null after storing an error Result
 * with setResult so the caller can read the reason. The get…Result methods turn a server
 * JSONObject into a Result: they swap in extracted fields only when parseResult reports "000000",
 * and they map a JSONException to IE1008. Two-step signing shares state: buildSignInitParams saves
 * HOMO_KEY_LABEL and COLLABORATE_SESSION with putValue, and buildPdfSignParams reads them back
 * with getValue, so the init call must come first.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.cert.InfosecCert;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDF相关
 */
public class IMSPDFAction extends IMSAction {

    /**
     * Checks that a certificate exists and looks up certificate data (getCertInfo, getCertBase64)
     * by user name.
     */
    private IMSCertAction certAction;
    /**
     * Used only by buildPdfSignResultParams, which signs on the device with signHash or signData.
     */
    private IMSSignAction signAction;

    /**
     * Native helper for key creation, sign init, the final signature and key deletion in the
     * two-step flow, and for buildServerSignParams.
     */
    private Jointer jointer;

    /**
     * All three helpers are created here once; no method checks them for null before use.
     */
    public IMSPDFAction(Context context) {
        super(context);

        certAction = new IMSCertAction(context);

        signAction = new IMSSignAction(context);

        jointer = new Jointer();
    }

    /**
     * 读取本地签章图片并进行Base64编码
     *
     * @param stamperImg 签章图片文件
     * @return Base64编码的图片，失败返回null
     */
    public String encodeStampImage(@NonNull File stamperImg) {
        String base64Image = null;

        // The null check still runs despite @NonNull, since the annotation is not enforced at
        // runtime. A null argument and a missing file both give IE1032 and a null return.
        if (null == stamperImg || !stamperImg.exists()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:签章图片不存在", "");
            setResult(new Result("IE1032"));
        } else {
            try {
                FileInputStream fis = new FileInputStream(stamperImg);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int len = 0;
                // Reads the whole image into memory in 2048-byte chunks, stopping when read
                // returns -1 at end of stream, before any encoding.
                while ((len = fis.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                fis.close();
                byte[] data = baos.toByteArray();
                // NO_WRAP keeps the Base64 on one line, so its length below counts only encoded
                // characters.
                base64Image = Base64.encodeToString(data, Base64.NO_WRAP);
                //验证签章图片大小
                SharedPreferences pref = getDefaultPrefs();
                // NETSEAL_IMAGE_SIZE is a limit in KB applied to the Base64 text, not the raw
                // bytes. With 100 stored the cap is 102400 characters, so an 80000-byte image
                // (106668 encoded characters) is rejected with IE1051. If the preference is unset
                // the cap is 0, which rejects any non-empty image.
                int size = pref.getInt("NETSEAL_IMAGE_SIZE", 0) * 1024;
                if(size < base64Image.length()) {
                    IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:签章图片过大", base64Image);
                    base64Image = null;
                    setResult(new Result("IE1051"));
                }
            } catch (IOException ex) {
                IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:签章图片解析失败", ex);
                setResult(new Result("IE1032"));
                ex.printStackTrace();
            }
        }

        return base64Image;
    }

    /**
     * PDF 下载电子印章存储下载请求参数 <br>
     *
     * @param stamperType 印章类型，0为默认，取值0~4 <br>
     * @param userName    用户名 <br>
     * @return Map 存储下载接口参数
     */
    public Map<String, String> buildDownloadStampParams(@NonNull String userName,
                                                        int stamperType) {
        // stamperType must lie in 0..4. An empty name or an out-of-range type gives IE1013, and a
        // user with no stored certificate gives IE1005; both return null.
        if (TextUtils.isEmpty(userName) || stamperType < 0 || stamperType > 4) {
            IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:参数不合法", new String[]{userName});
            setResult(new Result("IE1013"));
            return null;
        } else if (!certAction.certExists(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:证书不存在", new String[]{userName});
            setResult(new Result("IE1005"));
            return null;
        }

        // identification is read from the user's certificate, so the existence check above must
        // pass first.
        String identification = certAction.getCertInfo(userName, 0);

        Map<String, String> params = new HashMap<>();

        params.put("username", userName);
        params.put("identification", identification);

        // Type 0 leaves stampertype out. Other types are prefixed with "00", so 3 becomes "003".
        if (0 != stamperType) {
            params.put("stampertype", "00" + String.valueOf(stamperType));
        }

        return params;
    }

    /**
     * 解析PDF下载地址数据
     *
     * @param jsonObject 服务器返回数据
     * @return Result 解析PDF返回数据
     */
    public Result getPdfUrlResult(JSONObject jsonObject) {
        Result result;

        try {
            // parseResult supplies the status. If it is not "000000", that Result is returned
            // unchanged.
            result = parseResult(jsonObject);

            if (TextUtils.equals("000000", result.getResultID())) {
                String pdfUrl = jsonObject.getString("pdfurl");

                //拼接服务器地址
                JSONObject data = new JSONObject();
                // pdfurl is a server-relative path: exact host H and pdfurl x/a.pdf give
                // H/MAuthServer/x/a.pdf.
                data.put("url", IMSSdk.networkInterface.getExactHost() + "/MAuthServer/" + pdfUrl);
                // fileHash is mandatory. If it is missing, getString throws and the reply becomes
                // IE1008 carrying the raw JSON text.
                data.put("fileHash", jsonObject.getString("fileHash"));
                //返回数据中有random时透传
                if (jsonObject.has("random")) {
                    // random is optional here and copied only when the reply has it.
                    data.put("random", jsonObject.optString("random"));
                }
                // The new Result keeps the server's resultcode and carries as data the JSON text
                // holding url, fileHash and the optional random.
                result = new Result(jsonObject.getString("resultcode"), data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取URL失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }

        return result;
    }

    /**
     * 解析二维码数据，返回以"|"分隔的第二段
     *
     * @param qrCode 二维码数据
     * @return 解析结果，失败返回null
     */
    public String parseQrCodeData(String qrCode) {
        String value = null;
        if (TextUtils.isEmpty(qrCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:参数不合法", new String[]{qrCode});
            setResult(new Result("IE1013"));
        } else {
            // split takes a regex, so the pipe is escaped. Trailing empty fields are dropped, so
            // "a|b|" gives two parts and is rejected, while "a|b|c" returns "b".
            String[] parts = qrCode.split("\\|");
            if (parts.length < 3) {
                IMSSdk.mLogger.log(Level.SEVERE, "解析二维码数据失败:二维码不合法", new String[]{qrCode});
                setResult(new Result("IE1013"));
            } else {
                value = parts[1];
            }
        }
        return value;
    }

    /**
     * 解析PDF URL数据
     *
     * @param jsonObject 签名返回数据
     * @return Result 解析PDF返回数据
     */
    public Result getUrlResult(JSONObject jsonObject) {
        Result result;

        try {
            result = parseResult(jsonObject);

            if (TextUtils.equals("000000", result.getResultID())) {
                String url = jsonObject.getString("url");

                //拼接服务器地址
                JSONObject data = new JSONObject();
                // Unlike getPdfUrlResult, url is appended to the host directly with no
                // /MAuthServer/ segment.
                data.put("url", IMSSdk.networkInterface.getExactHost() + url);
                data.put("fileHash", jsonObject.getString("fileHash"));
                // random is mandatory here: if it is missing, getString throws and the result is
                // IE1008.
                data.put("random", jsonObject.getString("random"));
                result = new Result(jsonObject.getString("resultcode"), data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }

        return result;
    }

    /**
     * PDF 下载电子印章解析返回信息
     *
     * @param jsonObject 下载返回数据
     * @return 解析结果
     */
    public Result getDownloadResult(JSONObject jsonObject) {
        // Delegates to the inherited parseResultSafely and extracts no extra fields.
        return parseResultSafely(jsonObject);
    }

    /**
     * PDF 上传文件解析返回信息
     *
     * @param jsonObject 服务器返回数据
     * @return 解析文件上传结果信息，成功时数据为random
     */
    public Result getRandomResult(JSONObject jsonObject) {
        Result result;

        try {
            result = parseResult(jsonObject);
            if (TextUtils.equals("000000", result.getResultID())) {
                // On success the Result data is the bare random string, not a JSON object.
                String random = jsonObject.getString("random");
                result = new Result(jsonObject.getString("resultcode"), random);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }

        return result;
    }

    /**
     * PDF下载获取签章图片
     *
     * @param jsonObject 存储下载返回数据
     * @return 解析PDF下载获取签章图片信息
     */
    public Result getStamperImageResult(JSONObject jsonObject) {
        Result result;

        try {
            result = parseResult(jsonObject);

            if (TextUtils.equals("000000", result.getResultID())) {
                // stamperImg is passed through unchanged as the data; if the key is missing the
                // result is IE1008.
                result = new Result(jsonObject.getString("resultcode"), jsonObject.getString("stamperImg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "下载签章失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }

        return result;
    }

    /**
     * 构建PDF 上传文件参数
     *
     * @param userName 用户名 <br>
     * @param file     上传的文件 <p>
     * @return Map 上传文件参数
     */
    public Map<String, String> buildUploadPdfParams(@NonNull String userName, @NonNull File file) {
        // file.exists() is called with no null check, so file must not be null. An empty name or a
        // missing file gives IE1013.
        if (TextUtils.isEmpty(userName) || !file.exists()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:参数不合法", new String[]{userName, file.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        //非PDF文件格式返回错误
        String suffix = null;
        try {
            // The path is URL-encoded, with "+" changed back to "%20", before the URL-style
            // extension lookup. If encoding throws, suffix stays null.
            suffix = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(file.getPath(), "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        // Only an extension that maps to application/pdf passes. The check uses the file name, not
        // the file contents.
        if (!TextUtils.equals("application/pdf", mime)) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:非PDF文件", new String[]{userName, file.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        String fileBase64 = null;
        try{
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // The whole PDF is held in memory, read in 1024-byte chunks, before encoding.
            while ((len = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            fis.close();
            byte[] data = baos.toByteArray();
            fileBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        }catch (IOException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:IO读写异常", e);
            setResult(new Result("IE1015"));
            return null;
        }

        //验证PDF文件大小
        SharedPreferences pref = getDefaultPrefs();
        // FILE_UPLOAD_PDF_SIZE is in KB and compared with the Base64 length. With 1024 stored the
        // cap is 1048576 encoded characters, about 786432 raw bytes. An unset preference gives 0
        // and rejects every file, and an empty file fails here because its Base64 is empty.
        long size = pref.getLong("FILE_UPLOAD_PDF_SIZE", 0L) * 1024;
        if (TextUtils.isEmpty(fileBase64) || size < fileBase64.length()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:PDF文件过大", fileBase64);
            setResult(new Result("IE1052"));
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("businesscode", "infosec");
        params.put("filename", file.getName());
        params.put("file", fileBase64);

        return params;
    }

    /**
     * 构建PDF下载URL参数
     *
     * @param userName 用户名 <br>
     * @param random   文件签章下载标识 <p>
     * @return Map URL参数
     */
    public Map<String, String> buildUrlParams(@NonNull String userName, @NonNull String random) {
        // Both values must be non-empty. companyid is filled with the user name, the same value as
        // username.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(random)) {
            Map<String, String> params = new HashMap<>();

            params.put("username", userName);
            params.put("companyid", userName);
            params.put("random", random);
            params.put("business", "infosec");

            return params;
        } else {
            IMSSdk.mLogger.log(Level.SEVERE, "获取URL失败:参数不合法", new String[]{userName, random});
            setResult(new Result("IE1013"));
            return null;
        }
    }

    /**
     * 构建PDF摘要参数
     *
     * @param userName   用户名 <br>
     * @param random     文件签章下载标识 <p>
     * @param stamperId  印章类型 <p>
     * @param fileHash   摘要Hash <p>
     * @param page       签章页数 <p>
     * @param rect       签章位置 <p>
     * @param reason     签章原因 <p>
     * @return PDF摘要参数
     */
    public Map<String, String> buildPdfDigestParams(@NonNull String userName,
                                                    @NonNull String random,
                                                    int stamperId,
                                                    @NonNull String fileHash,
                                                    int page,
                                                    Rect rect,
                                                    @NonNull String reason) {

        // Besides non-empty strings, stamperId must be 0..4 and page at least 1. rect must be
        // non-null with top greater than bottom and right greater than left: left 10, bottom 150,
        // right 110, top 200 passes.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(random)
                || TextUtils.isEmpty(fileHash) || TextUtils.isEmpty(reason)
                || stamperId < 0 || stamperId > 4 || page <= 0 || null == rect
                || (rect.top - rect.bottom) <= 0 || (rect.right - rect.left) <= 0) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PDF摘要失败:参数不合法",
                    new String[]{userName, random, String.valueOf(page), reason});
            setResult(new Result("IE1013"));
            return null;
        } else if (!certAction.certExists(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PDF摘要失败:证书不存在",
                    new String[]{userName, random, String.valueOf(page), reason});
            setResult(new Result("IE1005"));
            return null;
        }

        InfosecCert cert = new InfosecCert();
        // The certificate is loaded again through a new InfosecCert instance, separate from
        // certAction.
        X509Certificate certificate = cert.getCert(userName);

        // digestalg defaults to SM3. For an RSA signature algorithm the part before "with" is
        // used, so SHA256withRSA gives SHA256, while SM3withSM2 keeps SM3.
        String digestAlg = "SM3";
        String sigAlg = certificate.getSigAlgName();
        if (!TextUtils.isEmpty(sigAlg)
                && (sigAlg.endsWith("RSA") || sigAlg.endsWith("rsa"))) {
            sigAlg = sigAlg.split("with")[0];
            digestAlg = sigAlg;
        }
        String tempCert = null;
        String fileCert = null;
        try {
            // The certificate is sent as single-line Base64 of its encoded form. An encoding
            // failure gives IE1013 and returns null.
            tempCert = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
            fileCert = tempCert;
        } catch (CertificateEncodingException e) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PDF摘要失败:无法解析证书", certificate.getSubjectDN());
            setResult(new Result("IE1013"));
            e.printStackTrace();
            return null;
        }

        // An empty encoding returns null without setting a new Result.
        if (TextUtils.isEmpty(fileCert)) {
            return null;
        }

        Map<String, String> params = new HashMap<>();

        params.put("digestalg", digestAlg);
        params.put("random", random);
        params.put("cert", fileCert);
        params.put("fileHash", fileHash);
        params.put("reason", reason);
        // pos is left@bottom@right@top, so the example rect above becomes 10@150@110@200.
        params.put("pos", String.valueOf(rect.left) + "@" + String.valueOf(rect.bottom) + "@" +
                String.valueOf(rect.right) + "@" + String.valueOf(rect.top));
        params.put("username", userName);
        params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
        params.put("page", String.valueOf(page));
        params.put("companyid", userName);
        // Uses the same 0-omitted, "00"-prefixed stampertype rule as buildDownloadStampParams.
        if (0 != stamperId) {
            params.put("stampertype", "00" + String.valueOf(stamperId));
        }

        return params;
    }

    /**
     * 构建上传签章图片参数
     *
     * @param userName    用户名 <br>
     * @param imageBase64 签章图片 <p>
     * @param stamperName 签章图片签名 <p>
     * @param stamperId   印章类型 <p>
     * @param motto       公司名称，可为空 <p>
     * @return 构建上传签章图片参数
     */
    public Map<String, String> buildUploadStampParams(@NonNull String userName,
                                                      @NonNull String imageBase64,
                                                      @NonNull String stamperName,
                                                      int stamperId,
                                                      @NonNull String motto) {

        // motto is not validated; when it is empty, companyname is simply left out of the map.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(imageBase64)
                || TextUtils.isEmpty(stamperName) || stamperId < 0 || stamperId > 4) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传签章失败:参数不合法",
                    new String[]{userName, imageBase64, stamperName, String.valueOf(stamperId)});
            setResult(new Result("IE1013"));
            return null;
        } else if (!certAction.certExists(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传签章失败:证书不存在",
                    new String[]{userName, imageBase64, stamperName, String.valueOf(stamperId)});
            setResult(new Result("IE1005"));
            return null;
        }

        // Unlike buildPdfDigestParams, the certificate Base64 here comes from
        // certAction.getCertBase64.
        String cert = certAction.getCertBase64(userName);

        Map<String, String> data = new HashMap<>();

        data.put("username", userName);
        if (!TextUtils.isEmpty(motto)) {
            data.put("companyname", motto);
        }
        data.put("cert", cert);
        data.put("picdata", imageBase64);
        if (0 != stamperId) {
            data.put("stampertype", "00" + String.valueOf(stamperId));
        }
        // picsignature carries the stamperName argument.
        data.put("picsignature", stamperName);
        data.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));

        return data;
    }

    /**
     * PDF文件签名 构建签名请求体参数
     *
     * @param userName  用户名 <br>
     * @param hashAlgo  hash算法 <br>
     * @param random    文件签章标识 <p>
     * @param hashData  服务器返回的待签名数据 <p>
     * @return Map 签名请求体参数
     */
    public Map<String, String> buildPdfSignParams(@NonNull String userName,
                                                  @NonNull String hashAlgo,
                                                  @NonNull String random,
                                                  JSONObject hashData) {
        Map<String, String> data;

        try {
            // All three strings must be non-empty; hashData is only logged at this point.
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(hashAlgo)
                    || TextUtils.isEmpty(random)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:参数为空", hashData);
                setResult(new Result("IE1013"));
                return null;
            }

            // hashData is the server reply. A non-success status is stored unchanged as the
            // current Result and null is returned.
            Result result = parseResult(hashData);
            if (!TextUtils.equals("000000", result.getResultID())) {
                setResult(result);
                return null;
            }

            // Reads the key label and session saved by buildSignInitParams on this same action, so
            // that call must run first.
            long keyLabel = (long)getValue("HOMO_KEY_LABEL");

            byte[] session = (byte[])getValue("COLLABORATE_SESSION");

            // The data value is still Base64 and goes to signFinalNative without decoding.
            String b64HashData = hashData.getString("data");

            String signData = jointer.signFinalNative(userName, null, keyLabel, hashAlgo, session, b64HashData, true);

            // In collaborative mode the key created at init is deleted right after the
            // final-signature attempt, whether or not a signature came back, so another signing
            // needs a fresh init.
            if (isCollaborativeMode() && 0 != keyLabel) {
                jointer.deleteHomoKeyNative(keyLabel);
            }

            // An empty combined signature reports IE1048 and returns null.
            if (TextUtils.isEmpty(signData)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:合成签名失败", new String[]{userName, hashAlgo,
                        String.valueOf(keyLabel), String.valueOf(session), random});
                setResult(new Result("IE1048"));
                return null;
            }

            InfosecCert cert = new InfosecCert();
            X509Certificate certificate = cert.getCert(userName);

            // signalg is the algorithm name of the certificate's public key. An empty name reports
            // IE1047.
            String signAlg = certificate.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(signAlg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", userName);
                setResult(new Result("IE1047"));
                return null;
            }

            data = new HashMap<>();
            data.put("signalg", signAlg);
            data.put("random", random);
            data.put("username", userName);
            data.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            data.put("data", signData);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON解析失败", hashData);
            setResult(new Result("IE1008"));
            return null;
        }

        return data;
    }

    /**
     * PDF文件签名 构建签名解析返回信息
     *
     * @param jsonObject 签名返回数据 <br>
     * @return Result 解析PDF签名返回数据
     */
    public Result getSignResult(JSONObject jsonObject) {
        return parseResultSafely(jsonObject);
    }

    /**
     * First step of two-step signing: after a successful token reply it builds the init data and
     * an OTP, and saves the key label and session for buildPdfSignParams.
     */
    public Map<String, String> buildSignInitParams(@NonNull String userName,
                                                   JSONObject token) {
        Map<String, String> data;
        try {
            Result result = parseResult(token);
            if (!TextUtils.equals("000000", result.getResultID())) {
                setResult(result);
                return null;
            }

            InfosecCert cert = new InfosecCert();
            X509Certificate certificate = cert.getCert(userName);

            // The algorithm check runs before anything is saved, so a failure here leaves the
            // stored values untouched.
            String signAlg = certificate.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(signAlg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", userName);
                setResult(new Result("IE1047"));
                return null;
            }

            data = new HashMap<>();

            String b64Rnd = token.getString("data");
            long keyLabel = 0L;
            // Outside collaborative mode no key is created and the label stays 0. The label is
            // stored either way, so the final step reads a defined value.
            if (isCollaborativeMode()) {
                keyLabel = jointer.createHomoKeyNative(1024);
            }
            putValue("HOMO_KEY_LABEL", keyLabel);

            // The reply's data field is Base64 and is decoded to raw bytes before the native init.
            byte[] rnd = Base64.decode(b64Rnd, Base64.NO_WRAP);

            // The native init returns two arrays. Index 0 is the session, kept locally for
            // signFinalNative; index 1 is the init data, sent to the server as Base64.
            byte[][] initDatas = jointer.signHashInitNative(keyLabel, rnd);
            byte[] session = initDatas[0];
            byte[] initData = initDatas[1];
            putValue("COLLABORATE_SESSION", session);

            data.put("username", userName);
            data.put("initdata", Base64.encodeToString(initData, Base64.NO_WRAP));

            //生成OTP
            InfosecOTP otp = new InfosecOTP();

            // The OTP seed key is per user: userName followed by "_COLLABORATIVE_OTP_SEED". The
            // time argument is the current Unix time in seconds.
            String key = userName + "_" + "COLLABORATIVE_OTP_SEED";
            String num = otp.getOTP(key, userName, "GUOMI",
                System.currentTimeMillis() / 1000L, null, 6, 60);
            data.put("num", num);
            data.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:JSON解析失败", token);
            setResult(new Result("IE1008"));
            return null;
        }

        return data;
    }

    /**
     * Packages an already-signed PDF with the same existence, extension and size checks as
     * buildUploadPdfParams. The map holds only the encoded content and its length, and filePath
     * must not be null.
     */
    public Map<String, String> buildSignedPdfParams(String userName, File filePath) {
        if (TextUtils.isEmpty(userName) || !filePath.exists()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:参数不合法", new String[]{userName, filePath.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        //非PDF文件格式返回错误
        MimeTypeMap map = MimeTypeMap.getSingleton();
        // The path is passed as an encoded file URI so that names with spaces or non-ASCII
        // characters still yield an extension.
        String suffix = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(filePath).toString());
        String mime = map.getMimeTypeFromExtension(suffix);
        if (!TextUtils.equals("application/pdf", mime)) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:非PDF文件", new String[]{userName, filePath.getPath()});
            setResult(new Result("IE1013"));
            return null;
        }

        String fileBase64 = null;
        try{
            FileInputStream fis = new FileInputStream(filePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            fis.close();
            byte[] data = baos.toByteArray();
            fileBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        }catch (IOException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:IO读写异常", e);
            setResult(new Result("IE1015"));
            return null;
        }

        //验证PDF文件大小
        SharedPreferences pref = getDefaultPrefs();
        long size = pref.getLong("FILE_UPLOAD_PDF_SIZE", 0L) * 1024;
        // Applies the same KB limit to the Base64 length as buildUploadPdfParams, so an unset
        // preference rejects every file.
        if (TextUtils.isEmpty(fileBase64) || size < fileBase64.length()) {
            IMSSdk.mLogger.log(Level.SEVERE, "上传本地文件失败:PDF文件过大", fileBase64);
            setResult(new Result("IE1052"));
            return null;
        }

        Map<String, String> data = new HashMap<>();
        // The value is Base64 text and filelength counts its characters, so a 3000-byte file gives
        // 4000.
        data.put("signedpdfinhex", fileBase64);
        data.put("filelength", String.valueOf(fileBase64.length()));

        return data;
    }

    /**
     * PDF签名 构建签名结果请求体参数
     * @param userName 用户名 <br>
     * @param hashAlgo hash算法 <p>
     * @param random 文件签章标识 <p>
     * @param authToken 服务器返回的待签名数据 <p>
     * @return Map 签名结果请求体参数
     */
    public Map<String, String> buildPdfSignResultParams(@NonNull String userName,
                                                        @NonNull String hashAlgo,
                                                        @NonNull String random,
                                                        JSONObject authToken) {
        Map<String, String> data = null;

        try {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(hashAlgo)
                    || TextUtils.isEmpty(random)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:参数为空", authToken);
                setResult(new Result("IE1013"));
                return null;
            }

            // authToken is the server reply. A non-success status becomes the current Result and
            // null is returned.
            Result result = parseResult(authToken);
            if (!TextUtils.equals("000000", result.getResultID())) {
                setResult(result);
                return null;
            }

            InfosecCert cert = new InfosecCert();
            X509Certificate certificate = cert.getCert(userName);

            String signAlg = certificate.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(signAlg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", userName);
                setResult(new Result("IE1047"));
                return null;
            }

            // The common fields are filled before signing, but the map is returned only once the
            // signature is added.
            data = new HashMap<>();
            data.put("signalg", signAlg);
            data.put("random", random);
            data.put("username", userName);
            data.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));

            //本地签名，SM3摘要的证书使用SM3
            String base64HashVal = authToken.getString("data");
            String signData = null;

            String tempCert = null;
            String fileCert = null;
            try {
                tempCert = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
                fileCert = tempCert;
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            String info = certAction.getCertInfo(fileCert, 8);
            // If getCertInfo(fileCert, 8) contains SM3 in either case, the hash is signed with
            // signHash using SM3. Otherwise signData uses the caller's hashAlgo.
            if (info.contains("SM3") || info.contains("sm3")) {
                signData = signAction.signHash(userName, hashAlgo, Base64.decode(base64HashVal, Base64.NO_WRAP),
                        0, "SM3");
            } else {
                signData = signAction.signData(userName, hashAlgo,
                        Base64.decode(base64HashVal, Base64.NO_WRAP), 0);
            }

            // An empty signature gives IE1007, and the partly filled map is dropped in favour of
            // null.
            if (TextUtils.isEmpty(signData)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:签名失败", result.getResultID());
                setResult(new Result("IE1007"));
                return null;
            }

            data.put("data", signData);
        } catch (JSONException e) {
            e.printStackTrace();
            setResult(new Result("IE1008"));
            return null;
        }

        return data;
    }

    /**
     * Same checks and common fields as buildPdfSignResultParams, but the signature comes from
     * jointer.doSignForServerNative. That call receives the Base64 value as it is rather than
     * decoded bytes.
     */
    public Map<String, String> buildServerSignParams(@NonNull String userName,
                                                        @NonNull String hashAlgo,
                                                        @NonNull String random,
                                                        JSONObject authToken) {
        Map<String, String> data = null;

        try {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(hashAlgo)
                    || TextUtils.isEmpty(random)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:参数为空", authToken);
                setResult(new Result("IE1013"));
                return null;
            }

            Result result = parseResult(authToken);
            if (!TextUtils.equals("000000", result.getResultID())) {
                setResult(result);
                return null;
            }

            InfosecCert cert = new InfosecCert();
            X509Certificate certificate = cert.getCert(userName);

            String signAlg = certificate.getPublicKey().getAlgorithm();
            if (TextUtils.isEmpty(signAlg)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:无法获取证书算法", userName);
                setResult(new Result("IE1047"));
                return null;
            }

            data = new HashMap<>();
            data.put("signalg", signAlg);
            data.put("random", random);
            data.put("username", userName);
            data.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));

            //服务端签名
            String base64HashVal = authToken.getString("data");

            String sign = jointer.doSignForServerNative(userName, null, hashAlgo, base64HashVal);

            // An empty result from the native call reports IE1007 and returns null.
            if (TextUtils.isEmpty(sign)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PDF签章失败:签名失败", result.getResultID());
                setResult(new Result("IE1007"));
                return null;
            }

            data.put("data", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            setResult(new Result("IE1008"));
            return null;
        }

        return data;
    }
}
