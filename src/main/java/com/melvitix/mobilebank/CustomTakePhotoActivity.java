/*
 * Hosts a live camera preview with close, shutter and switch-camera buttons whose behaviour lives
 * in separate listener and picture-callback classes built with this activity. It also records in
 * the CUSTOM_PHOTO preferences whether a background is being taken, which ClipPictureActivity
 * reads to choose its background layout and crop. The result of the request-100 child decides
 * between resuming the preview and reporting the finished crop upward.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CustomTakePhotoActivity extends BaseActivity{

    private final String tag = "CustomTakePhotoActivity";

	SharedPreferences prefs;
	private final String prefName = "CUSTOM_PHOTO";        //照片名称存储表名
	private final String isSetBgKey = "IS_SET_BG";
	
	/**
	 * Sent as the result code itself, not as a request code, when a crop finishes.
	 */
	private final int resultOk = 2023013101;
	private final int pictureWidth = 200;
	private final int pictureHeight = 500;
    private final int cutRequestCode = 100;
    
    private final String cutPhotoKey = "CUT_PHOTO";
    
    boolean isBackCamera = true;                 //是否使用后置摄像头
    boolean isCustomPhoto;
	
    private boolean isCapturing = false;
    
    Camera camera;
    
    private FrameLayout surfaceLayout;
    CameraPreview cameraPreview;
    
    private LinearLayout cutLayout;
    private LinearLayout takeLayout;
    private LinearLayout backLayout;
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_takephoto_layout);
        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		initView();
    }

	public void initView(){
		// 照相机关闭按钮
		backLayout = (LinearLayout) findViewById(R.id.custom_takephoto_back);
		// 相机预览surfaceview容器
		surfaceLayout = (FrameLayout) findViewById(R.id.custom_takephoto_surface);
		// 相机照相按钮
		takeLayout = (LinearLayout)findViewById(R.id.custom_takephoto_take);
		// 摄像头切换按钮
		cutLayout = (LinearLayout)findViewById(R.id.custom_takephoto_cut);
		
		// The preview starts on the back camera; camera is taken from the preview so later code
		// can restart it.
		cameraPreview = new CameraPreview(this, isBackCamera);
		
		camera = cameraPreview.getCamera();

		surfaceLayout.addView(cameraPreview);
		
		// A background request stores IS_SET_BG with fixed sizes of 640x1130; without the extra
		// nothing is written, so earlier values stay until the preferences are cleared.
		boolean isSetBg = getIntent().getBooleanExtra("IsSetBg", false);
		if(isSetBg){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(isSetBgKey, isSetBg);
			editor.putInt("SET_BG_WIDTH", 640);
			editor.putInt("SET_BG_HEIGHT", 1130);
			editor.commit();
		}
		
		backLayout.setOnClickListener(new CustomTakePhotoCloseListener(this));
		
		takeLayout.setOnClickListener(new CustomTakePhotoFocusListener(this));
		
		cutLayout.setOnClickListener(new CustomTakePhotoSwitchCameraListener(this));
		
	}

	Camera.PictureCallback pictureCallback = new CustomTakePhotoPictureCallback(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == cutRequestCode && resultCode == Activity.RESULT_OK){
			int i = data.getIntExtra(cutPhotoKey, -1);
			// -1, which is also the default when the extra is absent, clears the stored photo and
			// flags and restarts the preview for another shot. 0 or 1 returns CUT_OVER to the
			// caller, and any other value is ignored.
			if(i == -1){
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				camera = cameraPreview.getCamera();
				camera.startPreview();
			}else if(i == 0 || i == 1){
				Intent intent = new Intent();
				intent.putExtra("CUT_OVER", i);
				setResult(resultOk,intent);
				finish();
			}
			
		}
	}

}
