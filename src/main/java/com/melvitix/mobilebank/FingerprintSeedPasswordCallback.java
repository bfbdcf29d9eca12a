package com.melvitix.mobilebank;

import android.webkit.ValueCallback;

import com.melvitix.util.CryptoUtils;
import com.melvitix.util.finger.FingerUtil;

class FingerprintSeedPasswordCallback implements ValueCallback {

    final MainActivityHandler owner;

    FingerprintSeedPasswordCallback(MainActivityHandler owner){
        this.owner = owner;
    }

    public void onSeedPasswordReceived(String param) {

        //计算密码种子

        String calTime = String.valueOf(System.currentTimeMillis() + owner.activity.timeOffset);
        String payToken = FingerUtil.getInstance(MainActivity.context).readValue(FingerUtil.PAY_TAG);
        // Same truncation as the password callback, so 1700000012345 becomes 17000000.
        String shouweiPassword = calTime.substring(0, calTime.length() - 5);
        // The PAY_TAG value must contain a comma. Unlike the password callback, the whole param is
        // used and the MD5 hex goes to the page unencrypted.
        String shouweiPasswordMD5 = CryptoUtils.md5Hex(shouweiPassword + param.replace("\"", "") + "/" + payToken.split(",")[1] + owner.activity.getDeviceId().replace(":", ""));
        String callBackFunction = "javascript:androidSetValue(\"csii__fingerprintsPassword='" + shouweiPasswordMD5 + "'\")";
        owner.activity.loadUrlByVersion(callBackFunction);
        // The page gets the full PAY_TAG value, comma part included.
        String userJS = "javascript:androidSetValue(\"csii__userNameAndSeq='" + payToken + "'\")";
        owner.activity.loadUrlByVersion(userJS);
        String callBackFunction1 = "javascript:csii__callback[" + owner.activity.callbackIndex + "]('0')";
        owner.activity.loadUrlByVersion(callBackFunction1);
    }

    @Override
    public void onReceiveValue(Object o) {
        String param = (String) o;
        onSeedPasswordReceived(param);
    }
}
