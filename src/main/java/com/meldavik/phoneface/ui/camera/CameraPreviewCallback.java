/*
 * Stores each preview frame's byte array in the manager's mYuvBytes, where requestPreviewFrame
 * detects new frames by reference comparison.
 */
package com.meldavik.phoneface.ui.camera;

import android.hardware.Camera;

class CameraPreviewCallback implements Camera.PreviewCallback {
    final CameraManager manager;

    CameraPreviewCallback(CameraManager manager) {
        this.manager = manager;
    }

    @Override // android.hardware.Camera.PreviewCallback
    public void onPreviewFrame(byte[] data, Camera camera) {
        this.manager.mYuvBytes = data;
    }
}
