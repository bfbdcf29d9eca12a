package com.meldavik.phoneface.ui.camera.open;

import android.hardware.Camera;

import com.meldavik.utils.Logs;

/**
 * Opens the camera by index. An index out of range falls back to camera 0. sCameraId keeps the
 * index actually opened, which CameraManager and DecodeHandler read.
 */
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {
    private static final String TAG = GingerbreadOpenCameraInterface.class.getSimpleName();
    public static int sCameraId = 0;

    @Override
    public Camera open(int cameraId) {
        int numCameras = Camera.getNumberOfCameras();
        if (numCameras == 0) {
            Logs.w(TAG, "No cameras!");
            return null;
        }
        if (cameraId < 0 || cameraId >= numCameras) {
            Logs.w(TAG, "Requested camera does not exist: " + cameraId);
            cameraId = 0;
        }
        sCameraId = cameraId;
        return Camera.open(cameraId);
    }
}
