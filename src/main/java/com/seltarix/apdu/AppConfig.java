/*
 * Holds private static defaults for package name, debug flag, build type, channel and version code
 * and name.
 */
package com.seltarix.apdu;

/*
 * 关于App的静态配置信息
 */
public final class AppConfig 
{

	//--default config
	private static String packageName = "com.seltarix.asp";
	private static boolean debugMode = false;
	private static String buildType = "release";

	private static String channel = "";
	
	private static int versionCode = 1;
	private static String versionName = "1.0.5";
}
