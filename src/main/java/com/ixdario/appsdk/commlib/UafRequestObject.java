/*
 * Tracks UAF requests by integer id in a process-wide synchronized map, each request carrying a
 * response listener and a VALID or INVALID state. register assigns ids from a shared atomic
 * counter and findById looks them up later, while invalidate switches a request to INVALID under
 * the object's own lock.
 */
package com.ixdario.appsdk.commlib;

import android.annotation.SuppressLint;

import com.ixdario.appsdk.commlib.api.ICommunicationClientResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("UseSparseArrays")
public class UafRequestObject {
    public enum Station {
        VALID,
        INVALID
    }

    private static Map<Integer, UafRequestObject> requests = Collections.synchronizedMap(new HashMap<>(4));
    private static AtomicInteger idSequence = new AtomicInteger(0);

    private boolean active = true;

    private ICommunicationClientResponse responseListener;
    private Station state = Station.VALID;


    public static int register(UafRequestObject obj) {
        // incrementAndGet makes the first registration id 1, the next 2, and so on, even under
        // concurrent calls.
        int index = idSequence.incrementAndGet();
        requests.put(index, obj);

        return index;
    }

    public static UafRequestObject findById(int index) {
        // Returns null for an id that was never registered.
        return requests.get(index);
    }

    public ICommunicationClientResponse getResponseListener() {
        return responseListener;
    }

    public void setResponseListener(ICommunicationClientResponse responseListener) {
        this.responseListener = responseListener;
    }

    public synchronized Station getState() {
        return state;
    }

    public synchronized void invalidate() {
        this.state = Station.INVALID;
    }
}
