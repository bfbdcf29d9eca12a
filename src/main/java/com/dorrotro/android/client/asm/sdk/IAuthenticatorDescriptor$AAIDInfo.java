package com.dorrotro.android.client.asm.sdk;

/**
 * One AAID an authenticator descriptor offers.
 */
public class IAuthenticatorDescriptor$AAIDInfo {
    public String aaid;
    public String label;
    public String certificateChain;
    public boolean autoConfigure;
}
