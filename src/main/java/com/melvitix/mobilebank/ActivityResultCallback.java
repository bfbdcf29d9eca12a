/*
 * Passes results from a util-level result callback back into MainActivity. A raw activity result
 * goes straight to the activity's superActivityResult. A string result, a photo path, opens
 * ClipPictureActivity, and the request type chosen at construction decides the request code and
 * whether crop settings are saved first.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.content.SharedPreferences;

class ActivityResultCallback implements com.melvitix.util.ActivityResultCallback {
    final MainActivity activity;
    /**
     * Set once per instance. Only 2014110301 and 2015032502 make onResult do anything; any other
     * value makes it a no-op.
     */
    private final int requestType;
    
    ActivityResultCallback(MainActivity mainactivity, int i) {
        activity = mainactivity;
        requestType = i;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
    Intent data) {
        activity.superActivityResult(requestCode,
        resultCode, data);
    }

    @Override
    public void onResult(String content) {
        if (requestType == 2014110301) {
            Intent intent =
            new Intent(activity,
            ClipPictureActivity.class);
            intent.putExtra("photoPath", content);
            activity.startActivityForResult(intent,
            20141104);
        } else if (requestType == 2015032502) {
            // For this type the crop settings go into the private CUSTOM_PHOTO preferences first.
            // commit writes synchronously, so they are stored before ClipPictureActivity is
            // started with request code 2015032503.
            SharedPreferences prefs =
            activity.getSharedPreferences(
            "CUSTOM_PHOTO", 0);
            Intent intent =
            new Intent(activity,
            ClipPictureActivity.class);
            intent.putExtra("photoPath", content);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("IS_SET_BG", true);
            editor.putInt("SET_BG_WIDTH", 640);
            editor.putInt("SET_BG_HEIGHT", 1130);
            editor.commit();
            activity.startActivityForResult(intent,
            2015032503);
        }
    }
}
