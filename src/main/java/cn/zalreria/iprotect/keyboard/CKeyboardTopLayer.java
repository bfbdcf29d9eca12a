/*
 * Sets up a second translucent GL surface above its window, whose renderer drives a CKbdJniLib
 * object. That object is first built under the default name and, after onInitialize, under the
 * attribute set's name.
 */
package cn.zalreria.iprotect.keyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;

public class CKeyboardTopLayer extends GLSurfaceView {
	public int defaultHandle = -1;
	public String defaultName = "ZalreRiaDefault";

	CKbdJniLib cKbdJniLib = null;
	boolean hasInitialized = false;

	public CKeyboardTopLayer(Context context)
	{

		super(context);
		onConstruct(context);
	}



	public CKeyboardTopLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onConstruct(context);
	}

	/**
	 * Always returns true, and both constructors ignore the value.
	 */
	public boolean onConstruct(Context context)
	{
		// Draw on top of the parent with a translucent background
		setZOrderOnTop(true);
		// Transparent
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		cKbdJniLib = new CKbdJniLib(defaultName);
		defaultHandle = cKbdJniLib.kbd_handle;
		// Installed last, because GLSurfaceView rejects EGL configuration once a renderer is set.
		setRenderer(new CKeyboardTopLayerRenderer(this));
		return true;
	}

	public void onInitialize(CEditTextAttrSet attrSet)
	{
		// defaultHandle still holds the handle of the object created at construction.
		cKbdJniLib = new CKbdJniLib(attrSet.name);
	}
}
