package com.melvitix.mobilebank;

import com.melvitix.util.ResultCallback;

/**
 * Receives the GetFaceRecognitionprotocol.do answer for FaceAuthProtocolListener. With a pUrl the
 * protocol is a PDF at that path, otherwise pContext holds its HTML; InfoName is the title. It
 * stores them on the screen and sends 1001, or 1003 when no protocol came back.
 */
class FaceAuthProtocolCallback implements ResultCallback {

    final FaceAuthProtocolListener listener;

    FaceAuthProtocolCallback(FaceAuthProtocolListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDone(boolean isSecure, String contentType, String charset, String pUrl, String creatorTime) {
        FaceAuthActivity activity = listener.activity;
        activity._isPdf = isSecure;
        activity._pdfUrl = pUrl;
        activity._content = charset;
        activity._title = contentType;
        activity.handler.sendEmptyMessage(1001);
    }

    /**
     * Only asked for with Protocol=N, which answers a title without the protocol.
     */
    @Override
    public void onSuccess(String creatorTime, String requestParams) {
        listener.activity.handler.sendEmptyMessage(1003);
    }

    @Override
    public void onCancel() {
        listener.activity.handler.sendEmptyMessage(1003);
    }
}
