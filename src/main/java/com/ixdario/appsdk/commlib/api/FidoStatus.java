package com.ixdario.appsdk.commlib.api;

public enum FidoStatus {
    SUCCESS,
    FAILED,
    CANCELED,
    PROTOCOL_ERROR,
    INVALID_PARAM,
    APP_NOT_FOUND,
    NO_MATCH,
    KEY_INVALID_PERMANENTLY,
    WAIT_USER_ACTION,
    ADDUVI,
    NO_PERMISSION
}
