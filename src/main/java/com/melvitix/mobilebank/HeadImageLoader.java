/*
 * Loads a head image from a URL with Glide into the side menu's head image view. If the load
 * fails, the default_head drawable is shown instead.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

class HeadImageLoader implements Runnable {
    final MainActivity.MyJavaScriptInterface jsInterface;
    private final String imageUrl;

    HeadImageLoader(MainActivity.MyJavaScriptInterface jsInterface, String imageUrl) {
        this.jsInterface = jsInterface;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        RequestOptions requestOptions = new RequestOptions().error(R.drawable.default_head);
        // Only the text before the first comma is used as the URL; when there is no comma, the
        // whole string is used.
        Glide.with(jsInterface.activity)
                .load(imageUrl.split(",")[0])
                .apply(requestOptions)
                .into((ImageView) jsInterface.activity.resideMenu.getMenuView().findViewById(R.id.head));
    }
}
