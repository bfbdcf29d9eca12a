/*
 * Pairs a text value with a JS bridge CallBackFunction so both can be passed around together; the
 * fields are public and also exposed through getters and setters.
 */
package com.melvitix.util;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public class BridgeHolder {
  public String text;
  public CallBackFunction bridge;

  public String getText() {
    return this.text;
  }

  public void setBridge(CallBackFunction paramBridge) {
    this.bridge = paramBridge;
  }

  public void setText(String paramString) {
    this.text = paramString;
  }

  public CallBackFunction getCallBackFunction() {
    return this.bridge;
  }
}
