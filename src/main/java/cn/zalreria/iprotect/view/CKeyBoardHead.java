/*
 * Runs a translucent GLSurfaceView for the strip above the keyboard; CKeyBoardRenderer draws it
 * through cKbdJniLib. For encrypt types 120 and 70, a touch in the rightmost 15% of the screen
 * width acts as a finish button. There, a release asks the finish callback, then ends input on the
 * edit text or, with no edit text, dismisses the CKeyBoardSet. onInitialize swaps in a library
 * instance for the named field, and registerCKeyBoardName supplies the set, the callback and the
 * optional vibrator.
 */
package cn.zalreria.iprotect.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.service.CKeyBoardFinishCallBack;

public class CKeyBoardHead extends GLSurfaceView {
    private CEditTextView cEditTextView;
    private CKeyBoardSet cKeyBoardSet;
    /**
     * Handle of the default library instance made at construction.
     */
    public int defaultHandle = -1;
    public String defaultName = "ZalreRiaDefault";
    private short encryptType;
    private Context ckbdContext;

    private CKeyBoardFinishCallBack finishCallBack;
    /**
     * Package-visible so the renderer can call it; onInitialize replaces it, and the renderer
     * always reads it through this field.
     */
    CKbdJniLib cKbdJniLib = null;
    private short keyboardType;

    /**
     * Written by the renderer so the surface-created call happens once.
     */
    boolean hasInitialized = false;
    private Vibrator vibrator = null;

    public CKeyBoardHead(Context context) {
        super(context);
        onConstruct(context);
    }

    @SuppressLint("NewApi")
    public CKeyBoardHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstruct(context);
    }

    // 完成按钮区域的起始横坐标（屏幕宽度的85%）
    private float getFinishPosition() {
        // Uses the display width, not the view width: a 1080 px wide screen starts the finish area
        // at 918 px.
        WindowManager wm = (WindowManager) ckbdContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dp = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dp);
        int deviceWidth = dp.widthPixels;
        return deviceWidth * 8.5F / 10;
    }

    private void onConstruct(final Context context) {
        ckbdContext = context;
        // Drawn above other windows with an RGBA 8-8-8-8 config and a translucent holder, so the
        // parts left undrawn show through.
        setZOrderOnTop(true);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        cKbdJniLib = new CKbdJniLib(defaultName);
        defaultHandle = cKbdJniLib.kbd_handle;
        setRenderer(new CKeyBoardRenderer(this));
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void onInitialize(CEditTextAttrSet cEditTextAttrSet) {
        cKbdJniLib = new CKbdJniLib(cEditTextAttrSet.name);
        // Read once here; it decides whether the finish area exists.
        encryptType = cKbdJniLib.getEncryptType();
        keyboardType = cEditTextAttrSet.softkbdType;
    }

    public void onInitialize(CEditTextView editText, CEditTextAttrSet cEditTextAttrSet, CKeyBoardFinishCallBack callBack) {
        onInitialize(cEditTextAttrSet);
        this.cEditTextView = editText;
        this.finishCallBack = callBack;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recomputed on every event, so it follows display width changes.
        float EDIT_SELECT = getFinishPosition();
        if (encryptType == 120 || encryptType == 70) {
            if (encryptType == 120) {
                if (event.getX() < EDIT_SELECT) {
                    return super.onTouchEvent(event);
                }
            } else {
                if (event.getX() < EDIT_SELECT) {
                    return super.onTouchEvent(event);
                }
                // For type 70, keyboard type 2 has no finish area at all.
                if (keyboardType == 2) {
                    return super.onTouchEvent(event);
                }
            }

            // Consuming the press, with a 40 ms buzz when enabled, makes the matching release
            // arrive here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (vibrator != null)
                    vibrator.vibrate(40);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (cEditTextView != null) {
                    if (finishCallBack != null) {
                        // A callback returning false keeps input open.
                        if (finishCallBack.onFinish()) {
                            cEditTextView.onFinishInput();
                        }
                    } else {
                        cEditTextView.onFinishInput();
                    }
                } else {
                    if (finishCallBack != null) {
                        if (finishCallBack.onFinish()) {
                            // Set by registerCKeyBoardName; without that call and without an edit
                            // text this reference is null.
                            cKeyBoardSet.dismiss();
                        }
                    } else {
                        cKeyBoardSet.dismiss();
                    }
                }
                // Cleared after each finish, so later finishes skip the callback until
                // registerCKeyBoardName sets it again.
                finishCallBack = null;
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }

    }

    public void registerCKeyBoardName(CKeyBoardSet cKeyBoardSet,
                                      CKeyBoardFinishCallBack finishCallBack) {
        this.cKeyBoardSet = cKeyBoardSet;
        this.finishCallBack = finishCallBack;
        // The vibrator is fetched only when the library's vibrator setting is on; otherwise
        // presses are silent.
        if (this.cKbdJniLib.getKbdVibrator()) {
            this.vibrator = (Vibrator) ckbdContext
                    .getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            this.vibrator = null;
        }
    }

}
