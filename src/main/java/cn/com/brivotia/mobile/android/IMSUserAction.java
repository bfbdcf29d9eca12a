/*
 * Builds request parameter maps for user operations and turns their JSON responses into Result
 * objects. Per-user details are kept in the preferences from getPrefs, and the list of registered
 * users in the default preferences. Builders reject bad input by calling setResult with IE1013 and
 * returning null. Some builders stash values with putValue that the matching handler later reads
 * with getValue: buildSignParams saves the user name and sign code for handleSignResult, and
 * buildEmailUpdateParams saves the email for handleEmailResult, so each builder must run before
 * its handler. deleteUser undoes signing by clearing preferences, the registration entry,
 * certificate data and OTP seeds.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.util.DeviceIdHelper;
import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSUserAction extends IMSAction {

    public IMSUserAction(Context context) {
        super(context);
    }

    /**
     * Requires a non-empty name; the map holds the name and the device id.
     */
    public Map<String, String> buildLockParams(@NonNull String userName) {
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "锁定失败:参数不合法", new String[]{
                    userName
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            return params;
        }
    }

    /**
     * Both the name and the lock trade must be non-empty; otherwise the method sets IE1013 and
     * returns null.
     */
    public Map<String, String> buildUnlockParams(@NonNull String userName, @NonNull String lockTrade) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(lockTrade)) {
            IMSSdk.mLogger.log(Level.SEVERE, "解锁失败:参数不合法", new String[]{
                    userName,
                    lockTrade
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("locktrade", lockTrade);
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            return params;
        }
    }

    /**
     * Rejects input only when both name and uid are empty. With a uid, the map sends uid alone;
     * without one, it sends the name and device id. The email is always sent and kept with
     * putValue for handleEmailResult, whether or not the request later succeeds.
     */
    public Map<String, String> buildEmailUpdateParams(@NonNull String userName,
                                               @NonNull String uid, @NonNull String email) {
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(uid)) {
            IMSSdk.mLogger.log(Level.SEVERE, "邮箱更新失败:参数不合法", new String[]{
                    userName,
                    uid
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            if (TextUtils.isEmpty(uid)) {
                params.put("username", userName);
                params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            } else {
                params.put("uid", uid);
            }
            params.put("email", email);
            putValue("email", email);
            return params;
        }
    }

    public Map<String, String> buildSignParams(@NonNull String userName, @NonNull String signCode) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(signCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "签约失败:参数不合法", new String[]{
                    userName,
                    signCode
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            // These values are read back by handleSignResult, which uses the name to choose whose
            // preferences to fill.
            putValue("USER_NAME", userName);
            putValue("TATTED_CODE", signCode);
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("tattedcode", signCode);
            // In collaborative mode the public key for the userName_COLLABORATIVE_OTP_SEED slot is
            // also sent; this is the same slot that handleSignResult writes the server's seed
            // into.
            if (isCollaborative()) {
                String pubkey = new InfosecOTP().getPubKey(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"));
                params.put("sm2pubkey", pubkey);
            }
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            return params;
        }
    }

    /**
     * A non-empty mobile takes precedence and is sent as uid; otherwise the email is sent as
     * username along with the device id. flag is passed through as text.
     */
    public Map<String, String> buildSignCodeParams(@NonNull String email, @NonNull String mobile, int flag) {
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:参数不合法", new String[]{
                    email,
                    mobile,
                    String.valueOf(flag)
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            if (TextUtils.isEmpty(mobile)) {
                params.put("username", email);
                params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            } else {
                params.put("uid", mobile);
            }
            params.put("flag", String.valueOf(flag));
            return params;
        }
    }

    public Map<String, String> buildAddUserParams(@NonNull String userName, @NonNull String realName,
                                           @NonNull String mobile, @NonNull String email, int withWhat, int isToken) {
        // Checks run in order: name and real name first, then flag 2 requires a mobile and flag 1
        // requires an email. For example, withWhat 1 with an empty email fails, while withWhat 0
        // needs neither.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(realName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:参数不合法", new String[]{
                    userName,
                    realName,
                    mobile,
                    email,
                    String.valueOf(withWhat)
            });
            setResult(new Result("IE1013"));
            return null;
        } else if (2 == withWhat && TextUtils.isEmpty(mobile)) {
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:指定发送到手机但手机号为空", new String[]{
                    userName,
                    realName,
                    mobile,
                    email,
                    String.valueOf(withWhat)
            });
            setResult(new Result("IE1013"));
            return null;
        } else if (1 == withWhat && TextUtils.isEmpty(email)) {
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:指定发送到邮箱但地址为空", new String[]{
                    userName,
                    realName,
                    mobile,
                    email,
                    String.valueOf(withWhat)
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("realname", realName);
            params.put("flag", String.valueOf(withWhat));
            params.put("istoken", String.valueOf(isToken));
            // Mobile and email are added only when non-empty, whatever the flag.
            if (!TextUtils.isEmpty(mobile))
                params.put("mobile", mobile);
            if (!TextUtils.isEmpty(email))
                params.put("email", email);
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            return params;
        }
    }

    public Map<String, String> buildStatusParams(@NonNull String userName) {
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:参数不合法", userName);
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            return params;
        }
    }

    /**
     * On success, marks the user as locked in its preferences, where isUserLocked reads the flag;
     * unlockUser mirrors this with false.
     */
    public Result lockUser(String userName, JSONObject resultObj){
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                SharedPreferences.Editor editor = getPrefs(userName).edit();
                editor.putBoolean("USER_LOCKED", true);
                editor.apply();
                // The returned result carries the server's resultcode rather than the parsed one;
                // a missing resultcode throws and yields IE1008 with the raw JSON.
                result = new Result(resultObj.getString("resultcode"));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "锁定失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }
    }

    public Result unlockUser(String userName, JSONObject resultObj) {
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                SharedPreferences.Editor editor = getPrefs(userName).edit();
                editor.putBoolean("USER_LOCKED", false);
                editor.apply();
                result = new Result(resultObj.getString("resultcode"));
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "解锁失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }
    }

    public Result handleAddUserResult(JSONObject resultObj){
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                // uid is required, and its value becomes the result description alongside the
                // server's resultcode.
                String uid = resultObj.getString("uid");
                result = new Result(resultObj.getString("resultcode"), uid);
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "添加新用户失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }
    }

    public Result handleStatusResult(JSONObject resultObj){
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                result = new Result(resultObj.getString("resultcode"));
                // resultcode is removed so the description holds only the remaining status fields
                // as JSON text; this changes the caller's object too.
                resultObj.remove("resultcode");
                result.setResultDesc(resultObj.toString());
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }

    }

    public Result handleEmailResult(@NonNull String userName, JSONObject resultObj){
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                SharedPreferences.Editor editor = getPrefs(userName).edit();
                // Stores the email kept by buildEmailUpdateParams, not one taken from the
                // response.
                editor.putString("email", (String) getValue("email"));
                editor.apply();
                result = new Result(resultObj.getString("resultcode"));
                resultObj.remove("resultcode");
                result.setResultDesc(resultObj.toString());
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }

    }

    public Result handleSignCodeResult(JSONObject resultObj){
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                // A non-empty code field replaces the description; otherwise the parsed result is
                // returned unchanged.
                String signCode = resultObj.optString("code");
                if (!TextUtils.isEmpty(signCode)) {
                    result.setResultDesc(signCode);
                }
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }

    }

    public Result handleSignResult(JSONObject resultObj){
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                // Both values were saved by buildSignParams, and the user's preferences are chosen
                // by this name.
                String userName = (String) getValue("USER_NAME");
                String signCode = (String) getValue("TATTED_CODE");
                SharedPreferences.Editor editor = getPrefs(userName).edit();
                // Missing response fields are stored as an empty string or 0 through optString and
                // optInt, so isCertEnabled and isTokenEnabled report false unless the server sent
                // 1.
                editor.putString("userName", userName);
                editor.putString("signCode", signCode);
                editor.putString("mobileNo", resultObj.optString("mobile"));
                editor.putString("realName", resultObj.optString("realname"));
                editor.putString("email", resultObj.optString("email"));
                editor.putInt("isCertEnable", resultObj.optInt("iscert"));
                editor.putInt("isTokenEnable", resultObj.optInt("istoken"));
                editor.putInt("keyLength", resultObj.optInt("keylength"));
                editor.putString("algorithm", resultObj.optString("algorithm"));
                editor.apply();

                // The server's seed is written as received under the collaborative slot, with the
                // user name passed as the sign code argument.
                if (isCollaborative() && resultObj.has("seed")) {
                    //写入协作OTP种子
                    InfosecOTP otp = new InfosecOTP();
                    String seed = resultObj.getString("seed");
                    otp.writeSeed(userName.concat("_").concat("COLLABORATIVE_OTP_SEED"), seed, userName);
                }

                SharedPreferences defaultSp = getDefaultPrefs();
                // A copy is made because the set from getStringSet must not be changed in place;
                // adding a name that is already registered leaves the set as it was.
                Set<String> user = defaultSp.getStringSet("REGISTED_USERS", null);
                Set<String> tmp = new HashSet<>();
                if (user != null && user.size() > 0) {
                    tmp.addAll(user);
                }
                tmp.add(userName);
                defaultSp.edit().putStringSet("REGISTED_USERS", tmp).apply();
                result = new Result(resultObj.getString("resultcode"));
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "签约失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }

    }

    /**
     * An empty name returns false at once. Otherwise the user's preferences are cleared first, and
     * the registered list, certificate data and seeds are removed only when the name is
     * registered, which is the only case that returns true.
     */
    public boolean deleteUser(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return false;
        } else {
            getPrefs(userName).edit().clear().apply();

            SharedPreferences defaultSp = getDefaultPrefs();
            Set<String> users = defaultSp.getStringSet("REGISTED_USERS", null);
            if(users == null) users = new HashSet<>();
            if(users.contains(userName)){
                // The stored set is copied, edited and stored again rather than changed in place.
                Set<String> tmp = new HashSet<>(users);
                tmp.remove(userName);
                defaultSp.edit().putStringSet("REGISTED_USERS", tmp).apply();
                IMSCertAction certAction = new IMSCertAction(context);
                certAction.clearCertData(userName);
                IMSTokenAction tokenAction = new IMSTokenAction(context);
                tokenAction.clearSeed(userName);
                return true;
            }
            return false;
        }
    }

    /**
     * Returns null when no email has been stored; handleSignResult and handleEmailResult write it.
     */
    public String getEmail(String userName){
        return getPrefs(userName).getString("email", null);
    }

    public String getMobileNo(String userName){
        return getPrefs(userName).getString("mobileNo", null);
    }

    public String getRealName(String userName){
        return getPrefs(userName).getString("realName", null);
    }

    public String getSignCode(String userName){
        return getPrefs(userName).getString("signCode", null);
    }

    public boolean isCertEnabled(String userName){
        // Only the exact value 1 counts as enabled, and an absent key defaults to 0;
        // isTokenEnabled follows the same rule.
        return 1 == getPrefs(userName).getInt("isCertEnable", 0);
    }

    public boolean isUserLocked(String userName){
        return getPrefs(userName).getBoolean("USER_LOCKED", false);
    }

    public boolean isTokenEnabled(String userName){
        return 1 == getPrefs(userName).getInt("isTokenEnable", 0);
    }

    /**
     * 获取已经注册用户列表
     *
     * @return 用户列表
     */
    public List<String> getRegisteredUsers() {
        // An absent set gives an empty list, never null, and the names come in no defined order.
        List<String> list = new ArrayList<>();
        SharedPreferences defaultSp = getDefaultPrefs();
        Set<String> user = defaultSp.getStringSet("REGISTED_USERS", null);
        if (user != null && user.size() > 0) {
            list.addAll(user);
        }
        return list;
    }
}
