/*
 * Works out the screen size and a preview size from the display and the camera. It then writes
 * flash, focus, colour effect and preview/picture size into the camera's parameters.
 * initFromCamera must run before setDesiredParameters, because the latter reads cameraResolution.
 * Default SharedPreferences choose the torch, auto-focus, continuous focus and inverted colours.
 * setTorch and isTorchOn change and read the flash mode on their own.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.meldavik.utils.Logs;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

final class CameraConfigManager {
    private Point cameraResolution;
    /**
     * Starts at 90. initFromCamera replaces it with a value mapped from the display rotation.
     */
    private int displayRotation = 90;
    private final Context context;
    private Point screenResolution;
    private final View view;
    private static final String TAG = "CameraConfiguration";

    CameraConfigManager(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * First scans the supported list in order for exactly 640x480 and returns it unswapped.
     * Otherwise it uses findClosestPreviewSize. If the device reports no list, it falls back to
     * the current preview size, swapped when inOrientation is true: a default of 1280x720 in
     * portrait becomes (720,1280).
     */
    private Point findPreviewSize(boolean inOrientation, Camera.Parameters parameters, Point screenResolution) {
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes != null) {
            for (Camera.Size size : rawSupportedSizes) {
                if (size.width == 640) {
                    if (size.height == 480) {
                        Logs.d(TAG, "找到合适的尺寸，尺寸为: new Point(640,480)");
                        Point EffectivePreviewSize = new Point(640, 480);
                        return EffectivePreviewSize;
                    }
                }
            }
            return findClosestPreviewSize(inOrientation, parameters, screenResolution);
        }
        Logs.d(TAG, "没有返回预览尺寸，采用默认值代替");
        Camera.Size defaultSize = parameters.getPreviewSize();
        if (inOrientation) {
            Point EffectivePreviewSize2 = new Point(defaultSize.height, defaultSize.width);
            return EffectivePreviewSize2;
        }
        Point EffectivePreviewSize3 = new Point(defaultSize.width, defaultSize.height);
        return EffectivePreviewSize3;
    }

    /**
     * Returns the first desired value, in the caller's order of preference, that the camera lists.
     * Example: available [auto, continuous-video] with desired (continuous-picture,
     * continuous-video, auto) gives continuous-video. It returns null if availableValues is null
     * or nothing matches.
     */
    private static String findSupportedValue(Collection<String> availableValues, String... desiredValues) {
        Logs.d(TAG, "Supported values: " + availableValues);
        String result = null;
        if (availableValues != null) {
            int length = desiredValues.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String desiredValue = desiredValues[i];
                if (!availableValues.contains(desiredValue)) {
                    i++;
                } else {
                    result = desiredValue;
                    break;
                }
            }
        }
        Logs.d(TAG, "Settable value: " + result);
        return result;
    }

    /**
     * The flash is turned on only when the stored front-light mode is ON; any other stored mode
     * requests "off".
     */
    private void applyFrontLightPref(Camera.Parameters parameters, SharedPreferences sharedPrefs, boolean safeMode) {
        applyFlashMode(parameters, FrontLightMode.readPref(sharedPrefs) == FrontLightMode.ON, safeMode);
    }

    /**
     * Turning on tries "torch" before "on". If the device lists neither requested mode, or lists
     * no flash modes, the parameters are left unchanged.
     */
    private void applyFlashMode(Camera.Parameters parameters, boolean newSetting, boolean safeMode) {
        String flashMode;
        List<String> modes = parameters.getSupportedFlashModes();
        if (newSetting) {
            flashMode = findSupportedValue(modes, "torch", "on");
        } else {
            flashMode = findSupportedValue(modes, "off");
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
    }

    Point getPreviewResolution() {
        return this.cameraResolution;
    }

    /**
     * Reads, changes and writes back the whole parameter set, so this only changes the flash mode.
     */
    void setTorch(Camera camera, boolean newSetting) {
        Camera.Parameters parameters = camera.getParameters();
        applyFlashMode(parameters, newSetting, false);
        camera.setParameters(parameters);
    }

    /**
     * Precondition: initFromCamera has run, since cameraResolution is dereferenced below. All
     * changes are gathered into one Parameters object and written by a single setParameters call
     * at the end. A RuntimeException from that call reaches the caller, which in CameraManager
     * retries in safe mode.
     */
    void setDesiredParameters(Camera camera, boolean safeMode, int orientation) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            Logs.e(TAG, "setDesiredCameraParameters:Device error: no camera parameters are available. Proceeding without configuration.");
            return;
        }
        Logs.d(TAG, "setDesiredCameraParameters:Initial camera parameters: " + parameters.flatten());
        if (safeMode) {
            Logs.d(TAG, "setDesiredCameraParameters:In camera config safe mode -- most settings will not be honored");
        }
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        applyFrontLightPref(parameters, sharedPrefs, safeMode);
        String focusMode = null;
        // With auto-focus on, not in safe mode and continuous focus allowed, the order is
        // continuous-picture, then continuous-video, then auto. In safe mode, or with continuous
        // focus disabled, only auto is tried.
        if (sharedPrefs.getBoolean("preferences_auto_focus", true)) {
            if (!safeMode && !sharedPrefs.getBoolean("preferences_disable_continuous_focus", false)) {
                focusMode = findSupportedValue(parameters.getSupportedFocusModes(), "continuous-picture", "continuous-video", "auto");
            } else {
                focusMode = findSupportedValue(parameters.getSupportedFocusModes(), "auto");
            }
        }
        // Outside safe mode this is also reached when the auto-focus preference is off, so macro
        // or edof may still be set. In safe mode with no match, the focus mode is left as it was.
        if (!safeMode && focusMode == null) {
            focusMode = findSupportedValue(parameters.getSupportedFocusModes(), "macro", "edof");
        }
        if (focusMode != null) {
            parameters.setFocusMode(focusMode);
        }
        // Applies the "negative" colour effect only when the preference is on and the camera
        // supports it.
        if (sharedPrefs.getBoolean("preferences_invert_scan", false)) {
            String colorMode = findSupportedValue(parameters.getSupportedColorEffects(), "negative");
            if (colorMode != null) {
                parameters.setColorEffect(colorMode);
            }
        }
        Logs.d(TAG, "setDesiredCameraParameters:预览尺寸:(" + this.cameraResolution.x + "," + this.cameraResolution.y + ")");
        WindowManager manager = (WindowManager) this.context.getSystemService("window");
        Logs.d(TAG, "setDesiredCameraParameters：alignCameraAndDisplayOrientation方法调用前");
        Logs.d(TAG, "setDesiredCameraParameters：alignCameraAndDisplayOrientation方法调用后");
        // Preview and picture sizes both take cameraResolution's x as width and y as height.
        parameters.setPreviewSize(this.cameraResolution.x, this.cameraResolution.y);
        parameters.setPictureSize(this.cameraResolution.x, this.cameraResolution.y);
        camera.setParameters(parameters);
        Logs.d(TAG, "setDesiredCameraParameters方法结束");
    }

    /**
     * Returns true only for the flash modes "on" and "torch". A null camera or null parameters
     * count as off.
     */
    boolean isTorchOn(Camera camera) {
        if (camera == null || camera.getParameters() == null) {
            return false;
        }
        String flashMode = camera.getParameters().getFlashMode();
        return flashMode != null && ("on".equals(flashMode) || "torch".equals(flashMode));
    }

    Point getScreenResolution() {
        return this.screenResolution;
    }

    /**
     * Looks only at supported sizes with exactly 307200 pixels. It returns one that equals the
     * screen size exactly, or else the one whose aspect ratio is closest to the screen's. It
     * expects a non-null supported list, which findPreviewSize checks before calling.
     */
    protected Point findClosestPreviewSize(boolean inOrientation, Camera.Parameters parameters, Point screenResolution) {
        int screenResolutionX;
        int screenResolutionY;
        if (inOrientation) {
            screenResolutionX = screenResolution.y;
            screenResolutionY = screenResolution.x;
        } else {
            screenResolutionX = screenResolution.x;
            screenResolutionY = screenResolution.y;
        }
        // Example: a portrait screen of 1080x1920 is swapped to X=1920 and Y=1080, giving a scale
        // of about 1.78. A candidate with ratio 1.5 (diff 0.28) then beats one with ratio 1.33
        // (diff 0.44).
        float screenScale = (float) screenResolutionX / screenResolutionY;
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        Camera.Size defaultSize = null;
        float ratio = Float.MAX_VALUE;
        Iterator<Camera.Size> it = rawSupportedSizes.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Camera.Size size = it.next();
            int pixels = size.width * size.height;
            // Skips every size whose pixel count is not exactly 307200.
            if (pixels < 307200 || pixels > 307200) {
                continue;
            } else if (size.width != screenResolutionX || size.height != screenResolutionY) {
                float diff = Math.abs(screenScale - ((float) size.width / size.height));
                if (diff < ratio) {
                    defaultSize = size;
                    ratio = diff;
                }
            } else {
                Logs.d(TAG, "找到精确尺寸，尺寸为: new Point(" + size.width + "," + size.height + ")");
                Point previewSize = new Point(size.width, size.height);
                return previewSize;
            }
        }
        // With no qualifying size, this returns the camera's current preview size, unswapped,
        // unlike the fallback in findPreviewSize.
        if (defaultSize == null) {
            defaultSize = parameters.getPreviewSize();
            Logs.d(TAG, "没找到合适的尺寸，使用默认尺寸: " + defaultSize);
        }
        Logs.d(TAG, "找到合适的尺寸，尺寸为: new Point(" + defaultSize.width + "," + defaultSize.height + ")");
        Point previewSize2 = new Point(defaultSize.width, defaultSize.height);
        return previewSize2;
    }

    /**
     * Sets displayRotation and screenResolution from the default display, then picks
     * cameraResolution. It must run before setDesiredParameters.
     */
    void initFromCamera(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) this.context.getSystemService("window");
        // Maps display rotation 0 to 90, 1 to 0, 2 to 270 and 3 to 180; any other value also gives
        // 90.
        switch (manager.getDefaultDisplay().getRotation()) {
            case 1:
                this.displayRotation = 0;
                break;
            case 2:
                this.displayRotation = 270;
                break;
            case 3:
                this.displayRotation = 180;
                break;
            default:
                this.displayRotation = 90;
                break;
        }
        Display display = manager.getDefaultDisplay();
        // Portrait means strictly narrower than tall, so a square display is treated as landscape
        // and the sizes are not swapped.
        Boolean isPortrait = Boolean.valueOf(display.getWidth() < display.getHeight());
        int width = display.getWidth();
        int height = display.getHeight();
        this.screenResolution = new Point(width, height);
        Logs.d(TAG, "屏幕分辩率: " + this.screenResolution);
        this.cameraResolution = findPreviewSize(isPortrait.booleanValue(), parameters, this.screenResolution);
        Logs.d(TAG, "摄像头分辨率: " + this.cameraResolution);
    }

    /**
     * Returns the view's current pixel size, which is 0x0 before the view has been laid out.
     */
    Point getViewResolution() {
        Point point = new Point();
        point.x = this.view.getWidth();
        point.y = this.view.getHeight();
        return point;
    }
}
