package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/**
 * UAF protocol version (upv).
 */
public class Version {
    @Expose
    public int major = 1;

    @Expose
    public int minor = 0;
}
