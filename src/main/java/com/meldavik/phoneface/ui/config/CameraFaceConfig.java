/*
 * Holds the settings for one camera face-detection session: image size and compression,
 * eye-distance and pose limits, action thresholds, occlusion and hack thresholds, timeouts, delays
 * and feature flags. The constructor seeds almost every field from the class constants or from
 * literal defaults. Plain getters and setters then read or replace single values as given, with no
 * range or cross-field checks. The only derived value is mAction, which the constructor and
 * setCheckActionList set to the size of the check-action list, while setAction can overwrite it on
 * its own.
 */
package com.meldavik.phoneface.ui.config;

import java.util.ArrayList;
import java.util.List;

public class CameraFaceConfig {
    /**
     * Camera selector values; CAMERA_FRONT equals the cameraId default of 0 set in the
     * constructor.
     */
    public static final int CAMERA_BACK = 1;
    public static final int CAMERA_FRONT = 0;

    /**
     * Class-wide defaults that the constructor copies into instance fields, so changing one here
     * changes the starting value of each new config.
     */
    public static final int CLOSE_EYE_DEGREE = 10;

    public static final int CONFIDENCE = 200;

    /**
     * Seeds mDistanceEyesMin and mDistanceEyesMax; with 70 and 130 the default gap between the two
     * bounds is 60.
     */
    public static final int DISTANCE_EYES_MAX = 130;
    public static final int DISTANCE_EYES_MIN = 70;

    /**
     * The constructor does not copy the FRONT_* constants, so mFrontEyeDegree, mFrontMouthDegree
     * and both front-turned bounds start at Java's default 0 until their setters run.
     */
    public static final int FRONT_EYE_DEGREE = 3;
    public static final int FRONT_MOUTH_DEGREE = 20;
    public static final int FRONT_TURNED_MAX = 14;
    public static final int FRONT_TURNED_MIN = -2;
    /**
     * MOUTH_DEGREE seeds mOpenMouthDegree, and NOD_DEGREE seeds mNodDegree, mNodUpDegree and
     * mNodDownDegree alike, all at 4 by default.
     */
    public static final int MOUTH_DEGREE = 8;
    public static final int NOD_DEGREE = 4;
    /**
     * Declared long to match mTimeoutS, which it seeds with 20.
     */
    public static final long TIME_OUT_DELAY_S = 20L;
    /**
     * TURNED_DEGREE seeds mTurnedDegree, and the two YAW constants seed mTurnLeftDegree and
     * mTurnRightDegree, at 5 each.
     */
    public static final int TURNED_DEGREE = 5;
    public static final int YAW_LEFT_DEGREE = 5;
    public static final int YAW_RIGHT_DEGREE = 5;
    /**
     * Fields without a constructor assignment keep Java defaults: faceId, mActionList,
     * mActionOrder and mEncryptKey are null, isNetMode, isRandomCheck and isSingle are false, and
     * mInterfaceType is 0.
     */
    private String faceId;
    private boolean isNetMode;
    private boolean isRandomCheck;
    private boolean isSingle;
    /**
     * These two strings are independent of mCheckActionList; setting either leaves the list and
     * mAction unchanged.
     */
    private String mActionList;
    private String mActionOrder;
    /**
     * Defaults to 2 in the constructor, and this class stores and returns it without interpreting
     * it.
     */
    private int mActived;
    private boolean isAudio;
    private int mCloseEyeDegree;
    private int mConfidence;
    private int mDefinitionAsk;
    private int mDistanceEyesMax;
    private int mDistanceEyesMin;
    private String mEncryptKey;
    private int mFrontEyeDegree;
    private int mFrontMouthDegree;
    private int mFrontTurnedMaxDegree;
    private int mFrontTurnedMinDegree;
    private int mImgCompress;
    private int mImgHeight;
    private int mImgWidth;
    private int mInterfaceType;
    /**
     * Defaults to 200; this class does not fix a unit for it.
     */
    private int mNoFaceTime;
    private int mOpenMouthDegree;
    private int mTurnLeftDegree;
    private int mTurnRightDegree;
    private int mNodDegree;

    /**
     * These start equal to NOD_DEGREE but are separate from mNodDegree, so setNodDegree changes
     * neither of them.
     */
    private int mNodUpDegree;
    private int mNodDownDegree;
    /**
     * Thresholds default to 34 for hack, 15 for mask and 50 for each of the three wear thresholds.
     */
    private int mHackThreshold;
    private int mMaskThreshold;
    private int mTurnedDegree;
    private int mWearGlassesThreshold;
    private int mWearMaskThreshold;
    private int mWearSunglassesThreshold;

    /**
     * Shake defaults are 70 for the degree and 7 for the cache count.
     */
    private int mShakeDegree;
    private int mShakeCacheNum;
    private boolean isEncrypt;
    private boolean isLog;
    private boolean isErrorContinueDetect;
    private boolean isDetectFaceId;
    private boolean isOcclusionDetect;

    private boolean isHackDetect;

    /**
     * Returns the timeout as it was last set; the default taken from TIME_OUT_DELAY_S is 20.
     */
    public long getTimeoutS() {
        return mTimeoutS;
    }

    private long mTimeoutS;
    private boolean isCheckLive;
    private int cameraId;

    /**
     * Holds the caller's list reference itself, not a copy, and mAction is matched to its size
     * only when the constructor or setCheckActionList runs.
     */
    private List<Integer> mCheckActionList;

    public boolean isShakeDetect() {
        return isShakeDetect;
    }

    private boolean isShakeDetect;
    /**
     * Pose limits default to 15 for yaw, 10 for pitch and 12 for roll.
     */
    private int mLimitYaw;
    private int mLimitPitch;
    private int mLimitRoll;

    private int mDifficulty;

    /**
     * Because these are public, code can write them directly as well as through the setters; the
     * defaults are 5 successes and 10 failures.
     */
    public int mAntiHackSuccessTimes;
    public int mAntiHackFailedTimes;

    /**
     * Returns the start delay, which defaults to 1000; the end delay defaults to 1200.
     */
    public int getActionStartDelayTime() {
        return mActionStartDelayTime;
    }

    public void setActionStartDelayTime(int mActionStartDelayTime) {
        this.mActionStartDelayTime = mActionStartDelayTime;
    }

    public int getActionEndDelayTime() {
        return mActionEndDelayTime;
    }

    public void setActionEndDelayTime(int mActionEndDelayTime) {
        this.mActionEndDelayTime = mActionEndDelayTime;
    }

    private int mActionStartDelayTime;
    private int mActionEndDelayTime;

    /**
     * Sets every default in one place; a new field with a non-zero default must be assigned here,
     * or it starts at null, false or 0.
     */
    public CameraFaceConfig() {
        // With a width of 480 and a height of 640, the default frame is taller than it is wide;
        // compression defaults to 85.
        this.mImgWidth = 480;
        this.mImgHeight = 640;
        this.mImgCompress = 85;
        this.mActived = 2;
        // Audio and logging start on, encryption starts off and mDefinitionAsk starts at 0.
        this.isAudio = true;
        this.mDefinitionAsk = 0;
        this.isEncrypt = false;
        this.mDistanceEyesMin = DISTANCE_EYES_MIN;
        this.mDistanceEyesMax = DISTANCE_EYES_MAX;
        this.mCloseEyeDegree = CLOSE_EYE_DEGREE;
        this.mOpenMouthDegree = MOUTH_DEGREE;
        this.mTurnLeftDegree = YAW_LEFT_DEGREE;
        this.mTurnRightDegree = YAW_RIGHT_DEGREE;
        this.mNodDegree = NOD_DEGREE;
        this.mNodUpDegree = NOD_DEGREE;
        this.mNodDownDegree = NOD_DEGREE;
        this.mTurnedDegree = TURNED_DEGREE;
        this.mShakeDegree = 70;
        this.mShakeCacheNum = 7;
        this.mConfidence = CONFIDENCE;
        this.mTimeoutS = TIME_OUT_DELAY_S;
        this.isLog = true;
        this.mNoFaceTime = 200;
        // Error-continue, face-id, hack and occlusion detection all start enabled.
        this.isErrorContinueDetect = true;
        this.isDetectFaceId = true;
        this.isHackDetect = true;
        this.isOcclusionDetect = true;
        this.mWearGlassesThreshold = 50;
        this.mWearMaskThreshold = 50;
        this.mWearSunglassesThreshold = 50;
        this.mMaskThreshold = 15;
        this.mHackThreshold = 34;

        // isCheckLive and isShakeDetect start true, and cameraId 0 equals CAMERA_FRONT.
        this.isCheckLive = true;
        this.isShakeDetect = true;
        this.cameraId = 0;

        // The list starts with the single action code 1, so the next line derives mAction as 1.
        this.mCheckActionList = new ArrayList<Integer>();
        this.mCheckActionList.add(1);
        this.mAction = this.mCheckActionList.size();

        this.mLimitYaw = 15;
        this.mLimitPitch = 10;
        this.mLimitRoll = 12;

        this.mDifficulty = 1;

        this.mAntiHackSuccessTimes = 5;
        this.mAntiHackFailedTimes = 10;

        mActionStartDelayTime = 1000;
        mActionEndDelayTime = 1200;
    }

    /**
     * Stored as given; the constructor's default is 1.
     */
    public void setDifficulty(int difficulty) {
        this.mDifficulty = difficulty;
    }

    public int getDifficulty() {
        return mDifficulty;
    }

    /**
     * Unlike most setters these are protected, so only subclasses and same-package code can change
     * these four values.
     */
    protected void setTurnedDegree(int turnedDegree) {
        this.mTurnedDegree = turnedDegree;
    }

    protected void setNodDegree(int nodDegree) {
        this.mNodDegree = nodDegree;
    }

    protected void setFrontTurnedMinDegree(int frontTurnedMinDegree) {
        this.mFrontTurnedMinDegree = frontTurnedMinDegree;
    }

    protected void setFrontTurnedMaxDegree(int frontTurnedMaxDegree) {
        this.mFrontTurnedMaxDegree = frontTurnedMaxDegree;
    }

    private int mAction;

    /**
     * Overwrites mAction without touching mCheckActionList, so after this call getAction may
     * differ from the list size.
     */
    public void setAction(int action) {
        this.mAction = action;
    }

    /**
     * Keeps the reference and sets mAction to the list's size, for example 3 for a three-item
     * list; a null list is stored first and then throws NullPointerException at size().
     */
    public void setCheckActionList(List<Integer> list) {
        this.mCheckActionList = list;
        this.mAction = list.size();
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this config
     * but leaves mAction at its earlier value.
     */
    public List<Integer> getCheckActionList() {
        return this.mCheckActionList;
    }

    public int getLimitYaw() {
        return mLimitYaw;
    }

    public int getLimitPitch() {
        return mLimitPitch;
    }

    public int getLimitRoll() {
        return mLimitRoll;
    }

    public void setLimitYaw(int limitYaw) {
        this.mLimitYaw = limitYaw;
    }

    public void setLimitPitch(int limitPitch) {
        this.mLimitPitch = limitPitch;
    }

    public void setLimitRoll(int limitRoll) {
        this.mLimitRoll = limitRoll;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Stored as given; the only camera values defined here are CAMERA_FRONT (0) and CAMERA_BACK
     * (1).
     */
    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    /**
     * Returns the count from whichever of the constructor, setAction or setCheckActionList ran
     * last.
     */
    public int getAction() {
        return mAction;
    }

    public boolean isCheckLive() {
        return isCheckLive;
    }

    public void setCheckLive(boolean isCheckLive) {
        this.isCheckLive = isCheckLive;
    }

    public boolean isNetMode() {
        return isNetMode;
    }

    public void setIsNetMode(boolean isNetMode) {
        this.isNetMode = isNetMode;
    }

    public void setIsRandomCheck(boolean isRandomCheck) {
        this.isRandomCheck = isRandomCheck;
    }

    public boolean isErrorContinueDetect() {
        return isErrorContinueDetect;
    }

    public void setErrorContinueDetect(boolean isErrorContinueDetect) {
        this.isErrorContinueDetect = isErrorContinueDetect;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public int getHackThreshold() {
        return mHackThreshold;
    }

    public void setHackThreshold(int mHackThreshold) {
        this.mHackThreshold = mHackThreshold;
    }

    public int getActived() {
        return this.mActived;
    }

    public void setActived(int actived) {
        this.mActived = actived;
    }

    public int getImgWidth() {
        return this.mImgWidth;
    }

    public void setImgWidth(int width) {
        this.mImgWidth = width;
    }

    public int getImgHeight() {
        return this.mImgHeight;
    }

    public void setImgHeight(int height) {
        this.mImgHeight = height;
    }

    public int getImgCompress() {
        return this.mImgCompress;
    }

    public void setImgCompress(int compress) {
        this.mImgCompress = compress;
    }

    public boolean isAudio() {
        return this.isAudio;
    }

    public void setAudio(boolean audio) {
        this.isAudio = audio;
    }

    public int getDefinitionAsk() {
        return this.mDefinitionAsk;
    }

    public void setDefinitionAsk(int ask) {
        this.mDefinitionAsk = ask;
    }

    public boolean isEncrypt() {
        return this.isEncrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.isEncrypt = encrypt;
    }

    public String getEncryptKey() {
        return this.mEncryptKey;
    }

    /**
     * No length or format check is made; getEncryptKey returns null until this is called.
     */
    public void setEncryptKey(String key) {
        this.mEncryptKey = key;
    }

    public void setInterfaceType(int interfaceType) {
        this.mInterfaceType = interfaceType;
    }

    public int getInterfaceType() {
        return this.mInterfaceType;
    }

    public void setFrontEyeDegree(int frontEyeDegree) {
        this.mFrontEyeDegree = frontEyeDegree;
    }

    public void setFrontMouthDegree(int frontMouthDegree) {
        this.mFrontMouthDegree = frontMouthDegree;
    }

    public int getFrontTurnedMinDegree() {
        return this.mFrontTurnedMinDegree;
    }

    public int getFrontTurnedMaxDegree() {
        return this.mFrontTurnedMaxDegree;
    }

    public int getFrontEyeDegree() {
        return this.mFrontEyeDegree;
    }

    public int getFrontMouthDegree() {
        return this.mFrontMouthDegree;
    }

    public void setDistanceEyesMin(int distanceEyes) {
        this.mDistanceEyesMin = distanceEyes;
    }

    public void setDistanceEyesMax(int distanceEyes) {
        this.mDistanceEyesMax = distanceEyes;
    }

    public int getDistanceEyesMin() {
        return this.mDistanceEyesMin;
    }

    public int getDistanceEyesMax() {
        return this.mDistanceEyesMax;
    }

    public void setCloseEyeDegree(int closeEyeDegree) {
        this.mCloseEyeDegree = closeEyeDegree;
    }

    public int getCloseEyeDegree() {
        return this.mCloseEyeDegree;
    }

    public void setOpenMouthDegree(int openMouthDegree) {
        this.mOpenMouthDegree = openMouthDegree;
    }

    public int getOpenMouthDegree() {
        return this.mOpenMouthDegree;
    }

    public void setTurnLeftDegree(int turnLeftDegree) {
        this.mTurnLeftDegree = turnLeftDegree;
    }

    public void setTurnRightDegree(int turnRightDegree) {
        this.mTurnRightDegree = turnRightDegree;
    }

    public int getTurnLeftDegree() {
        return this.mTurnLeftDegree;
    }

    public int getTurnRightDegree() {
        return this.mTurnRightDegree;
    }

    /**
     * No public setter exists; only the protected setNodDegree changes this from its default of 4.
     */
    public int getNodDegree() {
        return this.mNodDegree;
    }

    public int getNodUpDegree() {
        return mNodUpDegree;
    }

    public void setNodUpDegree(int mNodUp) {
        this.mNodUpDegree = mNodUp;
    }

    public int getNodDownDegree() {
        return mNodDownDegree;
    }

    public void setNodDownDegree(int mNodDown) {
        this.mNodDownDegree = mNodDown;
    }

    /**
     * Only the protected setTurnedDegree changes this; the default is 5.
     */
    public int getTurnedDegree() {
        return this.mTurnedDegree;
    }

    public void setShakeDegree(int shakeDegree) {
        this.mShakeDegree = shakeDegree;
    }

    public int getShakeDegree() {
        return this.mShakeDegree;
    }

    public void setConfidence(int confidence) {
        this.mConfidence = confidence;
    }

    public int getConfidence() {
        return this.mConfidence;
    }

    public void setShakeCacheNum(int shakeCacheNum) {
        this.mShakeCacheNum = shakeCacheNum;
    }

    public int getShakeCacheNum() {
        return this.mShakeCacheNum;
    }

    /**
     * Replaces the default of 20 taken from TIME_OUT_DELAY_S.
     */
    public void setTimeoutS(long timeout) {
        this.mTimeoutS = timeout;
    }

    public boolean isLog() {
        return this.isLog;
    }

    public void setLog(boolean log) {
        this.isLog = log;
    }

    public int getNoFaceTime() {
        return this.mNoFaceTime;
    }

    public void setNoFaceTime(int time) {
        this.mNoFaceTime = time;
    }

    public boolean isDetectFaceId() {
        return isDetectFaceId;
    }

    public void setDetectFaceId(boolean isDetectFaceId) {
        this.isDetectFaceId = isDetectFaceId;
    }

    public void setOcclusionDetect(boolean isOcclusionDetect) {
        this.isOcclusionDetect = isOcclusionDetect;
    }

    public boolean isOcclusionDetect() {
        return isOcclusionDetect;
    }

    public int getWearSunglassesThreshold() {
        return this.mWearSunglassesThreshold;
    }

    public void setWearSunglassesThreshold(int threshold) {
        this.mWearSunglassesThreshold = threshold;
    }

    public int getWearGlassesThreshold() {
        return this.mWearGlassesThreshold;
    }

    public void setWearGlassesThreshold(int threshold) {
        this.mWearGlassesThreshold = threshold;
    }

    public int getWearMaskThreshold() {
        return this.mWearMaskThreshold;
    }

    public void setWearMaskThreshold(int threshold) {
        this.mWearMaskThreshold = threshold;
    }

    public int getMaskThreshold() {
        return this.mMaskThreshold;
    }

    public void setMaskThreshold(int threshold) {
        this.mMaskThreshold = threshold;
    }

    public boolean isHackDetect() {
        return this.isHackDetect;
    }

    public void setHackDetect(boolean isHackDetect) {
        this.isHackDetect = isHackDetect;
    }

    public String getActionList() {
        return this.mActionList;
    }

    public void setActionList(String actionList) {
        this.mActionList = actionList;
    }

    public int getAntiHackSuccessTimes() {
        return mAntiHackSuccessTimes;
    }

    /**
     * Has the same effect as writing the public field directly.
     */
    public void setAntiHackSuccessTimes(int mAntiHackSuccessTimes) {
        this.mAntiHackSuccessTimes = mAntiHackSuccessTimes;
    }

    public int getAntiHackFailedTimes() {
        return mAntiHackFailedTimes;
    }

    public void setAntiHackFailedTimes(int mAntiHackFailedTimes) {
        this.mAntiHackFailedTimes = mAntiHackFailedTimes;
    }

    public void setShakeDetect(boolean isShakeDetect) {
        this.isShakeDetect = isShakeDetect;
    }

    public String getActionOrder() {
        return mActionOrder;
    }

    public void setActionOrder(String mActionOrder) {
        this.mActionOrder = mActionOrder;
    }
}
