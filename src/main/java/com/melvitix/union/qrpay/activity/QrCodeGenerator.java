package com.melvitix.union.qrpay.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 生成二维码/条形码图片及其Base64串 (页面显示、大图显示、保存到相册)
 */
public class QrCodeGenerator {

	private static final int BAR_WIDTH = 800;
	private static final int BAR_HEIGHT = 200;

	private final Context context;
	/** 生成/保存结果的接收者, 可为 null */
	private final Handler handler;
	/** generateQrCode 最近生成的二维码, 供 saveQrCode 保存 */
	private Bitmap lastQrBitmap;

	public QrCodeGenerator(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 生成边长为 size 的二维码
	 */
	public Bitmap encodeQrCode(String content, int size) throws WriterException {
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		return toBitmap(matrix);
	}

	/**
	 * 生成 CODE 128 条形码
	 */
	public Bitmap encodeBarCode(String content) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, BAR_WIDTH, BAR_HEIGHT);
		return toBitmap(matrix);
	}

	/**
	 * 生成要保存为图片的二维码 (白底, 可存为 JPEG)
	 */
	public Bitmap createQrCodeBitmap(String content, int size) throws WriterException {
		return encodeQrCode(content, size);
	}

	/**
	 * PNG 图片的 Base64 串, bitmap 为 null 时返回 null
	 */
	public String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * 生成二维码, 以消息 2015010901 (arg1 0, obj Base64) 发给 handler
	 */
	public void generateQrCode(String content) throws WriterException {
		lastQrBitmap = encodeQrCode(content, 400);
		sendResult(0, bitmapToBase64(lastQrBitmap));
	}

	/**
	 * 把 generateQrCode 生成的二维码存入相册, 以消息 2015010901 发给 handler: arg1 0 与文件路径, 或 -1 与提示
	 */
	public void saveQrCode() {
		if (lastQrBitmap == null) {
			sendResult(-1, "二维码保存失败！");
			return;
		}
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			File file = new File(dir, "QRCode_" + System.currentTimeMillis() + ".png");
			FileOutputStream stream = new FileOutputStream(file);
			boolean saved = false;
			try {
				lastQrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
				stream.close();
				saved = true;
			} finally {
				if (!saved) {
					try {
						stream.close();
					} catch (IOException ignored) {
					}
					file.delete();
				}
			}
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
			sendResult(0, file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			sendResult(-1, "二维码保存失败！");
		}
	}

	private void sendResult(int code, String text) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = 2015010901;
			msg.arg1 = code;
			msg.obj = text;
			handler.sendMessage(msg);
		}
	}

	private Bitmap toBitmap(BitMatrix matrix) {
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
