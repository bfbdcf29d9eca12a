/*
 * Watches a single content Uri and reports that Uri to
 * ScreenShotListenManager.onMediaContentChanged on every change. onChange is delivered through the
 * Handler given to the constructor.
 */
package com.melvitix.mobilebank;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class ScreenShotContentObserver extends ContentObserver {

    final ScreenShotListenManager manager;
    private Uri uri;

    public ScreenShotContentObserver(ScreenShotListenManager manager, Uri uri, Handler handler) {
        super(handler);
        this.manager = manager;
        this.uri = uri;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        manager.onMediaContentChanged(uri);
    }

}
