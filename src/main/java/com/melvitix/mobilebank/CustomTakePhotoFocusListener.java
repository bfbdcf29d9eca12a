/*
 * Shutter-button handler: it takes the camera from the preview, asks for auto focus mode where
 * supported and for JPEG output, then starts autofocus. AutoFocusTakePictureCallback shoots once
 * focus succeeds.
 */
package com.melvitix.mobilebank;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.View;

class CustomTakePhotoFocusListener implements View.OnClickListener {

    final CustomTakePhotoActivity activity;

    CustomTakePhotoFocusListener(CustomTakePhotoActivity act) {
        this.activity = act;
    }

    @Override
    public void onClick(View v) {
        // Stored on the activity because AutoFocusTakePictureCallback reads activity.camera to
        // take the picture.
        activity.camera = activity.cameraPreview.getCamera();
        Camera.Parameters parameters = activity.camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        // Parameters are applied before autoFocus so the focus mode is in effect when focusing
        // starts.
        activity.camera.setParameters(parameters);
        activity.camera.autoFocus(new AutoFocusTakePictureCallback(this));
    }
}
