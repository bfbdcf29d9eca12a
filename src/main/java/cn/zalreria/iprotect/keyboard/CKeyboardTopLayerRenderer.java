/*
 * Drives a CKeyboardTopLayer's surface through the setPopTop calls of its CKbdJniLib, invoked on
 * GLSurfaceView's render thread.
 */
package cn.zalreria.iprotect.keyboard;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CKeyboardTopLayerRenderer implements GLSurfaceView.Renderer
{
	final CKeyboardTopLayer layer;
	CKeyboardTopLayerRenderer(CKeyboardTopLayer layer)
	{
		this.layer = layer;
	}

	public void onDrawFrame(GL10 gl)
	{
		// If no creation call has run yet, one is issued before drawing, and the flag keeps it to
		// once.
		if(!layer.hasInitialized)
		{
			layer.cKbdJniLib.setPopTopSurfaceCreated();
			layer.hasInitialized = true;
		}
		// Takes no arguments here, unlike the head's setPopDrawFrame(false).
		layer.cKbdJniLib.setPopTopDrawFrame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		layer.cKbdJniLib.setPopTopSurfaceChanged(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		layer.cKbdJniLib.setPopTopSurfaceCreated();
		layer.hasInitialized = true;
	}
}
