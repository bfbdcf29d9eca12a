package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

/**
 * Default opener when no per-version implementation applies: the first back-facing camera.
 */
public final class CameraInterfaceFactory implements OpenCameraInterface {
    @Override
    public Camera open(int cameraId) {
        return Camera.open();
    }
}
