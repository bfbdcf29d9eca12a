package com.meltavik.face;

/**
 * Shared query buffers that SsDuck.SsMobiIsoGo fills for one face index. Query type and layout:
 * 1 faceRect {left, top, width, height, faceId, confidence}; 4 pointInfo {left eye x, y, right eye
 * x, y}; 10006 facePoints (106 x,y pairs); 10 eulerInfo {yaw, pitch, roll}; 6 blurInfo {blur};
 * 8 motionInfo {left eye open, right eye open, eye open confidence, mouth open}; 0 gazeInfo
 * {gaze}; 10008 hackInfo {hack score}; 10009 occlusionInfo {glasses, mask, sunglasses}.
 */
public class FaceAttr {
    private final int[] faceRect = new int[6];
    private final int[] pointInfo = new int[4];
    private final int[] facePoints = new int[212];
    private final int[] eulerInfo = new int[3];
    private final int[] blurInfo = new int[1];
    private final int[] motionInfo = new int[4];
    private final int[] gazeInfo = new int[1];
    private final int[] hackInfo = new int[1];
    private final int[] occlusionInfo = new int[3];

    public int[] getFaceRect() {
        return faceRect;
    }

    public int[] getPointInfo() {
        return pointInfo;
    }

    public int[] getFacePoints() {
        return facePoints;
    }

    public int[] getEulerInfo() {
        return eulerInfo;
    }

    public int[] getBlurInfo() {
        return blurInfo;
    }

    public int[] getMotionInfo() {
        return motionInfo;
    }

    public int[] getGazeInfo() {
        return gazeInfo;
    }

    public int[] getHackInfo() {
        return hackInfo;
    }

    public int[] getOcclusionInfo() {
        return occlusionInfo;
    }

    public int[] getEyePoints() {
        return pointInfo;
    }

    public int getFaceId() {
        return faceRect[4];
    }

    public int getConfidence() {
        return faceRect[5];
    }

    public int getYawDegree() {
        return eulerInfo[0];
    }

    public int getPitchDegree() {
        return eulerInfo[1];
    }

    public int getRollDegree() {
        return eulerInfo[2];
    }

    public int getLeftEyeOpenDegree() {
        return motionInfo[0];
    }

    public int getRightEyeOpenDegree() {
        return motionInfo[1];
    }

    public int getEyeOpenConf() {
        return motionInfo[2];
    }

    public int getMouthDegree() {
        return motionInfo[3];
    }

    public int getHackScore() {
        return hackInfo[0];
    }

    public int getWearGlasses() {
        return occlusionInfo[0];
    }

    public int getWearMask() {
        return occlusionInfo[1];
    }

    public int getWearSunglasses() {
        return occlusionInfo[2];
    }
}
