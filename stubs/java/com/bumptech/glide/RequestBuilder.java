package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.request.RequestOptions;

/** Stand-in for Glide's request builder: one image load, from a drawable resource id. */
public final class RequestBuilder {

    private Integer resourceId;
    private String url;
    private RequestOptions options;

    RequestBuilder() {
    }

    public RequestBuilder asGif() {
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public RequestBuilder load(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder load(Integer resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    /**
     * A resource is set at once; an address is fetched off the main thread and handed to the main looper
     * (the error drawable on failure).
     */
    public void into(final ImageView view) {
        if (resourceId != null) {
            view.setImageResource(resourceId);
            return;
        }
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap loaded = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                        } else if (options != null && options.errorResourceId != 0) {
                            view.setImageResource(options.errorResourceId);
                        }
                    }
                });
            }
        }).start();
    }
}
