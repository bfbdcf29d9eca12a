/*
 * Implements a secure on-screen keyboard as a RelativeLayout that is added directly to the window
 * manager as an application window pinned to the screen bottom. Input state, encryption and key
 * settings all live in the CKbdJniLib instance that onInitialize creates, so onInitialize must run
 * before show and before any of the forwarding getters and setters. onInitialize also sizes the
 * keyboard from the screen and builds a vertical stack: a header strip (head plus top layer) above
 * the key view. Touches in the header strip are split between the finish button, default handling
 * and forwarding to the hosting Activity. Touches outside the window and the back key close the
 * keyboard through the CEditText, a state callback or dismiss.
 */
package cn.zalreria.iprotect;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.keyboard.CKeyboardHead;
import cn.zalreria.iprotect.keyboard.CKeyboardTopLayer;
import cn.zalreria.iprotect.keyboard.CKeyboardView;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.utils.ActivityUtils;

public class CKeyboard extends RelativeLayout implements CKeyboardInterface {

    private Context context;
    /**
     * Finish-button bounds in this view's coordinates. They are computed on the first touch and
     * then reused, because obtainFinishButtonLocation returns early once either value is positive.
     */
    private float finishButtonLeft, finishButtonBottom;
    private boolean outsideClose;
    private CEditText cEditText;
    private short keyboardType;
    private short encryptType;
    private int keyboardEncryptType = 0;
    private char maskChar = '*'; // 密码掩码样式
    /**
     * Pixel sizes computed by initKeyBoardParams. The header strip height is always a quarter of
     * the key-area height.
     */
    private int cKeyBoardWidth, cKeyBoardBaseHeight,
            cKeyBoardAuxiHeight;
    private LinearLayout realLayout;
    private FrameLayout auxiLayout;
    private CKeyboardView cKeyBoardView;
    private CKeyboardHead cKeyBoardHead;
    private CKeyboardTopLayer cKeyBoardTopLayer;
    private int orientation;
    CWebStateCallback cWebStateCallback;
    WindowManager.LayoutParams layoutParams;

    // 软键盘保护模块插件
    CKbdJniLib cKbdJniLib;

    private CStateCallback cStateCallback = null;
    private Vibrator vibrator = null;

    private boolean isCordova = false; //判断是否由cordova插件调用

    private boolean isZoomOut = false; //判断是否需要调整键盘大小
    /**
     * The defaults are replaced by the values from CAttributeSet in onInitialize. They are only
     * read in landscape, and only when isZoomOut is set.
     */
    private float zoomOutScaleX = 2.0f / 3; //横向缩放系数
    private float zoomOutScaleY = 2.0f / 3; //纵向缩放系数

    public CKeyboard(Context context) {
        super(context);
        onConstruction(context);
    }

    public CKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        onConstruction(context);
    }

    public CKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onConstruction(context);
    }

    public CKeyboard(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        onConstruction(context);
    }

    /**
     * Converts a view-relative touch into screen coordinates by adding this view's on-screen
     * origin, then hands it to the Activity's own dispatch. The event object itself is shifted in
     * place.
     */
    private boolean dispatchEvent(MotionEvent event) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        event.offsetLocation(location[0], location[1]);
        Activity activity = getCurrentActivity(this.context);
        return activity.dispatchTouchEvent(event);
    }

    /**
     * Walks down the ContextWrapper chain until it reaches an Activity. Returns null if the chain
     * ends without one, or if the context is null.
     */
    private Activity getCurrentActivity(Context context) {
        if (context == null) {
            return null;
        } else {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (context instanceof ContextWrapper) {
                return getCurrentActivity(((ContextWrapper) context)
                        .getBaseContext());
            }
            return null;
        }
    }

    /**
     * The header strip is a FrameLayout of height cKeyBoardAuxiHeight. The head view and the top
     * layer fill it, and the top layer is added last so it draws above the head.
     */
    private void initCKeyBoardAuxiLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, cKeyBoardAuxiHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        realLayout.addView(auxiLayout, layoutParams);
        auxiLayout.addView(cKeyBoardHead, params);
        cKeyBoardTopLayer.bringToFront();
        auxiLayout.addView(cKeyBoardTopLayer, params);
        cKeyBoardTopLayer.bringToFront();
    }

    /**
     * The key view goes below the header strip because it is added to the vertical realLayout
     * after auxiLayout.
     */
    private void initCKeyBoardBaseLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, cKeyBoardBaseHeight);
        realLayout.addView(cKeyBoardView, layoutParams);
    }

    /**
     * Order matters. The sizes must be computed before any LayoutParams read them, and the header
     * strip must be added before the key view so it sits on top.
     */
    private void initCKeyBoardLayout() {
        this.initKeyBoardParams();
        this.initCKeyBoardRootLayout();
        this.initCKeyBoardAuxiLayout();
        this.initCKeyBoardBaseLayout();
    }

    /**
     * The outer view is MATCH_PARENT and aligned to its parent's bottom. realLayout is
     * cKeyBoardWidth wide and centred horizontally, so in landscape zoom-out there are equal empty
     * margins on both sides.
     */
    private void initCKeyBoardRootLayout() {
        /* 添加根布局 */
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        realLayout.setLayoutParams(linearLayoutParams);
        realLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams softKeyboadParams = new RelativeLayout.LayoutParams(
                cKeyBoardWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        softKeyboadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(realLayout, softKeyboadParams);
    }

    /**
     * 初始化光标代理，用于EditText的情况
     */
    private View agencyView;

    private void initCKeyboardAgency() {
        agencyView = new View(context);
        agencyView.bringToFront();
        LayoutParams layoutParams = new LayoutParams(cKeyBoardWidth,
                cKeyBoardBaseHeight + cKeyBoardAuxiHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.addView(agencyView, layoutParams);
    }


    /**
     * 将布局参数 跟屏幕尺寸 相关联
     */
    private void initKeyBoardParams() {
        // Picks the key-area height ratio from the native height type. Types 2 and 3 share a
        // value, and any other type falls back to 0.5625.
        if (cKbdJniLib.getHeightType() == 1) {
            CAttributeSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6818f;
        } else if (cKbdJniLib.getHeightType() == 2) {
            CAttributeSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
        } else if (cKbdJniLib.getHeightType() == 3) {
            CAttributeSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6429f;
        } else if (cKbdJniLib.getHeightType() == 4) {
            CAttributeSet.SOFT_WIDTH_HEIGHT_SCALE = 0.6756f;
        } else {
            CAttributeSet.SOFT_WIDTH_HEIGHT_SCALE = 0.5625f;
        }

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        orientation = context.getResources().getConfiguration().orientation;
        // Landscape takes half the screen height, or half of the scaled height when zooming out.
        // Example: 2400x1080 without zoom gives width 2400 and base 540; with scales of 2/3 it
        // gives width 1600 and base 360.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            if (isZoomOut) {
                cKeyBoardWidth = (int) (displayMetrics.widthPixels * zoomOutScaleX);
                cKeyBoardBaseHeight = (int) (displayMetrics.heightPixels * zoomOutScaleY / 2.0f);
            } else {
                cKeyBoardWidth = displayMetrics.widthPixels;
                cKeyBoardBaseHeight = displayMetrics.heightPixels / 2;
            }

        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            cKeyBoardWidth = displayMetrics.widthPixels;
            // The integer part is evaluated first. Example: width 1080 gives 4320/10 = 432, and
            // 432 / 0.6818 ≈ 633.6, which truncates to 633. If the orientation is neither
            // landscape nor portrait, the sizes keep their earlier values.
            cKeyBoardBaseHeight = (int) (cKeyBoardWidth * 4 / 10 / CAttributeSet.SOFT_WIDTH_HEIGHT_SCALE);
        }

        // Integer division, so 633 gives a header strip of 158 and 540 gives 135.
        cKeyBoardAuxiHeight = cKeyBoardBaseHeight / 4;
    }

    /**
     * 判断系统软键盘是否弹出
     */
    final boolean isKeyboardShown(View rootView) {
        // The threshold is 100 dp converted to pixels. Example: at density 3.0 the visible frame
        // must be more than 300 px shorter than the root view before the system keyboard counts as
        // shown.
        final int SOFT_KEYBOARD_MIN_HEIGHT = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        /** heightDiff表示根布局（全屏）和显示内容区域（去掉状态栏）高度的差值 */
        int heightDiff = rootView.getRootView().getBottom() - r.bottom;
        return heightDiff
                > SOFT_KEYBOARD_MIN_HEIGHT * dm.density; //dm.density= dpi /160
    }

    private View softStatusRootView;
    private ViewTreeObserver.OnGlobalLayoutListener softStatusListener;

    /**
     * 监听布局变化，系统软键盘弹出时关闭本键盘
     */
    private void listenerSoftStatus() {
        // When called from the constructor, cEditText has not been assigned yet, so the listener
        // is always registered there. The check inside onGlobalLayout is what stops it from acting
        // once a CEditText is set by onInitialize.
        if (cEditText == null) { //判断是否由cordova调用
            final View rootView = getCurrentActivity(context).getWindow()
                    .getDecorView().findViewById(android.R.id.content);
            softStatusRootView = rootView;
            softStatusListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (cEditText == null && isKeyboardShown(rootView)) {
                                dismiss();
                            }
                        }
                    };
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(softStatusListener);
        }
    }

    /**
     * 获取完成按钮的坐标
     */
    private void obtainFinishButtonLocation() {
        // Cached after the first call. Zero in both values means "not yet computed".
        if (finishButtonBottom > 0 || finishButtonLeft > 0) {
            return;
        }
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Left edge of the keyboard plus 85% of its width. Example: a 2400 px screen with a 1600
        // px keyboard gives 400 + 1360 = 1760; a 1080 px portrait keyboard gives 918. The bottom
        // edge is the header strip height.
        finishButtonLeft = (displayMetrics.widthPixels - cKeyBoardWidth) / 2f
                + 8.5f * cKeyBoardWidth / 10;
        finishButtonBottom = cKeyBoardAuxiHeight;
    }

    /**
     * Only creates the child views and registers the system-keyboard listener. No sizing or native
     * setup happens here; that waits for onInitialize.
     */
    private void onConstruction(Context context) {
        this.setContentDescription("当前安全输入键盘");
        // Stored as the unwrapped Activity. dismiss, show and the service lookups all use this
        // field rather than the constructor argument.
        this.context = getCurrentActivity(context);
        realLayout = new LinearLayout(context);
        auxiLayout = new FrameLayout(context);
        cKeyBoardView = new CKeyboardView(context);
        cKeyBoardHead = new CKeyboardHead(context);
        cKeyBoardTopLayer = new CKeyboardTopLayer(context);

        /* 初始化 */
        cKeyBoardView.setSecure(true);
        cKeyBoardHead.setSecure(true);
        cKeyBoardTopLayer.setSecure(true);

            /* 监听系统软键盘状态 */
            this.listenerSoftStatus();

    }

    @Override
    public void clear() {
        cKbdJniLib.clearPlaintext();
    }

    @Override
    public void destroy() {
        // Unregisters the layout listener added at construction before releasing the native side,
        // so the listener cannot call dismiss on a destroyed keyboard.
        if (softStatusListener != null) {
            softStatusRootView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(softStatusListener);
            softStatusListener = null;
        }
        cKbdJniLib.destroy();
    }

    /**
     * 关闭键盘
     */
    public boolean dismiss() {
        // Only removes the window while it is shown. removeViewImmediate detaches synchronously
        // before the native surface is told it closed. Returns whether anything was removed.
        if (this.isShown()) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(this);
            cKbdJniLib.setSurfaceClose();
            return true;
        }
        return false;
    }

    /**
     * 处理返回事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a CEditText the back key only asks it to hide the keyboard and is not consumed.
        // Otherwise onFinish is notified, its result is ignored, the window is dismissed and the
        // key is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (cEditText != null) {
                cEditText.hideCKeyboard();
                return false;
            } else {
                if (cStateCallback != null) {
                    cStateCallback.onFinish();
                }
                dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public String getCKeyBoardName() {
        if (cKbdJniLib != null) {
            return cKbdJniLib.kbd_name;
        }
        return null;
    }

    @Override
    public char getComplexDegree() {
        return cKbdJniLib.getComplexDegree();
    }

    @Override
    public byte[] getEncryptedPinCode() {
        return cKbdJniLib.getEncryptedPinCode();
    }

    @Override
    public short getLength() {
        return cKbdJniLib.getPlaitextLen();
    }

    @Override
    public char getMaskChar() {
        return maskChar;
    }

    @Override
    public String getMeasureValue() {
        return cKbdJniLib.getMeasureValue();
    }


    @Override
    public String getPinValue(String token) {
        return cKbdJniLib.getPinCiphertext(token);
    }

    @Override
    public String getValue(String token) {
        return cKbdJniLib.getCiphertext(token);
    }

    @Override
    public long getVersion() {
        return cKbdJniLib.getVersion();
    }

    @Override
    public String lastError() {
        return cKbdJniLib.lastError();
    }

    /**
     * 初始化设置
     *
     * @param cAttributeSet
     */
    public CKbdJniLib onInitialize(CAttributeSet cAttributeSet) {
        // Each overload passes nulls for the missing arguments into the four-argument version,
        // where a null CEditText selects the window-only mode.
        return this.onInitialize(null, cAttributeSet, null);
    }

    /**
     * 初始化设置
     *
     * @param cAttributeSet
     */
    public CKbdJniLib onInitialize(CAttributeSet cAttributeSet,
                                   CStateCallback cStateCallback) {
        return this.onInitialize(null, cAttributeSet, cStateCallback);
    }

    /**
     * 初始化设置
     *
     * @param cEditText
     * @param cAttributeSet
     */
    public CKbdJniLib onInitialize(CEditText cEditText,
                                   CAttributeSet cAttributeSet) {
        return this.onInitialize(cEditText, cAttributeSet, null);
    }

    /**
     * 初始化设置
     *
     * @param cEditText
     * @param cAttributeSet
     */
    public CKbdJniLib onInitialize(CEditText cEditText,
                                   CAttributeSet cAttributeSet,
                                   CStateCallback cStateCallback) {
        /* 初始化安全键盘 */
        cKbdJniLib = new CKbdJniLib(cAttributeSet.name);
        // A fresh native instance is created on every call, so settings applied through the
        // setters before this call are not carried over.
        cKbdJniLib.setKbdType(cAttributeSet.softkbdType);
        cKbdJniLib.setKbdStyle(cAttributeSet.softkbdStype);
        cKbdJniLib.setAccepts(cAttributeSet.accepts);
        cKbdJniLib.setMaxLength(cAttributeSet.maxLength);
        cKbdJniLib.setMinLength(cAttributeSet.minLength);
        cKbdJniLib.setKbdRandom(cAttributeSet.kbdRandom);
        cKbdJniLib.setKbdRandomType(cAttributeSet.kbdRandomType);
        cKbdJniLib.setContentType(cAttributeSet.contentType);
        cKbdJniLib.setKbdMode(cAttributeSet.softkbdMode);
        cKbdJniLib.setConfirmStyle(cAttributeSet.confirmStyle);
        cKbdJniLib.setDarkMode(cAttributeSet.isDarkMode);
        cKbdJniLib.switchLogo(cAttributeSet.logoIndex);
        // encryptType selects the header-strip touch behaviour in onTouchEvent.
        encryptType = cKbdJniLib.getEncryptType();
        keyboardType = cAttributeSet.softkbdType;

        isZoomOut = cAttributeSet.isZoomOut;
        zoomOutScaleX = cAttributeSet.zoomOutScaleX;
        zoomOutScaleY = cAttributeSet.zoomOutScaleY;

        // Mode 2 is turned into mode 0 with pop mode off, replacing the keyboard mode set a few
        // lines above.
        if (cAttributeSet.softkbdMode == 2) {
            /* 此处强制关闭弹出模式 */
            cKbdJniLib.setPopMode(false);
            cKbdJniLib.setKbdMode((short) 0);
        } else {
            cKbdJniLib.setKbdMode(cAttributeSet.softkbdMode);
        }

        cKbdJniLib.setSwitchMode(cAttributeSet.switchMode);
        cKbdJniLib.setKbdVibrator(cAttributeSet.kbdVibrator);
        // The vibrator is only fetched when vibration is enabled. A null vibrator means the finish
        // button gives no haptic feedback.
        if (cAttributeSet.kbdVibrator) {
            vibrator = (Vibrator) context
                    .getSystemService(context.VIBRATOR_SERVICE);
        }

        outsideClose = cAttributeSet.outsideClose;

        /* 注册名字 */
        this.cEditText = cEditText;
        this.cStateCallback = cStateCallback;
        this.cKeyboardName = cAttributeSet.name;
        // The key view and head get the same CEditText and callback, so they can report input
        // themselves.
        cKeyBoardView.onInitialize(cEditText, cAttributeSet,
                this.cStateCallback);
        cKeyBoardHead.onInitialize(cEditText, cAttributeSet,
                this.cStateCallback);
        cKeyBoardTopLayer.onInitialize(cAttributeSet);

        if (cEditText == null) { //判断是否由cordova调用
            isCordova = true;
        }

        keyboardEncryptType = cKbdJniLib.getEncryptType();

        // Layout is built last because initKeyBoardParams needs the native height type and the
        // zoom values set above.
        this.initCKeyBoardLayout();
        return cKbdJniLib;
    }

    /**
     * 点击空白处，隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The finish-button bounds need the sizes from onInitialize, which is why they are
        // computed lazily here rather than in the constructor.
        this.obtainFinishButtonLocation();
        // 区域检测
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && outsideClose) {
            // ACTION_OUTSIDE arrives because show sets FLAG_WATCH_OUTSIDE_TOUCH. The web callback
            // is told "dismiss" with the plaintext length on the UI thread, and the window is
            // removed right away.
            if (cWebStateCallback != null) { //回调cordova或webview的dismiss
                Activity activity = ActivityUtils.getCurrentActivity(context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* 回调键盘状态 */
                        cWebStateCallback.state(stateCallbackName, cKeyboardName,
                                "dismiss", cKbdJniLib.getPlaitextLen());
                    }
                });
                dismiss();
                return true;
            } else if (cStateCallback != null) {
                if (cStateCallback.onFinish()) {
                    dismiss();
                    return true;
                }
            }
        }
        // 点击响应
        if (event.getY() <= finishButtonBottom) {
            /* point(y) in [0, cKeyBoardAuxiHeight] */
            if (encryptType == 120 || encryptType == 70) {
                // Encrypt type 70 only gets the finish-button handling when keyboardType is 2. For
                // other keyboard types, every header-strip touch goes to the Activity.
                if (encryptType == 70 && keyboardType != 2) {
                    return dispatchEvent(event);
                } else {
                    // The top third of the strip is passed through. Example: a 158 px strip
                    // forwards touches with y below about 52.7.
                    if (event.getY() < finishButtonBottom / 3) { /* point(y) in [0, finishButtonBottom / 3] */
                        // 坐标分发
                        return dispatchEvent(event);
                    } else if (event.getX() < finishButtonLeft) {
                        /* point(x) in [0, finishButtonLeft] */
                        return super.onTouchEvent(event);
                    } else {
                        /* point(x) in [finishButtonLeft, TOP_LAYER_WIDTH] */
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // ACTION_DOWN on the finish button only vibrates; ACTION_UP runs the
                            // finish path below.
                            if (vibrator != null) {
                                // Vibrates for 40 ms.
                                vibrator.vibrate(40L);
                            }

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // With a CEditText, finishing goes through onFinishInput unless the
                            // callback vetoes it. Without one, the window is dismissed directly,
                            // again unless the callback vetoes.
                            if (cEditText != null) {
                                if (cStateCallback != null) {
                                    if (cStateCallback.onFinish()) {
                                        /* 隐藏键盘（cEditText统一调用hideKeyboard回调输入框状态） */
                                        cEditText.onFinishInput();
                                    }
                                } else {
                                    /* 隐藏键盘（cEditText统一调用hideKeyboard回调输入框状态） */
                                    cEditText.onFinishInput();
                                }
                            } else if(cStateCallback != null){
                                if(cStateCallback.onFinish()) {
                                    this.dismiss();
                                }
                            }
                            else {
                                this.dismiss();
                            }
                        }
                        // Every action in the finish-button zone is consumed, including moves and
                        // cancels, which do nothing.
                        return true;
                    }
                }
            } else {
                // For any other encrypt type, the whole header strip is forwarded to the Activity.
                return dispatchEvent(event);
            }
        }
        // Touches below the header strip, and the left part of the strip, get the default
        // RelativeLayout handling.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean publicKeyAppBlob(String modulus) {
        return cKbdJniLib.publicKeyAppBlob(modulus);
    }

    @Override
    public boolean publicKeyAppDER(String modulus) {
        return cKbdJniLib.publicKeyAppDER(modulus);
    }

    @Override
    public boolean publicKeyAppModulus(String modulus) {
        return cKbdJniLib.publicKeyAppModulus(modulus);
    }

    @Override
    public boolean publicKeyBlob(String modulus) {
        return cKbdJniLib.publicKeyBlob(modulus);
    }

    @Override
    public boolean publicKeyDER(String modulus) {
        return cKbdJniLib.publicKeyDER(modulus);
    }

    @Override
    public boolean publicKeyECC(String modulus, String exponent) {
        return cKbdJniLib.publicKeyECC(modulus, exponent);
    }

    @Override
    public boolean publicKeyModulus(String modulus) {
        return cKbdJniLib.publicKeyModulus(modulus);
    }

    @Override
    public void setAccepts(String accepts) {
        cKbdJniLib.setAccepts(accepts);
    }

    @Override
    public void setAccessibility(boolean accessibility) {
    }

    @Override
    public void setAlgorithmCode(String algorithmCode) {
        cKbdJniLib.setAlgorithmCode(algorithmCode);
    }

    @Override
    public boolean setBEEBStyle(short section, short widget) {
        return cKbdJniLib.setBEEBStyle(section, widget);
    }

    /**
     * The key view gets the web callback too. The stored copy is used by show and by the
     * outside-touch dismiss.
     */
    public void setCWebCallback(CWebStateCallback cWebStateCallback,
                                String stateCallbackName) {
        cKeyBoardView.setCWebStateCallback(this, cWebStateCallback,
                stateCallbackName);
        this.cWebStateCallback = cWebStateCallback;
        this.stateCallbackName = stateCallbackName;
    }

    String stateCallbackName, cKeyboardName;

    @Override
    public void setCalcFactor(String calcFactor) {
        cKbdJniLib.setCalcFactor(calcFactor);
    }

    @Override
    public void setChallengeCode(byte[] challengeCode) {
        cKbdJniLib.setChallengeCode(challengeCode);
    }


    @Override
    public void setConfirmStyle(short style) {
        cKbdJniLib.setConfirmStyle(style);
    }

    @Override
    public void setContentType(int contentType) {
        cKbdJniLib.setContentType(contentType);
    }

    @Override
    public void setDarkMode(boolean isDark) {
        cKbdJniLib.setDarkMode(isDark);
    }

    @Override
    public void setDictionaryFilter(String filter) {
        cKbdJniLib.setDictionaryFilter(filter);
    }

    @Override
    public void setDictionaryFilter(String filter, int addOrDelete) {
        cKbdJniLib.setDictionaryFilter(filter, addOrDelete);
    }

    @Override
    public void setFinishMode(short mode) {
        cKbdJniLib.setFinishMode(mode);
    }

    @Override
    public boolean setHashAlgorithm(String algorithm) {
        return cKbdJniLib.setHashAlgorithm(algorithm);
    }

    @Override
    public void setHashRandom(String hashRandom) {
        cKbdJniLib.setHashRandom(hashRandom);
    }

    @Override
    public void setKbdRandom(boolean kbdRandom) {
        cKbdJniLib.setKbdRandom(kbdRandom);
    }

    @Override
    public void setMaskChar(char maskChar) {
        this.maskChar = maskChar;
    }

    @Override
    public void setMaxLength(short maxLength) {
        cKbdJniLib.setMaxLength(maxLength);
    }

    @Override
    public void setMinLength(short minLength) {
        cKbdJniLib.setMinLength(minLength);
    }

    @Override
    public void setMode(short mode) {
        cKbdJniLib.setMode(mode);
    }

    @Override
    public void setSoftkbdMode(short mode) {
        cKbdJniLib.setKbdMode(mode);
    }

    @Override
    public void setSoftkbdStype(short softkbdStype) {
        cKbdJniLib.setKbdStyle(softkbdStype);
    }

    @Override
    public void setSoftkbdType(short type) {
        cKbdJniLib.setKbdType(type);
        // Type 1 forces pop mode on. Other types leave the current pop mode unchanged.
        if (type == 1) {
            cKbdJniLib.setPopMode(true);
        }

    }

    @Override
    public void setSwitchMode(short mode) {
        cKbdJniLib.setSwitchMode(mode);
    }

    @Override
    public void setZoomOut(float zoomOutScaleX, float zoomOutScaleY) {
    }

    /**
     * Keeps the native flag and the local Vibrator in step, so onTouchEvent's null check reflects
     * the current setting.
     */
    public void setVibrator(boolean vibrator) {
        cKbdJniLib.setKbdVibrator(vibrator);
        if (vibrator) { // 开启震动
            this.vibrator = (Vibrator) context
                    .getSystemService(context.VIBRATOR_SERVICE);
        } else {
            this.vibrator = null;
        }
    }

    /**
     * 显示键盘
     */
    public void show() {
        // Guards against adding the same view to the window manager twice.
        if (this.isShown()) {
            return;
        }

        int dialogHeight;
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let touches outside the keyboard reach the windows
        // behind it. WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE for outsideClose.
        layoutParams = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.RGBA_8888
        );
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = android.R.style.Animation_InputMethod;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this, layoutParams);

        if (cWebStateCallback != null) { //回调cordova或webview的show
            // The reported height is 1.2 times the key-area height. Example: 633 gives 759.
            dialogHeight = (int) (cKeyBoardBaseHeight * 1.2f);
            /* 回调键盘状态 */
            cWebStateCallback.state(stateCallbackName, cKeyboardName, "show",
                    dialogHeight);
        }
        // Requests focus so the back key reaches dispatchKeyEvent.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();

    }

    /**
     * The callback is registered with the key view and head before showing, so key presses during
     * this session report to it.
     */
    public void show(CStateCallback cStateCallback) {
        cKeyBoardView.registerCKeyBoardName(this, cStateCallback);
        cKeyBoardHead.registerCKeyBoardName(this, cStateCallback);
        this.cStateCallback = cStateCallback;
        this.show();
    }

    @Override
    public void switchLogo(short logoIndex) {
        cKbdJniLib.switchLogo(logoIndex);
    }

    @Override
    public short verify() {
        return cKbdJniLib.verify();
    }

}
