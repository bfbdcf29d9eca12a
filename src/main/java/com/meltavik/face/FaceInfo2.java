/*
 * Holds one face's measurements as int arrays whose sizes are fixed in the constructor, so each
 * value has a slot that code can write into. Getters either return the array itself, not a copy,
 * or read one slot of it, so writing into a returned array changes what the single-value getters
 * report.
 */
package com.meltavik.face;

public class FaceInfo2 {
  int[] box;
  int[] rect;
  int[] angles;
  int[] landmarks;
  int[] score;
  int[] quality;
  int[] eyeState;
  int[] mouth;
  int[] gaze;

  int[] leftEye;
  int[] rightEye;
  // 戴口罩
  int[] mask;
  // 戴眼镜
  int[] glasses;
  // 头发遮挡
  int[] occlusion;
  int[] hasFace;

  public FaceInfo2() {
    this.box = new int[4];
    this.angles = new int[3];
    // Fixed at 212 ints, and getLandmarks returns this same array.
    this.landmarks = new int[212];
    // Getters such as getScore read single-element arrays like this one at index 0.
    this.score = new int[]{0};
    this.quality = new int[]{0};
    this.rect = new int[4];
    this.eyeState = new int[]{0};
    this.mouth = new int[2];
    this.gaze = new int[]{0};
    this.mask = new int[]{0};
    this.glasses = new int[]{0};
    this.occlusion = new int[]{0};
    // All three slots of both eye arrays start at -1, so an unfilled eye reads -1 rather than 0.
    this.leftEye = new int[]{-1, -1, -1};
    this.rightEye = new int[]{-1, -1, -1};
    this.hasFace = new int[]{0};
  }

  public int[] getBox() {
    return box;
  }

  public int[] getAngles() {
    return angles;
  }

  public int[] getLandmarks() {
    return landmarks;
  }

  public int getScore() {
    return score[0];
  }

  public int[] getQuality() {
    return quality;
  }

  public int getQualityValue() {
    return quality[0];
  }

  public int[] getRect() {
    return rect;
  }

  public int[] getEyeState() {
    return eyeState;
  }

  public int[] getMouth() {
    return mouth;
  }

  /**
   * The angles array holds yaw at index 0, pitch at 1 and roll at 2.
   */
  public int getPitch() {
    return angles[1];
  }

  public int getYaw() {
    return angles[0];
  }

  public int getRoll() {
    return angles[2];
  }

  public int getEyeStateValue() {
    return eyeState[0];
  }

  public int getMouthX() {
    return mouth[0];
  }

  public int getMouthY() {
    return mouth[1];
  }

  public int[] getGaze() {
    return gaze;
  }

  public int getGazeValue() {
    return gaze[0];
  }

  public int[] getLeftEye() {
    return leftEye;
  }

  /**
   * Returns only slot 0; getLeftEye gives access to the other two.
   */
  public int getLeftEyeValue() {
    return leftEye[0];
  }

  public int[] getRightEye() {
    return rightEye;
  }

  public int getRightEyeX() {
    return rightEye[0];
  }

  public int getRightEyeY() {
    return rightEye[1];
  }

  public int getRightEyeZ() {
    return rightEye[2];
  }
}
