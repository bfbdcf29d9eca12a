package com.ixdario.appsdk.commlib.api;

public enum FidoType {
    FINGER
}
