package com.dorrotro.android.client.asm.sdk;

import java.util.ArrayList;

public interface IAuthenticatorDescriptor$IOSTPDescriptor {
    String getAuthDBOldFileName();

    String getAuthFactor();

    String getAuthInstallMethod();

    ArrayList<String> getAuthSchemes();

    String getAuthSecType();

    ArrayList<String> getAuthSuites();

    ArrayList<String> getRegModes();

    ArrayList<String> getRegSchemes();

    Boolean isSecureDisplaySupported();

    String getVersion();
}
