/*
 * Runs the camera scan screen. Once the preview surface exists and the camera opens, a
 * CaptureHandler drives decoding, and handleDecodeResult beeps, vibrates and returns the text.
 * Every exit uses setResult with a "capture_result" extra, holding either the decoded text or a
 * fixed code from the back, hint or show-QR control. An image returned for request code 100 is
 * decoded on a worker thread by DecodePictureTask, whose failures come back through resultHandler.
 * onResume opens the camera and onPause quits the handler and closes it, so the two stay paired.
 */
package com.melvitix.union.qrpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.camera.CameraManager2;
import com.melvitix.union.qrpay.decoding.BitmapLuminanceSource;
import com.melvitix.union.qrpay.decoding.CaptureHandler;
import com.melvitix.union.qrpay.decoding.InactivityTimer;
import com.melvitix.union.qrpay.view.ViewfinderView;
import com.melvitix.util.RealPathFromUriUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 内部函数的功能包括扫描线程的开启、扫描结果处理、声音和震动的设置、扫描完成动作
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, so the camera opens either in onResume or later
	 * in surfaceCreated, only once a surface is ready.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	protected Context activityContext;
	private ImageView scanQrView, showQrView, openPicView, backView, hintView;
	private LinearLayout bottomBar;
	private TextView tipView;

	private boolean initialized = false;

	public CaptureActivity() {
	}

	/**
	 * Rewinds the beep after each play, so the next start() plays it from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new RewindCompletionListener(this);
	String picturePath;
	Handler resultHandler;

	/**
	 * Any camera open failure returns before a handler is created, so no decoding starts; an
	 * existing handler is reused.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager2.get().openCamera(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	private void playBeepSound() {
		// The player is prepared only once per activity instance. An IOException leaves
		// mediaPlayer null, which makes playBeepAndVibrate skip the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// setDataSource lets the caller close the descriptor as soon as it returns, so the
				// file is closed before prepare.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Result decodeFile(String img) {
		if (!TextUtils.isEmpty(img)) {
			try {
				Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
				hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(img, opts);
				// Sample size targets a decoded height near 200 pixels. A 1000-pixel-high image
				// gives 5, while any height under 200 gives 0 and falls back to 1. BitmapFactory
				// rounds the value down to a power of two, so 5 acts as 4.
				int sampleSize = (int) (opts.outHeight / (float) 200);
				opts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(img, opts);
				BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
				BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
				QRCodeReader reader = new QRCodeReader();
				Result re = reader.decode(bitmap1, hints);
				return re;
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any load or decode failure is printed and reported as null, the same as an empty
			// path.
			return null;
		}
		return null;
	}

	/**
	 * Resets the inactivity timer, beeps and vibrates as the settings allow, then finishes with
	 * the decoded text as capture_result.
	 */
	public void handleDecodeResult(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String result = rawResult.getText().toString();
		Intent resultIntent = new Intent();
		resultIntent.putExtra("capture_result", result);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first callback opens the camera; hasSurface stays true until surfaceDestroyed.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 100: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("正在扫描...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// A missing Intent or URI means nothing was picked, so the dialog closes and the
			// method returns without calling super.
			if (data != null && data.getData() != null) {
				picturePath = RealPathFromUriUtils.resolvePath(this, data.getData());
				// The URI could not be resolved to a file path, so decoding is never attempted.
				if (picturePath == null) {
					progressDialog.dismiss();
					Toast.makeText(this, "打开图片失败", 2000).show();
					super.onActivityResult(requestCode, resultCode, data);
					return;
				} else {
					// Decoding runs off the main thread. The task dismisses the dialog itself,
					// then either finishes this activity or posts a failure message.
					new Thread(new DecodePictureTask(this, progressDialog)).start();
				}
			} else {
				progressDialog.dismiss();
				return;
			}
		}
		// Case 100 falls through to here after starting the task, so super.onActivityResult still
		// runs.
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		// Uses the same "2" as the back control, so the caller sees the back key and that button
		// alike.
		resultIntent.putExtra("capture_result", "2");
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_union);
		bottomBar = (LinearLayout) findViewById(R.id.bottombar);
		tipView = (TextView) findViewById(R.id.tip);

		try {
			// Tag 1 hides the bottom bar and changes the tip text; the default of 0 keeps the
			// normal layout.
			if (this.getIntent().getIntExtra("tag", 0) == 1) {
				bottomBar.setVisibility(View.INVISIBLE);
				tipView.setText("二维码取现");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		backView = (ImageView) findViewById(R.id.back);

		openPicView = (ImageView) (findViewById(R.id.openpic));

		hintView = (ImageView) findViewById(R.id.hint);

		scanQrView = (ImageView) findViewById(R.id.scan_qr);

		showQrView = (ImageView) findViewById(R.id.show_qr);

		activityContext = this;

		// Created on the main thread, so messages posted from DecodePictureTask are handled on
		// that thread.
		resultHandler = new ResultHandler(this, this);

		openPicView.setOnClickListener(new OpenPictureClickListener(this));

		backView.setOnClickListener(new BackClickListener(this));

		hintView.setOnClickListener(new HintClickListener(this));

		showQrView.setOnClickListener(new ShowQrClickListener(this));

		CameraManager2.init(getApplication());// 初始化CameraManager2

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view_union);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		// The handler is quit and dropped before the camera closes, so the next initCamera builds
		// a fresh one.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager2.get().closeCamera();
	}

	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view_union);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// PUSH_BUFFERS is the surface type camera preview needs on old Android versions; newer
			// versions ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes both turn the beep off.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		playBeepSound();
		vibrate = true;

	}

}
