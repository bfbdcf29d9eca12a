/*
 * Handles the two buttons of the location-permission prompt. The right button launches the system
 * permission request with the stored permissions and request code, and its outcome arrives in the
 * activity's onRequestPermissionsResult. The left button records the refusal.
 */
package com.melvitix.mobilebank;

import android.support.v4.app.ActivityCompat;

import com.melvitix.customviews.OnDialogButtonListener;
import com.melvitix.util.DateHelper;

import java.util.Date;

class LocationPermissionCallback implements OnDialogButtonListener {
    final MainActivity outer;
    private final String[] permissions;
    private final String prefKey;
    private final int requestCode;

    LocationPermissionCallback(MainActivity activity, String prefKey, String[] permissions, int requestCode) {
        this.outer = activity;
        this.prefKey = prefKey;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onLeftClick() {
        // Clears the page's loading indicator only if the activity marked it as shown, and resets
        // the flag so it is hidden only once.
        if (this.outer.locationLoadingShown) {
            this.outer.locationLoadingShown = false;
            this.outer.loadUrlByVersion("javascript:gs_scope.hideJSLoading('1','您未开启定位权限')");
        }
        String str = this.outer.sharedPreferences.getString(this.prefKey + "==DATE", this.outer.defaultPrefValue);
        // The default value means no date was saved yet, so one is computed with
        // DateHelper.addToDate(now, 6, 2) and saved under prefKey plus ==DATE.
        if (str.equals(this.outer.defaultPrefValue)) {
            this.outer.sharedPreferences.edit().putString(this.prefKey + "==DATE", new DateHelper("yyyy-MM-dd HH:mm:ss").formatDate(new DateHelper("yyyy-MM-dd HH:mm:ss").addToDate(new Date(), 6, 2))).commit();
        } else {
            Date parseDate = new DateHelper("yyyy-MM-dd HH:mm:ss").parseDate(str);
            // An existing date is replaced only when isOnOrAfter(now, stored) holds; otherwise the
            // saved date stays.
            if (new DateHelper("yyyy-MM-dd HH:mm:ss").isOnOrAfter(new Date(), parseDate)) {
                this.outer.sharedPreferences.edit().putString(this.prefKey + "==DATE", new DateHelper("yyyy-MM-dd HH:mm:ss").formatDate(new DateHelper("yyyy-MM-dd HH:mm:ss").addToDate(new Date(), 6, 2))).commit();
            }
        }
        // The refusal flag under prefKey is set on every left click, whatever happened to the
        // date.
        this.outer.sharedPreferences.edit().putBoolean(this.prefKey, true).commit();
    }

    @Override
    public void onRightClick() {
        ActivityCompat.requestPermissions(this.outer, this.permissions, this.requestCode);
    }
}
