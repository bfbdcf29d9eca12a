package cn.zalreria.iprotect.utils;

import android.os.Build;

import java.util.UUID;

public class CommonUtils {

	/**
	 * A device id built from the build properties (their lengths) and the serial number, the same
	 * for every call on one device. Where the serial cannot be read, "serial" stands in for it.
	 */
	public static String getUniquePsuedoID() {
		StringBuffer devIdShort = new StringBuffer();
		devIdShort.append("35");
		devIdShort.append(Build.BOARD.length() % 10);
		devIdShort.append(Build.BRAND.length() % 10);
		devIdShort.append(Build.CPU_ABI.length() % 10);
		devIdShort.append(Build.DEVICE.length() % 10);
		devIdShort.append(Build.DISPLAY.length() % 10);
		devIdShort.append(Build.HOST.length() % 10);
		devIdShort.append(Build.ID.length() % 10);
		devIdShort.append(Build.MANUFACTURER.length() % 10);
		devIdShort.append(Build.MODEL.length() % 10);
		devIdShort.append(Build.PRODUCT.length() % 10);
		devIdShort.append(Build.TAGS.length() % 10);
		devIdShort.append(Build.TYPE.length() % 10);
		devIdShort.append(Build.USER.length() % 10);

		String serial;
		try {
			serial = Build.class.getField("SERIAL").get(null).toString();
		} catch (Exception e) {
			serial = "serial";
		}
		return new UUID(devIdShort.toString().hashCode(), serial.hashCode()).toString();
	}
}
