package cn.zalreria.iprotect.plugin;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards the surface drawn above the pop-up to the activity's ckbd.
 */
class CKbdPopTopRenderer implements GLSurfaceView.Renderer
{
	final CKbdActivity activity;

	CKbdPopTopRenderer(CKbdActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		activity.ckbd.setPopTopDrawFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		activity.ckbd.setPopTopSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		activity.ckbd.setPopTopSurfaceCreated();
	}
}
