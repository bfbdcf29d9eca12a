package com.bumptech.glide.request;

/** Stand-in for Glide's request options; caching does not apply to the stand-in. */
public class RequestOptions {

    public RequestOptions skipMemoryCache(boolean skip) {
        return this;
    }

    /** Drawable shown when the image cannot be loaded. */
    public int errorResourceId;

    public RequestOptions error(int resourceId) {
        errorResourceId = resourceId;
        return this;
    }
}
