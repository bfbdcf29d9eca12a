package com.melvitix.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerDetailsTest {
	private ActivityController<BankMapActivity> controller;
	private BankMapActivity map;

	@Before
	public void setUp() throws Exception {
		MapTestSupport.reset();
		Bundle extras = new Bundle();
		extras.putInt("flag", 0);
		controller = MapTestSupport.open(extras);
		map = controller.get();
	}

	@After
	public void tearDown() {
		MapTestSupport.close(controller);
		assertEquals("tile host reached", 0, MapTestSupport.tileRequests.size());
	}

	private TextDisplay openDetails() {
		map.bankInfoLayout.performClick();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertEquals(TextDisplay.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(TextDisplay.class, started).setup().get();
	}

	private static String text(TextDisplay d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void tappedBranchShowsPopupThenItsDetails() {
		assertTrue(MapTestSupport.tap(map, "支行 0001-1"));
		assertEquals(View.VISIBLE, map.popupView.getVisibility());
		assertEquals("支行 0001-1", map.popupTitle.getText().toString());
		assertEquals("营业部1号第1层", map.popupDescription.getText().toString());

		TextDisplay details = openDetails();
		assertEquals(View.GONE, map.popupView.getVisibility());
		assertEquals("支行 0001-1", text(details, R.id.title_tv));
		assertEquals("营业部1号", text(details, R.id.address_tv1));
		assertEquals("第1层", text(details, R.id.address_tv2));
		assertEquals("010-00011", text(details, R.id.phone_tv));
		assertEquals("010-000119", text(details, R.id.fax_tv));
		assertEquals("branch1@0001.example", text(details, R.id.email_tv));
		assertEquals("周一至周五:9:00-17:00\n周六:10:00-16:00", text(details, R.id.misc_tv));
		assertEquals(View.VISIBLE, details.findViewById(R.id.phone_tv).getVisibility());

		details.findViewById(R.id.back).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void tappedAtmShowsOnlyItsAddress() {
		assertTrue(MapTestSupport.tap(map, "ATM 0001-2"));
		TextDisplay details = openDetails();

		assertEquals("ATM 0001-2", text(details, R.id.title_tv));
		assertEquals("自助银行2号", text(details, R.id.address_tv1));
		assertEquals(View.GONE, details.findViewById(R.id.address_tv2).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.phone_tv).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.misc_line).getVisibility());
	}

	@Test
	public void secondTapOnTheSameMarkerClosesThePopupAndLongPressNamesIt() {
		MapTestSupport.tap(map, "支行 0001-2");
		MapTestSupport.tap(map, "支行 0001-2");
		assertEquals(View.GONE, map.popupView.getVisibility());
		MapTestSupport.tap(map, "支行 0001-2");
		assertEquals(View.VISIBLE, map.popupView.getVisibility());

		BankOverlay overlay = MapTestSupport.markers(map);
		new PopupItemListener(map, map.bankList).onItemLongPress(0, overlay.getItem(0));
		assertEquals(overlay.getItem(0).getTitle(), ShadowToast.getTextOfLatestToast());
	}
}
