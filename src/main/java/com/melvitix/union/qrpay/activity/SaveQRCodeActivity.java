/*
 * Builds the personal payee screen. onCreate splits the "PayeeData" extra into account number,
 * name and department for display, passes it through DesEdeCipher.encrypt3Des, and shows the
 * result as a QR code. showQrCode loads a logo scaled to 40 pixels into logoBitmap before calling
 * encodeQrCode, which reads that field to paint the logo over the code's centre. saveBytesToFile
 * writes a byte array to local storage.
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldalia.mobilebank.R;
import com.melvitix.util.DesEdeCipher;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 个人收款码界面
 * 
 * 
 */
public class SaveQRCodeActivity extends Activity {

	private String payeeData;
	// 二维码实例对象
	Bitmap qrBitmap;
	/**
	 * Requested QR size in pixels; the bitmap takes whatever size the returned matrix has.
	 */
	private int qrWidth = 300;
	private int qrHeight = 300;
	private Bitmap logoBitmap;
	private TextView savePlaceView;
	private ImageView codeImageView;
	String accountNo;

	public Bitmap encodeQrCode(String barcodeContents) throws WriterException {

		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		// Level M lets a reader recover about 15% of the codewords, which is the room the centre
		// logo uses.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
		BitMatrix matrix = qrCodeWriter.encode(barcodeContents, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		int w = width / 2;
		int h = height / 2;
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				// 该位置用于存放图标
				if (x > w - 20 && x < w + 20 && y > h - 20 && y < h + 20) {
					// Fills a 39-pixel square around the centre. For a 300-pixel matrix, w is 150,
					// so x runs from 131 to 169 and reads logo columns 1 to 39 of the 40-pixel
					// logo.
					pixels[offset + x] = logoBitmap.getPixel(x - w + 20, y - h + 20);
				} else {
					// Set modules become opaque black and all others opaque white.
					pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
				}
			}
		}
		// 创建空图
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 保存byte数组为文件 (本地存储)
	 * 
	 * @param b
	 * @param dirPath
	 * @param fileName
	 * @return
	 */
	public boolean saveBytesToFile(byte[] b, String dirPath, String fileName) {
		FileOutputStream fos = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {// 判断文件目录是否存在
				dir.mkdirs();
			}
			// The name is joined without a separator, so dirPath must already end with one.
			File file = new File(dirPath + fileName);
			if (file.exists()) {
				// Any existing file is removed first, so the new bytes replace it.
				file.delete();
			}
			fos = new FileOutputStream(file);
			fos.write(b);
			fos.flush();
			// The finally block still closes the stream after this return; a close failure is
			// printed but does not change the result.
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 生成并显示QR二维码，加上图标
	 * @param payeeData
	 */
	public void showQrCode(String payeeData) {
		try {
			// Null or empty data shows no code.
			if (payeeData != null && !"".equals(payeeData) && payeeData.length() >= 1) {// 判断字符串非空
				InputStream is = getAssets().open("pmbweb/css/images/icon/user.png");// 头像
				try {
					logoBitmap = BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
				// The scale factors bring any logo size to 40 by 40, large enough for the window
				// encodeQrCode reads from it.
				Matrix matrix = new Matrix();
				// 将图标缩放为40x40
				matrix.setScale(40.0f / logoBitmap.getWidth(), 40.0f / logoBitmap.getHeight());
				logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoBitmap.getWidth(), logoBitmap.getHeight(), matrix, false);
				// 生成二维码
				qrBitmap = encodeQrCode(new String(payeeData.getBytes(), "utf-8"));
				codeImageView.setImageBitmap(qrBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saveqrcode);
		TextView accountNameView = (TextView) findViewById(R.id.accountname);
		TextView accountNoView = (TextView) findViewById(R.id.accountno);
		TextView depatView = (TextView) findViewById(R.id.depat);
		savePlaceView = (TextView) findViewById(R.id.saveplace);
		codeImageView = (ImageView) findViewById(R.id.codeiamge);
		Intent intent = getIntent();// 参数传递

		try {
			payeeData = intent.getStringExtra("PayeeData");

			// Splits on ':' and skips empty tokens. For "x:123:Name:y:Sales", the first and fourth
			// tokens are dropped, and the screen shows 123 as the account, Name as the name and
			// Sales as the department.
			StringTokenizer st = new StringTokenizer(payeeData.toString().trim(), ":");
			st.nextToken();
			accountNo = st.nextToken();
			accountNoView.setText(accountNo);// 账号
			accountNameView.setText(st.nextToken());// 姓名
			st.nextToken();
			depatView.setText(st.nextToken());
			// The QR code shows this call's output, not the raw extra.
			payeeData = DesEdeCipher.encrypt3Des(payeeData);// 加密

		} catch (Exception e) {
			e.printStackTrace();
		}
		showQrCode(payeeData);// 显示二维码
		findViewById(R.id.saveimage).setOnClickListener(new SaveImageClickListener(this));
	}
}
