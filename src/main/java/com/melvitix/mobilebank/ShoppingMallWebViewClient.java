/*
 * WebViewHelper subclass bound to the shopping mall activity, with no overrides of its own.
 */
package com.melvitix.mobilebank;

class ShoppingMallWebViewClient extends WebViewHelper {

    final ShoppingMallActivity activity;

    ShoppingMallWebViewClient(ShoppingMallActivity act) {
        super(act);
        this.activity = act;
    }

}
