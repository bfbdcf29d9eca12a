/*
 * WebChromeClient that holds a reference to the simple web activity and overrides no callbacks.
 */
package com.melvitix.mobilebank;

import android.webkit.WebChromeClient;

class SimpleWebChromeClient extends WebChromeClient {

    final SimpleWebActivity activity;

    SimpleWebChromeClient(SimpleWebActivity act) {
        this.activity = act;
    }

}
