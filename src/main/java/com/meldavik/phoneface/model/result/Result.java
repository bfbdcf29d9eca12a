package com.meldavik.phoneface.model.result;

/**
 * Liveness result details passed with the images to CameraFaceCallback.onResult; the decode loop
 * passes none.
 */
public class Result {
}
