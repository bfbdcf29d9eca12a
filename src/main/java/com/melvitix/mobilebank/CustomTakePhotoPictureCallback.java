/*
 * Receives the captured image, stores it as an encoded string under CUSTOM_PHOTO in the activity's
 * preferences, and records which camera was open. It then opens CustomShowImageActivity for a
 * result with request code 100, passing that camera value along.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.Log;

import com.melvitix.util.BitmapEncoder;

class CustomTakePhotoPictureCallback implements Camera.PictureCallback {

    final CustomTakePhotoActivity activity;

    CustomTakePhotoPictureCallback(CustomTakePhotoActivity act) {
        this.activity = act;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Logs the size in whole kilobytes using integer division, so 153600 bytes logs as 150KB.
        Log.d("CustomTakePhotoActivity", "jepg:" + data.length / 1024 + "KB");
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString("CUSTOM_PHOTO",
                new BitmapEncoder().encode(photo));
        // commit writes synchronously, so the stored photo is already saved when the next screen
        // starts.
        editor.commit();
        // Read from the preview at capture time and sent as the CUSTOM_PHOTO extra.
        activity.isCustomPhoto = activity.cameraPreview.getOpenCamera();
        Intent intent = new Intent(activity, CustomShowImageActivity.class);
        intent.putExtra("CUSTOM_PHOTO", activity.isCustomPhoto);
        activity.startActivityForResult(intent,
                100);
    }
}
