/*
 * Runs action-based liveness checks over a stream of face frames. Each public detect method passes
 * one Face through checkAction, which checks the pose, waits out a settle delay and runs optional
 * shake checks, then adds the face to a queue that holds about two seconds of frames. Most actions
 * succeed when the spread (max minus min) of one degree across that queue passes a config
 * threshold; checkXShake instead uses occlusion, eye, mouth and anti-hack counters. The timer,
 * queue and counters are shared by all detect methods. A success calls reset so the next action
 * starts fresh, and release must come last.
 */
package com.meldavik.phoneface.common;

import face.util.FaceQualityChecker;

import com.meldavik.face.api.FaceApi;
import com.meldavik.face.model.Face;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.utils.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * @description 人脸动作检测
 */

public class FaceActionDetector {
    private final static String logTag = "a";
    /**
     * Holds the faces accepted by checkAction, oldest first, pruned to those stamped within the
     * last 2000 ms; the action ranges are computed over it.
     */
    private Queue<Face> faceQueue;
    private IntQueuePair intQueues;
    private CameraFaceConfig config;
    /**
     * Time accumulated since the first frame after construction or reset; checkAction starts
     * queuing faces only once this exceeds startDelayTime.
     */
    private long stableMillis = 0L;
    private List<byte[]> frameBuffer = new ArrayList<>();
    /**
     * This field is static, so each constructor overwrites it for every detector with its own
     * config's delay; the 800 ms value applies only until the first detector is built.
     */
    private static int startDelayTime = 800;      //ms
    private long lastTimeMillis = 0L;
    private int occlusionCount = 0;
    /**
     * Counts consecutive occlusion-free frames in checkShake; an occlusion sets it to 0, but
     * reset() does not.
     */
    private int stableFrameCount = 0;
    /**
     * The anti-hack tallies from checkYShake; reset() leaves them alone, so they carry across
     * actions for the detector's whole lifetime.
     */
    private int hackFailCount = 0;
    private int hackPassCount = 0;
    /**
     * One comparator is reused for every action; getDegreeRange retargets it before each max and
     * min scan.
     */
    private ActionDegreeComparator degreeComparator = new ActionDegreeComparator();

    public FaceActionDetector(CameraFaceConfig config) {
        this.faceQueue = new LinkedList<>();
        this.intQueues = new IntQueuePair();
        this.config = config;
        startDelayTime = this.config.getActionStartDelayTime();
    }

    /**
     * Returns max minus min of the action's degree over the queued faces, e.g. eye degrees 10, 42
     * and 25 give 32; an empty queue gives 0, and FRONT always gives 0.
     */
    private int getDegreeRange(ActionType type) {
        if (faceQueue.isEmpty()) {
            return 0;
        }
        // withActionType must come before each scan because the comparator keeps whichever type
        // was set last.
        Face max = Collections.max(faceQueue, degreeComparator.withActionType(type));
        Face min = Collections.min(faceQueue, degreeComparator.withActionType(type));
        int ret = 0;
        switch (type) {
            case BLINK:
                ret = max.getEyeDegree() - min.getEyeDegree();
                break;

            case SHAKE_HEAD:
                ret = max.getYawDegree() - min.getYawDegree();
                break;

            case NOD:
                ret = max.getPitchDegree() - min.getPitchDegree();
                break;

            case OPEN_MOUTH:
                ret = max.getMouthDegree() - min.getMouthDegree();
                break;

            case FRONT:
                //暂时不做处理
                break;
        }
        return ret;
    }

    /**
     * The shared gate for every detect method: it returns a final result for the caller to hand
     * back, or null once the face is queued and the caller should go on to its own action test.
     */
    private DetectResult checkAction(Face face, ActionType type) {
        int[] faceRect = face.getFaceRect();
        switch (type) {
            case FRONT:
                Logs.iAndRecord(logTag, "detect A：Front");
                break;
            case BLINK:
                Logs.iAndRecord(logTag, "detect 1：Blink");
                break;
            case OPEN_MOUTH:
                Logs.iAndRecord(logTag, "detect 2：OpenMouth");
                break;
            case SHAKE_HEAD:
                Logs.iAndRecord(logTag, "detect 7：ShakeHead");
                break;
            case NOD:
                Logs.iAndRecord(logTag, "detect 8：Nod");
                break;
        }
        Logs.dAndRecord(logTag, "eye:" + face.getEyeDegree() + " mo:" + face.getMouthDegree() + " yaw:" + face.getYawDegree() + " pitch:" + face.getPitchDegree() + " roll:" + face.getRollDegree());
        Logs.dAndRecord(logTag, "rect:[x:" + faceRect[0] + ", y:" + faceRect[1] + ", w:" + faceRect[2] + ", h:" + faceRect[3] + "]");

        DetectResult result = null;
        if (type == ActionType.FRONT ||
                type == ActionType.BLINK || type == ActionType.OPEN_MOUTH) {    /// 动作识别之前先检测人脸姿态，仅对三个动作做此检测
            // A failed pose also empties the queue, so frames from before and after the failure
            // never combine into one range.
            result = FaceQualityChecker.checkPose(face);
            if (result != DetectResult.OK) {
                clearQueue();
                Logs.eAndRecord(logTag, "ERROR_POSE...");
                return DetectResult.ERROR_POSE;
            }
        }

        // Frames rejected for pose return before this line, but the next call still adds the whole
        // gap since lastTimeMillis, so stableMillis tracks wall time since the last reset.
        accumulateElapsed();

        // Head-movement actions get an axis-specific shake check and the others a whole-face
        // check; when shake detection is off, result keeps the pose result (OK) or stays null.
        if (this.config.isShakeDetect()) {
            if (type == ActionType.FRONT || type == ActionType.BLINK ||
                    type == ActionType.OPEN_MOUTH) {
                result = FaceQualityChecker.checkShake(face);
            } else if (type == ActionType.SHAKE_HEAD) {
                result = FaceQualityChecker.checkYShake(face);
            } else if (type == ActionType.NOD) {
                result = FaceQualityChecker.checkXShake(face);
            }
        }

        // Until the delay passes, frames are not queued, any shake result is discarded and callers
        // get NONE.
        if (!isStableLongEnough()) {
            Logs.w(logTag, "ERROR_PREPARE...");
            result = DetectResult.NONE;
        } else {
            // At high difficulty a shake error rejects only FRONT frames; for the other actions
            // the face is still queued.
            if (result != null && result != DetectResult.OK &&
                    // 高难度下，仅当前的活体检测方式抖动报错，其他方式仅动作切换时报错，并仍继续录入
                    (type == ActionType.FRONT
                            || !isHighDifficulty())
                    ) {
                clearQueue();
                Logs.eAndRecord(logTag, "ERROR_SHAKE...");
                result = DetectResult.ERROR_SHAKE;
            } else {
                enqueueFace(face);
                // 已入队，继续后续的动作判断
                result = null;
            }
        }
        return result;
    }

    private void accumulateElapsed() {
        stableMillis += updateElapsed();
    }

    /**
     * 添加到人脸数据的队列中，方便检测动作变化
     *
     * @param face
     */
    public void enqueueFace(Face face) {
        // Faces are removed from the head while their getCurMillis is more than 2000 ms old, e.g.
        // a face stamped 2100 ms ago is dropped; the loop stops at the first head inside the
        // window, relying on faces arriving in timestamp order.
        faceQueue.offer(face);
        Face header;
        while ((header = faceQueue.peek()) != null) {
            if (System.currentTimeMillis() - header.getCurMillis() > 2000L) {
                faceQueue.poll();
            } else {
                break;
            }
        }

    }

    public void clearQueue() {
        if (faceQueue != null) {
            faceQueue.clear();
        }
    }

    /**
     * Passes only when the mouth degree is below 15, e.g. 14 passes and 15 fails.
     */
    private boolean checkFaceSize(Face face) {
        int mouthOpenDegree = face.getMouthDegree();
        return mouthOpenDegree < 15;
    }

    /**
     * 动作张张正脸检测
     *
     */
    public DetectResult checkXShake(Face face) {
        // Front-face check: once checkAction queues the frame, it needs five occlusion-free
        // frames, an eye degree of at most 50 and a mouth degree below 15, then counts anti-hack
        // passes. It returns OK only when the passes exceed the configured success count;
        // otherwise it returns NONE or the first error.
        DetectResult result;
        if (face != null) {
            if ((result = checkAction(face, ActionType.FRONT)) != null) {
                return result;
            }

            if ((result = checkShake(face)) != null) {
                return result;
            }
            // A frame that fails here returns NONE before the anti-hack step, so it adds to
            // neither hack counter.
            boolean verifyFace = isEyeOpenEnough(face) &&
                    checkFaceSize(face);
            if (!verifyFace) {
                return DetectResult.NONE;
            }
            if ((result = checkYShake(face)) != null) {
                return result;
            }
            // reset() clears the timer and the queue but keeps the hack and stable-frame counters.
            if (isAntiHackPassed()) {
                reset();
                Logs.iAndRecord(logTag, "---------- detectFront is OK! ----------");
                return DetectResult.OK;
            }
        }
        return DetectResult.NONE;
    }

    /**
     * The comparison is strict: with 3 success times configured, the fourth passing frame is the
     * first to succeed.
     */
    private boolean isAntiHackPassed() {
        return hackPassCount > this.config.getAntiHackSuccessTimes();
    }

    /**
     * Occlusion gate, used only by checkXShake. It runs wear detection into the face and fails at
     * once on sunglasses, then on a mask, above their thresholds. Otherwise it returns NONE until
     * the fifth clean frame in a row; null means the frame passed or detection is off.
     */
    private DetectResult checkShake(Face face) {
        if (this.config.isOcclusionDetect()) {
            FaceApi.getInstance().detectWear(face);
            if (face.getWearSunglasses() > this.config.getWearSunglassesThreshold()) {  // 戴墨镜
                Logs.eAndRecord(logTag, "wear sunglasses:" + face.getWearSunglasses());
                occlusionCount++;
                stableFrameCount = 0;
                return DetectResult.ERROR_WEAR_SUNGLASSES;
            } else if (face.getWearMask() > this.config.getWearMaskThreshold()) {        // 戴口罩
                Logs.eAndRecord(logTag, "wear mask:" + face.getWearMask());
                occlusionCount++;
                stableFrameCount = 0;
                return DetectResult.ERROR_WEAR_MASK;
            } else if (++stableFrameCount < 5) {     // 稳定检测，优先检测戴墨镜、口罩等，命中即抖，其他的检测连续5帧都没有才通过
                return DetectResult.NONE;
            }
        }
        return null;
    }

    private boolean isEyeOpenEnough(Face face) {
        // Passes for eye degrees up to 50 inclusive; 51 fails.
        return face.getEyeDegree() <= 50;
    }

    private boolean isEyeClosed() {
        // Blink succeeds when the eye degree varies across the window by more than the close-eye
        // degree, whichever way it moved.
        return getDegreeRange(ActionType.BLINK) > this.config.getCloseEyeDegree();
    }

    /**
     * Anti-hack step. With hack detection on, a score above the threshold adds a failure and
     * returns ERROR_HACK once failures reach the configured count, and a lower score adds a pass;
     * with detection off, every call adds a pass. Null means go on.
     */
    private DetectResult checkYShake(Face face) {
        if (this.config.isHackDetect()) {
            long start = System.currentTimeMillis();
            FaceApi.getInstance().detectHack(face);

            long cost = System.currentTimeMillis() - start;
            Logs.iAndRecord(logTag, "Hack score:" + face.getHackScore() + ", " + cost + "ms");
            if (face.getHackScore() > this.config.getHackThreshold()) {
                hackFailCount++;
                // While failures are below the limit this returns null, so the frame neither
                // passes nor fails.
                if (hackFailCount >= this.config.getAntiHackFailedTimes()) {
                    return DetectResult.ERROR_HACK;
                }
            } else {
                hackPassCount++;
            }
        } else {
            hackPassCount++;
        }
        return null;
    }

    /**
     * The three range tests (nod, mouth, head turn) each compare the queue's degree range for
     * their action with its config threshold, using strict greater-than.
     */
    private boolean isNodUp() {
        return getDegreeRange(ActionType.NOD) > this.config.getNodUpDegree();
    }

    private boolean isMouthOpen() {
        return getDegreeRange(ActionType.OPEN_MOUTH) > this.config.getOpenMouthDegree();
    }

    private boolean isHeadTurned() {
        return getDegreeRange(ActionType.SHAKE_HEAD) > this.config.getTurnLeftDegree();
    }

    /**
     * 眨眼动作检测
     *
     */
    public DetectResult checkPose(Face face) {
        DetectResult result;
        // Blink detection: after checkAction queues the frame, high difficulty first treats any
        // mouth, yaw or pitch range over its threshold as a different action. The check then
        // succeeds when the eye-degree range passes the close-eye threshold.
        if (face != null) {
            if ((result = checkAction(face, ActionType.BLINK)) != null) {
                return result;
            }
            // The other actions are checked before this one, so a window that holds both fails
            // instead of passing.
            if (isHighDifficulty()) {
                if (isMouthOpen()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                } else if (isHeadTurned()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                } else if (isNodUp()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                }
            }
            if (isEyeClosed()) {
                reset();
                Logs.iAndRecord(logTag, "---------- detectBlink is OK! ----------");
                return DetectResult.OK;
            }
        }
        return DetectResult.NONE;
    }

    /**
     * Nod detection by pitch range; at high difficulty, mouth or yaw movement past its threshold
     * gives ERROR_DO_OTHER_AC first.
     */
    public DetectResult computeEyeDistance(Face face) {
        DetectResult result;
        if (face != null) {
            if ((result = checkAction(face, ActionType.NOD)) != null) {
                return result;
            }
            if (isHighDifficulty()) {
                if (isMouthOpen()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                } else if (isHeadTurned()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                }
            }
            if (isNodUp()) {
                reset();
                Logs.iAndRecord(logTag, "---------- detectNod is OK!");
                return DetectResult.OK;
            }
        }
        return DetectResult.NONE;
    }

    /**
     * 竖着点头向下检测
     *
     */
    public DetectResult detectNodPitchLow(Face face) {
        DetectResult result;
        // Frames with a pitch of -2 or below return NONE without reaching checkAction, so they are
        // never queued; face must be non-null because its pitch is read before any null check.
        if (face.getPitchDegree() <= -2)
            result = DetectResult.NONE;
        else {
            result = computeEyeDistance(face);
        }
        return result;
    }

    /**
     * 竖着点头向上检测
     *
     */
    public DetectResult detectNodPitchHigh(Face face) {
        DetectResult result;
        // Frames with a pitch of 2 or more are skipped, e.g. pitch 1 reaches nod detection and
        // pitch 2 does not.
        if (face.getPitchDegree() >= 2)
            result = DetectResult.NONE;
        else {
            result = computeEyeDistance(face);
        }
        return result;
    }

    /**
     * 张嘴动作检测
     *
     */
    public DetectResult detectOpenMouth(Face face) {
        // Mouth detection by mouth-degree range, after the high-difficulty checks on yaw and pitch
        // ranges.
        DetectResult result;
        if (face != null) {
            if ((result = checkAction(face, ActionType.OPEN_MOUTH)) != null) {
                return result;
            }
            if (isHighDifficulty()) {
                if (isHeadTurned()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                } else if (isNodUp()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                }
            }
            if (isMouthOpen()) {
                reset();
                Logs.iAndRecord(logTag, "---------- detectOpenMouth is OK! ----------");
                return DetectResult.OK;
            }
        }
        return DetectResult.NONE;
    }

    private boolean isStableLongEnough() {
        // The test is strict: with an 800 ms delay, 800 ms accumulated is not enough and 801 ms
        // is.
        return stableMillis > FaceActionDetector.startDelayTime;
    }

    /**
     * 摇头动作检测
     *
     */
    public DetectResult detectShakeHead(Face face) {
        // Yaw-range detection; checkAction uses the Y-axis shake check for this action, and high
        // difficulty rejects mouth or pitch ranges first.
        DetectResult result;
        if (face != null) {
            if ((result = checkAction(face, ActionType.SHAKE_HEAD)) != null) {
                return result;
            }
            if (isHighDifficulty()) {
                if (isMouthOpen()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                } else if (isNodUp()) {
                    return DetectResult.ERROR_DO_OTHER_AC;
                }
            }
            if (isHeadTurned()) {
                reset();
                Logs.iAndRecord(logTag, "---------- detectShakeHead is OK! ----------");
                return DetectResult.OK;
            }
        }
        return DetectResult.NONE;
    }

    /**
     * 摇头忘右检测
     *
     */
    public DetectResult detectShakeHeadYawRight(Face face) {
        DetectResult result;
        // Frames with a yaw of 1 or more are skipped; a yaw of 0 or below goes on to
        // detectShakeHead, so face must be non-null.
        if (face.getYawDegree() >= 1)
            result = DetectResult.NONE;
        else {
            result = detectShakeHead(face);
        }
        return result;
    }

    /**
     * 摇头向左检测
     *
     */
    public DetectResult detectShakeHeadYawLeft(Face face) {
        DetectResult result;
        // Frames with a yaw of -1 or below are skipped.
        if (face.getYawDegree() <= -1)
            result = DetectResult.NONE;
        else {
            result = detectShakeHead(face);
        }
        return result;
    }

    /**
     * Returns the milliseconds since the previous call; the first call after construction or reset
     * seeds lastTimeMillis and returns 0, e.g. calls at 0, 300 and 900 ms return 0, 300 and 600.
     */
    private long updateElapsed() {
        if (this.lastTimeMillis == 0L) {
            this.lastTimeMillis = System.currentTimeMillis();
        }
        long duration = System.currentTimeMillis() - this.lastTimeMillis;
        this.lastTimeMillis = System.currentTimeMillis();
        return duration;
    }

    private boolean isHighDifficulty() {
        // Difficulty 2 and above turns on the other-action rejection and lets non-FRONT frames
        // queue despite shake errors.
        return this.config.getDifficulty() >= 2;
    }

    private void reset() {
        // Called on each success, so the next action starts with a fresh delay and an empty
        // window; the counters other than the timer are kept.
        lastTimeMillis = 0L;
        stableMillis = 0L;
        clearQueue();
    }

    public void release() {
        clearQueue();
        // This leaves faceQueue null, and only clearQueue checks for that, so no detect call may
        // follow release.
        faceQueue = null;
    }
}
