package com.sa.itoken;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * showTokenValueUI 가 여는 OTP 화면: 토큰의 현재 OTP 를 숫자 이미지 6개(getOTPValue)로,
 * 남은 시간을 초로 보여주고 1초마다 갱신한다. 토큰 경로는 EXTRA_TOKEN_ID 로 받는다.
 */
public class iTokenOTPActivity extends Activity {

	static final String EXTRA_TOKEN_ID = "tokenID";

	private final iTokenOTPIntrf intrf = new iTokenOTPIntrf();
	private final ImageView[] digitViews = new ImageView[intrf.valueNumber];
	private TextView remainView;
	private final Handler refreshHandler = new Handler();
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			showTokenValue();
			refreshHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intrf.fullPath = getIntent().getStringExtra(EXTRA_TOKEN_ID);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		LinearLayout digits = new LinearLayout(this);
		digits.setGravity(Gravity.CENTER);
		for (int i = 0; i < digitViews.length; i++) {
			digitViews[i] = new ImageView(this);
			digits.addView(digitViews[i]);
		}
		remainView = new TextView(this);
		remainView.setGravity(Gravity.CENTER);
		root.addView(digits);
		root.addView(remainView);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshHandler.post(refresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		refreshHandler.removeCallbacks(refresh);
	}

	void showTokenValue() {
		String[] images = intrf.getOTPValue();
		if (images == null) {
			remainView.setText(intrf.lastError());
			return;
		}
		for (int i = 0; i < digitViews.length; i++) {
			byte[] png = Base64.decode(images[i], Base64.DEFAULT);
			Bitmap digit = BitmapFactory.decodeByteArray(png, 0, png.length);
			digitViews[i].setImageBitmap(digit);
		}
		remainView.setText(intrf.getNativeOTPRemainTime(intrf.fullPath) + "s");
	}
}
