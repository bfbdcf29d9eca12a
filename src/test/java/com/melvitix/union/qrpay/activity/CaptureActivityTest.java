package com.melvitix.union.qrpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.raldalia.mobilebank.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Before
	public void setUp() {
		// the phone's media engine knows the beep
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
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
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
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
}
