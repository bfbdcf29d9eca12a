/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.com.brivotia.mobile.android;

class SyntheticHolder {
}
