package com.melvitix.union.qrpay.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.raldalia.mobilebank.R;
import com.melvitix.union.qrpay.activity.CaptureActivity;
import com.melvitix.union.qrpay.camera.CameraManager2;
import com.melvitix.union.qrpay.view.ViewfinderCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 扫描界面的消息处理: 开始预览, 把预览帧交给解码线程, 解码成功后交给界面
 */
public final class CaptureHandler extends Handler {

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private boolean running;

	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// 未指定格式时识别所有格式
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(activity.getViewfinderView()));
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);
		running = true;
		CameraManager2.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode_succeeded) {
			running = false;
			activity.handleDecodeResult((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// 没有识别出来, 再取一帧
			restartPreviewAndDecode();
		}
	}

	private void restartPreviewAndDecode() {
		if (running) {
			CameraManager2.get().requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	public void quit() {
		running = false;
		CameraManager2.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
