/*
 * Signs data locally, runs a two-step collaborative signature with the server, and checks
 * signatures either locally or by building server verification requests. Local signing signs with
 * InfosecSign under the user's name. Depending on signType, it returns the bare value or wraps it
 * with the user's certificate from IMSCertAction into an attached or detached form. Collaborative
 * signing must call initCollaborativeSign first: that call stores a key handle and session bytes
 * through putValue and returns the request map. After the server replies, collaborativeSignResult
 * reads both values back with getValue, combines the final signature and applies the same signType
 * wrapping. The verify builders all send "tsatext" as "EMP".
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.cert.InfosecCert;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.sign.InfosecSign;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速服务组件 签名<br>
 */
public class IMSSignAction extends IMSAction {

    /**
     * Created once in the constructor and reused by every signing and packaging call of this
     * instance.
     */
    private InfosecSign signer;
    /**
     * Used only by verifyRaw, to read certificate information for the user.
     */
    private InfosecCert certHelper;
    /**
     * Runs the collaborative init, final and key-handle create/delete calls.
     */
    private Jointer collaborator;

    /**
     * Sign类构造函数<br>
     * 
     * @param context
     *            运行环境Context
     */
    public IMSSignAction(Context context) {
        super(context);
        this.signer = new InfosecSign();
        this.certHelper = new InfosecCert();
        this.collaborator = new Jointer();
    }

    /**
     * 对原文做签名<br>
     * 
     * @param plainText
     *            原文
     * @param signType
     *            签名类型，0（仅签名），1（原文签名），2（分离签名）
     * @param alg
     *            签名算法
     * @param userName
     *            用户账号
     * @return String 签名串
     */

    public String signData(@NonNull String userName, @NonNull String alg, byte[] plainText, int signType) {
        // signNative gets null as its last argument, while signHash passes tsaInfo in that
        // position.
        String b64Signed = signer.signNative(plainText, userName, alg, null);
        // The certificate is read before the switch, so it is fetched for every signType, even
        // though case 0 returns without using it.
        String certB64 = new IMSCertAction(context).getCertBase64(userName);
        // Any signType outside 0 to 2 falls to default and behaves like 0, so 5, for example,
        // returns the bare b64Signed.
        switch (signType) { // 0：签名值，1：原文签名，2：分离签名
            case 0:
                return b64Signed;
            case 1:
                // The attached form embeds plainText itself together with the certificate and the
                // signature.
                return signer.makeAttachedSignNative(plainText, certB64, b64Signed, null);
            case 2:
                return signer.makeDetachedSignNative(certB64, b64Signed, null);
            default:
                return b64Signed;
        }

    }

    /**
     * 对原文做签名<br>
     * 
     * @param plainText
     *            原文摘要
     * @param signType
     *            签名类型，0（仅签名），1（原文签名），2（分离签名）
     * @param alg
     *            签名算法
     * @param userName
     *            用户账号
     * @param tsaInfo
     *            TSA信息
     * @return String 签名串
     */
    public String signHash(@NonNull String userName, @NonNull String alg, byte[] plainText, int signType, String tsaInfo) {
        // Here plainText is already a digest; tsaInfo reaches only signHashNative, not the
        // packaging calls below.
        String b64Signed = signer.signHashNative(plainText, userName, alg, tsaInfo);
        String certB64 = new IMSCertAction(context).getCertBase64(userName);
        switch (signType) { // 0：签名值，1：原文签名，2：分离签名
            case 0:
                return b64Signed;
            case 1:
                // Because plainText is the digest, the attached form here carries the digest bytes
                // rather than the original text.
                return signer.makeAttachedSignNative(plainText, certB64, b64Signed, null);
            case 2:
                return signer.makeDetachedSignNative(certB64, b64Signed, null);
            default:
                return b64Signed;
        }
    }

    /**
     * 初始化协同签名<br>
     * 
     * @param plainText
     *            原文 or 原文摘要
     * @param isHash
     *            是否为Hash值
     * @param userName
     *            用户账号
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> initCollaborativeSign(@NonNull String userName, byte[] plainText, boolean isHash) {
        // A null or empty name, or null data, stores "IE1013" and returns null.
        if (TextUtils.isEmpty(userName) || null == plainText) {
            // For logging only, the data bytes are decoded with the platform default charset.
            IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:参数不合法", new String[] { userName, plainText == null ? null : new String(plainText) });
            setResult(new Result("IE1013"));
            return null;
        }
        byte[] collaborateSession; // 协同sessionID
        // Stays 0 when collaborative mode is off. That 0 is still stored and passed to the init
        // and final calls, and collaborativeSignResult skips deletion for it.
        long homoKey = 0L; // 协同signkey标识
        Map<String, String> dicRequestArgs = null;
        if (isCollaborativeMode()) {
            homoKey = collaborator.createHomoKeyNative(1024);
        }
        // Saved before the init call so that collaborativeSignResult can read the same handle
        // later.
        putValue("HOMO_KEY_LABEL", homoKey);

        // At first, initSignData holds the Base64 public key taken from the user's certificate;
        // only the plain-text branch uses it.
        byte[] certInfo = new InfosecCert().getPublicKeyWithCertNative(new IMSCertAction(context).getCertBase64(userName));
        String initSignData = Base64.encodeToString(certInfo, Base64.NO_WRAP);

        byte[][] initSignResult;

        if (isHash) {
            initSignResult = collaborator.signHashInitNative(homoKey, plainText);
        } else {
            initSignResult = collaborator.signPlainInitNative(homoKey, plainText, initSignData);
        }
        // The init result has two rows: [0] holds the session bytes kept on this side, and [1]
        // holds the data sent to the server as "initdata".
        collaborateSession = initSignResult[0];

        // initSignData is reused to hold the Base64 of row [1]; NO_WRAP keeps it on one line for
        // the request.
        initSignData = Base64.encodeToString(initSignResult[1], Base64.NO_WRAP);

        putValue("COLLABORATE_SESSION", collaborateSession);
        dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("username", userName);
        dicRequestArgs.put("initdata", initSignData);
        InfosecOTP otp = new InfosecOTP();
        String otpAlias = userName.concat("_").concat("COLLABORATIVE_OTP_SEED");
        // The OTP uses the same alias whose seed registerDevice stored, with the current time in
        // seconds, e.g. 1700000000123 ms becomes 1700000000.
        String num = otp.getOTP(otpAlias, userName, "GUOMI", System.currentTimeMillis() / 1000, null, 6, 60);
        dicRequestArgs.put("num", num);
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);
        return dicRequestArgs;
    }

    /**
     * 解析协同签名返回<br>
     *
     * @param userName
     *            用户账号
     * @param alg
     *            签名算法
     * @param plainText
     *            签名的明文或Hash
     * @param signType
     *            签名类型，0（仅签名），1（原文签名），2（分离签名）
     * @param result
     *            SP返回对象
     * @return Result 解析协同签名返回数据结果
     */
    public Result collaborativeSignResult(@NonNull String userName, @NonNull String alg, byte[] plainText, int signType, JSONObject result) {
        Result response;
        try {
            response = parseResult(result);
            if (TextUtils.equals("000000", response.getResultID())) {
                // Relies on initCollaborativeSign having stored both values first; the cast
                // unboxes the stored Long.
                long homoKey = (long) getValue("HOMO_KEY_LABEL");
                byte[] session = (byte[]) getValue("COLLABORATE_SESSION");
                // The server's "data" string feeds the final step; a missing key throws
                // JSONException and yields "IE1008".
                String initSignData = result.getString("data");

                String b64Signed = collaborator.signFinalNative(userName, null, homoKey, alg, session, initSignData, true);
                // The key handle is deleted right after the final call and before its output is
                // checked, so a failed combine also frees it. A handle of 0 is never deleted.
                if (isCollaborativeMode() && 0 != homoKey) {
                    collaborator.deleteHomoKeyNative(homoKey);
                }
                // An empty combined signature returns "IE1007" at once, without reading the
                // certificate.
                if (TextUtils.isEmpty(b64Signed)) {
                    IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:合成签名失败",
                            new String[] { userName, alg, String.valueOf(homoKey), String.valueOf(session), String.valueOf(plainText), String.valueOf(signType) });
                    return new Result("IE1007", "协同签名失败");
                }
                String base64Cert = new IMSCertAction(context).getCertBase64(userName);
                // Uses the same mapping as signData: 0 and unknown types return the bare value,
                // while 1 and 2 are rewrapped and reach the "000000" Result below.
                switch (signType) { // 0：签名值，1：原文签名，2：分离签名
                    case 0:
                        return new Result("000000", b64Signed);
                    case 1:
                        b64Signed = signer.makeAttachedSignNative(plainText, base64Cert, b64Signed, null);
                        break;
                    case 2:
                        b64Signed = signer.makeDetachedSignNative(base64Cert, b64Signed, null);
                        break;
                    default:
                        return new Result("000000", b64Signed);
                }

                response = new Result("000000", b64Signed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "协同签名失败:JSON异常", e);
            response = new Result("IE1008", result.toString());
        }
        return response;
    }

    /**
     * 对signedText做detach验签<br>
     * 
     * @param signedText
     *            签名串
     * @param plainText
     *            原文
     * @return true 验签通过；false 验签不通过
     */
    public boolean verifyDetached(@NonNull String signedText, @NonNull byte[] plainText) {
        // Verification counts as passed when the native call returns any non-empty text; null or
        // "" means failure.
        String retText = signer.detachedVerifyNative(plainText, signedText);
        return !TextUtils.isEmpty(retText);
    }

    /**
     * 对signedText做attach验签<br>
     * 
     * @param signedText
     *            签名串
     * @return true 验签通过；false 验签不通过
     */
    public boolean verifyAttached(@NonNull String signedText) {
        // The text that attachedVerifyNative returns is used only to decide pass or fail and is
        // not passed back to the caller.
        String plainText = signer.attachedVerifyNative(signedText);
        return !TextUtils.isEmpty(plainText);
    }

    /**
     * 对signedText做raw验签<br>
     * 
     * @param signedText
     *            签名信息
     * @param rawText
     *            系统原始数据
     * @param userName
     *            用户账号
     * @return true 验签通过；false 验签不通过
     */
    public boolean verifyRaw(@NonNull String signedText, @NonNull byte[] rawText, @NonNull String userName) {
        // The certificate information read for this user is passed, along with the user name, to
        // the raw check.
        String userInfo = certHelper.getCertInfo(userName, 8);
        return signer.rawVerifyNative(rawText, userName, signedText, userInfo);
    }

    /**
     * 解析返回值<br>
     * 
     * @param result
     *            JSON消息体
     * @return Result 解析结果
     */
    public Result parseResponse(JSONObject result) {
        return parseResultSafely(result);
    }

    /**
     * 构建detachedVerify参数<br>
     * 
     * @param signedText
     *            签名完原文的signInfo
     * @param originText
     *            原文
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildDetachVerifyParams(@NonNull String signedText, @NonNull String originText) {

        // Both texts must be non-empty; otherwise "IE1013" is stored and null returned.
        if (TextUtils.isEmpty(signedText) || TextUtils.isEmpty(originText)) {
            IMSSdk.mLogger.log(Level.SEVERE, "detach验签失败:参数不合法", new String[] { signedText, originText });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("plaintext", originText);
        dicRequestArgs.put("signedtext", signedText);
        dicRequestArgs.put("tsatext", "EMP");
        return dicRequestArgs;
    }

    /**
     * 构建attachedVerify参数<br>
     * 
     * @param signedText
     *            签名完原文的signInfo
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildAttachVerifyParams(@NonNull String signedText) {

        // An empty or null signed text stores "IE1013" and returns null.
        if (TextUtils.isEmpty(signedText)) {
            IMSSdk.mLogger.log(Level.SEVERE, "attach验签失败:参数不合法", new String[] { signedText });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("signedtext", signedText);
        dicRequestArgs.put("tsatext", "EMP");
        return dicRequestArgs;
    }

    /**
     * 构建rawVerify参数<br>
     * 
     * @param signedText
     *            签名完原文的signInfo
     * @param originText
     *            原文
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildRawVerifyParams(@NonNull String signedText, @NonNull String originText, @NonNull String cert) {

        // The signed text, the original text and the certificate must all be non-empty.
        if (TextUtils.isEmpty(signedText) || TextUtils.isEmpty(originText) || TextUtils.isEmpty(cert)) {
            IMSSdk.mLogger.log(Level.SEVERE, "raw验签失败:参数不合法", new String[] { signedText, originText, cert });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("plaintext", originText);
        dicRequestArgs.put("signedtext", signedText);
        dicRequestArgs.put("tsatext", "EMP");
        dicRequestArgs.put("cert", cert);
        return dicRequestArgs;
    }
}
