/*
 * An empty interface; implementing it adds a type but no methods.
 */
package com.seltarix.util;

public interface Marker {
}
