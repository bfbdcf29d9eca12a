/*
 * Public entry point for user operations, built around one IMSUserAction per manager. Local
 * queries such as email, mobile number, the cert, token and lock flags, deleteUser and the
 * signed-user list delegate to that instance synchronously. Each remote operation first asks
 * IMSUserAction for request parameters. A null map means the listener gets
 * imsUserAction.getResult() at once and nothing is sent. Otherwise the parameters are POSTed
 * through IMSSdk.networkInterface to a path under "/" + IMSSdk.APP_NAME, and a per-operation
 * callback hands the reply to the same IMSUserAction before notifying the listener.
 * IMSSdk.networkInterface is dereferenced directly, so it must be set before any remote call.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.IMSUserAction;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.List;
import java.util.Map;

@Keep
public class UserManager{

    /**
     * Package-private so the callback classes in this package can reach it; building requests and
     * parsing replies both go through this single instance.
     */
    IMSUserAction imsUserAction;

    public UserManager(Context applicationContext){
        this.imsUserAction = new IMSUserAction(applicationContext);
    }

    public boolean deleteUser(String userId) {
        return imsUserAction.deleteUser(userId);
    }

    public String getEmail(String userId) {
        return imsUserAction.getEmail(userId);
    }

    public String getMobileNo(String userId) {
        return imsUserAction.getMobileNo(userId);
    }

    public String getRealName(String userId) {
        return imsUserAction.getRealName(userId);
    }

    /**
     * Local overload: returns what IMSUserAction reports without any network request, unlike the
     * four-argument overload below, which posts to refreshCode.do.
     */
    public String getSignCode(String userId){
        return imsUserAction.getSignCode(userId);
    }

    public void getSignCode(@NonNull String userId, @NonNull String signCodeType, int codeService, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildSignCodeParams(userId, signCodeType, codeService);
        // With null params the listener runs synchronously on the caller's thread before this
        // method returns, and no callback is created.
        if (params == null) resultListener.handleResult(imsUserAction.getResult());
        else{
            // The path is built by concatenation; for example, an APP_NAME of "app" gives
            // "/app/user/refreshCode.do". The listener is called later from SignCodeCallback.
            IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/refreshCode.do"), params, new SignCodeCallback(this, resultListener));
        }
    }

    /**
     * Returns whatever list getRegisteredUsers provides; the name differs but the call is a direct
     * pass-through.
     */
    public List<String> getSignedUsers() {
        return imsUserAction.getRegisteredUsers();
    }

    public void getStatusOnLine(@NonNull String userId, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildStatusParams(userId);
        if (params == null) {
            resultListener.handleResult(imsUserAction.getResult());
        } else {
            // UserStatusCallback parses the reply with handleStatusResult; this request needs only
            // the user id.
            IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/getUserState.do"), params, new UserStatusCallback(this, resultListener));
        }
    }

    public boolean isCertUser(String userId) {
        return imsUserAction.isCertEnabled(userId);
    }

    public boolean isLocked(String userId) {
        return imsUserAction.isUserLocked(userId);
    }

    public boolean isTokenUser(String userId) {
        return imsUserAction.isTokenEnabled(userId);
    }

    public void lockUser(@NonNull String userId, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildLockParams(userId);
        // The user id is also passed to the callback, because the lock reply is applied to that
        // user through imsUserAction.lockUser.
        if (params == null) resultListener.handleResult(imsUserAction.getResult());
        else IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/lockUser.action"), params, new UserLockUserCallback(this, resultListener, userId));
    }

    public void newUser(@NonNull String userId, @NonNull String signCode, @NonNull String mobileNo, @NonNull String email, int certFlag, int tokenFlag, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildAddUserParams(userId, signCode, mobileNo, email, certFlag, tokenFlag);
        // certFlag and tokenFlag are passed as plain ints; how they are encoded is left to
        // buildAddUserParams.
        if (params == null) resultListener.handleResult(imsUserAction.getResult());
        else IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/newUser.do"), params, new AddUserCallback(this, resultListener));
    }

    public void signUp(@NonNull String userId, @NonNull String signCode, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildSignParams(userId, signCode);
        // Sign-up posts to getUserInfo.do, and SignUpCallback turns the reply into a Result
        // through handleSignResult.
        if (params == null) resultListener.handleResult(imsUserAction.getResult());
        else IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/getUserInfo.do"), params, new SignUpCallback(this, resultListener));
    }

    public void unLockUser(@NonNull String userId, @NonNull String signCode, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildUnlockParams(userId, signCode);
        // The user id goes to the callback as well, since imsUserAction.unlockUser needs it
        // together with the reply.
        if (params == null) resultListener.handleResult(imsUserAction.getResult());
        else IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/unlockUser.action"), params, new UnlockUserCallback(this, resultListener, userId));
    }

    public void updateUserEmail(@NonNull String userId, @NonNull String signCode, @NonNull String email, @NonNull Result.ResultListener resultListener){
        Map<String, String> params = imsUserAction.buildEmailUpdateParams(userId, signCode, email);
        // The user id is kept in the callback so handleEmailResult can apply the reply to that
        // user.
        if (params == null) resultListener.handleResult(imsUserAction.getResult());
        else IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/updateUser.do"), params, new UpdateEmailCallback(this, resultListener, userId));
    }

}
