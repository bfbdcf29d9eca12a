/*
 * Declares SecurityUtil as an empty public class with no fields or methods.
 */
package com.ixdario.gmdeviceidlib.deviceInfo.utils;

public class SecurityUtil {
}
