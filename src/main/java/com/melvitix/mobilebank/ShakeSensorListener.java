/*
 * Runs the page's changeSkin script when a sensor reading has x above 6 and z above 7.
 */
package com.melvitix.mobilebank;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeSensorListener implements SensorEventListener {
	
	final MainActivity activity;
	
	ShakeSensorListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	@Override
	public void onSensorChanged(SensorEvent arg0) {
		float x = arg0.values[0];
		float z = arg0.values[2];
		// The check runs on every event: x 8 with z 9 fires each time, while x 8 with z 5 does
		// not.
		if (x > 6 && z > 7) {
			activity.loadUrlByVersion("javascript:changeSkin()");
		}
	}
}
