/*
 * Callback with one method that receives any object.
 */
package com.melvitix.util;

public abstract interface ObjectCallback {
  public abstract void onObject(Object paramObject);
}
