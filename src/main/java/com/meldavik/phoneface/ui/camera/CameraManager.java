/*
 * Owns one Camera and takes it from open to close. openDriver opens and configures it through
 * CameraConfigManager, startPreview begins frames and auto-focus, and requestPreviewFrame hands
 * the latest frame to a Handler. stopPreview halts frames, and closeDriver releases everything.
 * Frames arrive through CameraPreviewCallback, which stores each one in mYuvBytes. The framing
 * rectangle is computed lazily or set manually, and a request made before initialization is queued
 * until the first openDriver. Public state-changing methods are mostly synchronized on this
 * object.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.camera.open.OpenCameraManager;
import com.meldavik.utils.Logs;

import java.io.IOException;

public final class CameraManager {
    private static final int MAX_FRAME_HEIGHT = 540;
    private static final int MAX_FRAME_WIDTH = 960;
    private static final int MIN_FRAME_HEIGHT = 360;
    private static final int MIN_FRAME_WIDTH = 440;
    private static final String TAG = CameraManager.class.getSimpleName();
    private AutoFocusManager autoFocusManager;
    private Camera camera;
    private CameraConfigManager configManager;
    private Context context;
    private RectF framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    /**
     * Holds the array reference that requestPreviewFrame saw last. Comparing by identity tells it
     * whether a new frame has arrived since then.
     */
    private byte[] mOldYuvBytes;
    private boolean previewing;
    private int requestedFramingRectHeight;
    private int requestedFramingRectWidth;
    /**
     * Written by CameraPreviewCallback with each preview frame, so it always refers to the most
     * recent frame.
     */
    byte[] mYuvBytes;
    /**
     * -1 means not yet set. setCameraDisplayOrientation fills mOrientation only while it is still
     * -1.
     */
    private int mOrientation = -1;
    private int mDisplayOrientation = -1;

    public CameraManager(Context context, View view) {
        this.context = context;
        this.configManager = new CameraConfigManager(context, view);
    }

    /**
     * Returns three quarters of resolution, using integer division: 1080 gives 810 and 1081 also
     * gives 810.
     */
    private static int findDesiredDimensionInRange(int resolution, int hardMin, int hardMax) {
        return (resolution * 3) / 4;
    }

    /**
     * Does nothing when no camera is open. initialized stays true, so a later openDriver skips
     * initFromCamera and reuses the resolutions computed earlier.
     */
    public synchronized void closeDriver() {
        Logs.i(TAG, "closeDriver...");
        if (this.camera != null) {
            if (this.autoFocusManager != null) {
                this.autoFocusManager.cancelAutoFocus();
                this.autoFocusManager = null;
            }
            // Auto-focus is cancelled and the preview callback removed before stopPreview and
            // release, so no focus call or frame write reaches a released camera. Nulling the
            // camera makes isOpen false and makes the next openDriver open a new one.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.previewing = false;
            this.camera.release();
            this.camera = null;
            this.framingRect = null;
            this.framingRectInPreview = null;
        }
    }

    public void destroy() {
        Logs.i(TAG, "destroy...");
    }

    /**
     * Computed once from the view's size and cached until closeDriver or setManualFramingRect
     * replaces it. It returns null when no camera is open.
     */
    public synchronized RectF getFramingRect() {
        if (this.framingRect == null) {
            if (this.camera == null) {
                return null;
            }
            Point screenResolution = this.configManager.getViewResolution();
            Logs.d(TAG, "打印screenResolution : " + screenResolution);
            if (screenResolution == null) {
                return null;
            }
            int width = findDesiredDimensionInRange(screenResolution.x, 440, MAX_FRAME_WIDTH);
            int height = findDesiredDimensionInRange(screenResolution.y, MAX_FRAME_HEIGHT, 360);
            // Example: a 1080x1920 view gives 810x1440, left 135 and top 240, so the rect is
            // (135,240,945,1680).
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            this.framingRect = new RectF(leftOffset, topOffset, leftOffset + width, topOffset + height);
            Logs.d(TAG, "Calculated framing rect: " + this.framingRect);
        }
        return this.framingRect;
    }

    public int getOrientation() {
        return this.mOrientation;
    }

    public synchronized boolean isOpen() {
        return this.camera != null;
    }

    /**
     * Reuses an already open camera and only reattaches the surface. A failed open raises
     * IOException before any field changes.
     */
    public synchronized void openDriver(SurfaceTexture surfaceTexture, int cameraId) throws IOException {
        String flattenedParams;
        Camera theCamera = this.camera;
        if (theCamera == null) {
            theCamera = new OpenCameraManager().build().open(cameraId);
            // After a fresh open, cameraId is replaced with
            // GingerbreadOpenCameraInterface.sCameraId, so the orientation and parameter calls
            // below use that value, not the argument.
            cameraId = GingerbreadOpenCameraInterface.sCameraId;
            if (theCamera == null) {
                throw new IOException();
            }
            this.camera = theCamera;
        }
        theCamera.setPreviewTexture(surfaceTexture);
        // Runs once per manager. A framing size requested before initialization is applied now,
        // because only now is the screen resolution known.
        if (!this.initialized) {
            this.initialized = true;
            this.configManager.initFromCamera(theCamera);
            if (this.requestedFramingRectWidth > 0 && this.requestedFramingRectHeight > 0) {
                setManualFramingRect(this.requestedFramingRectWidth, this.requestedFramingRectHeight);
                this.requestedFramingRectWidth = 0;
                this.requestedFramingRectHeight = 0;
            }
        }
        // Saves the untouched parameters so they can be restored if the desired configuration is
        // rejected.
        Camera.Parameters parameters = theCamera.getParameters();
        String parametersFlattened = parameters == null ? null : parameters.flatten();
        try {
            Logs.e(TAG, "setDesiredCameraParameters cameraId:" + cameraId);
            // An explicitly set display orientation wins. Otherwise it is computed, and that
            // stores it in mDisplayOrientation, so later opens reuse it.
            if (this.mDisplayOrientation != -1) {
                theCamera.setDisplayOrientation(this.mDisplayOrientation);
                Logs.i(TAG, "displayOrientation:" + this.mDisplayOrientation);
            } else {
                setCameraDisplayOrientation(this.context, cameraId, theCamera);
            }
            this.configManager.setDesiredParameters(theCamera, false, cameraId);
            Logs.e(TAG, "setDesiredCameraParameters");
        } catch (RuntimeException re) {
            Logs.d(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
            Logs.d(TAG, "Resetting to saved camera params: " + parametersFlattened);
            flattenedParams = parametersFlattened;
            if (flattenedParams != null) {
                Camera.Parameters parameters2 = theCamera.getParameters();
                parameters2.unflatten(flattenedParams);
                try {
                    theCamera.setParameters(parameters2);
                    this.configManager.setDesiredParameters(theCamera, true, cameraId);
                } catch (RuntimeException re2) {
                    Logs.d(TAG, "Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
    }

    /**
     * Same steps as the SurfaceTexture overload, but the preview is attached to a SurfaceHolder
     * instead.
     */
    public synchronized void openDriver(SurfaceHolder holder, int cameraId) throws IOException {
        String flattenedParams;
        Camera theCamera = this.camera;
        if (theCamera == null) {
            theCamera = new OpenCameraManager().build().open(cameraId);
            cameraId = GingerbreadOpenCameraInterface.sCameraId;
            if (theCamera == null) {
                throw new IOException();
            }
            this.camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        if (!this.initialized) {
            this.initialized = true;
            this.configManager.initFromCamera(theCamera);
            if (this.requestedFramingRectWidth > 0 && this.requestedFramingRectHeight > 0) {
                setManualFramingRect(this.requestedFramingRectWidth, this.requestedFramingRectHeight);
                this.requestedFramingRectWidth = 0;
                this.requestedFramingRectHeight = 0;
            }
        }
        Camera.Parameters parameters = theCamera.getParameters();
        String parametersFlattened = parameters == null ? null : parameters.flatten();
        try {
            Logs.e(TAG, "setDesiredCameraParameters cameraId:" + cameraId);
            if (this.mDisplayOrientation != -1) {
                theCamera.setDisplayOrientation(this.mDisplayOrientation);
                Logs.i(TAG, "displayOrientation:" + this.mDisplayOrientation);
            } else {
                setCameraDisplayOrientation(this.context, cameraId, theCamera);
            }
            this.configManager.setDesiredParameters(theCamera, false, cameraId);
            Logs.e(TAG, "setDesiredCameraParameters");
        } catch (RuntimeException re) {
            Logs.d(TAG, "Camera rejected parameters. Setting only minimal safe-mode parameters");
            Logs.d(TAG, "Resetting to saved camera params: " + parametersFlattened);
            flattenedParams = parametersFlattened;
            if (flattenedParams != null) {
                Camera.Parameters parameters2 = theCamera.getParameters();
                parameters2.unflatten(flattenedParams);
                try {
                    theCamera.setParameters(parameters2);
                    this.configManager.setDesiredParameters(theCamera, true, cameraId);
                } catch (RuntimeException re2) {
                    Logs.d(TAG, "Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }
    }

    /**
     * Sends nothing unless a camera is open and previewing.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        Camera theCamera = this.camera;
        if (theCamera != null && this.previewing) {
            byte[] mBytes = null;
            // If no new frame has replaced the array since the previous request, the message
            // carries null instead of repeating the old frame.
            if (this.mOldYuvBytes != this.mYuvBytes) {
                mBytes = this.mYuvBytes;
            }
            this.mOldYuvBytes = this.mYuvBytes;
            Point cameraResolution = this.configManager.getPreviewResolution();
            // arg1 and arg2 carry the preview width and height, and obj carries the frame bytes or
            // null.
            Message theMessage = handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, mBytes);
            theMessage.sendToTarget();
        }
    }

    /**
     * Combines the sensor's mounting angle with the display rotation (0 to 3 maps to 0 to 270
     * degrees), then applies the result and stores it in mDisplayOrientation.
     */
    public void setCameraDisplayOrientation(Context context, int cameraId, Camera camera) {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case 0:
                degrees = 0;
                break;
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        // A facing value of 1 is the front camera, whose preview is mirrored. Example: sensor
        // orientation 270 at rotation 0 gives (270+0)%360=270, then (360-270)%360=90.
        if (info.facing == 1) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Back camera example: sensor orientation 90 at rotation 1 (90 degrees) gives
            // (90-90+360)%360=0.
            result = ((info.orientation - degrees) + 360) % 360;
        }
        camera.setDisplayOrientation(result);
        this.mDisplayOrientation = result;
        Logs.d(TAG, "result:" + result);
        Logs.d(TAG, "CameraInfo.orientation:" + info.orientation);
        String model = Build.MODEL;
        Logs.d(TAG, "MODEL:" + model);
        // Set only the first time; one specific Build.MODEL value forces 90 instead of the
        // computed result.
        if (this.mOrientation == -1) {
            this.mOrientation = result;
            if ("SK600".equals(model)) {
                this.mOrientation = 90;
            }
        }
    }

    /**
     * Affects only later openDriver calls; the camera's current orientation is not changed here.
     */
    public void setDisplayOrientation(int displayOrientation) {
        this.mDisplayOrientation = displayOrientation;
    }

    /**
     * Before initialization, the size is stored and applied by openDriver. After it, the size is
     * clamped to the screen resolution, not the view size, and centred.
     */
    public synchronized void setManualFramingRect(int width, int height) {
        if (this.initialized) {
            Point screenResolution = this.configManager.getScreenResolution();
            // Example: screen 1080x1920 with a request of 1200x800 gives 1080x800, left 0 and top
            // 560.
            int width2 = Math.min(width, screenResolution.x);
            int height2 = Math.min(height, screenResolution.y);
            int leftOffset = (screenResolution.x - width2) / 2;
            int topOffset = (screenResolution.y - height2) / 2;
            this.framingRect = new RectF(leftOffset, topOffset, leftOffset + width2, topOffset + height2);
            Logs.d(TAG, "Calculated manual framing rect: " + this.framingRect);
            this.framingRectInPreview = null;
        } else {
            this.requestedFramingRectWidth = width;
            this.requestedFramingRectHeight = height;
        }
    }

    /**
     * If called before the first setCameraDisplayOrientation with any value other than -1, the
     * computed orientation will not overwrite it.
     */
    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * Acts only when the requested state differs and a camera is open. With no camera, isTorchOn
     * reports off. Auto-focus is paused around the parameter change and then restarted.
     */
    public synchronized void setTorch(boolean newSetting) {
        if (newSetting != this.configManager.isTorchOn(this.camera) && this.camera != null) {
            if (this.autoFocusManager != null) {
                this.autoFocusManager.cancelAutoFocus();
            }
            this.configManager.setTorch(this.camera, newSetting);
            if (this.autoFocusManager != null) {
                this.autoFocusManager.startAutoFocus();
            }
        }
    }

    /**
     * Does nothing if no camera is open or the preview is already running.
     */
    public synchronized void startPreview() {
        Camera theCamera = this.camera;
        if (theCamera != null && !this.previewing) {
            theCamera.startPreview();
            theCamera.setPreviewCallback(new CameraPreviewCallback(this));
            this.previewing = true;
            // A new AutoFocusManager starts focusing from its constructor, so it is created only
            // after the preview has started.
            this.autoFocusManager = new AutoFocusManager(this.context, this.camera);
        }
    }

    /**
     * Auto-focus is cancelled even when no preview is running. The camera stays open, so
     * startPreview can resume without openDriver.
     */
    public synchronized void stopPreview() {
        Logs.i(TAG, "stopPreview...");
        if (this.autoFocusManager != null) {
            this.autoFocusManager.cancelAutoFocus();
            this.autoFocusManager = null;
        }
        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            this.previewing = false;
        }
    }
}
