/*
 * States of CameraFaceHandler; its restartPreview acts only from SUCCESS or ERROR.
 */
package com.meldavik.phoneface.ui.config;

enum DetectState {
    PREVIEW,
    SUCCESS,
    DONE,
    PAUSE,
    ERROR,
}
