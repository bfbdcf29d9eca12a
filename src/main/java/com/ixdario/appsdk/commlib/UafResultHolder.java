package com.ixdario.appsdk.commlib;

import android.content.Intent;

import com.ixdario.appsdk.FidoOut;

import java.util.concurrent.Semaphore;

/**
 * Where a response handler leaves one request's result for the thread waiting on the semaphore.
 */
public class UafResultHolder {
    public final String tag;
    public volatile FidoOut result = new FidoOut();
    public final Semaphore semaphore = new Semaphore(0);

    public UafResultHolder(String tag) {
        this.tag = tag;
    }

    public FidoOut parse(Intent intent) {
        return FidoOutParser.parse(intent);
    }
}
