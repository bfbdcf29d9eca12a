package com.dorrotro.android.client.asm.sdk;

import java.util.ArrayList;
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

    Map<String, AAIDInfo> getAAIDInfo();

    IOSTPDescriptor getOSTPDescriptor();

    IUAFDescriptor getUAFDescriptor();

    /**
     * One AAID an authenticator descriptor offers.
     */
    public class AAIDInfo {
        public String aaid;
        public String label;
        public String certificateChain;
        public boolean autoConfigure;
    }

    public interface IOSTPDescriptor {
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

    public interface IUAFDescriptor {
        long getAttachmentHint();

        long getUserVerification();

        short getTcDisplay();

        String getTcDisplayContentType();

        boolean isRoamingAuthenticator();

        boolean isSecondFactorOnly();
    }
}
