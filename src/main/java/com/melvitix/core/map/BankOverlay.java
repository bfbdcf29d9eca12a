/*
 * Marker overlay for the bank map that keeps a reference to the BankMapActivity it was built for.
 * Otherwise it behaves like IconItemOverlay, because it hands both drawing and touch events
 * straight to the superclass.
 */
package com.melvitix.core.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.melvitix.core.support.IconItemOverlay;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

class BankOverlay

	extends IconItemOverlay<OverlayItem> {
	final BankMapActivity activity;
	/**
	 * The item list, gesture listener and resource proxy go unchanged to the superclass; only the
	 * activity is kept here.
	 */
	BankOverlay(BankMapActivity bankMapActivity, Context context, List list,
			ItemizedIconOverlay.OnItemGestureListener listener, ResourceProxy proxy) {
		super(context, list, listener, proxy);
		activity = bankMapActivity;
	}

	@Override
	public void draw(final Canvas canvas, final MapView mapview,
			final boolean shadow) {
		super.draw(canvas, mapview, shadow);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvet, MapView mapView) {
		return super.onTouchEvent(motionEvet, mapView);
	}
}
