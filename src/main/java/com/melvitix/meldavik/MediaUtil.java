/*
 * Plays one raw sound resource at a time through a shared instance and holds audio focus while it
 * plays. play stops and releases any earlier player before creating a new one. playNotice maps
 * liveness prompt codes to raw sounds, and release frees the player and gives focus back.
 */
package com.melvitix.meldavik;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.raldalia.mobilebank.R;

public final class MediaUtil {
    MediaUtil() {
    }

    /**
     * INSTANCE is created when getInstance first touches this class, and JVM class initialisation
     * makes that creation happen exactly once.
     */
    private static class InstanceHolder {
        static final MediaUtil INSTANCE = new MediaUtil();

        private InstanceHolder() {
        }
    }

    /**
     * @return the singleton instance
     */
    public static MediaUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MediaPlayer mMediaPlayer = null;

    private AudioManager mAudioManager = null;

    /**
     * The same listener object is used for requesting and for abandoning focus, because
     * abandonAudioFocus matches the request by listener. Focus changes themselves are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener mFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };

    public void play(Context context, int resID) {
        // Only one player exists at a time, so a sound still playing is cut off when the next one
        // starts.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        AudioManager am = (AudioManager) context.getApplicationContext()
                .getSystemService(
                        Context.AUDIO_SERVICE);
        mAudioManager = am;
        am.requestAudioFocus(mFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mMediaPlayer = MediaPlayer.create(context, resID);
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Gives focus back when the clip ends naturally; a clip stopped by release has its
                // focus abandoned in release instead.
                am.abandonAudioFocus(mFocusListener);
            }
        });
        mMediaPlayer.start();
    }

    public void playNotice(Context context, int state) {
        // Codes match the prompts passed to MeldaVikLiveActivity.onLiving. Code 11, code 21 and
        // any unlisted value play nothing and leave the current sound running.
        switch (state) {
        case 1:// 1 请眨眨眼
            play(context, R.raw.tc_blink);
            break;
        case 2:// 2 请张张嘴
            play(context, R.raw.tc_mouth);
            break;
        case 3:// 3 请转转头
            play(context, R.raw.tc_turn);
            break;
        case 4:// 4 请上下点头。
            play(context, R.raw.tc_nod);
            break;
        case 5:// 5 请左转
            play(context, R.raw.tc_turn_left);
            break;
        case 6:// 6 请右转
            play(context, R.raw.tc_turn_right);
            break;
        case 7:// 7 请抬头
            play(context, R.raw.tc_nod_up);
            break;
        case 8:// 8 请低头
            play(context, R.raw.tc_nod_down);
            break;
        case 9:// 9 请向前靠近一点
            play(context, R.raw.tc_closer);
            break;
        case 10:// 10 请向后远离一点
            play(context, R.raw.tc_futher);
            break;
        case 12:// 12 请直视摄像头
            play(context, R.raw.tc_front);
            break;
        default:
            break;
        }
    }

    /**
     * 建议在activity的onStop()调用，或者使用完毕后调用
     */
    public void release() {
        // Nulling the field lets a later play create a fresh player, and a second call skips the
        // player entirely.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mFocusListener);
        }
    }
}
