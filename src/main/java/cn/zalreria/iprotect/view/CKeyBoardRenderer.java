/*
 * Forwards the GL surface lifecycle of a CKeyBoardHead to its cKbdJniLib. The shared
 * hasInitialized flag makes sure the surface-created call happens once, even if the first frame
 * comes before onSurfaceCreated has marked it.
 */
package cn.zalreria.iprotect.view;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class CKeyBoardRenderer implements GLSurfaceView.Renderer {
    final CKeyBoardHead head;

    CKeyBoardRenderer(CKeyBoardHead head) {
        this.head = head;
    }

    @Override
    public void onSurfaceCreated(GL10 p_gl, EGLConfig p_egl_config) {
        head.cKbdJniLib.setPopSurfaceCreated();
        head.hasInitialized = true;
    }

    @Override
    public void onSurfaceChanged(GL10 p_gl, int p_width, int p_height) {
        head.cKbdJniLib.setPopSurfaceChanged(p_width, p_height);
    }

    @Override
    public void onDrawFrame(GL10 p_gl) {
        if(head.hasInitialized == false){
            head.cKbdJniLib.setPopSurfaceCreated();
            head.hasInitialized = true;
        }
        head.cKbdJniLib.setPopDrawFrame(false);
    }
}
