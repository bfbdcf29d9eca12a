package com.melvitix.mobilebank;

import android.webkit.ValueCallback;

import com.melvitix.util.CryptoUtils;
import com.melvitix.util.finger.FingerUtil;

class FingerprintPasswordCallback implements ValueCallback {

    final MainActivityHandler owner;

    FingerprintPasswordCallback(MainActivityHandler owner){
        this.owner = owner;
    }

    public void onFingerprintPasswordReceived(String param) {
        // Drops one character at each end, then splits on !@#. For example, "a!@#b" gives a and b.
        // Without a separator, index [1] throws.
        String Str = param.substring(1, param.length() - 1);
        String params = Str.split("!@#")[0];
        String FingerPassword = Str.split("!@#")[1];
        String calTime = String.valueOf(System.currentTimeMillis() + owner.activity.timeOffset);
        String token = FingerUtil.getInstance(MainActivity.context).readValue(FingerUtil.USER_TAG);
        // Drops the last five digits, so 1700000012345 becomes 17000000. The seed therefore
        // changes every 100 seconds.
        String shouweiPassword = calTime.substring(0, calTime.length() - 5);
        // The USER_TAG value must contain a comma. The part after the first comma is hashed with
        // the device id, with colons removed.
        String shouweiPasswordMD5 = CryptoUtils.md5Hex(shouweiPassword + params.replace("\"", "") + "/" + token.split(",")[1] + owner.activity.getDeviceId().replace(":", ""));
        // The MD5 seed and the password are joined with !@# before encryption.
        String AesFingerPassword = CryptoUtils.encrypt(shouweiPasswordMD5 + "!@#" + FingerPassword);
        String callBackFunction = "javascript:androidSetValue(\"csii__fingerprintsPassword='" + AesFingerPassword + "'\")";
        owner.activity.loadUrlByVersion(callBackFunction);
        String userJS = "javascript:androidSetValue(\"csii__userNameAndSeq='" + token + "'\")";
        owner.activity.loadUrlByVersion(userJS);
        String callBackFunction1 = "javascript:csii__callback[" + owner.activity.callbackIndex + "]('0')";
        owner.activity.loadUrlByVersion(callBackFunction1);
    }


    @Override
    public void onReceiveValue(Object o) {
        String param = (String) o;
        onFingerprintPasswordReceived(param);
    }
}
