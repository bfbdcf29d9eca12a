/*
 * Sets up a translucent OpenGL surface drawn above other windows and ties it to a CKbdJniLib
 * object. A CKeyBoardTopLayerRenderer created at construction forwards each surface event to that
 * object.
 */
package cn.zalreria.iprotect.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;

public class CKeyBoardTopLayer extends GLSurfaceView {
    /**
     * Copied from the CKbdJniLib built in onConstruct; onInitialize does not refresh it.
     */
    public int defaultHandle = -1;
    public String defaultName = "ZalreRiaDefault";
    CKbdJniLib cKbdJniLib = null;
    /**
     * Set by the renderer once the surface-created call has been made, so later frames do not
     * repeat that call.
     */
    boolean hasInitialized = false;

    public CKeyBoardTopLayer(Context context) {
        super(context);
        onConstruct(context);
    }

    public CKeyBoardTopLayer(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        onConstruct(context);
    }

    public boolean onConstruct(Context context) {
        // Z-order on top, an 8-bit alpha channel and a TRANSLUCENT holder format together let this
        // layer's pixels blend over the views beneath.
        this.setZOrderOnTop(true);
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        cKbdJniLib = new CKbdJniLib(defaultName);
        defaultHandle = cKbdJniLib.kbd_handle;
        // GLSurfaceView requires the config chooser before setRenderer, which also starts the
        // render thread.
        setRenderer(new CKeyBoardTopLayerRenderer(this));

        return true;
    }

    public void onInitialize(CEditTextAttrSet regInputStruct) {
        // The renderer reads topLayer.cKbdJniLib on every callback, so frames after this call go
        // to the new object.
        cKbdJniLib = new CKbdJniLib(regInputStruct.name);
    }
}
