/*
 * Receives an HTTP response and passes it to the UI thread, where it is wrapped and delivered to
 * the page's callback.
 */
package com.melvitix.mobilebank;

import android.util.Log;

import com.melvitix.util.RequestResultCallback;

class HttpResultCallback implements RequestResultCallback {
    final MainActivity outer;
    private final String url;

    HttpResultCallback(MainActivity activity, String url) {
        this.outer = activity;
        this.url = url;
    }

    @Override
    public void onSuccess(String url, String result) {
        // The regex removes every whitespace character, even inside values, so {"a": "b c"}
        // becomes {"a":"bc"}. The url stored at construction is used, not the url argument.
        this.outer.runOnUiThread(new ResponseParamsRunnable(this, this.url, result.replaceAll("\\s*|\r|\n|\t", "")));
    }

    @Override
    public void onFailure(String url, String result) {
        Log.e("MainActivity", url + "======" + result);
    }
}
