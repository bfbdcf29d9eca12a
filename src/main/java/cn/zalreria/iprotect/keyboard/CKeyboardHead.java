/*
 * Hosts a translucent OpenGL surface drawn above its window and forwards its surface lifecycle to
 * a CKbdJniLib object. Construction builds that object under the default name, records its
 * kbd_handle in defaultHandle, and installs a CKeyboardHeadRenderer. The renderer reads the
 * package-private cKbdJniLib and hasInitialized fields from GLSurfaceView's render thread.
 * onInitialize later replaces the object with one built from the attribute set's name, while
 * defaultHandle keeps the first object's handle.
 */
package cn.zalreria.iprotect.keyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.zalreria.iprotect.CEditText;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;

public class CKeyboardHead extends GLSurfaceView {
	public int defaultHandle = -1;
	public String defaultName = "ZalreRiaDefault";

	/**
	 * Package-private so the renderer can call it, and replaced on each onInitialize call.
	 */
	CKbdJniLib cKbdJniLib = null;
	/**
	 * Set by the renderer after its first setPopSurfaceCreated call and never reset in this class.
	 */
	boolean hasInitialized = false;
	private Context ckbdContext;
	public CKeyboardHead(Context context)
	{
		super(context);
		onConstruct(context);
	}
	public CKeyboardHead(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		onConstruct(context);
	}
	private void onConstruct(Context context)
	{
		ckbdContext =context;
		setZOrderOnTop(true);
		// Eight bits for each of red, green, blue and alpha, a 16-bit depth buffer and no stencil,
		// so the surface has the alpha that the TRANSLUCENT holder format needs.
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		cKbdJniLib = new CKbdJniLib(defaultName);
		defaultHandle = cKbdJniLib.kbd_handle;
		// Must follow the EGL config chooser, because GLSurfaceView rejects config changes once a
		// renderer is set.
		setRenderer(new CKeyboardHeadRenderer(this));
	}

	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		return super.dispatchHoverEvent(event);
	}
	private CEditText cEditText;
	private CStateCallback cStateCallback;

	public void onInitialize(CEditText cEditText, CEditTextAttrSet attrSet, CStateCallback cStateCallback)
	{
		// Runs first, so cKbdJniLib is rebuilt before the edit text and callback are stored.
		onInitialize(attrSet);
		this.cEditText = cEditText;
		this.cStateCallback = cStateCallback;
	}

	public void onInitialize(CEditTextAttrSet attrSet)
	{
		cKbdJniLib = new CKbdJniLib(attrSet.name);
	}


	public void registerCKeyBoardName(CKeyboard cKeyBoard,
                                      CStateCallback cStateCallback) {
		this.cStateCallback = cStateCallback;
		cKbdJniLib.getKbdVibrator();
	}
}
