/*
 * Renders an on-screen keyboard on an OpenGL surface and routes touches to a CKbdJniLib object,
 * which returns a code for each touch. After a release, the view either finishes input or
 * refreshes content. With a registered CEditTextView, that view is updated or finished. Otherwise
 * the update callback receives the name, plain-text length and complexity, and a finish may
 * dismiss the CKeyBoardSet panel. onInitialize and the register methods set these targets before
 * touches arrive, and vibration on press follows the library's setting.
 */
package cn.zalreria.iprotect.view;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.service.CKeyBoardFinishCallBack;
import cn.zalreria.iprotect.service.CKeyBoardUpdateCallBack;

/**
 * Custom Keyboard
 * iProtect Keyboard
 */
public class CKeyBoardView extends GLSurfaceView {
    private final String TAG = "CKeyBoardView";
    /**
     * Replaced by onInitialize; the renderer and touch handling read this field on every call, so
     * they always use the current object.
     */
    CKbdJniLib cKbdJniLib;
    public int defaultHandle = -1;
    public String defaultName = "ZalreRiaDefault";

    private Context ckbdContext;    // keyboard context

    private String cKeyBoardName;
    private CEditTextView cEditTextView;
    private CKeyBoardFinishCallBack finishCallBack;
    private CKeyBoardUpdateCallBack updateCallBack;
    private CKeyBoardSet cKeyBoardSet;

    private Vibrator vibrator = null;
    /**
     * Read from the library in onInitialize and compared with 0x0078 on key release.
     */
    private short encryptType = 0x0000;
    /**
     * Set only in onConstruct, so a later rotation does not change it for this instance.
     */
    int vertical = 0;   // Landscape 0, Portrait is 1

    /**
     * Constructor
     *
     * @param context
     */
    public CKeyBoardView(Context context) {
        super(context);
        onConstruct(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public CKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstruct(context);
    }

    /**
     * Get CKeyBoardView plain text length
     *
     * @return CKeyBoardView plain text length
     */
    private int getPlaitextLen() {
        return cKbdJniLib.getPlaitextLen();
    }

    /**
     * Call updateContent
     * 1. update EditText content in CEditTextView
     * 2. Call the updateCallBack interface to update the content
     */
    private void updateContent() {
        // The edit view takes priority: when one is registered, the update callback is not called
        // even if it is set.
        if (cEditTextView != null)
            cEditTextView.updateContent(getPlaitextLen());
        else if (null != updateCallBack)
            updateCallBack.onUpdate(cKeyBoardName, getPlaitextLen(), getComplexDegree());
    }

    /**
     * Get cKbdJniLib kbd_name
     *
     * @return kbd_name
     */
    public String getCKeyBoardName() {
        return cKbdJniLib.kbd_name;
    }

    /**
     * Get complexity degree
     *
     * @return complexity degree
     */
    public char getComplexDegree() {
        return cKbdJniLib.getComplexDegree();
    }

    /**
     * Initialize Custom Keyboard
     *
     * @param context Context
     */
    public void onConstruct(Context context) {
        ckbdContext = context;

        cKbdJniLib = new CKbdJniLib(defaultName);
        // Taken from the default library object before any onInitialize replaces it.
        defaultHandle = cKbdJniLib.kbd_handle;

        // Any orientation other than landscape, including undefined, is treated as portrait (1).
        if (ckbdContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            vertical = 0;
        else
            vertical = 1;
        // Starts the render thread; renderer callbacks run there while touches arrive on the UI
        // thread.
        setRenderer(new CKeyBoardViewRenderer(this));
    }

    /**
     * Initialize Custom Keyboard
     *
     * @param regInputStruct register input struct.
     */
    public void onInitialize(CEditTextAttrSet regInputStruct) {
        cKbdJniLib = new CKbdJniLib(regInputStruct.name);
        cKeyBoardName = cKbdJniLib.kbd_name;
        encryptType = cKbdJniLib.getEncryptType();
    }

    /**
     * Initialize Custom Keyboard
     *
     * @param eTxView               CEditTextView
     * @param regInputStruct        register input struct.
     * @param cKeyBoardFinishCallBack keyboard finish callBack
     */
    public void onInitialize(CEditTextView eTxView, CEditTextAttrSet regInputStruct, CKeyBoardFinishCallBack cKeyBoardFinishCallBack) {
        // Delegates first, so the named library object is in place before the edit view and finish
        // callback are stored.
        onInitialize(regInputStruct);
        cEditTextView = eTxView;
        finishCallBack = cKeyBoardFinishCallBack;
    }

    /**
     * @param event Keyboard motion event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and move reach the library; other actions such as cancel fall through to
        // the default handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_MOVE) {
            // The returned code is inspected only on ACTION_UP.
            int row = cKbdJniLib.touchEvent(event.getAction(), event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean kbdVibrator = cKbdJniLib.getKbdVibrator();
                Log.e("vibrator", "vibrator " + kbdVibrator);
                // The vibrator service is fetched on the first press when the library allows
                // vibration. It then gives a 50 ms pulse on each press until a register method
                // resets it.
                if (kbdVibrator && vibrator == null)
                    vibrator = (Vibrator) ckbdContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null)
                    vibrator.vibrate(50);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {

                // A code of -1 consumes the release without updating content.
                if (row == -1)
                    return true;
                if (row == 1 || row == 2)    // input finished
                {
                    // With encryptType 0x0078, both finish handling and the content update are
                    // skipped.
                    if (encryptType == 0x0078)
                        return true;
                    // With an edit view, a finish callback can block onFinishInput by returning
                    // false; without a callback, the edit view finishes directly. Without an edit
                    // view, only a true return dismisses the panel.
                    if (cEditTextView != null) {
                        if (finishCallBack != null) {
                            if (finishCallBack.onFinish())
                                cEditTextView.onFinishInput();
                        } else
                            cEditTextView.onFinishInput();
                    } else if (finishCallBack != null) {
                        // cKeyBoardSet is set only by registerCKeyBoardName, so this branch relies
                        // on that method having been called.
                        if (finishCallBack.onFinish())
                            cKeyBoardSet.dismiss();
                    }
                    // Content is refreshed after finish handling, whatever the callback returned.
                    updateContent();
                } else {
                    updateContent();
                }
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * registerCEditTextView
     *
     * @param eTxView               CEditTextView
     * @param cKeyBoardFinishCallBack keyboard finish callBack
     */
    public void registerCEditTextView(CEditTextView eTxView, CKeyBoardFinishCallBack cKeyBoardFinishCallBack) {
        // Registering the same edit view again does nothing, leaving the earlier finish callback
        // and vibrator in place.
        if (cEditTextView == eTxView)
            return;
        cEditTextView = eTxView;
        finishCallBack = cKeyBoardFinishCallBack;
        // The vibrator is re-evaluated from the library's current setting on each new
        // registration.
        if (cKbdJniLib.getKbdVibrator())
            vibrator = (Vibrator) ckbdContext.getSystemService(Context.VIBRATOR_SERVICE);
        else
            vibrator = null;
    }

    /**
     * registerCKeyBoardName
     *
     * @param keyBoardSet             Custom keyboard panel
     * @param updateCallBack          CKeyBoardUpdateCallBack processes keyboard information
     * @param cKeyBoardFinishCallBack keyboard finish callBack
     */
    public void registerCKeyBoardName(CKeyBoardSet keyBoardSet, CKeyBoardUpdateCallBack updateCallBack, CKeyBoardFinishCallBack cKeyBoardFinishCallBack) {
        // cEditTextView is not cleared here, so a previously registered edit view still takes
        // priority in updateContent and onTouchEvent.
        this.updateCallBack = updateCallBack;
        finishCallBack = cKeyBoardFinishCallBack;
        cKeyBoardSet = keyBoardSet;
        if (cKbdJniLib.getKbdVibrator())
            vibrator = (Vibrator) ckbdContext.getSystemService(Context.VIBRATOR_SERVICE);
        else
            vibrator = null;
    }

}
