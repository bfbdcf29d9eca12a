/*
 * WebChromeClient that keeps a reference to the shopping mall activity and overrides nothing.
 */
package com.melvitix.mobilebank;

import android.webkit.WebChromeClient;

class ShoppingMallChromeClient extends WebChromeClient {

    final ShoppingMallActivity activity;

    ShoppingMallChromeClient(ShoppingMallActivity act) {
        this.activity = act;
    }

}
