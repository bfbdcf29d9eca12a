/*
 * Handles the map-style spinner. Positions 0, 1 and 2 install road, satellite and hybrid tile
 * sources, each with zoom 1 to 20, 256-pixel PNG tiles and its own base URL, and then enable
 * network tile loading. Other positions do nothing.
 */
package com.melvitix.core.map;

import android.view.View;
import android.widget.AdapterView;

import org.osmdroid.ResourceProxy;

class TileSourceSpinnerListener

	implements AdapterView.OnItemSelectedListener {

	final BankMapActivity activity;

	TileSourceSpinnerListener(BankMapActivity bankMapActivity) {
		activity = bankMapActivity;
	}

	@Override 
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			activity.mapView.setTileSource(new RoadTileSource(
																// 更换街道地图方式
					this, "Google Maps0", ResourceProxy.string.unknown, 1, 20, 256,
					".png", "http://mt3.google.cn/vt/v=w2.97&hl=zh-CN&gl=cn&src=app"));
			// Only the road style restores the my-location marker, and only when a location is
			// known. The contains check keeps the overlay from being added to the map twice.
			if (activity.hasLocation
					&& !activity.overlays.contains(activity.myLocationOverlay)) {
				activity.myLocationOverlay.addItem(activity.myLocationItem);
				activity.overlays.add(activity.myLocationOverlay);
			}
			// setUseDataConnection(true) lets the map view download tiles rather than rely only on
			// tiles it already has.
			activity.mapView.setUseDataConnection(true);
			break;

		case 1: // 换卫星地图
			activity.mapView
					.setTileSource(new SatelliteTileSource(
							this, "Google Maps2", ResourceProxy.string.unknown, 1,
							20, 256, ".png",
							"http://mt3.google.cn/vt/lyrs=s&hl=zh-CN&gl=cn&src=app"));
			activity.mapView.setUseDataConnection(true);
			break;

		case 2: // 换混合图
			activity.mapView
					.setTileSource(new HybridTileSource(this,
							"Google Maps1", ResourceProxy.string.unknown, 1, 20, 256,
							".png", "http://mt3.google.cn/vt/lyrs=h&hl=zh-CN&gl=cn&src=app"));
			activity.mapView.setUseDataConnection(true);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
