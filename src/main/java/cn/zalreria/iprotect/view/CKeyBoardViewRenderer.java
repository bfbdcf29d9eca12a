/*
 * Forwards the keyboard view's GLSurfaceView callbacks to its current CKbdJniLib, passing the
 * orientation flag along with the new size.
 */
package cn.zalreria.iprotect.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CKeyBoardViewRenderer implements GLSurfaceView.Renderer {
    final CKeyBoardView keyBoardView;

    CKeyBoardViewRenderer(CKeyBoardView view) {
        keyBoardView = view;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // A library object swapped in by onInitialize after the surface exists still gets the
        // surface-created call before its first draw.
        if (!keyBoardView.cKbdJniLib.isInitialized)
            keyBoardView.cKbdJniLib.setSurfaceCreated();
        keyBoardView.cKbdJniLib.setDrawFrame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        keyBoardView.cKbdJniLib.setSurfaceChanged(width, height, keyBoardView.vertical);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        keyBoardView.cKbdJniLib.setSurfaceCreated();
    }
}
