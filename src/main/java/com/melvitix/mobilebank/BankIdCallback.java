/*
 * ValueCallback that takes a string result from the web page and, when it is non-empty, stores it
 * as the activity's bankId with every double quote removed.
 */
package com.melvitix.mobilebank;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

class BankIdCallback implements ValueCallback {

    final MainActivityHandler owner;

    BankIdCallback(MainActivityHandler owner){
        this.owner = owner;
    }

    public void onBankIdReceived(String param) {
        Log.i("MainActivity", "bankid::::::::::::::::::" + param);
        // A null or empty result leaves the earlier bankId untouched. A value such as "123" with
        // its quotes is stored as 123.
        if (!TextUtils.isEmpty(param)) {
            owner.activity.bankId = param.replace("\"","");
        }
    }

    @Override
    public void onReceiveValue(Object o) {
        String param = (String) o;
        onBankIdReceived(param);
    }
}
