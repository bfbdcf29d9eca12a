package com.meldavik.phoneface.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meldavik.face.api.FaceApi;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;
import com.meldavik.utils.Logs;

import java.io.IOException;

/**
 * Camera preview for the liveness check. onResume licenses and initializes the face engine
 * (FaceApi.init) and opens the camera once the surface exists; detection (CameraFaceHandler) runs
 * when both are ready. An engine licence error ends the check through onLivingError.
 */
public class CameraSurfaceView extends SurfaceView implements ICameraView, SurfaceHolder.Callback {
    private static final String TAG = CameraSurfaceView.class.getSimpleName();
    private final CameraManager cameraManager;
    private CameraFaceHandler handler;
    private CameraFaceConfig faceConfig;
    private CameraFaceCallback faceCallback;
    private boolean hasSurface;
    private boolean resumed;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraManager = new CameraManager(context, this);
        getHolder().addCallback(this);
    }

    public void setFaceConfig(CameraFaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    public void setFaceCallback(CameraFaceCallback faceCallback) {
        this.faceCallback = faceCallback;
    }

    @Override
    public CameraFaceHandler getBaseCameraHandler() {
        return handler;
    }

    @Override
    public CameraFaceConfig getFaceConfig() {
        return faceConfig;
    }

    @Override
    public CameraFaceCallback getFaceCallback() {
        return faceCallback;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public int getOrientation() {
        return cameraManager.getOrientation();
    }

    public void onResume() {
        resumed = true;
        if (hasSurface) {
            openCamera(getHolder());
        }
        FaceApi.getInstance().init(getContext(), null, new FaceApi.FaceCallback() {
            @Override
            public void onSuccess() {
                startDetect();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logs.e(TAG, "init failed " + errorCode + ": " + errorMsg);
                if (resumed && faceCallback != null) {
                    faceCallback.onLivingError(toLiveCode(errorCode));
                }
            }
        });
    }

    public void onPause() {
        resumed = false;
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        cameraManager.stopPreview();
        cameraManager.closeDriver();
    }

    public void onDestroy() {
        onPause();
        cameraManager.destroy();
    }

    /**
     * Licence statuses as FaceApi reports them: -20 expired, -18 no licence file, -7 package
     * mismatch, -188 licence file mismatch, anything else invalid.
     */
    static LiveCode toLiveCode(int errorCode) {
        switch (errorCode) {
            case -20:
                return LiveCode.ERROR_LICENSE_TIMEOUT;
            case -18:
                return LiveCode.ERROR_LICENSE_NOT_EXIST;
            case -7:
                return LiveCode.ERROR_LICENSE_PACKAGE_NOT_MATCH;
            case -188:
                return LiveCode.ERROR_LICENSE_NOT_MATCH;
            default:
                return LiveCode.ERROR_LICENSE_ILLEGAL;
        }
    }

    private void openCamera(SurfaceHolder holder) {
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder, faceConfig == null ? 0 : faceConfig.getCameraId());
            cameraManager.startPreview();
            startDetect();
        } catch (IOException | RuntimeException e) {
            Logs.e(TAG, "open camera failed: " + e);
        }
    }

    private void startDetect() {
        if (resumed && handler == null && faceConfig != null && cameraManager.isOpen()
                && FaceApi.getInstance().isInitOk()) {
            handler = new CameraFaceHandler(this);
            handler.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (resumed) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
