/*
 * Holds the native library name that the utility classes load.
 */
package cn.zalreria.iprotect.utils;

public class CBuildConfig {
	public static String loadLibraryName = "iProtectCCFCCB-BOHLD";
}
