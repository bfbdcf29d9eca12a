package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/**
 * A UAF message extension.
 */
public class Extension {
    @Expose
    public String id;

    @Expose
    public String data;

    @Expose
    public boolean fail_if_unknown;
}
