package com.melvitix.union.qrpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.decoding.BitmapLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiggerCodeActivityTest {

	private static BiggerCodeActivity show(String type, String content) {
		Intent intent = new Intent().putExtra("Type", type).putExtra("content", content);
		BiggerCodeActivity activity = Robolectric.buildActivity(BiggerCodeActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String read(ImageView view) throws Exception {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))))
				.getText();
	}

	private static void broadcast(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void qrShowsSecureAndClosesOnHome() throws Exception {
		BiggerCodeActivity activity = show("qrcode", "6222000011112222");
		assertEquals(View.GONE, activity.findViewById(R.id.biggerBarCode).getVisibility());
		assertEquals("6222000011112222", read((ImageView) activity.findViewById(R.id.iv_big_qr)));
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		assertFalse(activity.isFinishing());
		broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void barcodeShowsGroupedDigitsAndClosesOnScreenOff() throws Exception {
		BiggerCodeActivity activity = show("BARCODE", "622200001111222233");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("6222 0000 1111 2222 33", ((TextView) activity.findViewById(R.id.tv_barcode)).getText().toString());
		assertEquals("622200001111222233", read((ImageView) activity.findViewById(R.id.iv_big_bar)));

		broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(activity.isFinishing());
	}
}
