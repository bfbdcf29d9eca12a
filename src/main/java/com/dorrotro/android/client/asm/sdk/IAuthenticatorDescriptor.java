package com.dorrotro.android.client.asm.sdk;

import java.util.Map;

public interface IAuthenticatorDescriptor {
    Class<? extends IMatcher> getMatcherClass();

    byte getMatcherVersion();

    Class<? extends IAKSelector> getAuthenticatorSelectorClass();

    boolean hasSettings();

    int getTitle();

    int getDescription();

    int getIcon();

    boolean isAKManagedMatcher();

    boolean isTransactionShownByAuthUI();

    Map<String, IAuthenticatorDescriptor$AAIDInfo> getAAIDInfo();

    IAuthenticatorDescriptor$IOSTPDescriptor getOSTPDescriptor();

    IAuthenticatorDescriptor$IUAFDescriptor getUAFDescriptor();
}
