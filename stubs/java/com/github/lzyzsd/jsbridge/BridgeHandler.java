package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library's handler interface (served only from JitPack): the page's
 * bridge calls it with the request data and a function that carries the answer back.
 */
public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
