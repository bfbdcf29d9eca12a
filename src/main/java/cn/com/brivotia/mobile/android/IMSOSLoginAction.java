/*
 * Builds request parameter maps for device registration, PC binding, PC list, log list and push ID
 * calls, and turns the matching JSON replies into Result objects. Each builder first checks its
 * required strings. On failure it stores a Result with code "IE1013" through setResult and returns
 * null, so callers must test for null and then read that stored result. Each parser runs
 * parseResult first and reads its payload only when the result ID is "000000"; a JSONException
 * becomes an "IE1008" Result carrying the reply text. In collaborative mode, registration sends a
 * public key read under the alias userName + "_COLLABORATIVE_OTP_SEED", and registerDevice later
 * writes the server's seed under that same alias.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速服务组件 设备注册，绑定PC<br>
 */
public class IMSOSLoginAction extends IMSAction {

    /**
     * Passes the context to IMSAction; this class keeps no fields of its own.
     */
    public IMSOSLoginAction(Context context) {
        super(context);
    }

    /**
     * 构建锁屏登录注册设备参数<br>
     * 
     * @param userName
     *            用户账号
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildDeviceRegisterParams(@NonNull String userName, @NonNull String oldImei, @NonNull String val, @NonNull String pushId) {
        // TextUtils.isEmpty is true for both null and "", so a null argument is rejected here
        // despite the @NonNull marks; all four values are required.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(oldImei) || TextUtils.isEmpty(val) || TextUtils.isEmpty(pushId)) {
            IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:参数不合法", new String[] { userName, oldImei, val, pushId });
            // Failure is reported two ways: the stored "IE1013" Result and the null return value,
            // which the caller must check before sending anything.
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("username", userName);
        // The device identifier comes from the SDK-wide IMSSdk.mContext, not from the context
        // given to the constructor.
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);
        dicRequestArgs.put("oldimei", oldImei);
        dicRequestArgs.put("val", val);
        dicRequestArgs.put("pushid", pushId);
        // Only in collaborative mode is "sm2pubkey" added. For user "alice" the alias is
        // "alice_COLLABORATIVE_OTP_SEED", the same alias registerDevice writes the seed to and
        // IMSSignAction uses to generate the OTP.
        if (isCollaborative()) {
            InfosecOTP otp = new InfosecOTP();
            String otpAlias = userName.concat("_").concat("COLLABORATIVE_OTP_SEED");
            String pubKey = otp.getPubKey(otpAlias);
            dicRequestArgs.put("sm2pubkey", pubKey);

        }
        dicRequestArgs.put("devicename", Build.DEVICE);
        // With Build.VERSION.RELEASE of "13" this sends "Android 13"; devicename and devicetype
        // carry the raw Build.DEVICE and Build.MODEL values.
        dicRequestArgs.put("deviceversion", "Android " + Build.VERSION.RELEASE);
        dicRequestArgs.put("devicetype", Build.MODEL);
        return dicRequestArgs;

    }

    /**
     * 构建锁屏登录绑定PC参数<br>
     * 
     * @param userName
     *            用户账号
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildBindPcParams(@NonNull String userName, @NonNull String pcName, @NonNull String pcimei, String bindCode) {
        // bindCode has no @NonNull mark, but it must still be non-empty, like the other three.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pcName) || TextUtils.isEmpty(pcimei) || TextUtils.isEmpty(bindCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "绑定PC失败:参数不合法", new String[] { userName, pcName, pcimei, bindCode });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("username", userName);
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);
        dicRequestArgs.put("pcname", pcName);
        dicRequestArgs.put("pcimei", pcimei);
        dicRequestArgs.put("bindcode", bindCode);
        dicRequestArgs.put("devicename", Build.DEVICE);
        dicRequestArgs.put("deviceversion", "Android " + Build.VERSION.RELEASE);
        dicRequestArgs.put("devicetype", Build.MODEL);

        return dicRequestArgs;
    }

    /**
     * 获取PC列表 <br>
     * 
     * @param userName
     *            用户账号
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildPcListParams(@NonNull String userName) {
        // Only the user name is required; the map then holds just the name and the device
        // identifier.
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取PCList失败:参数不合法", new String[] { userName });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("username", userName);
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);

        return dicRequestArgs;
    }

    /**
     * 获取日志列表 <br>
     * 
     * @param userName
     *            用户账号
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildLogParams(@NonNull String userName, @NonNull String pcimei) {
        // Only userName is validated here; pcimei is put into the map as passed.
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取Log失败:参数不合法", new String[] { userName });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("username", userName);
        dicRequestArgs.put("pcimei", pcimei);
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);
        return dicRequestArgs;
    }

    /**
     * 获取pushID <br>
     * 
     * @param userName
     *            用户账号
     * @return Map<String, String> 请求参数
     */
    public Map<String, String> buildPushIdParams(@NonNull String userName, @NonNull String pushId) {
        // Both the user name and the push ID must be non-empty, or "IE1013" is stored and null
        // returned.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pushId)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取pushID失败:参数不合法", new String[] { userName, pushId });
            setResult(new Result("IE1013"));
            return null;
        }
        Map<String, String> dicRequestArgs = new HashMap<String, String>();
        dicRequestArgs.put("username", userName);
        dicRequestArgs.put("pushid", pushId);
        String imei = DeviceIdHelper.getImei(IMSSdk.mContext);
        dicRequestArgs.put("imei", imei);
        return dicRequestArgs;
    }

    /**
     * 解析设备注册返回值<br>
     * 
     * @param result
     *            JSON消息体
     * @return Result 解析结果
     */
    public Result registerDevice(@NonNull String userName, JSONObject result) {
        Result response;
        try {
            // Any result ID other than "000000" leaves parseResult's Result as the return value
            // and skips all the storage below.
            response = parseResult(result);
            if (TextUtils.equals("000000", response.getResultID())) {
                // Profile data goes to the per-user preferences from getPrefs(userName). optString
                // returns "" for a missing key, so absent mobile or realname fields are stored as
                // empty strings and do not fail.
                SharedPreferences sPref = getPrefs(userName);
                SharedPreferences.Editor editor = sPref.edit();
                editor.putString("userName", userName);
                editor.putString("mobileNo", result.optString("mobile"));
                editor.putString("realName", result.optString("realname"));
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                editor.apply();

                // 保存协同OTP种子
                if (isCollaborative()) {
                    // getString throws JSONException when "seed" is missing, and the catch then
                    // returns "IE1008"; the profile written above has already been applied by that
                    // point.
                    String initData = result.getString("seed");
                    InfosecOTP otp = new InfosecOTP();
                    String otpAlias = userName.concat("_").concat("COLLABORATIVE_OTP_SEED");
                    otp.writeSeed(otpAlias, initData, userName);
                }
                SharedPreferences defaultPrefs = getDefaultPrefs();
                // The set returned by getStringSet must not be modified in place, so its contents
                // are copied into a new HashSet. A null result, as on first registration, leaves
                // the copy empty.
                Set<String> registeredUserNameSet = defaultPrefs.getStringSet("REGISTED_USERS", null);
                Set<String> userNameSet = new HashSet<String>();
                if (null != registeredUserNameSet && registeredUserNameSet.size() > 0) {
                    userNameSet.addAll(registeredUserNameSet);
                }
                // Adding a name that is already present leaves the set unchanged, so registering
                // the same user again keeps one entry.
                userNameSet.add(userName);
                defaultPrefs.edit().putStringSet("REGISTED_USERS", userNameSet).apply();
                // The returned Result is rebuilt from the reply's "resultcode" field; if that
                // field is missing, this also ends in the "IE1008" branch.
                response = new Result(result.getString("resultcode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:JSON异常", e);
            response = new Result("IE1008", result.toString());
        }
        return response;
    }

    /**
     * 解析返回值<br>
     * 
     * @param result
     *            JSON消息体
     * @return Result 解析结果
     */
    public Result parseResponse(JSONObject result) {
        // Used for replies with no payload to extract; parseResultSafely does the whole job.
        return parseResultSafely(result);
    }

    public Result parsePushId(JSONObject result) {
        Result response;
        try {
            response = parseResult(result);
            if (TextUtils.equals("000000", response.getResultID())) {
                // The reply key is "pushId" in camel case, unlike the "pushid" request key; its
                // value becomes the Result's second argument.
                String pushId = result.getString("pushId");
                response = new Result(result.getString("resultcode"), pushId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取pushID失败:JSON异常", e);
            response = new Result("IE1008", result.toString());
        }
        return response;
    }

    public Result parsePcList(JSONObject result) {
        Result response;
        try {
            response = parseResult(result);
            if (TextUtils.equals("000000", response.getResultID())) {
                // The "pcList" array is passed on as its JSON text for the caller to parse. A
                // missing or non-array key ends in "IE1008".
                JSONArray pclist = result.getJSONArray("pcList");
                response = new Result(result.getString("resultcode"), pclist.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取PCList失败:JSON异常", e);
            response = new Result("IE1008", result.toString());
        }
        return response;
    }

    public Result parseLogList(JSONObject result) {
        Result response;
        try {
            response = parseResult(result);
            if (TextUtils.equals("000000", response.getResultID())) {
                // Follows the same pattern as parsePcList, reading the "logList" array instead.
                JSONArray pclist = result.getJSONArray("logList");
                response = new Result(result.getString("resultcode"), pclist.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:JSON异常", e);
            response = new Result("IE1008", result.toString());
        }
        return response;
    }
}
