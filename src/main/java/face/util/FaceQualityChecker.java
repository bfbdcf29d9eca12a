/*
 * Judges whether a detected face is usable by running separate checks, each returning a
 * DetectResult. Size comes from the distance between two landmark points, compared with min and
 * max bounds, and the face box must also lie inside a configured region. Pose passes when yaw,
 * pitch and roll each stay within a fixed limit. Shake is judged from the variance of one
 * landmark's x and y over a sliding window. All state is static and shared by every caller, and
 * checkShake and checkXShake/checkYShake feed the same history queues.
 */
package face.util;

import android.graphics.Rect;

import com.meldavik.face.model.Face;
import com.meldavik.phoneface.common.DetectResult;
import com.meldavik.utils.Logs;

import java.util.LinkedList;
import java.util.Queue;

public class FaceQualityChecker {
    private static final String TAG = "d";

    /**
     * A shake verdict is computed only once a queue holds more than windowSize samples, so each
     * variance covers windowSize + 1 values (8 here) before the oldest is dropped.
     */
    static int windowSize = 7;
    /**
     * A window fails when its variance is strictly greater than this value, measured in squared
     * landmark-coordinate units.
     */
    static int varianceThreshold = 7;

    /**
     * These bounds apply to the computed landmark distance, not to the face rectangle. A distance
     * equal to either bound still passes.
     */
    static int minFaceSize = 80;
    static int maxFaceSize = 200;

    static Queue<Integer> xHistory = new LinkedList<>();
    static Queue<Integer> yHistory = new LinkedList<>();

    /**
     * Each angle is compared by absolute value, and a value equal to its limit passes.
     */
    private static int maxYaw = 8, maxPitch = 8, maxRoll = 8;

    /**
     * Android's Rect.contains returns false for an empty rect, so until setAllowedRegion gives a
     * real area, every correctly sized face gets ERROR_FACE_OUTSIDE. Setting null skips the region
     * test.
     */
    private static Rect allowedRegion = new Rect();

    private static int sampleLimit = 50;

    private static long lastTimestamp = -1;

    /**
     * These are written only when a window fails, so they keep the variances of the most recent
     * failing window.
     */
    static double lastVarianceX;
    static double lastVarianceY;

    /**
     * These are indices into the getFacePoints array, used as the tracked point's x and y.
     */
    private static int stableXIndex = 138;
    private static int stableYIndex = 139;

    public FaceQualityChecker() {
    }

    /**
     * Tests run in order small, big, outside region, and the first failure wins. A null face gives
     * ERROR_UNKNOWN, while the other checks give NONE.
     */
    public static DetectResult checkFaceSize(Face face) {
        double eyeDistance;
        DetectResult qualityResult;
        if (face != null) {
            eyeDistance = computeEyeDistance(face);
            if (eyeDistance < ((double) minFaceSize)) {
                qualityResult = DetectResult.ERROR_FACE_SMALL;
            } else if (eyeDistance > ((double) maxFaceSize)) {
                qualityResult = DetectResult.ERROR_FACE_BIG;
            } else {
                if (allowedRegion != null) {
                    // getFaceRect is read as [x, y, width, height] and turned into left, top,
                    // right, bottom for the containment test.
                    int x1 = face.getFaceRect()[0];
                    int y1 = face.getFaceRect()[1];
                    int x2 = x1 + face.getFaceRect()[2];
                    int y2 = y1 + face.getFaceRect()[3];
                    if (!allowedRegion.contains(new Rect(x1, y1, x2, y2))) {
                        return DetectResult.ERROR_FACE_OUTSIDE;
                    }
                }
                qualityResult = DetectResult.OK;
            }
        } else {
            qualityResult = DetectResult.ERROR_UNKNOWN;
        }
        return qualityResult;
    }

    public static void setMinFaceSize(int minFaceSize) {
        FaceQualityChecker.minFaceSize = minFaceSize;
    }

    public static void setAllowedRegion(Rect allowedRegion) {
        FaceQualityChecker.allowedRegion = allowedRegion;
    }

    /**
     * Population variance E[v²] − mean². For example, values 1 and 3 give sum 4 and sum_sqr 10, so
     * mean is 2 and the result is 10/2 − 4 = 1. An empty queue would give NaN, but callers only
     * pass full windows.
     */
    private static double variance(Queue<Integer> values) {
        double sum = 0;
        double sum_sqr = 0.00;
        int n = values.size();

        for (int v : values) {
            sum += v;
            sum_sqr += v * v;
        }
        double mean = sum / n;

        return sum_sqr / n - mean * mean;
    }

    /**
     * Returns false while the window is still filling, so the first windowSize calls always report
     * instability.
     */
    private static boolean isStable(Queue<Integer> history, int value) {
        history.offer(value);
        if (history.size() > windowSize) {
            double windowVariance = variance(history);
            Logs.e(TAG, "方差：" + String.valueOf(windowVariance));
            history.remove();
            if (windowVariance > varianceThreshold) {
                Logs.w(TAG, "请不要晃动");
                return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isStableXY(int x, int y) {
        xHistory.offer(x);
        yHistory.offer(y);
        // Only xHistory's size is checked, which relies on both queues always being offered and
        // trimmed together.
        if (xHistory.size() > windowSize) {
            double varianceX = variance(xHistory);
            double varianceY = variance(yHistory);
            Logs.e(TAG, "x方差：" + String.valueOf(varianceX));
            Logs.e(TAG, "y方差：" + String.valueOf(varianceY));
            xHistory.remove();
            yHistory.remove();
            if (varianceX > varianceThreshold || varianceY > varianceThreshold) {
                Logs.w(TAG, "请不要晃动");
                lastVarianceX = varianceX;
                lastVarianceY = varianceY;
                return false;
            }
            return true;
        }
        return false;
    }

    public static DetectResult checkPose(Face face) {
        DetectResult qualityResult;
        if (face != null) {
            int yaw = face.getYawDegree();
            int pitch = face.getPitchDegree();
            int roll = face.getRollDegree();
            if (Math.abs(yaw) <= maxYaw && Math.abs(pitch) <= maxPitch
                    && Math.abs(roll) <= maxRoll) {
                qualityResult = DetectResult.OK;
            } else {
                qualityResult = DetectResult.ERROR_POSE;
            }
        } else {
            qualityResult = DetectResult.NONE;
        }
        return qualityResult;
    }

    /**
     * Euclidean distance between points (104, 105) and (110, 111). For example, (100, 50) and
     * (180, 50) give 80, which is not below the default minimum of 80, so it passes.
     */
    private static double computeEyeDistance(Face face) {
        int[] featurePoints = face.getFacePoints();
        double eyeDistance = Math.sqrt(
                (featurePoints[104] - featurePoints[110]) * (featurePoints[104] - featurePoints[110])
                        + (featurePoints[105] - featurePoints[111]) * (featurePoints[105] - featurePoints[111])
        );
        return eyeDistance;
    }

    public static void setMaxFaceSize(int maxFaceSize) {
        FaceQualityChecker.maxFaceSize = maxFaceSize;
    }

    /**
     * Because isStableXY is false while its window fills, the first seven calls return ERROR_SHAKE
     * even for a still face.
     */
    public static DetectResult checkShake(Face face) {
        DetectResult qualityResult;
        if (face != null) {
            qualityResult = isStableXY(face.getFacePoints()[stableXIndex], face.getFacePoints()[stableYIndex])
                    ? DetectResult.OK : DetectResult.ERROR_SHAKE;
        } else {
            qualityResult = DetectResult.NONE;
        }
        return qualityResult;
    }

    public static void setVarianceThreshold(int varianceThreshold) {
        FaceQualityChecker.varianceThreshold = varianceThreshold;
    }

    public static DetectResult checkXShake(Face face) {
        if (face != null) {
            return isStable(xHistory, face.getFacePoints()[stableXIndex]) ? DetectResult.OK : DetectResult.ERROR_SHAKE;
        } else {
            return DetectResult.NONE;
        }
    }

    public static DetectResult checkYShake(Face face) {
        if (face != null) {
            return isStable(yHistory, face.getFacePoints()[stableYIndex]) ? DetectResult.OK : DetectResult.ERROR_SHAKE;
        } else {
            return DetectResult.NONE;
        }
    }
}
