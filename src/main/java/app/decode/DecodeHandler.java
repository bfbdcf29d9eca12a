/*
 * Runs face liveness checking on camera preview frames that arrive as messages on the decode
 * thread's looper. Message 0 carries an NV21 frame, which is face-tracked; the first face is
 * checked for size and position, and then judged by the detector for the head of the action list.
 * Each per-frame outcome becomes an onLiving callback or a UI code posted to the camera view's
 * handler. Each passed action adds one RGB frame, and when the list empties the frames are
 * cropped, JPEG-encoded and sent as message 8. A TimerThread shares countdownSeconds,
 * timeoutSeconds and lastActionTime with this class; message 9 restarts it and message 1 shuts
 * everything down.
 */
package app.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldavik.Constants;
import com.meldavik.face.api.FaceApi;
import com.meldavik.face.model.Face;
import com.meldavik.face.model.FaceInfo;
import com.meldavik.phoneface.common.DetectResult;
import com.meldavik.phoneface.common.FaceActionDetector;
import com.meldavik.phoneface.ui.camera.open.GingerbreadOpenCameraInterface;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.config.CameraFaceHandler;
import com.meldavik.phoneface.ui.view.ICameraView;
import com.meldavik.utils.FileUtils;
import com.meldavik.utils.Logs;
import com.meltavik.face.SsDuck;

import face.util.FaceQualityChecker;

import java.util.ArrayList;
import java.util.List;

public final class DecodeHandler extends Handler {
    static final String logTag = DecodeHandler.class.getSimpleName();
    /**
     * Used only as a monitor; TimerThread holds it for its whole countdown loop.
     */
    final byte[] frameLock = new byte[0];
    /**
     * Width and height reported by the last tracked FaceInfo; submitFrames sizes and centres its
     * crop from them.
     */
    int[] frameSize = new int[2];
    /**
     * Seconds left, decremented once per second by TimerThread and set to -1 by stopTimer. Integer
     * division drops the remainder, so 15500 ms would yield 15.
     */
    int countdownSeconds = (int) (Constants.TIME_OUT_DELAY_MS / 1000L);
    /**
     * Full length of the current countdown, sent as arg2 with every timer message; startTimer may
     * replace it with the configured timeout.
     */
    int timeoutSeconds = (int) (Constants.TIME_OUT_DELAY_MS / 1000L);
    private Rect alternateDetectRect;
    /**
     * Allowed face region handed to FaceQualityChecker for each tracked frame.
     * getRotatedOrientation swaps in alternateDetectRect for orientations 0 and 180, and the swap
     * stays for later frames.
     */
    private Rect detectRect;
    /**
     * Minimum gap between two face-lost notifications; the constructor replaces this default with
     * the configured value.
     */
    private int noFaceTimeMs = 100;
    /**
     * Cleared by message 1; from then on every message is logged and dropped.
     */
    private boolean accepting = true;
    /**
     * Counts calls to collectFrame; reset after a capture and on each face-lost notification.
     */
    private int consecutiveFrameCount = 0;
    /**
     * framesReady and sampleReady are set and cleared together everywhere in this class.
     * submitFrames needs both, and startTimer starts nothing while both are set.
     */
    private boolean framesReady = false;
    private boolean sampleReady = false;
    /**
     * Set once the frames are submitted; message 0 is ignored afterwards.
     */
    private boolean finished = false;
    /**
     * Becomes true at the first passed check and is not cleared here. It enables face-lost
     * notifications, best-frame copying and the configured timeout.
     */
    private boolean faceTracked = false;
    /**
     * Action code whose detector runs on each frame; it is -1 only until initActionList sets it to
     * 12.
     */
    private int currentAction = -1;
    private Face currentFace;
    /**
     * Pending actions, with the current one at index 0. Code 12 comes first, then the configured
     * actions in order.
     */
    private List<Integer> actionList = new ArrayList();
    /**
     * RGB frames to encode: one per passed action, or a single frame when the liveness check is
     * off. Set to null after submission.
     */
    private ArrayList<byte[]> frames = new ArrayList();
    /**
     * Starts at -1, so the first loss after tracking is reported at once: the elapsed time then
     * exceeds any int noFaceTimeMs.
     */
    private long lastFaceLostTime = -1L;
    /**
     * Start of a hold. While it is not -1 and is less than actionEndDelayMs ago, isStateNormal
     * keeps frames from reaching the liveness check.
     */
    private long stateStartTime = -1L;
    private FaceActionDetector livenessChecker;
    private CameraFaceConfig faceConfig;
    CameraFaceCallback faceCallback;
    final CameraFaceHandler callbackHandler;
    /**
     * Stays -1 until the first passed check records the tracked id; isFaceChanged cannot fire
     * while it is -1.
     */
    private int faceId = -1;
    /**
     * Face whose frame is held in pendingFrame; isBestFace requires later faces to beat it.
     */
    Face bestFace;
    private byte[] rgbFrame = null;
    /**
     * Static, so all instances share it, and each constructor overwrites it from its own config.
     * isStateNormal uses it as the hold length.
     */
    private static int actionEndDelayMs = 1000;
    /**
     * Each trigger counter counts a streak of one outcome, so that outcome's onLiving callback is
     * posted only on the first frame of the streak.
     */
    private int noneTriggerCount;
    private int action1TriggerCount;
    private int action2TriggerCount;
    private int action5TriggerCount;
    private int action6TriggerCount;
    private int action3TriggerCount;
    private int action4TriggerCount;
    private int action7TriggerCount;
    private int action8TriggerCount;
    private int closerTriggerCount;
    private int furtherTriggerCount;
    private int outsideTriggerCount;
    private int timeoutNoActionCount;
    private int action21TriggerCount;
    private TimerThread timerThread;
    private ICameraView cameraView;
    /**
     * Read by TimerThread when the countdown expires.
     */
    long lastActionTime = 0L;
    /**
     * Copy of the best-looking frame for the current action, or null; saveBestFrame consumes it.
     */
    byte[] pendingFrame = null;

    /**
     * Sets FaceQualityChecker's static limits from config. It then starts the first countdown with
     * the default timeout, because no face is tracked yet, and builds the action list.
     */
    DecodeHandler(ICameraView cameraView) {
        this.detectRect = new Rect(60, 80, 420, 560);
        this.alternateDetectRect = new Rect(80, 0, 560, 480);
        this.callbackHandler = cameraView.getBaseCameraHandler();
        this.cameraView = cameraView;
        this.faceConfig = cameraView.getFaceConfig();
        this.faceCallback = cameraView.getFaceCallback();
        this.noFaceTimeMs = this.faceConfig.getNoFaceTime();
        // Hack detection is turned off in the shared config when FaceApi reports its data as not
        // loaded.
        if (!FaceApi.getInstance().isLoadHackDat()) {
            this.faceConfig.setHackDetect(false);
        }

        this.faceConfig.setConfidence(-1);
        actionEndDelayMs = faceConfig.getActionEndDelayTime();
        this.livenessChecker = new FaceActionDetector(this.faceConfig);
        FaceQualityChecker.setMaxFaceSize(this.faceConfig.getDistanceEyesMax());
        FaceQualityChecker.setMinFaceSize(this.faceConfig.getDistanceEyesMin());
        FaceQualityChecker.setVarianceThreshold(this.faceConfig.getShakeDegree());
        this.startTimer();
        this.initActionList();
        Logs.d(logTag, "decodeArray:orientation=" + cameraView.getOrientation());
    }

    /**
     * Handles a detector outcome for the current action that is not a pass. Codes 1 to 8 and 12
     * each clear the prompt counters, post onLiving only when their own counter is 0, and then
     * count up; other codes do nothing. Example: action 2 seen on three frames in a row gives one
     * callback and a count of 3, until resetCounters sets it back to 0.
     */
    private void triggerAction(int actionType) {
        switch(actionType) {
            case 1:
                this.resetActionCounters();
                if (this.action1TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action1TriggerCount;
                break;
            case 2:
                this.resetActionCounters();
                if (this.action2TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action2TriggerCount;
                break;
            case 3:
                this.resetActionCounters();
                if (this.action3TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action3TriggerCount;
                break;
            case 4:
                this.resetActionCounters();
                if (this.action4TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action4TriggerCount;
                break;
            case 5:
                this.resetActionCounters();
                if (this.action5TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action5TriggerCount;
                break;
            case 6:
                this.resetActionCounters();
                if (this.action6TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action6TriggerCount;
                break;
            case 7:
                this.resetActionCounters();
                if (this.action7TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action7TriggerCount;
                break;
            case 8:
                this.resetActionCounters();
                if (this.action8TriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.action8TriggerCount;
                break;
            case 12:
                this.resetActionCounters();
                if (this.noneTriggerCount == 0) {
                    this.postLivingCallback(actionType);
                }

                ++this.noneTriggerCount;
        }

    }

    /**
     * Blocks the calling thread; the decode thread and TimerThread both use it. An interrupt ends
     * the sleep early and is only logged.
     */
    void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Logs.e(logTag, "InterruptedException");
            e.printStackTrace();
        }

    }

    /**
     * A changed face id sends UI code 15, the same code as a face loss, and adopts the new id. The
     * liveness check runs only outside a hold and only when the face size and position pass.
     */
    private void onFaceDetected(Face face) {
        if (this.isFaceChanged(face)) {
            Logs.e(logTag, "FaceId变化, mFaceId = " + this.faceId + ", curFaceId = " + face.getFaceId());
            this.notifyState(15);
            this.faceId = face.getFaceId();
        }

        if (this.isStateNormal() && this.checkFacePosition(face)) {
            this.checkLiveness(face);
        }

    }

    // results are dispatched by their ordinal in DetectResult
    private void handleCheckResult(DetectResult result) {
        // Ordinal 0 is a pass: it records the face id, marks the face as tracked and advances.
        // Ordinal 1 re-posts the current action's callback and may keep a better frame. Ordinals
        // 3, 12 and 13, 14, and 15 map to state 21, state 13, UI code 16 and UI code 11; all other
        // ordinals are ignored.
        switch(result.ordinal()) {
            case 0:
                this.faceId = this.currentFace.getFaceId();
                if (!this.faceTracked) {
                    this.faceTracked = true;
                }

                this.onCheckPassed();
                break;
            case 1:
                this.triggerAction(this.currentAction);
                this.maybeSaveFrame();
                break;
            case 3:
                this.enterState(21);
                break;
            case 12:
            case 13:
                this.enterState(13);
                break;
            case 14:
                this.notifyState(16);
                break;
            case 15:
                this.notifyState(11);
                break;
            default:
                break;
        }

    }

    /**
     * Reports a loss only after a face was tracked, and at most once per noFaceTimeMs. With 100
     * ms, a loss reported at t=1000 blocks further reports until t=1100, so a frame at 1050 stays
     * silent.
     */
    private void checkFaceLost(boolean lastFound) {
        if (lastFound) {
            long deltaTime = System.currentTimeMillis() - this.lastFaceLostTime;
            if (deltaTime >= (long)(this.noFaceTimeMs)) {
                Logs.eAndRecord(logTag, "人脸丢失...");
                this.lastFaceLostTime = System.currentTimeMillis();
                this.consecutiveFrameCount = 0;
                this.notifyState(15);
            }
        }

    }

    /**
     * Used when the liveness check is off. Calls 1 to 3 only count; the fourth takes the frame,
     * pauses the decode thread for one second, sets both ready flags and submits, which ends the
     * session.
     */
    private void collectFrame(byte[] actionEnded) {
        if (++this.consecutiveFrameCount > 3) {
            this.frames.add(actionEnded);
            this.sleepMs(1000L);
            this.consecutiveFrameCount = 0;
            this.framesReady = true;
            this.sampleReady = true;
            this.submitFrames();
        }

    }

    /**
     * arg1 and arg2 of message 0 supply the frame width and height.
     */
    private void processFrame(byte[] data, int width, int height) {
        // With no frame, it waits briefly and reports no face (UI code 3).
        if (data == null) {
            this.sleepMs(30L);
            this.sendFaceLost();
        } else {
            // getRotatedOrientation runs while this call's arguments are built, so any swap of
            // detectRect happens before setAllowedRegion below.
            FaceInfo faceInfo = FaceApi.getInstance().trackByNV21(data, width, height, this.getRotatedOrientation());
            if (faceInfo.isHasFaces()) {
                this.frameSize[0] = faceInfo.getWidth();
                this.frameSize[1] = faceInfo.getHeight();
                FaceQualityChecker.setAllowedRegion(this.detectRect);
                // Only the first face in the list is checked.
                Face face = faceInfo.getFaceList().get(0);
                Logs.iAndRecord(logTag, "人脸进入，检测到人脸！");
                this.currentFace = face;
                // This buffer is what saveBestFrame, copyFrame and collectFrame keep.
                this.rgbFrame = faceInfo.getRgb24();
                this.onFaceDetected(face);
                this.sendFaceEntered();
            } else {
                // No face: the outside prompt (state 11) fires, a loss is reported when due, and
                // UI code 3 is sent.
                Logs.wAndRecord(logTag, "正在找脸！");
                this.sleepMs(30L);
                this.enterState(11);
                this.checkFaceLost(this.faceTracked);
                this.sendFaceLost();
            }

        }
    }

    /**
     * Starts a hold. For prompt codes 9 (closer), 10 (further), 11 (outside), 13 and 21 it also
     * clears the action counters and the other prompt counters, and posts onLiving(state) only on
     * the first of a streak. Codes 11, 13 and 21 cancel the hold again while 9 and 10 keep it, so
     * liveness waits actionEndDelayMs after a size prompt. Other codes, such as -2, only start the
     * hold.
     */
    private void enterState(int state) {
        this.stateStartTime = System.currentTimeMillis();
        switch(state) {
            case 9:
                this.resetCounters();
                this.furtherTriggerCount = 0;
                this.timeoutNoActionCount = 0;
                if (this.closerTriggerCount == 0) {
                    this.postLivingCallback(state);
                }

                ++this.closerTriggerCount;
                break;
            case 10:
                this.resetCounters();
                this.closerTriggerCount = 0;
                this.timeoutNoActionCount = 0;
                if (this.furtherTriggerCount == 0) {
                    this.postLivingCallback(state);
                }

                ++this.furtherTriggerCount;
                break;
            case 11:
                this.resetCounters();
                this.closerTriggerCount = 0;
                this.furtherTriggerCount = 0;
                this.timeoutNoActionCount = 0;
                this.stateStartTime = -1L;
                if (this.outsideTriggerCount == 0) {
                    this.postLivingCallback(state);
                }

                ++this.outsideTriggerCount;
                break;
            case 13:
                this.resetCounters();
                this.closerTriggerCount = 0;
                this.furtherTriggerCount = 0;
                // State 13 keeps its own counter but clears the state 21 counter.
                this.action21TriggerCount = 0;
                this.stateStartTime = -1L;
                if (this.timeoutNoActionCount == 0) {
                    this.postLivingCallback(state);
                }

                ++this.timeoutNoActionCount;
                break;
            case 21:
                this.resetCounters();
                this.closerTriggerCount = 0;
                this.furtherTriggerCount = 0;
                this.timeoutNoActionCount = 0;
                this.stateStartTime = -1L;
                if (this.action21TriggerCount == 0) {
                    this.postLivingCallback(state);
                }

                ++this.action21TriggerCount;
        }

    }

    /**
     * checkFaceSize results for outside, too big and too small map to states 11, 10 and 9 and fail
     * the check; any other result passes.
     */
    private boolean checkFacePosition(Face face) {
        boolean isPositionOk = true;
        DetectResult result = FaceQualityChecker.checkFaceSize(face);
        switch(result) {
            case ERROR_FACE_OUTSIDE:
                Logs.e(logTag, "ERROR_FACE_OUTSIDE...");
                this.enterState(11);
                isPositionOk = false;
                break;
            case ERROR_FACE_BIG:
                Logs.e(logTag, "ACTION_FURTHER...");
                this.enterState(10);
                isPositionOk = false;
                break;
            case ERROR_FACE_SMALL:
                Logs.e(logTag, "ACTION_CLOSER...");
                this.enterState(9);
                isPositionOk = false;
        }

        return isPositionOk;
    }

    /**
     * An empty configured list leaves only code 12.
     */
    private void initActionList() {
        this.actionList.clear();
        this.actionList.add(12);
        this.actionList.addAll(this.faceConfig.getCheckActionList());
        this.currentAction = this.actionList.get(0);
    }

    /**
     * Sends a bare UI code, clears the action counters so the next action outcome posts its
     * callback again, and starts a hold.
     */
    private void notifyState(int stateCode) {
        this.sendUiMessage(stateCode);
        this.resetCounters();
        this.stateStartTime = System.currentTimeMillis();
    }

    /**
     * With checking on, it picks the detector for currentAction and hands its result to
     * handleCheckResult. With checking off, it starts a hold and feeds collectFrame, so frames are
     * sampled at most once per actionEndDelayMs.
     */
    private void checkLiveness(Face faceRef) {
        if (this.faceConfig.isCheckLive()) {
            DetectResult result = null;
            switch(this.currentAction) {
                case 1:
                    result = this.livenessChecker.checkPose(faceRef);
                    break;
                case 2:
                    result = this.livenessChecker.detectOpenMouth(faceRef);
                    break;
                case 3:
                    result = this.livenessChecker.detectShakeHead(faceRef);
                    break;
                case 4:
                    result = this.livenessChecker.computeEyeDistance(faceRef);
                    break;
                case 5:
                    result = this.livenessChecker.detectShakeHeadYawRight(faceRef);
                    break;
                case 6:
                    result = this.livenessChecker.detectShakeHeadYawLeft(faceRef);
                    break;
                case 7:
                    result = this.livenessChecker.detectNodPitchHigh(faceRef);
                    break;
                case 8:
                    result = this.livenessChecker.detectNodPitchLow(faceRef);
                    break;
                case 12:
                    result = this.livenessChecker.checkXShake(faceRef);
            }

            this.handleCheckResult(result);
        } else {
            this.enterState(-2);
            this.collectFrame(this.rgbFrame);
        }

    }

    /**
     * The null check makes a second call do nothing.
     */
    private void releaseLiveness() {
        if (null != this.livenessChecker) {
            this.livenessChecker.release();
            this.livenessChecker = null;
        }

    }

    /**
     * Sends only the what code, with no payload; skipped when the view supplied no handler.
     */
    private void sendUiMessage(int message) {
        if (null != this.callbackHandler) {
            Message.obtain(this.callbackHandler, message).sendToTarget();
        }

    }

    /**
     * True only when an id is already recorded, the new id differs, and config enables face-id
     * checking.
     */
    private boolean isFaceChanged(Face face) {
        boolean isFaceChanged = false;
        if (this.faceId != -1 && this.faceId != face.getFaceId() && this.faceConfig.isDetectFaceId()) {
            isFaceChanged = true;
        }

        return isFaceChanged;
    }

    /**
     * Runs faceCallback.onLiving(actionId) on the callback handler's thread, not the decode
     * thread; skipped when either is missing.
     */
    private void postLivingCallback(int actionId) {
        if (null != this.faceCallback && null != this.callbackHandler) {
            this.callbackHandler.post(new LivingRunnable(this, actionId));
        }

    }

    /**
     * Example with actionEndDelayMs 1000 and a hold started at 5000: at 5600 it returns false; at
     * 6000 it returns true and clears the hold to -1.
     */
    private boolean isStateNormal() {
        boolean isNormal;
        if (this.stateStartTime != -1L && System.currentTimeMillis() - this.stateStartTime < (long)(actionEndDelayMs)) {
            Logs.w(logTag, "waitStateNormal...");
            isNormal = false;
        } else {
            this.stateStartTime = -1;
            isNormal = true;
        }

        return isNormal;
    }

    /**
     * For camera id 0, every orientation except 0 and 180 is returned unchanged. For other ids, 90
     * and 270 are swapped, and values other than 0 and 180 are unchanged. On any camera, 0 and 180
     * are returned as they are but also switch detectRect to alternateDetectRect.
     */
    private int getRotatedOrientation() {
        int orientation = this.cameraView.getOrientation();
        if (GingerbreadOpenCameraInterface.sCameraId == 0) {
            if (orientation != 0 && orientation != 180) {
                return orientation;
            }
        } else {
            switch(orientation) {
                case 90:
                    return 270;
                case 270:
                    return 90;
                case 0:
                case 180:
                    break;
                default:
                    return orientation;
            }
        }

        this.detectRect = this.alternateDetectRect;
        return orientation;
    }

    /**
     * Sets finished and stops the timer before any encoding. Later frames are therefore ignored,
     * and no timeout fires even if no frame was gathered.
     */
    private void submitFrames() {
        if (this.framesReady && this.sampleReady) {
            this.finished = true;
            this.stopTimer();
            if (this.frames.size() <= 0) {
                Logs.e(logTag, "采集图片数据失败");
            } else {
                // The output size is the configured image size clamped to the frame size, and the
                // crop is centred. Example: a 640x480 frame with a 480x640 config gives 480x480
                // and rect {80, 0, 480, 480}.
                int targetWidth = this.faceConfig.getImgWidth();
                int targetHeight = this.faceConfig.getImgHeight();
                if (this.frameSize[0] < targetWidth) {
                    targetWidth = this.frameSize[0];
                }

                if (this.frameSize[1] < targetHeight) {
                    targetHeight = this.frameSize[1];
                }

                ArrayList<byte[]> jpgImages = new ArrayList();
                long begin = System.currentTimeMillis();

                for(int i = 0; i < this.frames.size(); ++i) {
                    // Null entries are skipped.
                    if (null != this.frames.get(i)) {
                        int[] rect = new int[]{this.frameSize[0] / 2 - targetWidth / 2, this.frameSize[1] / 2 - targetHeight / 2 > 0 ? this.frameSize[1] / 2 - targetHeight / 2 : 0, targetWidth, targetHeight};
                        byte[] croppedRgb = FaceApi.getInstance().cropRgb24(this.frames.get(i), this.frameSize[0], this.frameSize[1], rect);
                        jpgImages.add(FaceApi.getInstance().rgb24ToJpg(croppedRgb, targetWidth, targetHeight, 0, this.faceConfig.getImgCompress()));
                    }
                }

                long end = System.currentTimeMillis();
                Logs.d(logTag, "转化图像花费时间 " + (end - begin) + " ms");
                // The JPEG list travels to the callback handler as the obj of message 8.
                Message.obtain(this.callbackHandler, 8, jpgImages).sendToTarget();
                this.framesReady = false;
                this.sampleReady = false;
                Logs.iAndRecord(logTag, "活体检测完成！");
                // frames is dropped afterwards, so a session submits once.
                if (this.frames != null) {
                    this.frames.clear();
                    this.frames = null;
                }

            }
        }
    }

    /**
     * If no better frame was kept during the action, the current frame is copied. Either way one
     * frame joins frames, and the best-frame state resets for the next action.
     */
    private void saveBestFrame() {
        if (this.pendingFrame == null) {
            byte[] data = new byte[this.rgbFrame.length];
            System.arraycopy(this.rgbFrame, 0, data, 0, this.rgbFrame.length);
            this.pendingFrame = data;
        }

        this.frames.add(this.pendingFrame);
        this.pendingFrame = null;
        this.bestFace = null;
    }

    /**
     * Runs only after the first passed check; before that no best frame is tracked.
     */
    private void maybeSaveFrame() {
        if (null != this.currentFace && this.faceTracked && this.isBestFace()) {
            this.copyFrame();
        }

    }

    /**
     * Stores a separate copy of rgbFrame, so it stays fixed while later frames arrive, and records
     * its face as the one to beat.
     */
    private void copyFrame() {
        byte[] data = new byte[this.rgbFrame.length];
        System.arraycopy(this.rgbFrame, 0, data, 0, this.rgbFrame.length);
        this.pendingFrame = data;
        this.bestFace = this.currentFace;
    }

    /**
     * A face qualifies with an eye degree of at most 50 and a mouth degree under 15, and must be
     * strictly lower on both than the kept face. Example: with a kept eye of 30 and mouth of 10, a
     * new face with eye 20 and mouth 12 fails on mouth.
     */
    boolean isBestFace() {
        return this.currentFace.getEyeDegree() <= 50 && this.currentFace.getMouthDegree() < 15 && (this.bestFace == null || this.currentFace.getEyeDegree() < this.bestFace.getEyeDegree() && this.currentFace.getMouthDegree() < this.bestFace.getMouthDegree());
    }

    /**
     * Called from the constructor, from message 9 and after each passed action. If a timer was
     * running, stopTimer leaves the countdown at -1. The countdown is reloaded below, so the new
     * TimerThread counts down from the full timeout.
     */
    private synchronized void startTimer() {
        this.stopTimer();
        // Nothing starts once both ready flags are set, since capture is over.
        if (!this.framesReady || !this.sampleReady) {
            this.countdownSeconds = this.timeoutSeconds;
            // Once a face has been tracked, activation types 0, 1 and 2 take the configured
            // timeout, which also becomes timeoutSeconds for later restarts.
            if (this.faceTracked) {
                Logs.d(logTag, "onTimerAction开始计时！");
                this.faceConfig.getAction();
                int type = this.faceConfig.getActived();
                int timeout = (int)this.faceConfig.getTimeoutS();
                if (type == 0 || type == 1 || type == 2) {
                    this.countdownSeconds = timeout;
                    this.timeoutSeconds = timeout;
                }
            }

            // Each start creates a fresh thread; a cancelled one is not reused.
            this.timerThread = new TimerThread(this);
            this.timerThread.start();
        }
    }

    /**
     * Sets the count to -1 as well as the cancel flag, so the countdown loop's >= 0 test also ends
     * it.
     */
    private synchronized void stopTimer() {
        if (this.timerThread != null) {
            this.timerThread.cancel();
            this.countdownSeconds = -1;
            this.timerThread = null;
        }
    }

    /**
     * Order matters: the frame is stored before the counters reset and onTake is posted, which
     * starts a hold. If that was the last action the session ends; otherwise the next action
     * becomes current with a full new countdown.
     */
    private void onCheckPassed() {
        this.saveBestFrame();
        this.resetCounters();
        this.postTakeCallback();
        if (this.advanceAction()) {
            this.sampleReady = true;
            this.framesReady = true;
            this.submitFrames();
        } else {
            this.currentAction = this.actionList.get(0);
            this.startTimer();
        }

    }

    /**
     * Drops the finished head and reports whether any actions remain. Example: [12, 2, 3] becomes
     * [2, 3] and returns false, so action 2 is next.
     */
    private boolean advanceAction() {
        if (!this.actionList.isEmpty()) {
            this.actionList.remove(0);
        }

        return this.actionList.isEmpty();
    }

    /**
     * Starts a hold, so the next action is not judged until actionEndDelayMs has passed, then runs
     * onTake on the callback handler's thread.
     */
    private void postTakeCallback() {
        this.stateStartTime = System.currentTimeMillis();
        if (null != this.faceCallback) {
            this.callbackHandler.post(new TakePhotoRunnable(this));
        }

    }

    /**
     * Clears the callback counters for action codes 1 to 8 and 12, so the next outcome for any
     * action posts its callback again.
     */
    private void resetCounters() {
        this.action1TriggerCount = 0;
        this.action5TriggerCount = 0;
        this.action6TriggerCount = 0;
        this.action2TriggerCount = 0;
        this.action4TriggerCount = 0;
        this.action7TriggerCount = 0;
        this.action8TriggerCount = 0;
        this.action3TriggerCount = 0;
        this.noneTriggerCount = 0;
    }

    /**
     * Clears the prompt counters for states 9, 10, 11, 13 and 21, so the next prompt posts again.
     */
    private void resetActionCounters() {
        this.furtherTriggerCount = 0;
        this.closerTriggerCount = 0;
        this.outsideTriggerCount = 0;
        this.timeoutNoActionCount = 0;
        this.action21TriggerCount = 0;
    }

    private void sendFaceEntered() {
        this.sendUiMessage(2);
    }

    private void sendFaceLost() {
        this.sendUiMessage(3);
    }

    /**
     * Writes the buffered log text to a file only when config enables logging; the buffer is
     * cleared either way.
     */
    private void saveLog() {
        if (this.faceConfig.isLog()) {
            FileUtils.writeFile(SsDuck.baseDir + "ec_face.log", Logs.getLogInfo());
        }

        Logs.cleanLogInfo();
    }

    /**
     * Message 0 carries a frame in obj with the width in arg1 and the height in arg2, 1 shuts
     * down, and 9 restarts the countdown; other codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        if (!this.accepting) {
            Logs.e(logTag, "消息队列已经关闭");
        } else {
            switch(msg.what) {
                case 0:
                    if (this.finished) {
                        Logs.d(logTag, "检活完毕");
                    } else {
                        this.processFrame((byte[])msg.obj, msg.arg1, msg.arg2);
                    }
                    break;
                case 1:
                    // quit stops the looper after this message returns. The rest of this case
                    // still runs, and later messages are not delivered.
                    this.accepting = false;
                    Looper.myLooper().quit();
                    this.stopTimer();
                    this.saveLog();
                    this.releaseLiveness();
                    Logs.e(logTag, "quit DecodeHandler...");
                    break;
                case 9:
                    this.startTimer();
            }

        }
    }
}
