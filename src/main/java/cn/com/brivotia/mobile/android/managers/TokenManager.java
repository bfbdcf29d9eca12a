package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.IMSTokenAction;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * OTP模块的管理类，主要是调用 {@link IMSTokenAction} 中的各个Action
 */
@Keep
public class TokenManager {

    /**
     * Shared with the listener and callback classes in this package, which reach it through their
     * manager field to run the follow-up action.
     */
    IMSTokenAction imsTokenAction;

    public TokenManager(Context context) {
        imsTokenAction = new IMSTokenAction(context);
    }

    /**
     * 根据用户名判断是否具有种子
     *
     * @param userID 用户名
     * @return 如果种子已经存在,返回 true ,否则返回 false
     */
    public boolean isSeedExist(@NonNull String userID) {
        return this.imsTokenAction.hasSeed(userID);
    }

    /**
     * 根据用户和种子ID判断种子是否存在
     *
     * @param userID   用户名
     * @param deviceID 种子ID
     * @return 如果种子已经存在,返回 true ,否则返回 false
     */
    public boolean isSeedExistWithID(@NonNull String userID, String deviceID) {
        return this.imsTokenAction.checkSeed(userID, deviceID);
    }

    /**
     * 获取用户的所有种子ID
     *
     * @param userID 用户ID
     * @return 该用户所绑定的所有种子ID
     */
    public Set<String> getSeedIDs(@NonNull String userID) {
        return this.imsTokenAction.getSeedIds(userID);
    }

    /**
     * 请求发送种子,申请OTP.
     *
     * @param userID 用户
     * @param pin    用户的 PIN 密码
     * @param l      接口回调
     */
    public void requestSeed(@NonNull String userID, @NonNull String pin, @NonNull Result.ResultListener l) {
        // A null map means the parameters could not be built. The reason is read back from
        // getResult() and reported without any network call.
        Map<String, String> params = this.imsTokenAction.buildSeedRequestParams(userID, pin);
        if (params == null) {
            Result result = this.imsTokenAction.getResult();
            l.handleResult(result);
        } else {
            // The response handler stores the seed using this same userID and pin, so both must
            // match what the server receives.
            IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/otp/getOptKey.action"), params, new SeedRequestCallback(this, l, userID, pin));
        }
    }

    /**
     * 更新动态口令的种子信息
     *
     * @param userID 用户标识
     * @param pin    确认用户PIN用的密码
     * @param l      回调接口
     */
    public void updateSeed(@NonNull String userID, @NonNull String pin, @NonNull Result.ResultListener l) {
        // The seed is only requested again after the PIN checks out. UpdateSeedListener forwards
        // any other result unchanged.
        this.verifyPIN(userID, pin, new UpdateSeedListener(this, userID, pin, l));
    }

    /**
     * 修改用户PIN码,先验证旧的PIN码
     *
     * @param userID 用户ID
     * @param oldPin 用户旧的PIN码
     * @param newPin 用户新的PIN码
     * @param l      回调函数
     */
    public void changePIN(@NonNull String userID, @NonNull String oldPin, @NonNull String newPin, Result.ResultListener l) {
        // The new PIN is applied only after the old one verifies, so a wrong old PIN leaves the
        // stored PIN as it was.
        this.verifyPIN(userID, oldPin, new ChangePinListener(this, userID, oldPin, newPin, l));
    }

    /**
     * 根据应用标识符修改PIN码
     *
     * @param userID 用户ID
     * @param oldPin 用户旧PIN码
     * @param seedID 种子ID
     * @param newPin 用户新PIN码
     * @param l      回调函数
     */
    public void changePINWithID(@NonNull String userID, @NonNull String oldPin, @NonNull String seedID, @NonNull String newPin, Result.ResultListener l) {
        this.verifyPINWithID(userID, oldPin, seedID, new ChangePinWithIdListener(this, userID, oldPin, seedID, newPin, l));
    }

    /**
     * 获取当前用户的一次性密码。<br>
     * 验证Pin码的场景详见 <code>verifyPIN()</code>
     *
     * @param userID    用户标识
     * @param pin       用户的PIN码
     * @param appID         应用标识
     * @param challenge 摘要消息
     * @param l	        操作完毕的回调
     */
    public void getOTP(@NonNull String userID, @NonNull String pin,
                       @NonNull String appID, long time, String challenge, int otpLength,
                       int cycleTime, Result.ResultListener l){
        // The OTP is produced only after the PIN verifies. On success the caller receives result
        // "000000" with the OTP in its description.
        this.verifyPIN(userID, pin, new OtpListener(this, userID, pin, appID, time, challenge, otpLength, cycleTime, l));
    }

    /**
     * 获取动态口令，PIN码验证成功后返回结果。
     *
     * @param userID        用户ID
     * @param pin           用户PIN码
     * @param deviceID      用户种子ID
     * @param challenge     摘要
     * @param l             回调接口
     */
    public void getOTPWithSeed(@NonNull String userID, @NonNull String pin, @NonNull String deviceID,
        @NonNull String identifyID, long time, String challenge, int otpLength, int cycleTime, Result.ResultListener l) {
        // deviceID goes into the listener's appID slot and identifyID into its seedID slot.
        this.verifyPINWithID(userID, pin, deviceID, new OtpWithSeedListener(this, userID, pin, deviceID, identifyID, time, challenge, otpLength, cycleTime, l));
    }

    /**
     * 验证当前用户的PIN码,如果失败次数达到锁定上限,则联网锁定该用户
     */
    public void verifyPIN(@NonNull String userID, @NonNull String pin, @NonNull Result.ResultListener l) {
        // Empty arguments end the call here with IE1013, before the PIN store is touched.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(pin) || l == null) {
            // An empty pin is logged as is, and any other pin is masked.
            IMSSdk.mLogger.log(Level.SEVERE, "参数为空", new String[]{userID, TextUtils.isEmpty(pin) ? pin : "******"});
            l.handleResult(new Result("IE1013"));
            return;
        }
        // Status meanings are handled below: 10000 is a match, above 0 is a wrong PIN whose status
        // goes into the result, 0 means attempts are used up, and below 0 is an internal error.
        int status = this.imsTokenAction.verifyPIN(userID, pin);
        //密码校验通过
        if (10000 == status) {
            l.handleResult(new Result("000000"));
            //错误码大于0，表示PIN码错误，返回错误码
        }else if (status > 0) {
            IMSSdk.mLogger.log(Level.SEVERE, "尝试验证PIN,但验证失败",new String[]{userID, String.valueOf(status)});
            l.handleResult(new Result("IE1010",String.valueOf(status)));
            //错误码等于0,校验PIN失败,需要处理锁定用户的情况
        } else if (status == 0){
            // A status of 0 always ends in IE1045. lockUser is called only when the user is not
            // already locked, so repeated attempts do not lock twice.
            UserManager mUM = new UserManager(IMSSdk.mContext);
            //用户已经被锁定
            if (mUM.isLocked(userID)) {
                IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,该用户已经被锁定:", userID);
                l.handleResult(new Result("IE1045"));
            } else{ //锁定用户
                this.doLockUser(userID, l);
            }
        } else{
            // Details of a negative status come from the static IMSError fields, which hold
            // whatever the last failed operation set.
            IMSSdk.mLogger.log(Level.SEVERE, "验证PIN码时发生错误:",new String[]{userID,
                    String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
            l.handleResult(new Result("IE1044"));
        }
    }

    /**
     * 以第二个参数作为PIN码调用 {@link #verifyPIN}
     */
    public void verifyPINWithID(@NonNull String userID, @NonNull String pin, @NonNull String deviceID, @NonNull Result.ResultListener l) {
        verifyPIN(userID, pin, l);
    }

    /**
     * 锁定当前用户
     *
     * @param userID 用户ID
     */
    private void doLockUser(String userID, Result.ResultListener listener){
        //锁定用户
        UserManager mUM = new UserManager(IMSSdk.mContext);
        mUM.lockUser(userID, new LockUserListener(this, userID, listener));
    }

    /**
     * 在线获取用户状态
     */
    public void getStatusOnLine(@NonNull String userID, @NonNull Result.ResultListener l){
        // Same pattern as requestSeed: a null map reports getResult() and skips the request.
        Map<String, String> params = this.imsTokenAction.buildSeedQueryParams(userID);
        if (params == null) {
            Result result = this.imsTokenAction.getResult();
            l.handleResult(result);
        } else {
            IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/getUserState.do"), params, new TokenStatusCallback(this, l));
        }
    }

    /**
     * 清除用户的令牌数据
     *
     * @param userID 用户ID号
     * @return 如果清除成功,返回 true ,否则返回 false
     */
    public boolean clearTokenData(@NonNull String userID) {
        return this.imsTokenAction.clearSeed(userID);
    }

}
