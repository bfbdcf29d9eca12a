package com.bumptech.glide;

import android.app.Activity;

/**
 * Stand-in for the Glide image loader (served only as an Android archive): loads a drawable
 * resource into an ImageView, as its callers here ask it to.
 */
public final class Glide {

    private Glide() {
    }

    public static RequestBuilder with(Activity activity) {
        return new RequestBuilder();
    }
}
