/*
 * Shows the secure keyboard as a translucent Dialog built from code. A vertical layout sits at the
 * bottom centre, holding an auxiliary FrameLayout, where a CKeyBoardHead lies under a
 * CKeyBoardTopLayer, above the CKeyBoardView. onInitialize must run before the first show, because
 * onCreate sizes the layout from cKbdJniLib and show() sets the keyboard type on it. show() slides
 * the keyboard up over 100 ms and reports state 1; dismiss() reports state 0 and slides it down,
 * and the window closes only when that animation ends. The isShowing field tracks this state apart
 * from Dialog.isShowing(), which stays true during the slide out.
 */
package cn.zalreria.iprotect.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.service.CKeyBoardFinishCallBack;
import cn.zalreria.iprotect.service.CKeyBoardStateCallBack;
import cn.zalreria.iprotect.service.CKeyBoardUpdateCallBack;

public class CKeyBoardSet extends Dialog {

    private Context context;
    /**
     * Copied from the attribute set in onInitialize; enables the outside-touch handling in
     * onTouchEvent.
     */
    private boolean outsideClose;
    private RelativeLayout rootLayout;
    private LinearLayout realLayout;
    private CKeyBoardView cKeyBoardView;
    private CKeyBoardHead cKeyBoardHead;
    private CKeyBoardTopLayer cKeyBoardTopLayer;
    private FrameLayout auxiLayout;

    /**
     * Pixel sizes from initKeyBoardParams; the auxiliary strip is a quarter of the base height.
     */
    private int cKeyBoardWidth;
    private int cKeyBoardBaseHeight;
    private int cKeyBoardAuxiHeight;

    private int cKeyBoardRegion;
    /**
     * Orientation at the last show(), compared on the next show to restore the keyboard type.
     */
    private int orientation;
    /**
     * When the context is not an Activity, outside touches are forwarded to this dialog.
     */
    private Dialog dialogContext = null;
    private Animation showAnimation;
    private Animation hideAnimation;
    /**
     * Cleared at the start of dismiss(), while the window is still up for the hide animation.
     */
    private boolean isShowing;
    private CKeyBoardStateCallBack stateCallBack = null;
    CKeyBoardFinishCallBack finishCallBack = null;

    private boolean isCordova = false;
    private boolean isZoomOut = false;
    /**
     * Default scale of two thirds, replaced by the attribute set in onInitialize.
     */
    private float zoomOutScaleX = 0.6666667f;
    private float zoomOutScaleY = 0.6666667f;

    private CKbdJniLib cKbdJniLib;
    private CEditTextView cEditTextView;
    /**
     * The keyboard type onInitialize configured, put back on a portrait show after a landscape one.
     */
    private short kbdType;

    public CKeyBoardSet(Context context) {
        // Every constructor uses Theme_Translucent whatever extra arguments it gets.
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
        onConstruction();
    }

    public CKeyBoardSet(Context context, int themeResId) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
        onConstruction();
    }

    public CKeyBoardSet(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
        onConstruction();
    }

    private Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity appears; returns null if none does.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void initCKeyBoardAuxiLayout() {
        LayoutParams paramsAuxi = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, cKeyBoardAuxiHeight);
        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Added before the base layout, so in the vertical layout the head strip sits above the
        // keyboard view.
        realLayout.addView(auxiLayout, paramsAuxi);
        auxiLayout.addView(cKeyBoardHead, params);
        cKeyBoardTopLayer.bringToFront();
        // The top layer is added after the head in the same FrameLayout, so it draws over it.
        auxiLayout.addView(cKeyBoardTopLayer, params);
        cKeyBoardTopLayer.bringToFront();
    }

    private void initCKeyBoardBaseLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cKeyBoardBaseHeight);
        realLayout.addView(cKeyBoardView, params);
    }

    private void initCKeyBoardLayout() {
        // Must come first, because the layouts below use the computed width and heights.
        initKeyBoardParams();
        initCKeyBoardRootLayout();
        initCKeyBoardAuxiLayout();
        initCKeyBoardBaseLayout();
    }

    private void initCKeyBoardRootLayout() {
        //rootLayout BEGIN
        RelativeLayout.LayoutParams paramsA = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramsA.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//处于窗口底部
        rootLayout.setLayoutParams(paramsA);
        // Hidden until show() starts the slide-in.
        rootLayout.setVisibility(View.INVISIBLE);
        //realLayout BEGIN
        LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        realLayout.setLayoutParams(paramsB);
        realLayout.setOrientation(LinearLayout.VERTICAL);
        //realLayout END
        RelativeLayout.LayoutParams paramsC = new RelativeLayout.LayoutParams(cKeyBoardWidth, LayoutParams.WRAP_CONTENT);
        paramsC.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//处于窗口底部中央
        paramsC.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(realLayout, paramsC);
        //rootLayout END
    }

    private void initKeyBoardParams() {
        // Writes a static scale that every CEditTextAttrSet user shares; unknown height types fall
        // back to 0.5625.
        if (cKbdJniLib.getHeightType() == 1) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6818f;
        } else if (cKbdJniLib.getHeightType() == 2) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
        } else if (cKbdJniLib.getHeightType() == 3) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
        } else if (cKbdJniLib.getHeightType() == 4) {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6756f;
        } else {
            CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE = 0.5625f;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dp = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dp);
        orientation = context.getResources().getConfiguration().orientation;

        // Example: a 2400x1080 landscape display zoomed at two thirds gives width 1600 and base
        // height 360; unzoomed gives 2400 and 540.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.isZoomOut) {
                cKeyBoardWidth = (int) ((float) dp.widthPixels * zoomOutScaleX);
                cKeyBoardBaseHeight = (int) (((float) dp.heightPixels * zoomOutScaleY) / (float) 2);
            } else {
                cKeyBoardWidth = (int) dp.widthPixels;
                cKeyBoardBaseHeight = (int) dp.heightPixels / 2;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            cKeyBoardWidth = (int) dp.widthPixels;
            // Example: width 1080 with scale 0.6818 gives 432 / 0.6818, which rounds down to 633,
            // and an auxiliary height of 158.
            cKeyBoardBaseHeight = (int) ((float) (cKeyBoardWidth * 4 / 10) / CEditTextAttrSet.SOFT_WIDTH_HEIGHT_SCALE);
        }

        cKeyBoardAuxiHeight = cKeyBoardBaseHeight / 4;
        if (cKbdJniLib.getEncryptType() == 120) {
            // Encrypt type 120 counts the auxiliary strip as part of the keyboard.
            cKeyBoardRegion = dp.heightPixels - cKeyBoardBaseHeight - cKeyBoardAuxiHeight;
        } else {
            cKeyBoardRegion = dp.heightPixels - cKeyBoardBaseHeight;
        }
    }

    @SuppressLint("NewApi")
    private void onConstruction() {
        // The show animation starts one own height below and ends in place; hide does the reverse.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Calls Dialog's dismiss, not the override, once the slide-out has finished.
                CKeyBoardSet.super.dismiss();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        showAnimation.setDuration(100L);
        hideAnimation.setDuration(100L);
        rootLayout = new RelativeLayout(this.context);
        realLayout = new LinearLayout(this.context);
        auxiLayout = new FrameLayout(this.context);
        cKeyBoardView = new CKeyBoardView(this.context);
        cKeyBoardHead = new CKeyBoardHead(this.context);
        cKeyBoardTopLayer = new CKeyBoardTopLayer(this.context);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cKeyBoardView.setSecure(true);
            cKeyBoardHead.setSecure(true);
            cKeyBoardTopLayer.setSecure(true);
        }
    }

    @Override
    public void dismiss() {
        // Both flags must be set, so a second dismiss during the slide-out does nothing.
        if (this.isShowing() && this.isShowing) {
            this.isShowing = false;
            this.rootLayout.startAnimation(this.hideAnimation);
            if (this.cEditTextView != null) {
                this.cEditTextView.pullCEditTextView();
            }
            if (this.stateCallBack != null) {
                this.stateCallBack.onStateChanged(0);
            }
            if (this.cKbdJniLib != null) {
                this.cKbdJniLib.setSurfaceClose();
            }
        }
    }

    public String getCKeyBoardName() {
        return this.cKbdJniLib != null ? this.cKbdJniLib.kbd_name : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(8192);
        // Reads cKbdJniLib, so onInitialize must come before the first show, which triggers
        // onCreate.
        this.initCKeyBoardLayout();
        this.setContentView(this.rootLayout);
        this.setCanceledOnTouchOutside(false);
    }

    public CKbdJniLib onInitialize(CEditTextAttrSet cEditTextAttrSet) {
        return onInitialize(null, cEditTextAttrSet, null, null);
    }

    public CKbdJniLib onInitialize(CEditTextAttrSet cEditTextAttrSet, CKeyBoardFinishCallBack data) {
        return onInitialize(null, cEditTextAttrSet, data, null);
    }

    public CKbdJniLib onInitialize(CEditTextView editText, CEditTextAttrSet cEditTextAttrSet) {
        return onInitialize(editText, cEditTextAttrSet, null, null);
    }

    public CKbdJniLib onInitialize(CEditTextView editText, CEditTextAttrSet cEditTextAttrSet, CKeyBoardFinishCallBack data, CKeyBoardStateCallBack stateCallBack) {
        // Each call creates a new library instance for the named keyboard, replacing the previous
        // one.
        this.cKbdJniLib = new CKbdJniLib(cEditTextAttrSet.name);
        this.cKbdJniLib.setKbdType(cEditTextAttrSet.softkbdType);
        // Saved so a portrait show can restore it after landscape forced type 0.
        this.kbdType = cEditTextAttrSet.softkbdType;
        this.cKbdJniLib.setKbdStyle(cEditTextAttrSet.softkbdStype);
        this.cKbdJniLib.setAccepts(cEditTextAttrSet.accepts);
        this.cKbdJniLib.setMaxLength(cEditTextAttrSet.maxLength);
        this.cKbdJniLib.setMinLength(cEditTextAttrSet.minLength);
        this.cKbdJniLib.setKbdRandom(cEditTextAttrSet.kbdRandom);
        this.cKbdJniLib.setKbdRandomType(cEditTextAttrSet.kbdRandomType);
        this.cKbdJniLib.setContentType(cEditTextAttrSet.contentType);
        this.cKbdJniLib.setKbdMode(cEditTextAttrSet.softkbdMode);
        this.cKbdJniLib.setConfirmStyle(cEditTextAttrSet.confirmStyle);
        this.cKbdJniLib.setDarkMode(cEditTextAttrSet.isDarkMode);

        this.cKbdJniLib.switchLogo(cEditTextAttrSet.logoIndex);
        this.isZoomOut = cEditTextAttrSet.isZoomOut;
        this.zoomOutScaleX = cEditTextAttrSet.zoomOutScaleX;
        this.zoomOutScaleY = cEditTextAttrSet.zoomOutScaleY;

        // Mode 2 switches pop mode off and sends mode 0 to the library; other modes are passed on
        // unchanged.
        if (cEditTextAttrSet.softkbdMode == 2) {
            this.cKbdJniLib.setPopMode(false);
            this.cKbdJniLib.setKbdMode((short) 0);
        } else {
            this.cKbdJniLib.setKbdMode(cEditTextAttrSet.softkbdMode);
        }
        this.cKbdJniLib.setSwitchMode(cEditTextAttrSet.switchMode);
        this.cKbdJniLib.setKbdVibrator(cEditTextAttrSet.kbdVibrator);

        this.outsideClose = cEditTextAttrSet.outsideClose;

        this.cEditTextView = editText;
        this.finishCallBack = data;
        this.stateCallBack = stateCallBack;

        // The child views get the same attribute set and finish callback.
        this.cKeyBoardView.onInitialize(editText, cEditTextAttrSet, data);
        this.cKeyBoardHead.onInitialize(editText, cEditTextAttrSet, data);
        this.cKeyBoardTopLayer.onInitialize(cEditTextAttrSet);

        if (editText == null) {
            this.isCordova = true;
        }

        return this.cKbdJniLib;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With an edit text, back hides the keyboard through it and returns false, skipping
            // Dialog's own back handling.
            if (this.cEditTextView != null) {
                cEditTextView.hideCKeyBoardView();
                return false;
            } else {
                if (this.finishCallBack != null) {
                    // Without an edit text the callback is told, its result is ignored, and
                    // Dialog's default handling follows.
                    this.finishCallBack.onFinish();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without outsideClose, outside touches get Dialog's default handling.
        if (!this.outsideClose) {
            return super.onTouchEvent(event);
        } else {
            if (this.context instanceof Activity) {
                // Touches go on to the Activity so the screen underneath responds; the keyboard is
                // dismissed only on one device model.
                if (Build.MODEL.equals("V1818A")) {
                    dismiss();
                }
                return ((Activity) this.context).dispatchTouchEvent(event);
            } else {
                if (this.dialogContext != null) {
                    // For other contexts the touch is forwarded to the registered dialog, if any,
                    // and the keyboard is always dismissed.
                    dialogContext.dispatchTouchEvent(event);
                }
                dismiss();
                return true;
            }
        }
    }

    public void setDialogObject(Dialog dialog) {
        this.dialogContext = dialog;
    }

    @Override
    public void show() {
        // A show during the hide animation (shown, but no longer flagged) shows it again.
        if (!this.isShowing() || !this.isShowing) {

            // The previous orientation tells whether the last show was in landscape.
            int lastOrientation = this.orientation;
            this.orientation = context.getResources().getConfiguration().orientation;
            if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape forces keyboard type 0 on every show. The next portrait show puts the
                // configured type back.
                this.cKbdJniLib.setKbdType((short) 0);
            } else if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.cKbdJniLib.setKbdType(this.kbdType);
            }

            // Set before super.show(), which runs onCreate on the first show.
            this.isShowing = true;
            super.show();
            this.rootLayout.startAnimation(this.showAnimation);
            this.rootLayout.setVisibility(View.VISIBLE);
            // The state callback gets 1 here and 0 in dismiss().
            if (this.stateCallBack != null) {
                this.stateCallBack.onStateChanged(1);
            }
        }
    }

    public void showCKeyBoardSet(CKeyBoardUpdateCallBack data, CKeyBoardFinishCallBack finish) {
        // Both views get the same finish callback; it is also stored for the back key.
        this.cKeyBoardView.registerCKeyBoardName(this, data, finish);
        this.cKeyBoardHead.registerCKeyBoardName(this, finish);
        this.finishCallBack = finish;

        this.show();
    }
}
