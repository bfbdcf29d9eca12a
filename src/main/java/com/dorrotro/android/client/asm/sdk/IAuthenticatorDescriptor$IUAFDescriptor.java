package com.dorrotro.android.client.asm.sdk;

public interface IAuthenticatorDescriptor$IUAFDescriptor {
    long getAttachmentHint();

    long getUserVerification();

    short getTcDisplay();

    String getTcDisplayContentType();

    boolean isRoamingAuthenticator();

    boolean isSecondFactorOnly();
}
