/*
 * Runs on the Looper of the thread that creates it and drives frame-by-frame face decoding
 * together with a DecodeThread. start launches that thread and asks the camera for a first preview
 * frame. Each decode success (2) or failure (3) message then requests the next frame through
 * restartPreview. restartPreview acts only from SUCCESS or ERROR and then moves to PREVIEW, so a
 * new request waits until the previous decode reports back. Progress, result images and error
 * messages go to the view's callback. quit clears the callback, marks the state DONE, tells the
 * decode thread to stop and drops queued messages.
 */
package com.meldavik.phoneface.ui.config;

import android.os.Handler;
import android.os.Message;

import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.ui.camera.CameraManager;
import app.decode.DecodeThread;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.Logs;

import java.util.ArrayList;

public class CameraFaceHandler extends Handler {

    private static final String TAG = CameraFaceHandler.class.getSimpleName();
    private CameraFaceCallback callback;
    private final DecodeThread decodeThread;
    private final ICameraView view;
    private DetectState state;
    private final CameraManager cameraManager;
    /**
     * Set by the result message; once it is true, later progress messages are dropped.
     */
    boolean resultReceived = false;
    /**
     * Set together with resultReceived.
     */
    boolean faceMatched = false;

    public CameraFaceHandler(ICameraView view) {
        this.view = view;
        this.callback = view.getFaceCallback();
        this.decodeThread = new DecodeThread(view);
        // Starting in SUCCESS lets the first restartPreview pass its state guard.
        this.state = DetectState.SUCCESS;
        cameraManager = view.getCameraManager();
        resultReceived = false;
        faceMatched = false;
    }

    /**
     * Clears the frame, decode and progress codes; the error codes 11, 12, 13, 15 and 16 may stay
     * queued, but after quit they find a null callback.
     */
    private void removeAllMessages() {
        removeMessages(5);
        removeMessages(8);
        removeMessages(2);
        removeMessages(3);
        removeMessages(0);
        removeMessages(9);
        removeMessages(14);
    }


    private void restartPreview() {
        if (state == DetectState.SUCCESS || state == DetectState.ERROR) {
            state = DetectState.PREVIEW;
            // 0: decode request handled by the decode thread
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), 0);
        }
    }

    public void quit() {
        Logs.d(TAG, "停止线程并退出");
        // Cleared first, so messages handled after this point reach no callback.
        callback = null;
        state = DetectState.DONE;
        // 1: asks the decode thread to quit
        Message quit = Message.obtain(decodeThread.getHandler(), 1);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms, and quit carries on even if the decode thread has not ended.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Logs.d(TAG, "InterruptedException");
        }

        removeAllMessages();
    }

    /**
     * Call this once only, because a second Thread.start throws IllegalThreadStateException.
     */
    public void start() {
        decodeThread.start();
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 5: // restart preview
                restartPreview();
                break;
            case 2: // decode succeeded
                Logs.d(TAG, "Decode SUCCEEDED");
                // In PAUSE the state is left as it is and no new frame is requested.
                if (state != DetectState.PAUSE) {
                    state = DetectState.SUCCESS;
                    restartPreview();
                }
                break;
            case 14: // progress
                // Once a result has arrived, progress is ignored.
                if (resultReceived) {
                    Logs.e(TAG, "已经超时");
                    return;
                }
                if (callback != null) {
                    callback.onProgress(message.arg1, message.arg2);
                }
                break;

            case 8: // result images
                faceMatched = true;
                resultReceived = true;
                // An obj that is not an ArrayList throws ClassCastException, and a null obj is
                // passed on as null.
                final ArrayList images = (ArrayList) message
                        .obj;
                if (callback != null) {
                    callback.onResult(null, images);
                }
                break;
            case 3: // decode failed
                if (state != DetectState.PAUSE) {
                    state = DetectState.ERROR;
                    restartPreview();
                }
                break;
            case 12:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_FACE);
                }
                break;
            case 13:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_TIME_OUT_NO_ACTION);
                }
                break;
            case 15:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_OVER_MOTION);
                }
                break;
            case 11:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_LIVE_HACK);
                }
                break;
            case 16:
                if (callback != null) {
                    callback.onLivingError(LiveCode.ERROR_DO_OTHER_ACTION);
                }
                break;
            default:
                Logs.d(TAG, "Unknown message: " + message.what);
                break;
        }
    }
}
