package com.garletra.uaf.ver0100.types;

public class UafError {

    /**
     * UAF client error codes with their texts.
     */
    public enum Error {
        NO_ERROR((short) 0, "No error"),
        WAIT_USER_ACTION((short) 1, "Waiting for user action"),
        INSECURE_TRANSPORT((short) 2, "Insecure transport"),
        USER_CANCELLED((short) 3, "User cancelled"),
        UNSUPPORTED_VERSION((short) 4, "Unsupported version"),
        NO_SUITABLE_AUTHENTICATOR((short) 5, "No suitable authenticator"),
        PROTOCOL_ERROR((short) 6, "Protocol error"),
        UNTRUSTED_FACET_ID((short) 7, "Untrusted facet id"),
        KEY_DISAPPEARED_PERMANENTLY((short) 9, "Key disappeared permanently"),
        UNKNOWN((short) 255, "Unknown error");

        private final short code;
        private final String text;

        Error(short code, String text) {
            this.code = code;
            this.text = text;
        }

        public short code() {
            return code;
        }

        public String text() {
            return text;
        }
    }
}
