package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
    /**
     * Opens the camera for the given id; null when there is none.
     */
    Camera open(int cameraId);
}
