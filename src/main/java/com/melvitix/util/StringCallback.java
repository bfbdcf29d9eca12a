/*
 * Callback with one method that receives a string.
 */
package com.melvitix.util;

public abstract interface StringCallback {
  public abstract void onString(String paramString);
}
