/*
 * Shows the code from the launching intent full screen. The "Type" extra picks the layout: a QR
 * image in portrait, or a bar code with grouped digits in landscape. onCreate sets qrContent,
 * codeBitmapMaker and the image view, then posts message 1 or 2 to BiggerCodeHandler, which reads
 * those fields to draw the bitmap. A SystemEventReceiver registered in onResume closes the screen
 * on screen on/off or the home key. Tapping the image also closes it.
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

/**
 * 展现QR二维码或者条形码
 * 
 */
public class BiggerCodeActivity extends Activity implements View.OnClickListener {

	ImageView qrImageView, barImageView;
	String qrContent;
	QrCodeGenerator codeBitmapMaker;
	private Handler uiHandler = new BiggerCodeHandler(this);

	private SystemEventReceiver receiver = null;
	private TextView barcodeText;
	String codeType;

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_big_qr) {
			finish();
		} else if (view.getId() == R.id.iv_big_bar) {
			finish();
		}

	}

	/**
	 * 分割字符串，每4位之间加一个空格
	 * 
	 * @param str
	 * @return
	 */
	private String groupDigits(String str) {
		// Example: "123456789" gives "1234 5678 9". A group gets a trailing space only when more
		// characters follow, so "12345678" gives "1234 5678".
		String result = "";
		for (int i = 0; i < str.length(); i += 4) {
			if (i + 4 < str.length()) {
				result += str.substring(i, i + 4) + " ";
			} else
				result += str.substring(i, str.length());
		}
		return result;
	}

	/**
	 * 注册屏幕监听
	 * 
	 * @param context
	 */
	private void registerScreenReceiver(Context context) {
		// Returns early, so repeated onResume calls register at most one receiver.
		if (receiver != null)
			return;
		receiver = new SystemEventReceiver(this);
		IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 取消注册的屏幕监听
	 * 
	 * @param context
	 */
	private void unregisterScreenReceiver(Context context) {
		if (receiver != null)
			context.unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 是否去掉原来
														// Activity的标题栏(应用程序的名字)

		try {
			qrContent = this.getIntent().getStringExtra("content");// 二维码内容
			codeType = this.getIntent().getStringExtra("Type");// 二维码显示的类型，需要根据type决定是显示QR 还是BAR。大小Image展示的格式也不同。
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The match ignores case, so "qrcode" also picks the portrait QR layout; any other type is
		// treated as a bar code.
		if (codeType.toUpperCase().equals("QRCODE")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		setContentView(R.layout.union_bigger_code);
		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		codeBitmapMaker = new QrCodeGenerator(this, null);
		if (codeType.toUpperCase().equals("QRCODE")) {
			findViewById(R.id.biggerQrCode).setVisibility(View.VISIBLE);
			findViewById(R.id.biggerBarCode).setVisibility(View.GONE);
			qrImageView = (ImageView) findViewById(R.id.iv_big_qr);
			qrImageView.setOnClickListener(this);
			// Bitmap creation is posted to the handler, so it runs on the main thread after
			// onCreate returns rather than inside it.
			uiHandler.sendEmptyMessage(1);
		} else {
			findViewById(R.id.biggerBarCode).setVisibility(View.VISIBLE);
			findViewById(R.id.biggerQrCode).setVisibility(View.GONE);
			barImageView = (ImageView) findViewById(R.id.iv_big_bar);
			barImageView.setOnClickListener(this);
			barcodeText = (TextView) findViewById(R.id.tv_barcode);
			barcodeText.setText(groupDigits(qrContent));
			uiHandler.sendEmptyMessage(2);
		}
	};

	protected void onDestroy() {
		unregisterScreenReceiver(this);
		super.onDestroy();
	}

	protected void onPause() {
		// Passing 0, 0 turns off the enter and exit animations for this screen.
		overridePendingTransition(0, 0);
		super.onPause();
	}

	protected void onResume() {
		overridePendingTransition(0, 0);
		super.onResume();
		registerScreenReceiver(this);
	}
}
