/*
 * Runs a face liveness check on a camera view and returns the outcome to the calling activity.
 * onCreate builds a CameraFaceConfig from a fixed XML string, registers this activity as the
 * view's callback and starts a looping scan-line animation. The view drives the screen from then
 * on: onLiving shows and optionally speaks prompts, onProgress updates the ring, and onTake plays
 * a success sound. onResult or onLivingError end the check through setResultCode, which sets the
 * activity result and finishes. The code is 0 with a Base64 image, 1 for unknown errors, 2 for
 * cancel, or 11, 13 or 14 for timeouts.
 */
package com.melvitix.meldavik;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldalia.mobilebank.R;
import com.melvitix.util.Base64Codec;
import com.meldavik.phoneface.model.LiveCode;
import com.meldavik.phoneface.model.result.Result;
import com.meldavik.phoneface.ui.config.CameraFaceCallback;
import com.meldavik.phoneface.ui.config.CameraFaceConfig;
import com.meldavik.phoneface.ui.view.CameraSurfaceView;
import com.meldavik.utils.CommonUtil;
import com.meldavik.utils.Logs;

import java.util.List;

public class MeldaVikLiveActivity extends Activity implements CameraFaceCallback {

    private static final String TAG = MeldaVikLiveActivity.class.getSimpleName();

    /**
     * 检活普通参数
     */
    private final static String DEFAULT_EDITPARAMS = "<param>"
            + "<imgWidth>480</imgWidth>"
            + "<imgHeight>640</imgHeight>"
            + "<imgCompress>85</imgCompress>"
            + "<pupilDistMin>70</pupilDistMin>"
            + "<pupilDistMax>130</pupilDistMax>"
            + "<isAudio>1</isAudio>"
            + "<timeOut>10</timeOut>"
            + "<deviceIdx>0</deviceIdx>"
            + "<headLeft>10</headLeft>"
            + "<headRight>10</headRight>"
            + "<headLow>10</headLow>"
            + "<headHigh>10</headHigh>"
            + "<eyeDegree>25</eyeDegree>"
            + "<mouthDegree>10</mouthDegree>"
            + "<shakeDegree>30</shakeDegree>"
            + "<confidence>20</confidence>"
            + "<isLog>1</isLog>"
            + "<actionList>1278</actionList>"
            + "<actionOrder>21*</actionOrder>"
            + "</param>";

    public static final int RESULT_CODE_NO_FACE = 12;
    /** 超时 */
    public static final int RESULT_CODE_TIMEOUT = 11;
    /**
     * Sent when the view reports ERROR_TIME_OUT_NO_FACE.
     */
    public static final int RESULT_CODE_TIMEOUT_NO_FACE = 13;
    /** 超时,描述：未配合动作 */
    public static final int RESULT_CODE_TIMEOUT_NO_ACTION = 14;

    FrameLayout mFrameLayout;
    ImageView mVoiceIcon;
    Button mReTestBtn;
    TextView mHintTv;
    CameraSurfaceView mSurfaceView;
    ImageView mScanImageView;
    ImageView mMaskView;
    ImageView mResultImageView;

    // circleProgressBar
    CircleProgressBar mCircleProgressBar;
    private ObjectAnimator mObjectAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen awake for the whole check.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live2);

        mFrameLayout = (FrameLayout) findViewById(R.id.frameL);
        mReTestBtn = (Button) findViewById(R.id.reTestBtn);
        mVoiceIcon = (ImageView) findViewById(R.id.voiceIcon);
        mSurfaceView = (CameraSurfaceView) findViewById(R.id.surfaceView);
        mScanImageView = (ImageView) findViewById(R.id.scanIv);
        mResultImageView = (ImageView) findViewById(R.id.resultImg);
        mHintTv = (TextView) findViewById(R.id.hintTv);
        mCircleProgressBar = (CircleProgressBar) findViewById(R.id.progressBar);
        mMaskView = (ImageView) findViewById(R.id.maskView);
        // Routes all detection callbacks below to this activity.
        mSurfaceView.setFaceCallback(this);
        mReTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSurfaceView.onResume();
            }
        });

        mVoiceIcon.setImageResource(isVoiceOn ? R.drawable.ic_volume_open
            : R.drawable.ic_volume_close);
        mVoiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVoiceOn = !isVoiceOn;
                mVoiceIcon.setImageResource(isVoiceOn ? R.drawable.ic_volume_open
                    : R.drawable.ic_volume_close);
            }
        });

        findViewById(R.id.closeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultCode(2, "取消检测");
            }
        });

        CameraFaceConfig config = new CameraFaceConfig();
        // If parsing fails, setFaceConfig is skipped and only the parser's message is shown as a
        // toast.
        if (CommonUtil.parseParamsXml(DEFAULT_EDITPARAMS, config)) {
            config.setShakeDetect(true);
            mSurfaceView.setFaceConfig(config);
        } else {
            Toast.makeText(this, CommonUtil.sMessage, Toast.LENGTH_SHORT).show();
        }
        setLight(this, 255);

        // Posted so it runs after layout, when getMeasuredWidth is known. It sets the frame's
        // height to its width to make the camera area square, then starts the scan line over that
        // height. The cast requires the frame's parent to be a LinearLayout.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFrameLayout
                    .getLayoutParams();
                layoutParams.height = mFrameLayout.getMeasuredWidth();
                mFrameLayout.setLayoutParams(layoutParams);
                // start anim
                startScanAnim(layoutParams.height);
            }
        });
        mCircleProgressBar.setTextColor(Color.parseColor("#0039ff"));
        mCircleProgressBar.setCircleColor(Color.parseColor("#0039ff"));
        mCircleProgressBar.setCircleRollColor(Color.parseColor("#e4eaff"));
    }

    /**
     * Initialised at construction, so it is already true when onCreate reads it above. The speaker
     * icon toggles it, and each sound checks it first.
     */
    boolean isVoiceOn = true;

    /**
     * Does nothing before startScanAnim has run; after that it stops the looping scan line.
     */
    private void cancelAnimator() {
        if (null != mObjectAnimator) {
            mObjectAnimator.cancel();
            mScanImageView.clearAnimation();
        }
    }

    // 设置屏幕亮度
    private void setLight(Activity context, int light) {
        final WindowManager.LayoutParams attr = context.getWindow().getAttributes();
        // Scales 0-255 to the 0.0-1.0 range the window expects: 255 gives 1.0 and 128 gives about
        // 0.5.
        attr.screenBrightness = (float) light * (1f / 255f);
        context.getWindow().setAttributes(attr);
    }

    /**
     * 设置返回结果并关闭页面
     */
    final void setResultCode(int code, String data) {
        // Reuses the launching intent, so any extras the caller passed come back alongside code
        // and info.
        Intent intent = getIntent();
        intent.putExtra("code", code);
        intent.putExtra("info", data);
        // The result code and the code extra carry the same number.
        setResult(code, intent);
        finish();
    }

    /**
     * 开始扫描的动画效果
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void startScanAnim(int height) {
        // Starts 96px above the frame and ends at the frame height. Each 2000 ms cycle restarts
        // from the top.
        float currentLocation =-96;
        float targetLocation = height;

        ObjectAnimator anim = ObjectAnimator.ofFloat(mScanImageView, "translationY",
            currentLocation, targetLocation);
        anim.setRepeatCount(ObjectAnimator.INFINITE);// 设置无限循环
        anim.setDuration(2000);// 设置动画维持的时长为2000ms
        anim.start();
        // Kept so cancelAnimator can stop the infinite loop.
        mObjectAnimator = anim;
    }

    @Override
    public void onBackPressed() {
        // 先设置返回结果，再交给系统关闭页面
        setResultCode(2, "取消检测");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAnimator();
        // Lets the camera view release its resources through its own onDestroy.
        mSurfaceView.onDestroy();
    }

    @Override
    public void onLiving(int lState) {
        // 1 请眨眨眼 。2 请张张嘴 。3 请转转头 。4 请上下点头。5 请左转 。6 请右转 。7 请抬头 。8
        // 请低头 。9 请向前靠近一点 。10 请向后远离一点 。12 请直视摄像头 。21 请正脸面对镜头
        Logs.i(TAG, "state:" + lState);
        // Sound plays before the text changes. MediaUtil has no sound for code 21, so that prompt
        // is text only.
        if (isVoiceOn) {
            MediaUtil.getInstance().playNotice(this, lState);
        }
        // Stays empty for codes not listed, which clears the hint line.
        String vTips = "";
        switch (lState) {
        case 1:// 1 请眨眨眼
            vTips = "请眨眨眼";
            break;
        case 2:// 2 请张张嘴
            vTips = "请张张嘴";
            break;
        case 3:// 3 请转转头
            vTips = "请转转头";
            break;
        case 4:// 4 请上下点头。
            vTips = "请上下点头";
            break;
        case 5:// 5 请左转
            vTips = "请左转";
            break;
        case 6:// 6 请右转
            vTips = "请右转";
            break;
        case 7:// 7 请抬头
            vTips = "请抬头";
            break;
        case 8:// 8 请低头
            vTips = "请低头";
            break;
        case 9:// 9 请向前靠近一点
            vTips = "请向前靠近一点";
            break;
        case 10:// 10 请向后远离一点
            vTips = "请向后远离一点";
            break;
        case 12:// 12 请直视摄像头
            vTips = "请直视摄像头";
            break;
        case 21:// 21 请正脸面对镜头
            vTips = "请正脸面对镜头";
            break;
        default:
            break;
        }

        mHintTv.setText(vTips);
    }

    @Override
    public void onLivingError(LiveCode lCode) {
        // Timeout codes pause the camera and finish with their own result code. Hack and
        // over-motion only change the hint while detection carries on. Any other code finishes
        // with code 1.
        switch (lCode) {
        case ERROR_TIME_OUT:
            mHintTv.setText("检测超时");
            mSurfaceView.onPause();
            setResultCode(RESULT_CODE_TIMEOUT, "检活失败,超时");
            break;
        case ERROR_TIME_OUT_NO_FACE:
            mSurfaceView.onPause();
            setResultCode(RESULT_CODE_TIMEOUT_NO_FACE, "检活失败,动作幅度过大");
            cancelAnimator();
            break;
        case ERROR_TIME_OUT_NO_ACTION:
            mSurfaceView.onPause();
            setResultCode(RESULT_CODE_TIMEOUT_NO_ACTION, "超时,未配合动作");
            cancelAnimator();
            break;
        case ERROR_LIVE_HACK:
            mHintTv.setText("请将人脸移入框中");
            break;
        case ERROR_LIVE_OVER_MOTION:
            mHintTv.setText("请将人脸移入框中");
            break;
        default:
            setResultCode(1, "未知错误");
            break;
        }
    }

    @Override
    public void onTake() {
        if (isVoiceOn) {
            MediaUtil.getInstance().play(this, R.raw.tc_success);
        }
    }

    @Override
    public void onResult(Result result, List<byte[]> data) {
        // Runs first, so the scan line and ring disappear even when no image arrives.
        cancelAnimator();
        mCircleProgressBar.setVisibility(View.GONE);
        // With null or empty data, the activity stays open with the animation stopped and no
        // result set.
        if (null != data && !data.isEmpty()) {
            // Convert to bitmap
            byte[] bytes = data.get(0);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mResultImageView.setImageBitmap(bitmap);
            mSurfaceView.onPause();

            // Only the first frame is returned, as Base64 text in the info extra; these are the
            // same bytes shown in the result image.
            setResultCode(0, Base64Codec.encode(data.get(0)));
        }
    }

    @Override
    public void onProgress(int percent, int all) {
        Logs.i(TAG, "progress:" + percent + " max:" + all);
        // The maximum is set before progress because only setProgress redraws. For example,
        // percent 3 of all 10 draws a 252-degree arc.
        mCircleProgressBar.setMaxProgress(all);
        mCircleProgressBar.setProgress(percent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera work follows the activity lifecycle: it is paused here and resumed in onResume.
        mSurfaceView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the media player and audio focus; a later prompt creates a new player.
        MediaUtil.getInstance().release();
    }
}
