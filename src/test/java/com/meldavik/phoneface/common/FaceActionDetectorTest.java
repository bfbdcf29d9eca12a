package com.meldavik.phoneface.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;

import com.meldavik.face.model.Face;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;

import face.util.FaceQualityChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceActionDetectorTest {

    private static Face face(int eye, int mouth, int yaw) {
        Face face = new Face();
        face.setEyeDegree(eye);
        face.setMouthDegree(mouth);
        face.setYawDegree(yaw);
        return face;
    }

    /** The detector times frames with the wall clock. */
    private static void advance(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    private static FaceActionDetector detector(int difficulty) {
        CameraFaceConfig config = new CameraFaceConfig();
        config.setShakeDetect(false);
        config.setActionStartDelayTime(200);
        config.setDifficulty(difficulty);
        return new FaceActionDetector(config);
    }

    @Test
    public void blinkPassesAfterTheStartDelayOnAnEyeSwing() throws Exception {
        FaceActionDetector detector = detector(1);
        assertEquals(DetectResult.NONE, detector.checkPose(face(40, 0, 0)));
        assertEquals(DetectResult.NONE, detector.checkPose(face(5, 0, 0)));
        advance(250);
        assertEquals(DetectResult.NONE, detector.checkPose(face(40, 0, 0)));
        assertEquals(DetectResult.OK, detector.checkPose(face(5, 0, 0)));
    }

    @Test
    public void badPoseAndOtherActionsAtHighDifficultyFailTheBlink() throws Exception {
        FaceActionDetector detector = detector(2);
        assertEquals(DetectResult.ERROR_POSE, detector.checkPose(face(40, 0, 20)));
        detector.checkPose(face(40, 0, 0));
        advance(250);
        assertEquals(DetectResult.NONE, detector.checkPose(face(40, 0, 0)));
        assertEquals(DetectResult.ERROR_DO_OTHER_AC, detector.checkPose(face(5, 30, 0)));

        FaceActionDetector mouth = detector(1);
        mouth.detectOpenMouth(face(20, 0, 0));
        advance(250);
        assertEquals(DetectResult.NONE, mouth.detectOpenMouth(face(20, 2, 0)));
        assertEquals(DetectResult.OK, mouth.detectOpenMouth(face(20, 12, 0)));
    }

    @Test
    public void faceSizeAndPositionAreCheckedByEyeDistance() {
        FaceQualityChecker.setMinFaceSize(70);
        FaceQualityChecker.setMaxFaceSize(130);
        FaceQualityChecker.setAllowedRegion(new Rect(60, 80, 420, 560));
        Face face = new Face();
        int[] rect = face.getFaceRect();
        rect[0] = 100;
        rect[1] = 100;
        rect[2] = 200;
        rect[3] = 200;
        int[] points = face.getFacePoints();
        points[104] = 150;
        points[105] = 200;
        points[110] = 240;
        points[111] = 200;
        assertEquals(DetectResult.OK, FaceQualityChecker.checkFaceSize(face));

        points[110] = 200;
        assertEquals(DetectResult.ERROR_FACE_SMALL, FaceQualityChecker.checkFaceSize(face));
        points[110] = 300;
        assertEquals(DetectResult.ERROR_FACE_BIG, FaceQualityChecker.checkFaceSize(face));

        points[110] = 240;
        rect[0] = 300;
        assertEquals(DetectResult.ERROR_FACE_OUTSIDE, FaceQualityChecker.checkFaceSize(face));
    }

    @Test
    public void aStillFacePassesTheXAndYShakeChecksOnTheSameFrames() {
        FaceQualityChecker.setVarianceThreshold(7);
        Face face = new Face();
        face.getFacePoints()[138] = 200;
        face.getFacePoints()[139] = 300;
        for (int i = 0; i < 8; i++) {
            FaceQualityChecker.checkXShake(face);
            FaceQualityChecker.checkYShake(face);
        }
        assertEquals(DetectResult.OK, FaceQualityChecker.checkXShake(face));
        assertEquals(DetectResult.OK, FaceQualityChecker.checkYShake(face));
    }
}
