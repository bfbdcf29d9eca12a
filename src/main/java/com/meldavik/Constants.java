package com.meldavik;

public class Constants {
    /**
     * Countdown for finding a face before the first action passes; matches
     * CameraFaceConfig.TIME_OUT_DELAY_S.
     */
    public static final long TIME_OUT_DELAY_MS = 20000L;
}
