/*
 * Finishes the custom photo screen's focus-then-shoot sequence: after a successful autofocus it
 * fires the shutter and hands the image to the activity's picture callback.
 */
package com.melvitix.mobilebank;

import android.hardware.Camera;

class AutoFocusTakePictureCallback implements Camera.AutoFocusCallback {

    final CustomTakePhotoFocusListener focusListener;

    AutoFocusTakePictureCallback(CustomTakePhotoFocusListener listener) {
        focusListener = listener;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A failed focus takes no picture, and the user has to tap again.
        if (success) {
            focusListener.activity.camera.takePicture(null, null,
                    focusListener.activity.pictureCallback);
        }
    }
}
