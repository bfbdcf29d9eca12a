/*
 * Extends the osmdroid icon overlay with a focused marker, a color, three Paint objects and a
 * tapped-item index used for highlighting. The short constructor supplies the library's default
 * marker plus sentinel values. The long constructor turns those sentinels into a default focused
 * drawable and a white color. Taps go through onSingleTapUpHelper, which records the index and
 * asks the map to redraw when highlighting is on, then defers to the gesture listener, while
 * drawing is left to the parent class.
 */
package com.melvitix.core.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class IconItemOverlay<Item extends OverlayItem> extends ItemizedIconOverlay<Item> {
	protected static final int defaultColor = Color.rgb(0xFF, 0xFF, 0xFF);

	private final Point tempPoint = new Point();

	private final Rect tempRect = new Rect();
	protected final Paint plainPaint;
	protected final Paint smallTextPaint;
	protected final Paint largeTextPaint;
	/**
	 * Integer.MIN_VALUE means no item is tapped; the constructor and resetTappedIndex both set it.
	 */
	protected int tappedIndex;

	protected Drawable focusedMarker;

	protected final int color;
	private Context context;

	protected boolean showHighlight;

	private final String unknownText;

	public IconItemOverlay(final Context context, final List<Item> aList,
			final ItemizedIconOverlay.OnItemGestureListener<Item> aOnItemGestureListener,
			final ResourceProxy pResourceProxy) {
		// Passing null and Integer.MIN_VALUE makes the other constructor choose the default
		// focused marker and color; the context is stored only after that call returns.
		this(aList, pResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default), null, Integer.MIN_VALUE,
				aOnItemGestureListener, pResourceProxy);
		this.context = context;
	}

	public IconItemOverlay(final List<Item> aList, Drawable aMarker, final Drawable pFocusedMarker,
			final int aColor, final ItemizedIconOverlay.OnItemGestureListener<Item> aOnItemGestureListener,
			final ResourceProxy pResourceProxy) {
		super(aList, aMarker, aOnItemGestureListener, pResourceProxy);
		// mResourceProxy is filled in by the super call, so this lookup must come after it.
		unknownText = mResourceProxy.getString(ResourceProxy.string.unknown);

		// Setup the focused drawable.
		if (pFocusedMarker == null) {
			// The base focused drawable is bounded so that its bottom center sits on the item's
			// point.
			this.focusedMarker = boundToHotspot(
					mResourceProxy.getDrawable(ResourceProxy.bitmap.marker_default_focused_base),
					OverlayItem.HotspotPlace.BOTTOM_CENTER);
		} else {
			this.focusedMarker = pFocusedMarker;
		}

		// Set the color.
		this.color = (aColor == Integer.MIN_VALUE ? defaultColor : aColor);

		plainPaint = new Paint();

		smallTextPaint = new Paint();
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize(20);

		largeTextPaint = new Paint();
		largeTextPaint.setFakeBoldText(true);
		largeTextPaint.setAntiAlias(true);
		largeTextPaint.setTextSize(25);

		this.resetTappedIndex();
	}

	/**
	 * Reset the tapped index so that no previously tapped item is tracked.
	 */
	public void resetTappedIndex() {
		this.tappedIndex = Integer.MIN_VALUE;
	}

	public void setShowHighlight(boolean value) {
		this.showHighlight = value;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	@Override
	protected boolean onSingleTapUpHelper(int index, final Item item, MapView mapView) {
		if (showHighlight) {
			// postInvalidate queues a redraw and, unlike invalidate, may be called from a thread
			// other than the UI thread.
			this.tappedIndex = index;
			mapView.postInvalidate();
		}

		return mOnItemGestureListener.onItemSingleTapUp(index, item);
	}
}
