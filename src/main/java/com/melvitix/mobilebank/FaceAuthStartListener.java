/*
 * Starts live face detection after a chain of checks. The agreement box must be ticked, a flag
 * blocks repeated taps, and camera permission must already be granted, or else the screen closes.
 * Before it launches MeldaVikLiveActivity with request code 11, it stores _outTime under the
 * userValue key when that key is not blank.
 */
package com.melvitix.mobilebank;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.melvitix.meldavik.MeldaVikLiveActivity;
import com.melvitix.util.PreferenceStore;

class FaceAuthStartListener implements View.OnClickListener {

    final FaceAuthActivity activity;

    FaceAuthStartListener(FaceAuthActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        if (!activity.mFaceCheck.isAgreeChecked()) {
            // The toast quotes the agreement title taken from the intent's "title" extra.
            String titleStr = activity.getIntent().getStringExtra("title");
            activity.ShowToast("请勾选同意《" + titleStr + "》");
            return;
        }

        // isPdfLoading is set here and never cleared, so later taps do nothing until other code
        // resets it.
        if (!activity.isPdfLoading) {
            activity.isPdfLoading = true;

            if (PackageManager.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA)) {
                // Without camera permission the screen closes instead of asking for the
                // permission.
                activity.finish();
            } else {
                if (!PreferenceStore.isBlankText(activity.userValue)) {
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    editor.putString(activity.userValue, activity._outTime);
                    editor.commit();
                }
                Intent intent = new Intent(activity, MeldaVikLiveActivity.class);
                activity.startActivityForResult(intent, 11);
            }
        }
    }
}
