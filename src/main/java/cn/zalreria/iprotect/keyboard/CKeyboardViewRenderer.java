/*
 * Drives CKeyboardView's surface through its CKbdJniLib, passing the view's vertical flag with
 * each size change.
 */
package cn.zalreria.iprotect.keyboard;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CKeyboardViewRenderer implements GLSurfaceView.Renderer
{
	final CKeyboardView view;
	CKeyboardViewRenderer(CKeyboardView view)
	{
		this.view = view;
	}

	public void onDrawFrame(GL10 gl)
	{
		// Relies on the object's own isInitialized flag, so a creation call precedes each frame
		// while that flag is false.
		if(!view.cKbdJniLib.isInitialized) view.cKbdJniLib.setSurfaceCreated();
		view.cKbdJniLib.setDrawFrame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		view.cKbdJniLib.setSurfaceChanged(width, height,view.vertical);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		view.cKbdJniLib.setSurfaceCreated();
	}
}
