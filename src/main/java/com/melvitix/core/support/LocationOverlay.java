/*
 * Draws a translucent circle around the first item of an osmdroid itemized overlay, then lets the
 * parent draw the markers over it. Items live in a local list; addItem appends and calls populate
 * so the parent re-reads them through size and createItem.
 */
package com.melvitix.core.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapView;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class LocationOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> items;
	private Context context;
	protected Drawable marker;
	/**
	 * Circle radius in meters at the first item's latitude.
	 */
	private int radius = 500;

	public LocationOverlay(Drawable defaultmarker, MapView view) {
		super(defaultmarker, new DefaultResourceProxyImpl(view.getContext()));
		items = new ArrayList<OverlayItem>();
		marker = defaultmarker;
		context = view.getContext();
	}

	public static Paint createCirclePaint() {

		final Paint paint = new Paint();

		paint.setStyle(Paint.Style.FILL);

		// An alpha of 36 out of 255 keeps the fill mostly transparent so the map tiles stay
		// visible.
		paint.setARGB(36, 43, 217, 255);

		paint.setAntiAlias(true);

		return paint;

	}

	public void addItem(OverlayItem item) {
		items.add(item);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean onSnapToItem(int i, int i1, Point point, IMapView imapview) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {

		if (!items.isEmpty() && items.get(0) != null) {
			Projection pj = mapview.getProjection();

			IGeoPoint pt = items.get(0).getPoint();
			Point ptPixel = new Point();
			pj.toPixels(pt, ptPixel);
			// metersToEquatorPixels assumes equator scale, so the meters are divided by
			// cos(latitude); at latitude 60, 500 becomes 1000 before conversion.
			double radiusInPixel = radius
					/ Math.cos(Math.toRadians(pt.getLatitudeE6() / 1E6));
			Paint circlePaint = createCirclePaint();
			canvas.drawCircle(ptPixel.x, ptPixel.y,
					pj.metersToEquatorPixels(Math.round(radiusInPixel)),
					circlePaint);
		}

		// Calling the parent last puts the markers on top of the circle.
		super.draw(canvas, mapview, shadow);

	}
}
