/*
 * Builds a registry of OpenCameraInterface implementations through the base class and a
 * CameraInterfaceFactory, and registers one class name under the Gingerbread version code.
 */
package com.meldavik.phoneface.ui.camera.open;

import android.os.Build;

import com.meldavik.phoneface.common.ImplementationRegistry;

public final class OpenCameraManager extends ImplementationRegistry<OpenCameraInterface> {

    public OpenCameraManager() {
        super(OpenCameraInterface.class, new CameraInterfaceFactory());
        addImplementationClass(Build.VERSION_CODES.GINGERBREAD, "com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface");
    }
}
