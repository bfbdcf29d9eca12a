package com.melvitix.mobilebank;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 相机预览：打开后置或前置摄像头，在SurfaceView上预览，可切换摄像头。
 * The camera is opened at once, previewed while the surface exists and released when the view
 * leaves its window.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private boolean isBackCamera;
	private Camera camera;
	private SurfaceHolder holder;

	public CameraPreview(Activity activity, boolean isBackCamera) {
		super(activity);
		this.isBackCamera = isBackCamera;
		holder = getHolder();
		holder.addCallback(this);
		int id = findCamera(isBackCamera);
		camera = Camera.open(id < 0 ? 0 : id);
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * true while the back camera is open, false for the front one.
	 */
	public boolean getOpenCamera() {
		return isBackCamera;
	}

	/**
	 * Switches between back and front camera; with only one camera nothing changes.
	 */
	public void csutCamera() {
		int id = findCamera(!isBackCamera);
		if (id < 0) {
			return;
		}
		camera.stopPreview();
		camera.release();
		isBackCamera = !isBackCamera;
		camera = Camera.open(id);
		startPreview();
	}

	private int findCamera(boolean back) {
		int facing = back ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Widest preview and picture sizes, portrait display, then one focus.
	 */
	private void startPreview() {
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
			Collections.sort(previewSizes, new CameraPreviewSizeComparator(this));
			parameters.setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
			List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
			Collections.sort(pictureSizes, new CameraPictureSizeComparator(this));
			parameters.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
			camera.setParameters(parameters);
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.autoFocus(new CameraAutoFocusCallback(this));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		camera.stopPreview();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		camera.release();
	}
}
