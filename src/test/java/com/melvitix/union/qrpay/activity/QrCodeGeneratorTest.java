package com.melvitix.union.qrpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.melvitix.union.qrpay.decoding.BitmapLuminanceSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrCodeGeneratorTest {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	private static Result read(Bitmap bitmap) throws Exception {
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
	}

	@Test
	public void pageImagesDecodeToTheirContent() throws Exception {
		QrCodeGenerator generator = new QrCodeGenerator(RuntimeEnvironment.getApplication(), null);
		String qr = generator.bitmapToBase64(generator.encodeQrCode("6222000011112222", 400));
		byte[] png = Base64.decode(qr, Base64.DEFAULT);
		Result qrResult = read(BitmapFactory.decodeByteArray(png, 0, png.length));
		assertEquals(BarcodeFormat.QR_CODE, qrResult.getBarcodeFormat());
		assertEquals("6222000011112222", qrResult.getText());

		Result bar = read(generator.encodeBarCode("6222000011112222"));
		assertEquals(BarcodeFormat.CODE_128, bar.getBarcodeFormat());
		assertEquals("6222000011112222", bar.getText());
	}

	@Test
	public void generatedCodeIsSentThenSaved() throws Exception {
		QrCodeGenerator generator = new QrCodeGenerator(RuntimeEnvironment.getApplication(), handler);
		generator.saveQrCode();
		generator.generateQrCode("pay:42");
		generator.saveQrCode();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(3, replies.size());
		assertEquals(2015010901, replies.get(0).what);
		assertEquals(-1, replies.get(0).arg1);
		assertEquals(0, replies.get(1).arg1);
		byte[] png = Base64.decode((String) replies.get(1).obj, Base64.DEFAULT);
		assertEquals("pay:42", read(BitmapFactory.decodeByteArray(png, 0, png.length)).getText());
		assertEquals(0, replies.get(2).arg1);
		assertTrue(new File((String) replies.get(2).obj).length() > 0);
	}
}
