/*
 * Callback with one method that receives an int code.
 */
package com.melvitix.util;

public abstract interface CodeCallback {
  public abstract void onCode(int paramInt);
}
