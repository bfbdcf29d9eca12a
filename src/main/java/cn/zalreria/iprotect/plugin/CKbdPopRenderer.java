package cn.zalreria.iprotect.plugin;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Forwards the key pop-up surface's GL callbacks to the activity's ckbd.
 */
class CKbdPopRenderer implements GLSurfaceView.Renderer
{
	final CKbdActivity activity;

	CKbdPopRenderer(CKbdActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		activity.ckbd.setPopDrawFrame(false);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		activity.ckbd.setPopSurfaceChanged(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		activity.ckbd.setPopSurfaceCreated();
	}
}
