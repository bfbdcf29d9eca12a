/*
 * Click handler that forwards a tap to the activity's camera preview by calling csutCamera, and
 * changes nothing else.
 */
package com.melvitix.mobilebank;

import android.view.View;

class CustomTakePhotoSwitchCameraListener implements View.OnClickListener {

    final CustomTakePhotoActivity activity;

    CustomTakePhotoSwitchCameraListener(CustomTakePhotoActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.cameraPreview.csutCamera();
    }
}
