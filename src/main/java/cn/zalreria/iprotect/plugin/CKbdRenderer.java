/*
 * Forwards each GL callback of the main keyboard surface to the native library through the
 * activity's ckbd; on a size change it also passes the orientation flag and requests a refresh.
 */
package cn.zalreria.iprotect.plugin;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CKbdRenderer implements GLSurfaceView.Renderer
{
	final CKbdActivity activity;
	
	CKbdRenderer(CKbdActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		activity.ckbd.setDrawFrame();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		activity.ckbd.setSurfaceChanged(width, height, activity.vertical);
		activity.refreshCKbdView();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		activity.ckbd.setSurfaceCreated();
	}
}
