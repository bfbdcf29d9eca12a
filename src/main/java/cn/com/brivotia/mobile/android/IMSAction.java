/*
 * Wraps the platform's JSON responses into Result objects and keeps the server-sent SDK
 * configuration in the default SharedPreferences. parseResult is the shared gate: a non-empty
 * object yields a Result with its resultcode, and anything else yields IE1048. saveInitConfig runs
 * that gate, decodes the Base64 config fields of a "000000" response and stores them. The getters
 * and is* checks read those values back, with 0 or null until a config has been saved. parseResult
 * logs through IMSSdk.mLogger, which initLogger assigns, and getDeviceInfo reads IMSSdk.mContext,
 * which initNative assigns.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.brivotia.mobile.android.log.LogFormatter;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.util.DeviceIdHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一平台sdk操作
 */
public class IMSAction {


    /**
     * Source of both preference stores and of the log file directories; initNative also publishes
     * it as IMSSdk.mContext.
     */
    protected Context context;
    /**
     * Untyped bag for putValue/getValue; the caller picks the type at getValue, so a mismatch
     * surfaces as a ClassCastException at the caller's assignment, not inside getValue.
     */
    private Map<String,Object> values;
    /**
     * Written only by setResult; null until then.
     */
    private Result lastResult;

    public IMSAction(Context context) {
        this.context = context;
        this.values = new HashMap<String,Object>();
    }
    /**
     * base64解码
     *
     * @param base64String base64 string
     */
    private String decodeBase64(String base64String) {
        // An empty input decodes to an empty string, and malformed Base64 makes Base64.decode
        // throw IllegalArgumentException.
        return new String(Base64.decode(base64String, Base64.NO_WRAP));
    }

    protected SharedPreferences getPrefs(String key){
        // A separate private store per key, distinct from the default store that holds the init
        // config.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * 解析统一平台json返回结果。
     * @param jsonObject jsonObject 对象
     * @return Result 返回所需数据
     */
    protected Result parseResult(JSONObject jsonObject) throws JSONException {
        Result result;
        // An empty object such as {} takes the IE1048 branch just like null, carrying "{}" or null
        // as the description.
        if (jsonObject != null && jsonObject.length() > 0) {
            // getString throws JSONException when resultcode is absent; parseResult passes it on
            // to its caller.
            result = new Result(jsonObject.getString("resultcode"));
            // Only a code other than "000000" gets resultmsg copied and the response logged, e.g.
            // {"resultcode":"100001","resultmsg":"x"} gives Result "100001" with description "x".
            if (!TextUtils.equals("000000", result.getResultID())) {//返回码不正确
                if (jsonObject.has("resultmsg")) {
                    result.setResultDesc(jsonObject.getString("resultmsg"));
                }
                IMSSdk.mLogger.log(Level.SEVERE, "错误的响应码", jsonObject);
            }
        } else {
            IMSSdk.mLogger.log(Level.SEVERE, "错误的响应数据", jsonObject);
            result = new Result("IE1048", jsonObject == null ? null : jsonObject.toString());
        }

        return result;
    }

    public void setResult(Result result) {
        this.lastResult = result;
    }

     <T> void putValue(String key, T value){
        this.values.put(key,value);
     }

    public boolean isClientRegisterEnabled(){
        // True only when the stored int is exactly 1; the default 0 also covers the case where no
        // config has been saved yet.
        return 1L == getDefaultPrefs().getInt("CLIENT_REGISTER_ENABLE",0);
    }

    public int getApiCheckType(){
        return getDefaultPrefs().getInt("API_CHECK_TYPE",0);
    }

    /**
     * 安全地解析统一平台json返回结果。
     * @param jsonObject jsonObject 对象
     * @return Result 返回所需数据
     */
    protected Result parseResultSafely(JSONObject jsonObject){
        Result result;
        try {
            // Turns the JSONException from a missing resultcode into IE1008 carrying the raw JSON
            // text.
            result = parseResult(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "操作失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }
    /**
     * 在线初始化
     */
    Result saveInitConfig(JSONObject jsonObject) {
        Result result;
        try {
            result = parseResult(jsonObject);
            // A non-"000000" Result from parseResult is returned unchanged and nothing is written
            // to preferences.
            if (TextUtils.equals("000000", result.getResultID())) {
                // optString yields "" for a missing key, and Integer.parseInt then throws
                // NumberFormatException, which the catch below turns into IE1008. Only A06
                // treats empty as 0.
                int pdfAvailable = Integer.parseInt(decodeBase64(jsonObject.optString("A01")));//A01 PDF是否可用	1:可用
                int digitalCertAvailable = Integer.parseInt(decodeBase64(jsonObject.optString("A02")));//A02 数字证书是否可用	1:可用
                int digitalSignAvailable = Integer.parseInt(decodeBase64(jsonObject.optString("A03")));//A03 数字签名是否可用	1:可用
                int otpAvailable = Integer.parseInt(decodeBase64(jsonObject.optString("A04")));//A04 OTP是否可用	1:可用
                String certAlgorithm = decodeBase64(jsonObject.optString("A05"));//A05 证书算法
                String certKeyLengthStr = decodeBase64(jsonObject.optString("A06"));//A06 证书长度
                // Example: A06 decoding to "" stores 0, while "2048" stores 2048.
                int certKeyLength = TextUtils.isEmpty(certKeyLengthStr)?0:Integer.parseInt(certKeyLengthStr);
                int appForceUpdate = Integer.parseInt(decodeBase64(jsonObject.optString("A07")));//A07 App升级是否强制	1:强制更新
                int signCodeExpireMillis = Integer.parseInt(decodeBase64(jsonObject.optString("A08")));//A08 签名码过期时间
                int qrCodeExpireMillis = Integer.parseInt(decodeBase64(jsonObject.optString("A10")));//A10 二维码过期时间
                int signCodeLength = Integer.parseInt(decodeBase64(jsonObject.optString("A09")));//A09 签名码长度
                int apiCheckType = Integer.parseInt(decodeBase64(jsonObject.optString("A14")));//A14 接口请求检查方式
                int osMaxPcNum = Integer.parseInt(decodeBase64(jsonObject.optString("A15")));//A15 OS允许绑定的PC数量
                int isCollaborative = Integer.parseInt(decodeBase64(jsonObject.optString("A11")));//A11 是否支持协同签名
                int netsealImageSize = Integer.parseInt(decodeBase64(jsonObject.optString("A17")));//A17 印章图片大小
                long fileUploadPdfSize = Long.parseLong(decodeBase64(jsonObject.optString("A16")));//A16 上传pdf大小
                int isPairedCert = Integer.parseInt(decodeBase64(jsonObject.optString("A18")));//A18 是否成对证书


                int collaborativeMode = Integer.parseInt(decodeBase64(jsonObject.optString("A12")));//A12 协同签名方式
                int pdfSignMode = Integer.parseInt(decodeBase64(jsonObject.optString("A13")));//A13 PDF签名方式

                int clientRegisterEnable = Integer.parseInt(decodeBase64(jsonObject.optString("A19")));//A19 是否支持客户端注册
                int genP10ByServer = Integer.parseInt(decodeBase64(jsonObject.optString("A20")));//A20 证书申请P10是否在服务端生成
                int qrCertFirst = Integer.parseInt(decodeBase64(jsonObject.optString("A21")));//A21 QR_CERT_FIRST


                //存入SharedPreferences
                SharedPreferences.Editor editor = getDefaultPrefs().edit();
                editor.putInt("IS_COLLABORATIVE", isCollaborative);
                editor.putInt("NETSEAL_IMAGE_SIZE",netsealImageSize);
                editor.putLong("FILE_UPLOAD_PDF_SIZE",fileUploadPdfSize);
                editor.putInt("OS_MAX_PC_NUM", osMaxPcNum);
                editor.putInt("API_CHECK_TYPE", apiCheckType);
                // The same key strings are read by the matching getters below; a key changed on
                // one side must change on the other.
                editor.putInt("QR_CODE_EXPIRE_MILLSECONDS", qrCodeExpireMillis);
                editor.putInt("SIGN_CODE_EXPIRE_MILLSECONDS", signCodeExpireMillis);
                editor.putInt("SIGN_CODE_LENGTH", signCodeLength);
                editor.putInt("APP_FORCE_UPDATE", appForceUpdate);
                // getCertKeyLength reads this exact key string.
                editor.putInt("CERT_KEY_LENGTN", certKeyLength);
                editor.putString("CERT_ALGORITHM", certAlgorithm);
                editor.putInt("OTP_AVAILABLE", otpAvailable);
                editor.putInt("DIGITAL_SIGN_AVAILABLE", digitalSignAvailable);
                editor.putInt("DIGITAL_CERT_AVAILABLE", digitalCertAvailable);
                editor.putInt("PDF_AVAILABLE", pdfAvailable);
                editor.putInt("IS_PAIRED_CERT", isPairedCert);
                editor.putInt("COLLABORATIVE_MODE", collaborativeMode);
                editor.putInt("PDF_SIGN_MODE", pdfSignMode);
                editor.putInt("CLIENT_REGISTER_ENABLE", clientRegisterEnable);
                editor.putInt("GEN_P10_BY_SERVER", genP10ByServer);
                editor.putInt("QR_CERT_FIRST", qrCertFirst);
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // getters see the new values right away.
                editor.apply();

                // The success Result carries only the code, with no description.
                result = new Result(jsonObject.getString("resultcode"));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "在线初始化失败:JSON异常", e);
            result = new Result("IE1008", jsonObject.toString());
        }
        return result;
    }

     <T> T getValue(String key){
        // Unchecked cast; a missing key returns null for any T.
        return (T) this.values.get(key);
     }
    public String getCertAlgorithm() {
        // Null until saveInitConfig has stored an algorithm.
        return getDefaultPrefs().getString("CERT_ALGORITHM",null);
    }

    public int getCertKeyLength() {
        return getDefaultPrefs().getInt("CERT_KEY_LENGTN",0);
    }

    protected SharedPreferences getDefaultPrefs() {
        // All init config keys live in this default store, shared by every IMSAction built on the
        // same application.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Result getResult(){
        return this.lastResult;
    }


    public int getQrCodeExpireMillis() {
        return getDefaultPrefs().getInt("QR_CODE_EXPIRE_MILLSECONDS",0);
    }

    public int getQrCertFirst(){
        return getDefaultPrefs().getInt("QR_CERT_FIRST",0);
    }

    public int getNetsealImageSize() {
        return getDefaultPrefs().getInt("NETSEAL_IMAGE_SIZE",0);
    }

    public int getSignCodeExpireMillis() {
        return getDefaultPrefs().getInt("SIGN_CODE_EXPIRE_MILLSECONDS",0);
    }


    /**
     * 初始化多平台SDK的log日志
     */

    public void initLogger() {
        try {
            // getLogger returns the same named logger on each call, so each call to initLogger
            // adds another FileHandler to it.
            IMSSdk.mLogger = java.util.logging.Logger.getLogger("IMSSDK_LOG");
            FileHandler fileHandler = null;
            File logFile = null;

            // From Android Q the app-specific external Downloads directory is used; on M to P
            // public Downloads is used only if storage write permission was granted at runtime,
            // otherwise internal files; below M, where checkSelfPermission does not exist, public
            // Downloads is used directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {// Android Q
                logFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "IMSSDK_LOG.txt");
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {// Android 6.0
                if (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    logFile = new File(sdCardDir, "IMSSDK_LOG.txt");
                } else {
                    logFile = new File(context.getFilesDir(), "IMSSDK_LOG.txt");
                }
            } else {
                File sdCardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                logFile = new File(sdCardDir, "IMSSDK_LOG.txt");
            }

            // Append mode keeps earlier entries across runs; an IOException is only printed,
            // leaving the logger assigned but without this file handler.
            fileHandler = new FileHandler(logFile.getPath(), true);
            fileHandler.setFormatter(new LogFormatter());
            IMSSdk.mLogger.addHandler(fileHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

     void initNative(){
        // The assignment inside the argument sets IMSSdk.mContext before native initialization;
        // getDeviceInfo and IMSAppAction read that field.
        IMSSdk.initializationNative(IMSSdk.mContext = context);
    }



	public Map<String,String> getDeviceInfo(){
        Map<String,String> result = new HashMap<>();
        // Reads IMSSdk.mContext, not this.context, so initNative must have run first.
        result.put("imei", DeviceIdHelper.getImei(IMSSdk.mContext));
        result.put("deviceName", android.os.Build.DEVICE);
        result.put("deviceVersion", "Android "+Build.VERSION.RELEASE);
        result.put("deviceType", android.os.Build.MODEL);
        return result;
    }

    public boolean isAppForceUpdate(){
        // Like the other is* checks: true only when the stored int is exactly 1, and false before
        // any config is saved.
        return 1L == getDefaultPrefs().getInt("APP_FORCE_UPDATE", 0);
    }

    public boolean isDigitalCertAvailable() {
        return 1L == getDefaultPrefs().getInt("DIGITAL_CERT_AVAILABLE", 0);
    }

    public boolean isCollaborative(){
        return 1L == getDefaultPrefs().getInt("IS_COLLABORATIVE", 0);
    }

    public boolean isGenP10ByServer(){
        return 1L == getDefaultPrefs().getInt("GEN_P10_BY_SERVER", 0);
    }

    public boolean isCollaborativeMode(){
        return 1L == getDefaultPrefs().getInt("COLLABORATIVE_MODE", 0);
    }

    public boolean isPdfAvailable(){
        return 1L == getDefaultPrefs().getInt("PDF_AVAILABLE", 0);
    }

    public boolean isPairedCert(){
        return 1L == getDefaultPrefs().getInt("IS_PAIRED_CERT", 0);
    }

    public boolean isPdfSignMode(){
        return 1L == getDefaultPrefs().getInt("PDF_SIGN_MODE", 0);
    }

    public boolean isDigitalSignAvailable() {
        return 1L == getDefaultPrefs().getInt("DIGITAL_SIGN_AVAILABLE", 0);
    }

    public boolean isOtpAvailable(){
        return 1L == getDefaultPrefs().getInt("OTP_AVAILABLE", 0);
    }
}
