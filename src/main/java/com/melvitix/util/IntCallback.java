/*
 * Callback with one method that receives an int value.
 */
package com.melvitix.util;

public abstract interface IntCallback {
  public abstract void onValue(int paramInt);
}
