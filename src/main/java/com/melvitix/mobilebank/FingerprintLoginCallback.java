/*
 * ValueCallback that ignores the value the page returns and pushes three scripts into the page, in
 * this order: the stored user tag value as csii__userNameAndSeq, the constructor's secret to the
 * pending callback at callbackIndex, and the same secret as csii__secretPolicyCheck.
 */
package com.melvitix.mobilebank;

import android.webkit.ValueCallback;

import com.melvitix.util.finger.FingerUtil;

class FingerprintLoginCallback implements ValueCallback {

    final MainActivityHandler owner;
    /**
     * This secret is sent to the page twice, once as the callback argument and once as
     * csii__secretPolicyCheck.
     */
    private final String secret;

    FingerprintLoginCallback(MainActivityHandler owner,String secret ){
        this.owner = owner;
        this.secret = secret;
    }

    public void onFingerprintIdReceived(String param) {

        // The user value is read through FingerUtil using the static MainActivity.context, not the
        // owner's activity.
        String currentUserName = FingerUtil.getInstance(MainActivity.context).readValue(FingerUtil.USER_TAG);
        String userJS = "javascript:androidSetValue(\"csii__userNameAndSeq='" + currentUserName + "'\")";
        owner.activity.loadUrlByVersion(userJS);
        String callBackFunction1  = "javascript:csii__callback[" + owner.activity.callbackIndex + "]('" + secret + "')";
        owner.activity.loadUrlByVersion(callBackFunction1);

        String callBackFunction2  = "javascript:androidSetValue(\"csii__secretPolicyCheck='" + secret + "'\")";
        owner.activity.loadUrlByVersion(callBackFunction2);
    }


    @Override
    public void onReceiveValue(Object o) {
        String param = (String) o;
        onFingerprintIdReceived(param);
    }
}
