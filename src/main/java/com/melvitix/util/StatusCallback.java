/*
 * Callback reporting success or failure with no further data.
 */
package com.melvitix.util;

public abstract interface StatusCallback {
  public abstract void onSuccess();

  public abstract void onFailure();
}
