/*
 * Loads the bundled default_head drawable with Glide into the image view with id head inside the
 * side menu's view. Glide's into must be called on the main thread, so this runnable is meant to
 * be posted there.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

class DefaultHeadLoader implements Runnable {
    final MainActivity.MyJavaScriptInterface jsInterface;

    DefaultHeadLoader(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        Glide.with(jsInterface.activity)
                .load(R.drawable.default_head)
                .into((ImageView) jsInterface.activity.resideMenu.getMenuView().findViewById(R.id.head));
    }
}
