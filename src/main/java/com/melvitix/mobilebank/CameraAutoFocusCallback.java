/*
 * Autofocus callback for the camera preview: it cancels autofocus on the camera only after a
 * successful focus, and does nothing when focus fails.
 */
package com.melvitix.mobilebank;

import android.hardware.Camera;

class CameraAutoFocusCallback implements Camera.AutoFocusCallback {

    final CameraPreview preview;

    CameraAutoFocusCallback(CameraPreview pre) {
        preview = pre;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            camera.cancelAutoFocus();
        }
    }
}
