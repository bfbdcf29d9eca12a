/*
 * Location listener that copies each new fix into the BankMapActivity's lastLocation, latitude and
 * longitude fields without calling updateLocation. When the provider is turned off, it calls
 * updateLocation(null).
 */
package com.melvitix.core.map;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdater implements LocationListener {
	final BankMapActivity activity;

	LocationUpdater(BankMapActivity bankMapActivity) {
		activity = bankMapActivity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.lastLocation = location;
		// The float cast keeps about seven significant digits, so 116.397128 is stored as roughly
		// 116.39713.
		activity.latitude = (float)activity.lastLocation.getLatitude();
		activity.longitude = (float)activity.lastLocation.getLongitude();
		System.out.println("当前坐标onLocationChanged--------" + activity.latitude*1E6 + "------"
				+ activity.longitude*1E6);
	}

	@Override
	public void onProviderDisabled(String provider) {
		activity.updateLocation(null);
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
}
