/*
 * Callback with one method that receives a raw, untyped Map.
 */
package com.melvitix.util;

import java.util.Map;

public abstract interface MapCallback {
  public abstract void onMap(Map paramMap);
}
