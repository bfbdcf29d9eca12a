package com.melvitix.core.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvitix.core.support.SystemHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.http.HttpClientFactory;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Starts the map screen against the stand-in server and waits for it the way a user would. */
public final class MapTestSupport {
	/** Tile fetches the map tried; the hard-coded tile host is never reached from a test. */
	static final List<String> tileRequests = new ArrayList<String>();

	private MapTestSupport() {
	}

	public static void reset() throws Exception {
		stubserver.StubServer.start();
		SystemHelper.cachedForms = null;
		tileRequests.clear();
		// As on a phone without data: the map's tile downloader stays idle.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HttpClientFactory.setFactoryInstance(() -> {
			tileRequests.add(Thread.currentThread().getName());
			throw new IllegalStateException("no tile host in tests");
		});
	}

	public static ShadowLocationManager location() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE));
	}

	public static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	static ActivityController<BankMapActivity> open(android.os.Bundle extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankMapActivity.class);
		intent.putExtras(extras);
		return open(intent);
	}

	public static ActivityController<BankMapActivity> open(Intent intent) throws Exception {
		ActivityController<BankMapActivity> c = Robolectric.buildActivity(BankMapActivity.class, intent).setup();
		BankMapActivity a = c.get();
		for (int i = 0; i < 100 && SystemHelper.cachedForms == null; i++) {
			Thread.sleep(50);
		}
		settle(a);
		return c;
	}

	/** Runs queued UI work and waits until the map has stopped moving and refreshed its points. */
	public static void settle(BankMapActivity a) throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int k = 0; k < 60 && a.timer != null; k++) {
				Thread.sleep(50);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the screen's frames for this long, 60 a second, as a phone does: the map's scrolls move on while it draws. */
	public static void frames(BankMapActivity a, long millis) throws InterruptedException {
		View screen = a.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(canvas);
			Thread.sleep(16);
		}
		settle(a);
	}

	/** Taps the marker with this title where it stands on the screen. */
	public static boolean tap(BankMapActivity a, String title) {
		// As on the screen: the markers have been drawn before the finger comes down.
		a.mapView.draw(new Canvas(Bitmap.createBitmap(a.mapView.getWidth(), a.mapView.getHeight(),
				Bitmap.Config.ARGB_8888)));
		BankOverlay overlay = markers(a);
		for (int i = 0; i < overlay.size(); i++) {
			OverlayItem item = overlay.getItem(i);
			if (title.equals(item.getTitle())) {
				Point p = a.mapView.getProjection().toPixels(item.getPoint(), null);
				long now = SystemClock.uptimeMillis();
				MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 4, 0);
				return overlay.onSingleTapConfirmed(e, a.mapView);
			}
		}
		throw new AssertionError("no marker " + title);
	}

	public static void close(ActivityController<BankMapActivity> c) {
		if (c.get().timer != null) {
			c.get().timer.cancel();
			c.get().timer = null;
		}
		c.pause().stop().destroy();
	}

	static BankOverlay markers(BankMapActivity a) {
		BankOverlay found = null;
		for (Overlay o : a.mapView.getOverlays()) {
			if (o instanceof BankOverlay) {
				found = (BankOverlay) o;
			}
		}
		return found;
	}

	public static List<String> titles(BankMapActivity a) {
		List<String> titles = new ArrayList<String>();
		BankOverlay overlay = markers(a);
		for (int i = 0; overlay != null && i < overlay.size(); i++) {
			OverlayItem item = overlay.getItem(i);
			titles.add(item.getTitle());
		}
		return titles;
	}
}
