package com.bumptech.glide;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

/** Stand-in for Glide's request builder: one image load, from a drawable resource id. */
public final class RequestBuilder {

    private Integer resourceId;

    RequestBuilder() {
    }

    public RequestBuilder asGif() {
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        return this;
    }

    public RequestBuilder load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public void into(ImageView view) {
        if (resourceId != null) {
            view.setImageResource(resourceId);
        }
    }
}
