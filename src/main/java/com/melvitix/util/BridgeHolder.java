package com.melvitix.util;

import com.github.lzyzsd.jsbridge.g;

public class BridgeHolder {
  public String text;
  public g bridge;

  public String getText() {
    return this.text;
  }

  public void setBridge(g paramBridge) {
    this.bridge = paramBridge;
  }

  public void setText(String paramString) {
    this.text = paramString;
  }

  public g getBridge() {
    return this.bridge;
  }
}
