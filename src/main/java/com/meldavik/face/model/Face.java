package com.meldavik.face.model;

/**
 * One detected face, copied out of the engine's shared FaceAttr buffer by FaceApi. faceRect holds
 * left, top, width, height; facePoints holds 106 interleaved x,y landmark pairs; eyePoints holds
 * left eye x,y then right eye x,y. curMillis is stamped when the face is created.
 */
public class Face {
    private int index;
    private int[] faceRect = new int[4];
    private int[] facePoints = new int[212];
    private int[] eyePoints = new int[4];
    private int eyeOpenConf;
    private int leftEyeOpenDegree;
    private int rightEyeOpenDegree;
    private int eyeDegree;
    private int mouthDegree;
    private int yawDegree;
    private int pitchDegree;
    private int rollDegree;
    private int confidence;
    private int faceId;
    private int hackScore;
    private int wearGlasses;
    private int wearMask;
    private int wearSunglasses;
    private long curMillis = System.currentTimeMillis();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int[] getFaceRect() {
        return faceRect;
    }

    public int[] getFacePoints() {
        return facePoints;
    }

    public int[] getEyePoints() {
        return eyePoints;
    }

    public void setEyeOpenConf(int eyeOpenConf) {
        this.eyeOpenConf = eyeOpenConf;
    }

    public void setLeftEyeOpenDegree(int leftEyeOpenDegree) {
        this.leftEyeOpenDegree = leftEyeOpenDegree;
    }

    public void setRightEyeOpenDegree(int rightEyeOpenDegree) {
        this.rightEyeOpenDegree = rightEyeOpenDegree;
    }

    public int getEyeDegree() {
        return eyeDegree;
    }

    public void setEyeDegree(int eyeDegree) {
        this.eyeDegree = eyeDegree;
    }

    public int getMouthDegree() {
        return mouthDegree;
    }

    public void setMouthDegree(int mouthDegree) {
        this.mouthDegree = mouthDegree;
    }

    public int getYawDegree() {
        return yawDegree;
    }

    public void setYawDegree(int yawDegree) {
        this.yawDegree = yawDegree;
    }

    public int getPitchDegree() {
        return pitchDegree;
    }

    public void setPitchDegree(int pitchDegree) {
        this.pitchDegree = pitchDegree;
    }

    public int getRollDegree() {
        return rollDegree;
    }

    public void setRollDegree(int rollDegree) {
        this.rollDegree = rollDegree;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public int getFaceId() {
        return faceId;
    }

    public void setFaceId(int faceId) {
        this.faceId = faceId;
    }

    public int getHackScore() {
        return hackScore;
    }

    public void setHackScore(int hackScore) {
        this.hackScore = hackScore;
    }

    public void setWearGlasses(int wearGlasses) {
        this.wearGlasses = wearGlasses;
    }

    public int getWearMask() {
        return wearMask;
    }

    public void setWearMask(int wearMask) {
        this.wearMask = wearMask;
    }

    public int getWearSunglasses() {
        return wearSunglasses;
    }

    public void setWearSunglasses(int wearSunglasses) {
        this.wearSunglasses = wearSunglasses;
    }

    public long getCurMillis() {
        return curMillis;
    }
}
