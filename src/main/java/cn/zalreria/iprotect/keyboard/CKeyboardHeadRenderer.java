/*
 * Forwards GLSurfaceView's surface-created, size-change and per-frame calls to the head's current
 * CKbdJniLib, and marks the head initialized after the creation call.
 */
package cn.zalreria.iprotect.keyboard;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CKeyboardHeadRenderer implements GLSurfaceView.Renderer
{
	final CKeyboardHead head;
	CKeyboardHeadRenderer(CKeyboardHead head)
	{
		this.head = head;
	}

	public void onDrawFrame(GL10 gl)
	{
		// If the creation call has not run yet, it is issued once before the first draw.
		if (!head.hasInitialized)
		{
			head.cKbdJniLib.setPopSurfaceCreated();
			head.hasInitialized = true;
		}
		head.cKbdJniLib.setPopDrawFrame(false);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		head.cKbdJniLib.setPopSurfaceChanged(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		head.cKbdJniLib.setPopSurfaceCreated();
		head.hasInitialized = true;
	}
}
