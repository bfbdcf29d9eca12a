package com.meldavik.phoneface.ui.view;

import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;

/**
 * What the decode loop needs from the view that hosts the camera preview.
 */
public interface ICameraView {
    CameraFaceHandler getBaseCameraHandler();

    CameraFaceConfig getFaceConfig();

    CameraFaceCallback getFaceCallback();

    CameraManager getCameraManager();

    /** Display orientation of the camera in degrees. */
    int getOrientation();
}
