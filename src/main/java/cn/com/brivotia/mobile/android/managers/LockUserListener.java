/*
 * Finishes TokenManager.verifyPIN's lockout path, which runs when the PIN check returns status 0
 * and the user is not yet locked; UserManager.lockUser reports its outcome here.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

class LockUserListener implements Result.ResultListener{

    final TokenManager manager;
    final String userId;
    final Result.ResultListener listener;

    LockUserListener(TokenManager manager, String userID, Result.ResultListener listener) {
        this.manager = manager;
        this.userId = userID;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        //锁定成功
        if(TextUtils.equals("000000", result.getResultID())){
            IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,该用户已经被锁定:", this.userId);
            // A successful lock is reported as IE1045, the same code verifyPIN gives a user who is
            // already locked.
            this.listener.handleResult(new Result("IE1045"));
        }else{
            IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,但用户锁定失败", this.userId);
            this.listener.handleResult(result);
        }
    }
}
