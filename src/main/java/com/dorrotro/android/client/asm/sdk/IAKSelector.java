package com.dorrotro.android.client.asm.sdk;

public interface IAKSelector {
    IAuthenticatorDescriptor.AAIDInfo getAAIDInfo();

    IAuthenticatorKernel getAuthenticatorKernel();
}
