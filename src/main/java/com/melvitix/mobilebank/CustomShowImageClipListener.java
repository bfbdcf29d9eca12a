/*
 * Click handler that opens the picture clipping screen for a result, passing 0 as CAMERA_PHOTO and
 * the activity's isCustomPhoto flag as OPEN_CAMERA.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.view.View;

class CustomShowImageClipListener implements View.OnClickListener {

    final CustomShowImageActivity activity;

    CustomShowImageClipListener(CustomShowImageActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ClipPictureActivity.class);
        intent.putExtra("CAMERA_PHOTO", 0);
        intent.putExtra("OPEN_CAMERA", activity.isCustomPhoto);
        // The outcome returns to this activity's onActivityResult under this request code.
        activity.startActivityForResult(intent, 2023013101);
    }
}
