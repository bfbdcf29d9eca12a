package com.melvitix.union.qrpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.camera.CameraManager2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	private ActivityController<CaptureActivity> controller;

	@Before
	public void setUp() {
		// the phone's media engine knows the beep
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private static Bitmap drawQr(String text, int size) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		return b;
	}

	private static void waitFinished(Activity a) throws InterruptedException {
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void galleryImageDecodesToItsText() throws Exception {
		CaptureActivity activity = controller.get();
		activity.findViewById(R.id.openpic).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File png = new File(activity.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			drawQr("upi://pay?no=6222000011112222&amt=12.50", 300).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		waitFinished(activity);

		assertTrue(activity.isFinishing());
		assertEquals("upi://pay?no=6222000011112222&amt=12.50",
				shadowOf(activity).getResultIntent().getStringExtra("capture_result"));
	}

	@Test
	public void cameraFrameDecodesAndBeeps() throws Exception {
		CaptureActivity activity = controller.get();
		SurfaceView preview = activity.findViewById(R.id.preview_view_union);
		activity.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(CameraManager2.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// a preview frame (NV21): the Y plane is the QR's luminance, chroma neutral
		int side = Math.min(size.width, size.height) - 40;
		Bitmap qr = drawQr("pay:7788", side);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0x80);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) {
				int qx = x - 20, qy = y - 20;
				boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.getPixel(qx, qy) == 0xFF000000;
				frame[y * size.width + x] = (byte) (dark ? 0x10 : 0xF0);
			}
		shadowOf(camera).invokePreviewCallback(frame);
		waitFinished(activity);

		assertEquals("pay:7788", shadowOf(activity).getResultIntent().getStringExtra("capture_result"));
		MediaPlayer beep = ReflectionHelpers.getField(activity, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
	}

	@Test
	public void galleryImageWithoutCodeKeepsScreenOpen() throws Exception {
		CaptureActivity activity = controller.get();
		File png = new File(activity.getCacheDir(), "plain.png");
		Bitmap plain = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		plain.eraseColor(0xFFFFFFFF);
		try (FileOutputStream out = new FileOutputStream(png)) {
			plain.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("解析图片失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void buttonsAndBackReturnTheirCodes() {
		int[] buttons = { R.id.hint, R.id.show_qr, R.id.back };
		String[] codes = { "0", "1", "2" };
		for (int i = 0; i < buttons.length; i++) {
			ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
			c.get().findViewById(buttons[i]).performClick();
			assertTrue(c.get().isFinishing());
			assertEquals(codes[i], shadowOf(c.get()).getResultIntent().getStringExtra("capture_result"));
			c.pause().stop().destroy();
		}
		controller.get().onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertEquals("2", shadowOf(controller.get()).getResultIntent().getStringExtra("capture_result"));
	}
}
