/*
 * Callback with one method that receives an int state.
 */
package com.melvitix.util;

public abstract interface StateCallback {
  public abstract void onState(int paramInt);
}
