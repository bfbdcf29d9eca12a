/*
 * Seeks the beep player back to the start after each playback, so the next start() replays it.
 */
package com.melvitix.union.qrpay.activity;

import android.media.MediaPlayer;

/**
 * 播放完倒退回开头
 */
class RewindCompletionListener implements MediaPlayer.OnCompletionListener {
	final CaptureActivity activity;

	RewindCompletionListener(CaptureActivity captureActivity) {
		this.activity = captureActivity;
	}

	public void onCompletion(MediaPlayer mp) {
		mp.seekTo(0);
	}
}
