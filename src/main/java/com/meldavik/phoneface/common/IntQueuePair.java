package com.meldavik.phoneface.common;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @description 整形队列对，
 */

public class IntQueuePair {
    /**
     * Two integer queues, both created empty at construction; no methods read or write them.
     */
    private Queue<Integer> firstQueue;
    private Queue<Integer> secondQueue;

    public IntQueuePair() {
        firstQueue = new LinkedList<>();
        secondQueue = new LinkedList<>();
    }

}
