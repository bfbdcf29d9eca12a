package com.melvitix.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Spinner;

import com.melvitix.core.support.SystemHelper;
import com.melvitix.core.support.LocationOverlay;
import com.raldalia.mobilebank.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankMapActivityTest {
	private ActivityController<BankMapActivity> controller;

	@Before
	public void setUp() throws Exception {
		MapTestSupport.reset();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			MapTestSupport.close(controller);
		}
		assertEquals("tile host reached", 0, MapTestSupport.tileRequests.size());
	}

	private static Bundle flag(int flag) {
		Bundle b = new Bundle();
		b.putInt("flag", flag);
		return b;
	}

	@Test
	public void showsTheServersPointsAroundTheConfiguredCentre() throws Exception {
		MapTestSupport.location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		controller = MapTestSupport.open(flag(0));
		BankMapActivity a = controller.get();

		assertEquals(6, a.bankList.size());
		IGeoPoint centre = a.mapView.getMapCenter();
		// The configured centre, or the first point when the list came in before the map was set up.
		assertEquals(39.9087, centre.getLatitudeE6() / 1E6, 0.003);
		assertEquals(116.3975, centre.getLongitudeE6() / 1E6, 0.003);
		assertEquals(Arrays.asList("支行 0001-1", "ATM 0001-1", "支行 0001-2", "ATM 0001-2",
				"支行 0001-3", "ATM 0001-3"), MapTestSupport.titles(a));
		assertEquals("100000000001-1", MapTestSupport.markers(a).getItem(0).getUid());
	}

	@Test
	public void givenPointCentresTheMapAndOpensItsPopup() throws Exception {
		Bundle extras = flag(1);
		// The first branch of the stand-in server's list, as the bank page passes it.
		extras.putString("csii__maplat", "39.908700");
		extras.putString("csii__maplon", "116.399500");
		controller = MapTestSupport.open(extras);
		BankMapActivity a = controller.get();

		IGeoPoint centre = a.mapView.getMapCenter();
		assertEquals(39.9087, centre.getLatitudeE6() / 1E6, 0.0005);
		assertEquals(116.3995, centre.getLongitudeE6() / 1E6, 0.0005);
		assertTrue(a.mapView.getZoomLevel() >= 17);
		assertEquals(android.view.View.VISIBLE, a.popupView.getVisibility());
		assertEquals("支行 0001-1", a.popupTitle.getText().toString());
	}

	@Test
	public void emptyPointListTellsTheUserTheMapIsUnavailable() throws Exception {
		SystemHelper.cachedForms = new ArrayList<com.melvitix.core.support.FormData>();
		controller = MapTestSupport.open(flag(0));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(org.robolectric.Shadows.shadowOf(dialog).getMessage().toString().startsWith("获取不到地图数据"));
		assertEquals(null, MapTestSupport.markers(controller.get()));
	}

	@Test
	public void filterSpinnerKeepsOnlyTheChosenKind() throws Exception {
		controller = MapTestSupport.open(flag(0));
		BankMapActivity a = controller.get();
		Spinner sort = (Spinner) a.findViewById(R.id.sort_spinner);

		sort.setSelection(1);
		MapTestSupport.settle(a);
		assertEquals("atm", a.bankType);
		assertEquals(Arrays.asList("ATM 0001-1", "ATM 0001-2", "ATM 0001-3"), MapTestSupport.titles(a));

		sort.setSelection(2);
		MapTestSupport.settle(a);
		assertEquals(Arrays.asList("支行 0001-1", "支行 0001-2", "支行 0001-3"), MapTestSupport.titles(a));

		sort.setSelection(0);
		MapTestSupport.settle(a);
		assertEquals(6, MapTestSupport.titles(a).size());
	}

	@Test
	public void typeFromTheIntentPresetsTheFilter() throws Exception {
		Bundle extras = flag(3);
		extras.putString("csii__maptype", "branch");
		controller = MapTestSupport.open(extras);
		BankMapActivity a = controller.get();

		assertEquals(2, ((Spinner) a.findViewById(R.id.sort_spinner)).getSelectedItemPosition());
		assertEquals(Arrays.asList("支行 0001-1", "支行 0001-2", "支行 0001-3"), MapTestSupport.titles(a));
	}

	@Test
	public void tileSpinnerSwitchesRoadSatelliteHybrid() throws Exception {
		controller = MapTestSupport.open(flag(0));
		BankMapActivity a = controller.get();
		Spinner tiles = (Spinner) a.findViewById(R.id.bank_spinner);

		tiles.setSelection(1);
		MapTestSupport.settle(a);
		assertEquals("Google Maps2", a.mapView.getTileProvider().getTileSource().name());
		tiles.setSelection(2);
		MapTestSupport.settle(a);
		assertEquals("Google Maps1", a.mapView.getTileProvider().getTileSource().name());
		tiles.setSelection(0);
		MapTestSupport.settle(a);
		assertEquals("Google Maps0", a.mapView.getTileProvider().getTileSource().name());
	}

	@Test
	public void locateMeMovesTheMapAndThePositionOverlayToTheFix() throws Exception {
		controller = MapTestSupport.open(flag(0));
		BankMapActivity a = controller.get();

		MapTestSupport.location().simulateLocation(MapTestSupport.fix(39.9200, 116.4100));
		MapTestSupport.settle(a);
		a.findViewById(R.id.map_location).performClick();
		MapTestSupport.settle(a);

		IGeoPoint centre = a.mapView.getMapCenter();
		assertEquals(39.9200, centre.getLatitudeE6() / 1E6, 0.0005);
		assertEquals(116.4100, centre.getLongitudeE6() / 1E6, 0.0005);
		LocationOverlay me = null;
		for (Overlay o : a.mapView.getOverlays()) {
			if (o instanceof LocationOverlay) {
				me = (LocationOverlay) o;
			}
		}
		assertNotNull(me);
		assertEquals("我在这", me.getItem(0).getTitle());
		assertEquals(39.9200, me.getItem(0).getPoint().getLatitudeE6() / 1E6, 0.0001);
		assertTrue(a.initialized);
	}

	@Test
	public void lastKnownFixCentresTheMapWithThePositionOverlay() throws Exception {
		MapTestSupport.location().setLastKnownLocation(LocationManager.GPS_PROVIDER,
				MapTestSupport.fix(39.9150, 116.4050));
		controller = MapTestSupport.open(flag(0));
		BankMapActivity a = controller.get();

		assertTrue(a.hasLocation);
		assertEquals(39.9150, a.myLocationOverlay.getItem(0).getPoint().getLatitudeE6() / 1E6, 0.0001);
		assertTrue(a.mapView.getOverlays().contains(a.myLocationOverlay));
		assertEquals(116.4050, a.mapView.getMapCenter().getLongitudeE6() / 1E6, 0.003);
	}

	@Test
	public void gpsSwitchedOffAfterAFixLeavesTheMapWhereItWas() throws Exception {
		controller = MapTestSupport.open(flag(0));
		BankMapActivity a = controller.get();
		MapTestSupport.location().simulateLocation(MapTestSupport.fix(39.9200, 116.4100));
		MapTestSupport.settle(a);
		IGeoPoint before = a.mapView.getMapCenter();

		MapTestSupport.location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		MapTestSupport.settle(a);

		assertEquals(before.getLatitudeE6(), a.mapView.getMapCenter().getLatitudeE6());
		assertFalse(a.isFinishing());
	}
}
