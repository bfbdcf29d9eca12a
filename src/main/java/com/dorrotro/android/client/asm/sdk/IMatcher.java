package com.dorrotro.android.client.asm.sdk;

import java.util.List;

/**
 * A user verifier (fingerprint, PIN, ...) an authenticator kernel asks before it uses a key.
 */
public interface IMatcher {

    MatcherOutParams register(MatcherInParams matcherInParams);

    MatcherOutParams authenticate(MatcherInParams matcherInParams);

    MatcherSettingsOutParams settings(MatcherSettingsInParams settingsInputParams);

    void cancel();

    MatcherDefinedParamsClassList getMatcherDefinedParamsClassList();

    boolean isUserIDValid(byte[] userId);

    enum RESULT {
        SUCCESS,
        CANCEL,
        ERRORAUTH
    }

    class MatcherInParams {
        private String userName;
        private String transactionText;
        private Object payload;

        public String getUserName() {
            return userName;
        }

        public MatcherInParams setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public String getTransactionText() {
            return transactionText;
        }

        public MatcherInParams setTransactionText(String transactionText) {
            this.transactionText = transactionText;
            return this;
        }

        /**
         * @return what the verifier works on (the kernel's Signature for the fingerprint)
         */
        public Object getPayload() {
            return payload;
        }

        public MatcherInParams setPayload(Object payload) {
            this.payload = payload;
            return this;
        }
    }

    class MatcherOutParams {
        private final RESULT matchResult;
        private Object payload;

        public MatcherOutParams(RESULT matchResult) {
            this.matchResult = matchResult;
        }

        public MatcherOutParams(RESULT matchResult, Object payload) {
            this.matchResult = matchResult;
            this.payload = payload;
        }

        public RESULT getMatchResult() {
            return matchResult;
        }

        public Object getPayload() {
            return payload;
        }
    }

    class MatcherSettingsInParams {
    }

    class MatcherSettingsOutParams {
        private final RESULT result;

        public MatcherSettingsOutParams(RESULT result) {
            this.result = result;
        }

        public RESULT getResult() {
            return result;
        }
    }

    class MatcherDefinedParamsClassList {
        public List<Class<?>> classes;
    }
}
