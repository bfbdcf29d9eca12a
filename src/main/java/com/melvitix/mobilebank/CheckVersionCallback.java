/*
 * Compares a version-check result with the value last saved under prefKey and tells the activity's
 * handler whether anything changed.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import com.melvitix.util.ResultCallback;

class CheckVersionCallback implements ResultCallback {
    final MainActivity outer;
    private final String prefKey;

    CheckVersionCallback(MainActivity activity, String prefKey) {
        this.outer = activity;
        this.prefKey = prefKey;
    }

    @Override
    public void onSuccess(String url, String result) {
        // The literal string "NULL" as url, an unchanged result and onCancel all send the same
        // 20211227 message with no payload.
        if (url.equals("NULL")) {
            Message msg = new Message();
            msg.what = 20211227;
            this.outer.handler.sendMessage(msg);
        } else if (this.outer.sharedPreferences.getString(this.prefKey, "").equals(result)) {
            Message msg2 = new Message();
            msg2.what = 20211227;
            this.outer.handler.sendMessage(msg2);
        } else {
            Message msg3 = new Message();
            msg3.what = 2019022101;
            // Packs the three values with hyphens: url a.apk, result 2.0 and prefKey ver give
            // a.apk-2.0-ver.
            msg3.obj = url + "-" + result + "-" + this.prefKey;
            this.outer.handler.sendMessage(msg3);
        }
    }

    @Override
    public void onDone(boolean isSuccess, String date, String address, String req, String phoneRoot) {
    }

    @Override
    public void onCancel() {
        Message message = new Message();
        message.what = 20211227;
        this.outer.handler.sendMessage(message);
    }
}
