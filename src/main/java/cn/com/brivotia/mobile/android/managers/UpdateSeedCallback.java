/*
 * Handles the reply to UpdateSeedListener's post to /otp/updateOptKey.do. It reads the manager,
 * user, PIN and caller's listener from that parent rather than holding copies.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class UpdateSeedCallback implements NetworkInterface.NetworkCallback{

    final UpdateSeedListener parent;

    UpdateSeedCallback(UpdateSeedListener listener) {
        this.parent = listener;
    }


    @Override
    public void onFailed(@NonNull String msg) {
        // A failure is reported as IE1030 with the network message, the same code
        // SeedRequestCallback uses.
        Result result = new Result("IE1030", msg);
        this.parent.listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "更新种子失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        this.handleUpdateResponse((JSONObject) response);
    }

    public void handleUpdateResponse(@NonNull JSONObject json){
        // The updated seed response goes through the same requestSeed call as a first seed
        // request.
        this.parent.listener.handleResult(this.parent.manager.imsTokenAction.requestSeed(this.parent.userId, this.parent.pin, json));
    }
}
