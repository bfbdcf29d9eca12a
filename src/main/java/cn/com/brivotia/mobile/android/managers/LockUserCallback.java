/*
 * Ends verifyPIN's zero-tries path once UserManager.lockUser answers. A successful lock is
 * reported as IE1045, the same code verifyPIN gives for a user who is already locked. A failed
 * lock is logged, and its own Result is passed on.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

class LockUserCallback implements ResultListener {
    final CertManager manager;
    final String certId;
    final ResultListener listener;

    LockUserCallback(CertManager manager, String certId, ResultListener listener) {
        this.manager = manager;
        this.certId = certId;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,该用户已经被锁定", certId);
            // The lock's "000000" is not forwarded, since to the caller it would look the same as
            // a verified PIN.
            listener.handleResult(new Result("IE1045"));
        } else {
            IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,但用户锁定失败", certId);
            listener.handleResult(result);
        }
    }
}
