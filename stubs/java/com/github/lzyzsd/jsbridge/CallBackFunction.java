package com.github.lzyzsd.jsbridge;

/**
 * Stand-in for the JsBridge library's answer function (served only from JitPack): the Java side
 * hands its answer for one bridge request to the page through it.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
