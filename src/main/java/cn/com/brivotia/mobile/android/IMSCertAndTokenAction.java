/*
 * Extends certificate enrollment so that each certificate import also stores OTP seeds and each
 * certificate request also carries an SM2 public key. Each override calls the parent method first.
 * Request builders add "sm2pubkey" only when the parent returned a map, and importers hand the
 * parent's Result to importSeed, which writes seeds only when that result is "000000". Seed ids
 * written for a user are collected in the preference set SEED_IDS.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.otp.InfosecOTP;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class IMSCertAndTokenAction extends IMSCertAction {

    /**
     * Supplies the OTP public key and stores the seeds, keyed by user name or by user name and
     * seed id.
     */
    private InfosecOTP otpGenerator;

    /**
     * 构造方法
     * @param context 上下文环境
     */
    public IMSCertAndTokenAction(Context context) {
        super(context);
        otpGenerator = new InfosecOTP();
    }

    /**
     * 导入种子
     * @param userName 用户名
     * @param pin PIN值
     * @param content 服务器返回内容
     * @param result 导入证书的结果
     * @return 返回结果
     */
    private Result importSeed(@NonNull String userName, @NonNull String pin, JSONObject content, Result result) {
        try {
            // A failed certificate import is returned unchanged and no seed is written.
            if (TextUtils.equals("000000", result.getResultID())) {
                String seed = content.getString("seed");
                // seed is required and throws if missing, while optString returns an empty string
                // for an absent seedId, which skips this block.
                String seedId = content.optString("seedId");
                if (!TextUtils.isEmpty(seedId)) {
                    // The seed is stored under the user name and id, so "alice" with id "7" uses
                    // "alice_7".
                    otpGenerator.writeSeed(userName.concat("_").concat(seedId), seed, pin);
                    Set<String> seedIds = getPrefs(userName).getStringSet("SEED_IDS", null);
                    // Copies into a new set because the set returned by SharedPreferences must not
                    // be modified in place.
                    Set<String> validSeedIds = new HashSet<String>();
                    if (null != seedIds && seedIds.size() > 0) {
                        validSeedIds.addAll(seedIds);
                    }
                    validSeedIds.add(seedId);
                    getPrefs(userName).edit().putStringSet("SEED_IDS", validSeedIds).apply();
                }

                String oldSeed = content.optString("oldSeed");
                String oldSeedId = content.optString("oldSeedId");
                // The old seed is stored only when both the seed and its id are present.
                if (!TextUtils.isEmpty(oldSeed) && !TextUtils.isEmpty(oldSeedId)) {

                    // 写入旧种子
                    otpGenerator.writeSeed(userName.concat("_").concat(oldSeedId), oldSeed, pin);
                    Set<String> seedIds = getPrefs(userName).getStringSet("SEED_IDS", null);
                    Set<String> validSeedIds = new HashSet<String>();
                    if (null != seedIds && seedIds.size() > 0) {
                        validSeedIds.addAll(seedIds);
                    }
                    validSeedIds.add(oldSeedId);
                    getPrefs(userName).edit().putStringSet("SEED_IDS", validSeedIds).apply();
                }
                // The seed is also written under the bare user name, and only this write decides
                // the result, with failure giving IE1004.
                result = new Result(otpGenerator.writeSeed(userName, seed, pin ) ? content.getString("resultcode") : "IE1004");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "\u7533\u8bf7\u79cd\u5b50\u5931\u8d25:JSON\u5f02\u5e38", e);
            result = new Result("IE1008", content.toString());
        }
        return result;
    }

    /**
     * 添加公钥
     * @param userName 用户名
     * @param params 参数集合
     * @return 返回参数集合
     */
    private Map<String, String> addSm2PubKey(String userName, Map<String, String> params) {
        // Looks up the OTP public key by user name and adds it to the caller's map, which it
        // changes in place.
        String pubKeyHex = otpGenerator.getPubKey(userName);
        params.put("sm2pubkey", pubKeyHex);
        return params;
    }

    @Override
    public Result importCertificate(@NonNull String userName, @NonNull String pin, JSONObject content) {
        // The certificate is imported first, and its result decides whether seeds are written.
        return importSeed(userName, pin, content, super.importCertificate(userName, pin, content));
    }

    @Override
    public Map<String, String> buildCertRequest(@NonNull String userName, @NonNull String pin) {
        Map<String, String> params = super.buildCertRequest(userName, pin);
        // A null from the parent is passed through so the caller still sees the failure recorded
        // there.
        return params != null ? addSm2PubKey(userName, params) : params;
    }

    @Override
    public Map<String, String> buildCollabP10Request(@NonNull String userName, @NonNull String pin, JSONObject content) {
        Map<String, String> params = super.buildCollabP10Request(userName, pin, content);
        return params != null ? addSm2PubKey(userName, params) : params;
    }

    @Override
    public Result importCollabCert(@NonNull String userName, @NonNull String pin, JSONObject content) {
        return importSeed(userName, pin, content, super.importCollabCert(userName, pin, content));
    }
}
