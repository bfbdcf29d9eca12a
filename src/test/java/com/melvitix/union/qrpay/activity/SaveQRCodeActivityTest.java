package com.melvitix.union.qrpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.decoding.BitmapLuminanceSource;
import com.melvitix.util.DesEdeCipher;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveQRCodeActivityTest {

	@Test
	public void payeeCodeHoldsEncryptedDataAndIsSaved() throws Exception {
		String payee = "P:6222000011112222:张三:01:城东支行";
		Intent intent = new Intent().putExtra("PayeeData", payee);
		SaveQRCodeActivity activity = Robolectric.buildActivity(SaveQRCodeActivity.class, intent).setup().get();

		assertEquals("6222000011112222", ((TextView) activity.findViewById(R.id.accountno)).getText().toString());
		assertEquals("张三", ((TextView) activity.findViewById(R.id.accountname)).getText().toString());
		assertEquals("城东支行", ((TextView) activity.findViewById(R.id.depat)).getText().toString());

		String text = new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(activity.qrBitmap)))).getText();
		assertEquals(payee, DesEdeCipher.decrypt3Des(text));

		activity.findViewById(R.id.saveimage).performClick();
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"6222000011112222_收款码.png");
		assertTrue(saved.length() > 0);
		assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
	}
}
