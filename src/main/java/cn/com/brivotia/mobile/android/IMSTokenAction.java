/*
 * Manages OTP seeds for a user on the device. buildSeedRequestParams creates an SM2 key pair,
 * keeps the private half with putValue and sends the public half. requestSeed later reads that key
 * back with getValue to unwrap the server's seeds and store them through InfosecOTP, so it must
 * run after the builder. Extra seeds live in slots named userName_seedId, and their ids are
 * recorded in the user's SEED_IDS preference set. changePIN and clearSeed walk that set so every
 * slot follows the main one, while getOTP, checkSeed and verifyPIN pass straight through to the
 * native OTP store.
 */
package cn.com.brivotia.mobile.android;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.algorithm.SM2;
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

public class IMSTokenAction extends IMSAction {

    /**
     * A single InfosecOTP is shared by all methods; the slot names passed to it are either the
     * bare user name or userName_seedId.
     */
    private InfosecOTP otp = new InfosecOTP();

    public IMSTokenAction(Context context) {
        super(context);
    }

    /**
     * Handles the seed-request response. The protect key comes from getValue, so
     * buildSeedRequestParams must have stored it first.
     */
    public Result requestSeed(@NonNull String userName, @NonNull String signCode, JSONObject resultObj) {
        try {
            Result result = parseResult(resultObj);
            // Seeds are written only when the parsed id is 000000; any other parsed result is
            // returned unchanged.
            if (TextUtils.equals("000000", result.getResultID())) {
                // getString throws when seed is missing, which leads to the IE1008 branch, while
                // seedId is optional.
                String seed = resultObj.getString("seed");
                String seedId = resultObj.optString("seedId");

                // When seedId is present, the main seed is also written to the userName_seedId
                // slot; saveSeed skips this when either value is empty.
                saveSeed(userName, signCode, seed, seedId);

                // Each pcseeds entry goes to its own slot; for example, seedId 7 for user u1 is
                // written to u1_7 and adds 7 to SEED_IDS.
                JSONArray pcseeds = resultObj.optJSONArray("pcseeds");
                if (pcseeds != null && pcseeds.length() > 0) {
                    for (int i = 0; i < pcseeds.length(); i++) {
                        JSONObject seedObj = pcseeds.getJSONObject(i);
                        String extraSeed = seedObj.optString("seed");
                        String extraSeedId = seedObj.optString("seedId");
                        saveSeed(userName, signCode, extraSeed, extraSeedId);
                    }
                }
                byte[] prk = (byte[]) getValue("OTP_SEED_PROTECT_KEY");
                SM2 sm2 = new SM2();
                byte[] seedByte = sm2.decodeNative(prk, Base64.decode(seed, Base64.NO_WRAP));
                // The decoded bytes are re-encrypted under the public key InfosecOTP returns for
                // the bare user name, so this copy lands in the userName slot.
                String encodedSeed = sm2.encrypt(Base64.decode(otp.getPubKey(userName), Base64.NO_WRAP), seedByte, false);
                // Only this write decides the outcome: success returns the server's resultcode,
                // and failure returns IE1004.
                boolean f = otp.writeSeed(userName, encodedSeed, signCode);
                if (f) {
                    result = new Result(resultObj.getString("resultcode"));
                } else {
                    result = new Result("IE1004");
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }
    }

    /**
     * Writes one seed into the slot userName_seedId and records seedId in the user's SEED_IDS set;
     * it does nothing when seed or seedId is empty.
     */
    private void saveSeed(@NonNull String userName, @NonNull String signCode, String seed, String seedId) {
        if (!TextUtils.isEmpty(seed) && !TextUtils.isEmpty(seedId)) {
            byte[] prk = (byte[]) getValue("OTP_SEED_PROTECT_KEY");
            SM2 sm2 = new SM2();
            byte[] seedByte = sm2.decodeNative(prk, Base64.decode(seed, Base64.NO_WRAP));
            String encodedCounterSeed = sm2.encrypt(Base64.decode(otp.getPubKey(userName.concat("_").concat(seedId)), Base64.NO_WRAP), seedByte, false);
            otp.writeSeed(userName.concat("_").concat(seedId), encodedCounterSeed, signCode);

            // The set returned by getStringSet must not be changed in place, so a new HashSet is
            // filled and stored. Adding an id that is already present leaves the set as it was.
            Set<String> seeds = getPrefs(userName).getStringSet("SEED_IDS", null);
            Set<String> tmp = new HashSet<>();
            if (seeds != null && seeds.size() > 0) {
                tmp.addAll(seeds);
            }
            tmp.add(seedId);
            getPrefs(userName).edit().putStringSet("SEED_IDS", tmp).apply();
        }
    }

    /**
     * Generates a code from the seed in the bare userName slot; every argument goes unchanged to
     * the native call.
     */
    public String getOTP(@NonNull String userName, @NonNull String signCode,
                         @NonNull String challengeHex, long ts, String challengeCode, int len, int timeWindows) {
        return otp.getOTPNative(userName, signCode, challengeHex, ts, challengeCode, len, timeWindows);
    }

    /**
     * Works like the other getOTP but reads the userName_seedId slot; for example, u1 and 7 read
     * u1_7.
     */
    public String getOTP(@NonNull String userName, @NonNull String seedId, @NonNull String signCode,
                         @NonNull String challengeHex, long ts, String challengeCode, int len, int timeWindows) {
        return otp.getOTPNative(userName.concat("_").concat(seedId), signCode, challengeHex, ts, challengeCode, len, timeWindows);
    }

    public boolean checkSeed(@NonNull String userName, @NonNull String seedId) {
        return otp.checkSeedNative(userName.concat("_").concat(seedId));
    }

    /**
     * Changes the sign code on the main slot first, then on each slot listed in SEED_IDS; only the
     * main slot's result is returned.
     */
    public boolean changePIN(@NonNull String userName, @NonNull String oldSignCode, @NonNull String newSignCode) {
        boolean p = otp.changePINNative(userName, oldSignCode, newSignCode);
        Set<String> seeds = getSeedIds(userName);
        if (seeds != null && seeds.size() > 0) {
            for (String seedId : seeds) {
                otp.changePINNative(userName.concat("_").concat(seedId), oldSignCode, newSignCode);
            }
        }
        return p;
    }

    /**
     * seedId is not used; the call delegates to the three-argument form, so every slot of the user
     * is changed.
     */
    public boolean changePIN(@NonNull String userName, @NonNull String seedId, @NonNull String oldSignCode, @NonNull String newSignCode) {
        return changePIN(userName, oldSignCode, newSignCode);
    }

    public Map<String, String> buildSeedRequestParams(@NonNull String userName, @NonNull String signCode) {
        // An empty name or sign code sets IE1013 through setResult and returns null, so callers
        // must check for null.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(signCode)) {
            IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:参数不合法", new String[]{
                    userName
            });
            setResult(new Result("IE1013"));
            return null;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("username", userName);
            // Index 0 of the pair is kept locally as the private key for requestSeed and saveSeed,
            // and index 1 is sent as the public key.
            SparseArray<byte[]> pair = new SM2().generateKeyPair(userName);
            //prk
            putValue("OTP_SEED_PROTECT_KEY", pair.get(0));
            params.put("sm2pubkey", Base64.encodeToString(pair.get(1), Base64.NO_WRAP));
            // The device id comes from the SDK-wide context, not from the context passed to the
            // constructor.
            params.put("imei", DeviceIdHelper.getDeviceId(IMSSdk.mContext));
            return params;
        }
    }

    public int verifyPIN(@NonNull String userName, @NonNull String signCode) {
        return otp.verifyPINNative(userName, signCode);
    }

    /**
     * 将服务端返回的 netpassstate 映射为结果码
     */
    public Result getNetPassState(JSONObject resultObj) {
        try {
            Result result = parseResult(resultObj);
            if (TextUtils.equals("000000", result.getResultID())) {
                // netpassstate 0 maps to IE1022, 1 to IE1024, 2 to IE1023 and 3 to IE1025; any
                // other value keeps the parsed result, and a missing field throws and yields
                // IE1008.
                switch (resultObj.getInt("netpassstate")) {
                    case 0:
                        result = new Result("IE1022");
                        break;
                    case 1:
                        result = new Result("IE1024");
                        break;
                    case 2:
                        result = new Result("IE1023");
                        break;
                    case 3:
                        result = new Result("IE1025");
                        break;
                    default:
                        break;
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:JSON异常", e);
            return new Result("IE1008", resultObj.toString());
        }
    }

    /**
     * Checks only the bare userName slot, whereas checkSeed checks a seedId slot.
     */
    public boolean hasSeed(@NonNull String userName) {
        return otp.checkSeedNative(userName);
    }

    /**
     * Clears the main slot and then each slot in SEED_IDS; the returned flag belongs to the main
     * slot, and the SEED_IDS preference itself is left in place.
     */
    public boolean clearSeed(@NonNull String userName) {
        boolean c = otp.clearData(userName);
        Set<String> seeds = getSeedIds(userName);
        if (seeds != null && seeds.size() > 0) {
            for (String seedId : seeds) {
                otp.clearData(userName.concat("_").concat(seedId));
            }
        }
        return c;
    }

    /**
     * Returns null when no seed ids have ever been saved for the user, so callers check for null.
     */
    public Set<String> getSeedIds(@NonNull String userName) {
        return getPrefs(userName).getStringSet("SEED_IDS", null);
    }

    /**
     * Builds the user name and device id for the state query; an empty name sets IE1013 and
     * returns null.
     */
    public Map<String, String> buildSeedQueryParams(@NonNull String userName) {
        if (TextUtils.isEmpty(userName)) {
            IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:参数不合法", new String[]{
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

}
