package com.melvitix.customviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomViewsTest {

	@Test
	public void dialogShowsItsTextsAndReportsTheButtonAfterClosing() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicks = new ArrayList<>();
		CustomAlertDialog dialog = new CustomAlertDialogBuilder(activity)
				.setTitle("定位服务未开启")
				.setLeftText("取消")
				.setRightText("设置")
				.setListener(new OnDialogButtonListener() {
					@Override
					public void onLeftClick() {
						clicks.add("left");
					}

					@Override
					public void onRightClick() {
						clicks.add(dialogShowing() ? "right while showing" : "right");
					}
				}).create();
		dialog.show();

		assertEquals("定位服务未开启", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
		assertEquals("设置", ((Button) dialog.findViewById(R.id.btn_right)).getText().toString());
		dialog.findViewById(R.id.btn_right).performClick();
		assertEquals("[right]", clicks.toString());
	}

	private static boolean dialogShowing() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	private static void tap(ZZoomImageView view, long at) {
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void doubleTapZoomsToTwiceAndBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZZoomImageView view = new ZZoomImageView(activity);
		view.setImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		activity.setContentView(view, new FrameLayout.LayoutParams(200, 200));
		shadowOf(Looper.getMainLooper()).idle();

		long now = SystemClock.uptimeMillis();
		tap(view, now);
		tap(view, now + 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(2f, view.getCurrentScale(), 0.01f);

		now = SystemClock.uptimeMillis();
		tap(view, now);
		tap(view, now + 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1f, view.getCurrentScale(), 0.01f);

		view.setZoomEnabled(false);
		now = SystemClock.uptimeMillis();
		tap(view, now);
		tap(view, now + 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1f, view.getCurrentScale(), 0.01f);
	}

	@Test
	public void tapReachesTheClickListenerWhileZoomIsOff() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ZZoomImageView view = new ZZoomImageView(activity);
		activity.setContentView(view, new FrameLayout.LayoutParams(200, 200));
		List<String> clicks = new ArrayList<>();
		view.setOnClickListener(v -> clicks.add("click"));
		view.setZoomEnabled(false);
		shadowOf(Looper.getMainLooper()).idle();

		tap(view, SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("[click]", clicks.toString());
	}
}
