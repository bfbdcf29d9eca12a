/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dradevex.risk.df.android;

class EmptyHolder {
}
