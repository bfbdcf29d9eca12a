/*
 * Forwards the top layer's GLSurfaceView callbacks to its CKbdJniLib. It makes sure the
 * surface-created call precedes drawing even if a frame arrives before onSurfaceCreated has marked
 * the layer.
 */
package cn.zalreria.iprotect.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Custom Keyboard Top Layer Renderer
 */
class CKeyBoardTopLayerRenderer implements GLSurfaceView.Renderer {
    final CKeyBoardTopLayer topLayer;

    CKeyBoardTopLayerRenderer(CKeyBoardTopLayer gLTopLayer) {
        topLayer = gLTopLayer;
    }

    public void onDrawFrame(GL10 gl) {
        // In the shown code, hasInitialized is touched only from these callbacks, which run on the
        // render thread.
        if (!topLayer.hasInitialized) {
            topLayer.cKbdJniLib.setPopTopSurfaceCreated();
            topLayer.hasInitialized = true;
        }

        topLayer.cKbdJniLib.setPopTopDrawFrame();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Passes the new pixel size straight through; unlike the keyboard renderer, no orientation
        // flag is sent.
        topLayer.cKbdJniLib.setPopTopSurfaceChanged(width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        topLayer.cKbdJniLib.setPopTopSurfaceCreated();
        topLayer.hasInitialized = true;
    }
}
