/*
 * Builds the request parameter maps for certificate enrollment and turns server JSON responses
 * into imported certificates, and passes other key and certificate operations straight to native
 * helper objects. Enrollment follows one of two paths. In the local path, buildCertRequest is
 * followed by importCertificate. In the collaborative path, buildPubKeyRequest is followed by
 * buildCollabInitRequest, buildCollabP10Request and then importCollabCert, and these steps share
 * labels, keys and session bytes through putValue/getValue. Builders report failure by calling
 * setResult and returning null, while importers return a Result directly. Every response goes
 * through parseResult first, and only the result id "000000" continues processing.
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

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Certificate operations layered on IMSAction, which supplies configuration checks, response
 * parsing, the shared value store and result recording.
 */
public class IMSCertAction extends IMSAction {

    /**
     * Handles collaborative key generation, signing, P10 assembly and collaborative certificate
     * import.
     */
    private Jointer collabSigner;

    /**
     * Handles local certificate storage, P10 generation, PIN checks and encryption with the stored
     * certificate.
     */
    private InfosecCert certManager;

    /**
     * 构造方法
     *
     * @param context 上下文环境
     */
    public IMSCertAction(Context context) {
        super(context);
        collabSigner = new Jointer();
        certManager = new InfosecCert();
    }

    /**
     * 证书申请,导入证书
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param content 服务器返回内容
     * @return 返回结果
     */
    public Result importCertificate(@NonNull String userName, @NonNull String pin, JSONObject content) {
        Result result;
        try{
            // A parsed id other than "000000" is returned unchanged and the rest of content is not
            // read.
            result = parseResult(content);
            if(TextUtils.equals("000000", result.getResultID())){
                String p7b = content.getString("p7b");
                boolean flag;
                // The paired import runs only when both conditions hold, so a p7dataenc sent while
                // paired certificates are not configured is ignored and only the signing
                // certificate is imported.
                if (content.has("p7dataenc") && isPairedCert()) {
                    // 如果是成对证书且服务器也下发了p7dataenc
                    String p7dataenc = content.getString("p7dataenc");
                    // getString throws JSONException when encprivatekey or tempukey is missing,
                    // and the catch below turns that into IE1008.
                    String encPrivateKey = content.getString("encprivatekey");
                    String tempUKey = content.getString("tempukey");
                    flag = certManager.importDoubleCert(p7b, p7dataenc, encPrivateKey, tempUKey, userName, pin);
                }else{
                    // 导入单证书
                    flag = certManager.importCert(p7b, userName);
                }
                // On success the server's own resultcode is passed on, and a false result from the
                // native import becomes IE1003.
                result = new Result(flag ? content.getString("resultcode") : "IE1003");
            }
        }catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "\u8bc1\u4e66\u7533\u8bf7\u5931\u8d25:JSON\u5f02\u5e38", e);
            result = new Result("IE1008", content.toString());
        }
        return result;
    }

    /**
     * 获取证书信息
     *
     * @param userName 用户名
     * @param type 信息项
     * @return 返回证书信息
     */
    public String getCertInfo(@NonNull String userName, int type) {
        // getCertBase64 returns null when no certificate is stored, and that null is passed to the
        // native lookup as is.
        String base64 = getCertBase64(userName);
        return certManager.getCertInfoNative(base64, type);
    }

    /**
     * 构造证书申请协议
     *
     * @param userName 用户名
     * @param pin PIN值
     * @return 返回报文
     */
    public Map<String, String> buildCertRequest(@NonNull String userName, @NonNull String pin) {
        String algorithm;
        int keyLength;
        Map<String, String> params = null;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pin)) {
            IMSSdk.mLogger.log(Level.SEVERE, "\u8bc1\u4e66\u7533\u8bf7\u5931\u8d25:\u53c2\u6570\u4e0d\u5408\u6cd5", new String[]{ userName });
            setResult(new Result("IE1013"));
        } else {
            algorithm = getCertAlgorithm();
            keyLength = getCertKeyLength();
            // A key length of 0 counts as not configured, just as an empty algorithm does.
            if (TextUtils.isEmpty(algorithm) || 0 == keyLength) {
                IMSSdk.mLogger.log(Level.SEVERE, "\u8bc1\u4e66\u7533\u8bf7\u5931\u8d25:\u6ca1\u6709\u6b63\u786e\u914d\u7f6e\u8bc1\u4e66\u7b97\u6cd5\u6216\u8005\u5bc6\u94a5\u957f\u5ea6", new String[]{ userName, algorithm, String.valueOf(keyLength) });
                setResult(new Result("IE1013"));
            } else {
                // The subject name is the user name joined to the device id, so user "alice" on
                // device "d1" gives "alice@d1".
                String dn = userName.concat("@")
                        .concat(DeviceIdHelper.getDeviceId(IMSSdk.mContext));
                params = new HashMap<String, String>();
                params.put("username", userName);
                if (isPairedCert()) {
                    // Element 0 is the P10 and element 1 is the protection public key that is sent
                    // with it.
                    String[] pubKeys = certManager.createP10DoubleCert(dn, pin, algorithm, keyLength);
                    String p10 = pubKeys[0];
                    if (TextUtils.isEmpty(p10)) {
                        IMSSdk.mLogger.log(Level.SEVERE, "\u8bc1\u4e66\u7533\u8bf7\u5931\u8d25:\u751f\u6210P10\u5931\u8d25", new String[]{ userName, algorithm, String.valueOf(keyLength) });
                        setResult(new Result("IE1002"));
                        // Returns early, and the partly filled params map is discarded.
                        return null;
                    }
                    String protectionpubkey = pubKeys[1];
                    params.put("p10", p10);
                    params.put("protectionpubkey", protectionpubkey);
                } else {
                    String p10 = certManager.createP10Native(dn, pin, algorithm, keyLength, false);
                    if (TextUtils.isEmpty(p10)) {
                        IMSSdk.mLogger.log(Level.SEVERE, "\u8bc1\u4e66\u7533\u8bf7\u5931\u8d25:\u751f\u6210P10\u5931\u8d25", new String[]{ userName, algorithm, String.valueOf(keyLength) });
                        setResult(new Result("IE1002"));
                        return null;
                    }
                    params.put("p10", p10);
                }
                // imei is added only after a P10 was generated successfully.
                params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            }
        }
        // null means failure, and the matching code was already stored through setResult.
        return params;
    }

    /**
     * 修改PIN
     *
     * @param userName 用户名
     * @param oldPin 旧密码
     * @param newPin 新密码
     * @return 返回修改结果 true or false
     */
    public boolean changePin(@NonNull String userName, @NonNull String oldPin, @NonNull String newPin) {
        return certManager.changePINNative(userName, oldPin, newPin);
    }

    /**
     * 解密数据
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param cipher 密文数据
     * @return 返回明文数据
     */
    public byte[] decryptData(@NonNull String userName, @NonNull String pin, byte[] cipher) {
        return certManager.certDecryptCipherNative(pin, userName, cipher);
    }

    /**
     * 加密数据
     *
     * @param userName 用户名
     * @param plain 明文数据
     * @return 返回密文
     */
    public byte[] encryptData(@NonNull String userName, byte[] plain) {
        // Encryption needs no PIN because it uses the user's stored encryption certificate.
        String encCert = certManager.getEncryptCertNative(userName);
        return certManager.certEncryptDataNative(encCert, plain);
    }

    /**
     * 检验PIN
     *
     * @param userName 用户名
     * @param pin PIN值
     * @return 返回校验结果
     */
    public int checkPin(@NonNull String userName, @NonNull String pin) {
        return certManager.checkPINNative(userName, pin);
    }

    /**
     * 制作数字信封
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param plain 明文数据
     * @return 返回制作后的数字信封
     */
    public String makeEnvelope(@NonNull String userName, @NonNull String pin, @NonNull byte[] plain) {
        return new InfosecSign().makeEnvelopeNative(userName, pin, plain);
    }

    /**
     * 获取P10证书请求报文或协同签名报文
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param content 服务器返回内容
     * @return 返回P10证书请求报文或协同签名报文
     */
    public Map<String, String> buildCollabP10Request(@NonNull String userName, @NonNull String pin, JSONObject content) {
        Map<String, String> params = null;
        try {
            Result result = parseResult(content);
            // A non-success response is recorded as the current result, and params stays null.
            if (!TextUtils.equals("000000", result.getResultID())) {
                setResult(result);
            } else {
                // PUB_KEY_LABEL is stored by buildCollabInitRequest, which must have run earlier
                // for this flow.
                String pubKeyLabel = (String) getValue("PUB_KEY_LABEL");
                // In server-generated mode the client only co-signs the server's cdata, and flag
                // "1" marks this kind of request.
                if (isGenP10ByServer()) {
                    String spub = content.getString("spub");
                    // Overwrites the server key stored at init, and importCollabCert later reads
                    // this value.
                    putValue("SERVER_PUB_KEY", spub);
                    String cdata = content.getString("cdata");
                    String signedCdata = collabSigner.doSignForServerNative(null, pubKeyLabel, pin, cdata);
                    params = new HashMap<String, String>();
                    params.put("username", userName);
                    // 协同签名的数据
                    params.put("cdata", signedCdata);
                    params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
                    params.put("flag", "1");
                } else {
                    // HOMO_KEY_LABEL is stored by buildCollabInitRequest's non-server branch, and
                    // unboxing throws NullPointerException if it was never stored.
                    long homoKeyLabel = (Long) getValue("HOMO_KEY_LABEL");
                    byte[] session = (byte[]) getValue("COLLABORATE_SESSION");
                    byte[] req = (byte[]) getValue("P10_REQ_INFO");
                    String finalPubKey = (String) getValue("FINAL_PUB_KEY");
                    String data = content.getString("data");
                    // Completes the signature begun at init by combining the stored session with
                    // the server's data.
                    String sign = collabSigner.signFinalNative(null, pubKeyLabel, homoKeyLabel, pin, session, data, true);
                    // The key from createHomoKeyNative is deleted once the final signature exists,
                    // and a label of 0 means none was created.
                    if (isCollaborativeMode() && 0L != homoKeyLabel) {
                        collabSigner.deleteHomoKeyNative(homoKeyLabel);
                    }
                    // The P10 is built from the request info saved at init together with the final
                    // signature.
                    String p10 = collabSigner.makeSM2P10Native(req, sign);

                    params = new HashMap<String, String>();
                    params.put("username", userName);
                    // P10报文
                    params.put("p10", p10);
                    params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "\u534f\u540cP10\u5931\u8d25:JSON\u5f02\u5e38", e);
            // Both branches read every JSON field before creating params, so a missing field
            // leaves params null.
            setResult(new Result("IE1008"));
        }
        return params;
    }

    /**
     * 解数字封套
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param envelope 数字信封
     * @return 返回解后的数据
     */
    public byte[] openEnvelope(@NonNull String userName, @NonNull String pin, @NonNull String envelope) {
        return new InfosecSign().openEnvelopeNative(pin, userName, envelope);
    }

    /**
     * 证书申请,协同导入证书
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param content 服务器返回内容
     * @return 返回结果
     */
    public Result importCollabCert(@NonNull String userName, @NonNull String pin, JSONObject content) {
        Result result;
        try{
            result = parseResult(content);
            if(TextUtils.equals("000000", result.getResultID())){
                // Both values come from the earlier collaborative steps.
                String pubKeyLabel = (String) getValue("PUB_KEY_LABEL");
                String spub = (String) getValue("SERVER_PUB_KEY");
                String p7b = content.getString("p7b");
                boolean flag;
                if (content.has("p7dataenc") && isPairedCert()) {
                    // 如果是成对证书且服务器也下发了p7dataenc
                    String p7dataenc = content.getString("p7dataenc");
                    String encPrivateKey = content.getString("encprivatekey");
                    String tempUKey = content.getString("tempukey");
                    // cdata is required only in the paired branch, where it is used to decrypt
                    // tempukey.
                    String cdata = content.getString("cdata");
                    // 导入协同签名证书
                    flag = collabSigner.importHomoSignCertNative(p7b, userName, pin, pubKeyLabel, spub);
                    if(!flag){
                        IMSSdk.mLogger.log(Level.SEVERE, "\u534f\u540c\u8bc1\u4e66\u5931\u8d25:\u5bfc\u5165\u534f\u540c\u7b7e\u540d\u8bc1\u4e66\u5931\u8d25", new String[]{ p7b, p7dataenc, tempUKey, cdata });
                        return new Result("IE1003", "导入协同签名证书失败");
                    }
                    // 解密tempUKey
                    byte[] dukey = collabSigner.decryptCipherNative(userName, pubKeyLabel, pin, cdata, Base64.decode(tempUKey, Base64.NO_WRAP));
                    // 导入协同加密证书
                    flag = collabSigner.importHomoEncCertNative(userName, pubKeyLabel, pin, p7dataenc, encPrivateKey, dukey);
                    // dukey is the Base64-decoded tempukey after collaborative decryption, and it
                    // feeds the encryption-certificate import. A false result here returns after
                    // the signing certificate has already been imported.
                    if(!flag){
                        IMSSdk.mLogger.log(Level.SEVERE, "\u534f\u540c\u8bc1\u4e66\u5931\u8d25:\u5bfc\u5165\u534f\u540c\u52a0\u5bc6\u8bc1\u4e66\u5931\u8d25", new String[]{ p7b, p7dataenc, tempUKey, cdata });
                        return new Result("IE1003", "导入协同加密证书失败");
                    }
                }else{
                    // 导入单协同签名证书
                    flag = collabSigner.importHomoSignCertNative(p7b, userName, pin, pubKeyLabel, spub);
                }
                // In the paired branch flag can only be true here, because each failure returned
                // early.
                result = new Result(flag ? content.getString("resultcode") : "IE1003");
            }
        }catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "\u534f\u540c\u8bc1\u4e66\u5931\u8d25:JSON\u5f02\u5e38", e);
            result = new Result("IE1008", content.toString());
        }
        return result;
    }

    /**
     * 查询证书状态
     * @param content 响应报文内容
     * @return 结果
     */
    public Result checkCertState(JSONObject content) {
        Result result;
        try {
            result = parseResult(content);
            if(TextUtils.equals("000000", result.getResultID())){
                // A missing or non-integer certstate throws and becomes IE1008.
                int certState = content.getInt("certstate");
                // States 1, 3, 4 and 6 map to their own codes, and any other value keeps the
                // parsed "000000" result. For example, certstate 2 returns success.
                switch (certState) {
                    case 1:
                        result = new Result("IE1022");
                        break;
                    case 3:
                        result = new Result("IE1023");
                        break;
                    case 4:
                        result = new Result("IE1024");
                        break;
                    case 6:
                        result = new Result("IE1025");
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "\u83b7\u53d6\u72b6\u6001\u5931\u8d25:JSON\u5f02\u5e38", e);
            result = new Result("IE1008", content.toString());
        }
        return result;
    }

    /**
     * 获取服务器公钥
     *
     * @param userName 用户名
     * @param pin PIN值
     * @param content 服务器返回内容
     * @return 返回报文
     */
    public Map<String, String> buildCollabInitRequest(@NonNull String userName, @NonNull String pin, JSONObject content) {
        Map<String, String> params = null;
        try {
            Result result = parseResult(content);
            if (!TextUtils.equals("000000", result.getResultID())) {
                setResult(result);
            } else {
                String spub = content.getString("publickey");
                // These return values are discarded, and the calls only make algorithm and
                // keylength required, since a missing key throws and gives IE1008.
                content.getString("algorithm");
                content.getString("keylength");
                // dn is used only by the non-server branch, to build the P10 request info.
                String dn = userName.concat("@")
                        .concat(DeviceIdHelper.getDeviceId(IMSSdk.mContext));
                if (isGenP10ByServer()) {
                    // 生成成对证书公钥
                    String[] pubKeys = collabSigner.genHomoP10PubKeyNative(pin, null);
                    // 证书对的label
                    String pubKeyLabel = pubKeys[0];
                    String cpub = pubKeys[1];
                    putValue("PUB_KEY_LABEL", pubKeyLabel);
                    putValue("SERVER_PUB_KEY", spub);
                    params = new HashMap<String, String>();
                    params.put("username", userName);
                    params.put("cpub", cpub);
                    // The seed is named from the user name, so "alice" uses
                    // "alice_COLLABORATIVE_OTP_SEED". It is evaluated at the current Unix time in
                    // seconds with the fixed arguments shown.
                    params.put("num", new InfosecOTP().getOTP(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"), userName, "GUOMI", System.currentTimeMillis() / 1000, null, 6, 60));
                    params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
                } else {
                    // 生成成对证书公钥
                    String[] pubKeys = collabSigner.genHomoP10PubKeyNative(pin, spub);
                    // 证书对的label
                    String pubKeyLabel = pubKeys[0];
                    String cpub = pubKeys[1];
                    String finalPubKey = pubKeys[2];

                    putValue("PUB_KEY_LABEL", pubKeyLabel);
                    putValue("SERVER_PUB_KEY", spub);
                    putValue("FINAL_PUB_KEY", finalPubKey);
                    // Stays 0 outside collaborative mode but is stored anyway, so the later
                    // unboxing finds a value and the deletion is skipped.
                    long homoKeyLabel = 0L;
                    if (isCollaborativeMode()) {
                        homoKeyLabel = collabSigner.createHomoKeyNative(1024);
                    }
                    putValue("HOMO_KEY_LABEL", Long.valueOf(homoKeyLabel));
                    byte[] req = collabSigner.genSM2P10RequestInfoNative(dn, finalPubKey, false);
                    putValue("P10_REQ_INFO", req);
                    // data[0] is the session kept for signFinalNative, and data[1] is sent as
                    // Base64 initdata.
                    byte[][] data = collabSigner.signPlainInitNative(homoKeyLabel, req, finalPubKey);
                    byte[] session = data[0];
                    byte[] randomNumber = data[1];
                    // 保存协同签名初始化数据
                    putValue("COLLABORATE_SESSION", session);

                    params = new HashMap<String, String>();
                    params.put("username", userName);
                    params.put("initdata", Base64.encodeToString(randomNumber, Base64.NO_WRAP));
                    params.put("num", new InfosecOTP().getOTP(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"), userName, "GUOMI", System.currentTimeMillis() / 1000, null, 6, 60));
                    params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "\u83b7\u53d6\u670d\u52a1\u5668\u516c\u94a5\u5931\u8d25:JSON\u5f02\u5e38", e);
            setResult(new Result("IE1008"));
        }
        // Returns null on any failure, with the reason stored through setResult.
        return params;
    }

    /**
     * 判断证书是否存在
     *
     * @param userName 用户名
     * @return true 表示证书存在
     */
    public boolean certExists(@NonNull String userName) {
        return certManager.checkCertExist(userName);
    }

    /**
     * 清理证书数据
     *
     * @param userName 用户名
     * @return true 表示成功
     */
    public boolean clearCertData(@NonNull String userName) {
        return certManager.clearData(userName);
    }

    /**
     * 删除证书
     *
     * @param userName 用户名
     * @return true 表示成功
     */
    public boolean deleteCert(@NonNull String userName) {
        boolean success = false;
        // An empty name or a missing certificate returns false without calling the native delete.
        if (!TextUtils.isEmpty(userName) && certExists(userName)) {
            // 删除证书
            success = certManager.deleteCertNative(userName);
        }
        return success;
    }

    /**
     * 获取公钥
     *
     * @param userName 用户名
     * @return 返回公钥
     */
    public String getPublicKey(@NonNull String userName) {
        return certManager.getPublicKey(userName);
    }

    /**
     * 获取签名证书的base64串
     * @param userName 用户名
     * @return 签名证书
     */
    public String getCertBase64(@NonNull String userName) {
        String base64 = null;
        try{
            X509Certificate cert = certManager.getCert(userName);
            if(cert != null){
                // getEncoded gives the DER form, and NO_WRAP keeps the Base64 on one line.
                base64 = Base64.encodeToString(cert.getEncoded(), Base64.NO_WRAP);
            }
        }catch(CertificateEncodingException e){
            // An encoding failure leaves the return value null, just as a missing certificate
            // does.
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * 构造获取服务器公钥请求报文
     * @param userName 用户名
     * @return 返回报文
     */
    public Map<String, String> buildPubKeyRequest(@NonNull String userName) {
        String algorithm;
        Map<String, String> params = null;
        // This request is valid only when collaborative mode is configured.
        if (TextUtils.isEmpty(userName) || !isCollaborative()) {
            IMSSdk.mLogger.log(Level.SEVERE, "\u83b7\u53d6\u670d\u52a1\u5668\u516c\u94a5\u5931\u8d25:\u53c2\u6570\u4e0d\u5408\u6cd5", new String[]{ userName });
            setResult(new Result("IE1013"));
        } else {
            algorithm = getCertAlgorithm();
            // Only the exact suffixes "rsa" and "RSA" are rejected.
            if (algorithm.endsWith("rsa") || algorithm.endsWith("RSA")) {
                // 不支持RSA算法
                IMSSdk.mLogger.log(Level.SEVERE, "\u83b7\u53d6\u670d\u52a1\u5668\u516c\u94a5\u5931\u8d25:\u9519\u8bef\u7684\u7b97\u6cd5", new String[]{ userName, algorithm });
                setResult(new Result("IE1047"));
            } else {
                String imei = DeviceIdHelper.getDeviceId(IMSSdk.mContext);
                params = new HashMap<String, String>();
                params.put("username", userName);
                // isnew is "1" when no certificate is stored locally for the user, and "0"
                // otherwise.
                params.put("isnew", certExists(userName) ? "0" : "1");
                params.put("imei", imei);
            }
        }
        return params;
    }

    /**
     * 构造状态请求包
     * @param userName 用户名
     * @return 返回报文
     */
    public Map<String, String> buildStatusRequest(@NonNull String userName) {
        // Only the user name is validated, and the device id is added on success.
        Map<String, String> params = null;
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "\u83b7\u53d6\u72b6\u6001\u5931\u8d25:\u53c2\u6570\u4e0d\u5408\u6cd5", new String[]{ userName });
            setResult(new Result("IE1013"));
        } else {
            params = new HashMap<String, String>();
            params.put("username", userName);
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
        }
        return params;
    }

}
