package com.meldavik.phoneface.ui.config;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;

import java.util.List;

/**
 * Liveness events for the screen, all delivered on the main thread.
 */
public interface CameraFaceCallback {
    /**
     * Prompt or state code: 1 to 8 actions, 9 closer, 10 further, 11 outside, 12 look at the
     * camera, 13 timeout without action, 21 face the camera.
     */
    void onLiving(int state);

    void onLivingError(LiveCode code);

    /** One action passed and its frame was taken. */
    void onTake();

    /** JPEG images of the passed actions. */
    void onResult(Result result, List<byte[]> data);

    /** Seconds left and total seconds of the countdown. */
    void onProgress(int percent, int all);
}
