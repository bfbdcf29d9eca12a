package com.dorrotro.android.client.asm.sdk;

public enum ProtocolType {
    UAF,
    OSTP
}
