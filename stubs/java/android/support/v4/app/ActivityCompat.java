package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's ActivityCompat: hands the request to the platform. */
public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
