/*
 * A masked password field that takes no typed input itself. Touching or focusing it starts
 * CKbdActivity with a Bundle of display settings, and the entered characters are held by a
 * CKbdJniLib instance while the field shows one mask string per stored character. initialize()
 * must run first: it builds ckbd from a CEditTextAttrSet and sets initial, and until then many
 * public methods do nothing or return a neutral value. Opening the keyboard registers a
 * CEditTextReceiver on a local broadcast action suffixed with ckbd.kbd_handle and starts a
 * cursor-blink thread; closeCKbd(), a close message in the receiver and onDestroy() stop both.
 */
package cn.zalreria.iprotect.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.UUID;

public class CEditText extends EditText {

    /**
     * Prefix of the action closeCKbd() sends its close command on; the "_" plus ckbd.kbd_handle
     * suffix ties the action to this field's keyboard.
     */
    private String CKBD_RECEIVED = "CKBD.ACTION_EDIT.HANDLE";
    /**
     * Prefix of the action this field's receiver is registered for; package-private because
     * CEditTextReceiver builds the same string to match incoming intents.
     */
    String CET_RECEIVED = "CET.ACTION_EDIT.HANDLE";

    /**
     * Non-null exactly while the field is subscribed to keyboard broadcasts; onStartActivity() and
     * onCloseActivity() test it so registration happens once and unregistration is not repeated.
     */
    private CEditTextReceiver infoReceiver = null;

    /**
     * CKbdJniLib实例
     */
    CKbdJniLib ckbd = null;

    /**
     * Name handed to CKbdJniLib and sent to the keyboard; initialize() uses a random UUID when the
     * attribute set still has the default name, so two default-configured fields get different
     * names.
     */
    private String cEditTextName = null;

    /**
     * Appended once per stored character when the text is redrawn; initialize() replaces it with
     * the attribute set's maskChar.
     */
    private String maskStr = new String("*");
    private int textColor = Color.BLACK;
    private boolean vibrator = false;
    /**
     * Set only at the end of a successful initialize() and cleared by onDestroy(); it gates touch,
     * focus and the guarded public calls.
     */
    private boolean initial = false;
    private short softkbdView = CEditTextAttrSet.SOFT_KBD_NO_EDITTEXT;
    private short softkbdType = CEditTextAttrSet.SOFT_KBD_QWERTY;
    /**
     * Read on the touch and focus paths only; openCKbd() keeps the stored plaintext whatever this
     * holds.
     */
    private boolean clearWhenOpenKbd = true;
    private boolean clearWhenOnPause = true;

    /**
     * Package-private so CEditTextReceiver can decide whether a close message also unregisters it
     * and stops the blink thread.
     */
    short finishMode = CEditTextAttrSet.SOFT_KBD_FINISH_MODE_CLOSE;

    /**
     * Cleared only when the attribute set asks for SOFT_KBD_MODE_KDOWN_NOPOP; the keyboard learns
     * of it through the Bundle.
     */
    private boolean popMode = true;
    private boolean isZoomOut = false;
    private float zoomOutScaleX = 2 / 3.0f;
    private float zoomOutScaleY = 2 / 3.0f;

    /**
     * Window soft-input mode saved on focus gain and restored on focus loss; it is still 0 if
     * focus is lost before any initialized focus gain saved a value.
     */
    private int softInputMode;

    /**
     * Blinks the cursor by posting messages, because setCursorVisible must run on the thread that
     * owns handler rather than on this worker.
     */
    private Thread cursorThread;

    private final int HANDLE_SHOW_CURSOR = 2000;
    private final int HANDLE_HIDE_CURSOR = 2001;

    /**
     * The no-argument Handler binds to the Looper of the thread constructing the view, normally
     * the UI thread, where the blink messages then run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_SHOW_CURSOR:
                    setCursorVisible(true);
                    break;
                case HANDLE_HIDE_CURSOR:
                    setCursorVisible(false);
                    break;
            }
        }
    };

    /**
     * 用于设置(反显)CEditText的输入内容
     */
    final void onSetContentWithMask() {
        String strDest;

        // Builds the shown text by repeating maskStr once per stored character, e.g. a stored
        // length of 3 with mask "*" gives "***"; the real characters never reach the view.
        strDest = "";
        for (int i=0; i<ckbd.getPlaitextLen(); i++)
            strDest += maskStr;
        this.setText(strDest);
        // Keeps the caret after the last mask character so the blinking cursor sits at the end.
        this.setSelection(this.length());
    }

    /**
     * 注销广播接收器并停止光标闪烁线程
     */
    final void onCloseActivity() {

        // Receiver and thread are started together in onStartActivity(), so both are stopped under
        // the same check; resetting the receiver to null lets the next opening register again.
        if (infoReceiver != null) {
            LocalBroadcastManager.getInstance(cETContext).unregisterReceiver(infoReceiver);
            infoReceiver = null;
            if (cursorThread != null && cursorThread.isAlive()) {
                // Interrupting makes sleep throw InterruptedException, which ends the loop and
                // leaves the cursor shown.
                cursorThread.interrupt();
            }
        }
    }

    /**
     * 注册广播接收器并启动光标闪烁线程
     */
    private void onStartActivity() {
        if (infoReceiver == null) {
            // Matches the receiverHandle that CEditTextReceiver compares against, so broadcasts
            // aimed at other fields' keyboards are filtered out.
            String filterstr = CET_RECEIVED + "_" + ckbd.kbd_handle;

            infoReceiver = new CEditTextReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(filterstr);
            LocalBroadcastManager.getInstance(cETContext).registerReceiver(infoReceiver, filter);
            // A new thread is created only when none is alive, so repeated openings never stack
            // blink threads.
            if (!(cursorThread != null && cursorThread.isAlive())) {
                cursorThread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Each cycle takes 1000 ms: the cursor is hidden after 500 ms and
                            // shown again after another 500 ms.
                            while(true) {
                                Thread.sleep(500);
                                handler.sendEmptyMessage(HANDLE_HIDE_CURSOR);
                                Thread.sleep(500);
                                handler.sendEmptyMessage(HANDLE_SHOW_CURSOR);
                            }
                        } catch (InterruptedException e) {
                            // Leaves the cursor visible once blinking stops.
                            handler.sendEmptyMessage(HANDLE_SHOW_CURSOR);
                        }
                    }
                });
                cursorThread.start();
            }
        }
    }

    /**
     * @ 屏蔽长按事件
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        return;
    }

    /**
     * 不可见且有焦点时，设置窗口的软键盘模式
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // When the field goes invisible while focused, the window keeps its current soft-input
        // state.
        if (visibility == INVISIBLE && this.hasFocus())
            getActivity(cETContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 设置输入框的点击事件，点击时打开应用软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Before initialize() the touch is swallowed: true is returned but super never runs, so
        // the field cannot be focused or edited by touch.
        if (initial == true) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // On an unfocused field, taking focus already opens the keyboard through
                    // onFocusChanged.
                    if (!this.hasFocus() && this.requestFocus())
                        break;
                    // Reached on a lift over a field that already had focus, or if requestFocus
                    // failed, so every tap on a focused field starts the keyboard activity again.
                    Intent intent = new Intent(cETContext, CKbdActivity.class);
                    intent.putExtras(createKbdAttrSet());

                    cETContext.startActivity(intent);

                    // Clearing before the redraw means the field shows no mask characters when
                    // clearWhenOpenKbd is true.
                    if (clearWhenOpenKbd == true)
                        ckbd.clearPlaintext();
                    onSetContentWithMask();
                    onStartActivity();
                    break;
            }
            // super still handles the gesture, then the caret is forced back to the end since
            // positions inside the mask text carry no meaning.
            super.onTouchEvent(event);
            this.setSelection(this.length());
        }

        // Consuming every event keeps parents and other handlers from acting on touches to this
        // field.
        return true;
    }

    /**
     * 获得当前Context的Activity
     */
    private Activity getActivity(Context cn) {
        Context context = cn;
        // Unwraps ContextWrapper layers through getBaseContext(), e.g. a ContextThemeWrapper
        // around an Activity yields that Activity; a chain ending in a non-Activity makes the cast
        // throw ClassCastException, and a null context yields null.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * 打开CEditText所代表的应用软键盘
     */
    public void openCKbd() {
        // Unlike the touch and focus paths it never clears the stored plaintext, so reopening
        // keeps earlier input.
        if (initial == true) {
            Intent intent = new Intent(cETContext, CKbdActivity.class);
            intent.putExtras(createKbdAttrSet());

            cETContext.startActivity(intent);
            onSetContentWithMask();
            onStartActivity();
        }
    }

    /**
     * 关闭CEditText所代表的应用软键盘
     */
    public void closeCKbd() {

        if (initial == true) {
            Intent intent = new Intent();

            // The handle suffix makes the close command reach only the keyboard opened for this
            // field; the handle also travels as an extra.
            intent.setAction(CKBD_RECEIVED + "_" + ckbd.kbd_handle);
            intent.putExtra("CKbdHandle", ckbd.kbd_handle);
            intent.putExtra("CKbdCommand", "close");

            LocalBroadcastManager.getInstance(cETContext).sendBroadcast(intent);
            // Local teardown happens right after sending, without waiting for a close message back
            // from the keyboard.
            onCloseActivity();
        }
    }

    /**
     * 清空输入内容
     */
    public void clear() {
        if (initial == true) {
            // Both the native store and the shown text are emptied; clearing only ckbd would leave
            // old mask characters on screen.
            ckbd.clearPlaintext();
            this.setText("");
        }
    }

    /**
     * 除返回、主页、菜单、搜索键外，其余按键均被消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These four keys return false so the activity can still handle navigation; every other
        // key is reported as handled and never reaches EditText, so a hardware keyboard cannot
        // type into the field.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * 获得焦点时打开应用软键盘，失去焦点时隐藏系统输入法
     */
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused) {

            Activity activity = getActivity(cETContext);

            // Like a touch, a focus gain before initialize() opens nothing.
            if (activity != null && initial == true) {
                // Saved before the keyboard activity opens so the focus-loss branch can put the
                // window back as it was.
                softInputMode = activity.getWindow().getAttributes().softInputMode;
                InputMethodManager service = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides any system keyboard so the custom keyboard activity is the only input
                // path.
                service.hideSoftInputFromWindow(this.getWindowToken(), 0);
                this.setCursorVisible(true);
                this.requestFocus();

                Intent intent = new Intent(cETContext, CKbdActivity.class);
                intent.putExtras(createKbdAttrSet());

                cETContext.startActivity(intent);

                if (clearWhenOpenKbd == true && ckbd != null)
                    ckbd.clearPlaintext();
                onSetContentWithMask();
                onStartActivity();
                this.setSelection(this.length());
            }
        } else {
            // Runs even before initialize(), so getActivity() must still resolve cETContext to an
            // Activity here.
            InputMethodManager service = (InputMethodManager)cETContext.getSystemService(Context.INPUT_METHOD_SERVICE);

            service.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            this.setCursorVisible(false);
            // Restores the mode saved on the last initialized focus gain.
            getActivity(cETContext).getWindow().setSoftInputMode(softInputMode);
        }
    }

    /**
     * Constructor
     *
     * @param context
     */
    public CEditText(Context context) {
        super(context);
        // Each constructor keeps the context, later used to start CKbdActivity, reach
        // LocalBroadcastManager and find the hosting Activity.
        this.cETContext = context;
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cETContext = context;
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cETContext = context;
    }

    /**
     * 打开系统软键盘
     */
    private void openSystemSoftKeyboard() {

        InputMethodManager service = (InputMethodManager)cETContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focus is requested first because showSoftInput acts on the focused view.
        this.requestFocus();
        service.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏系统软键盘
     */
    private void hideSystemInput() {
        // Every touch passes through this listener before onTouchEvent; with the input type set to
        // TYPE_NULL during the call, EditText does not bring up the system keyboard, and the saved
        // type is restored afterwards. Returning true stops the view from calling onTouchEvent a
        // second time.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int inType = CEditText.this.getInputType(); // backup the input type
                CEditText.this.setInputType(InputType.TYPE_NULL); // disable soft input
                CEditText.this.onTouchEvent(event); // call own touch handler
                CEditText.this.setInputType(inType); // restore input type

                return true;
            }
        });
    }

    /**
     * May be a wrapper context rather than an Activity, which is why getActivity() unwraps it.
     */
    private Context cETContext;

    /**
     * @return 创建传递软键盘参数的Bundle
     */
    private Bundle createKbdAttrSet() {

        // Built fresh on every opening from the current fields, so changes from setFinishMode() or
        // setZoomOut() take effect the next time the keyboard starts.
        Bundle result = new Bundle ();

        result.putString("cEditTextName", cEditTextName);
        result.putBoolean("kbdVibrator", vibrator);
        result.putString("maskStr", maskStr);
        result.putInt("textColor", textColor);
        result.putShort("softkbdView", softkbdView);
        result.putShort("softkbdType", softkbdType);
        result.putShort("finishMode", finishMode);
        result.putBoolean("popMode", popMode);
        result.putBoolean("isZoomOut", isZoomOut);
        result.putFloat("zoomOutScaleX", zoomOutScaleX);
        result.putFloat("zoomOutScaleY", zoomOutScaleY);
        result.putBoolean("clearWhenOnPause", clearWhenOnPause);
        return result;
    }

    /**
     * 当Activity被Destroy时调用，释放资源
     * 比如cn.zalreria.iprotect.plugin.CKbdJniLib实例
     */
    public void onDestroy() {

        // Unlike onCloseActivity() it interrupts the thread whether or not a receiver was
        // registered.
        if (infoReceiver != null)
            LocalBroadcastManager.getInstance(cETContext).unregisterReceiver(infoReceiver);
        infoReceiver = null;
        if (cursorThread != null)
            cursorThread.interrupt();
        // Needs initialize() to have run, since ckbd is dereferenced here.
        ckbd.destroy();
        // The field then acts as uninitialized until initialize() runs again and creates a new
        // ckbd.
        initial = false;
    }

    /**
     * 初始化该CEditText
     *
     * @param edttxt_attr cn.zalreria.iprotect.plugin.CEditTextAttrSet实例
     * @return true if initialized, false if the attribute set is null.
     */
    public boolean initialize(CEditTextAttrSet edttxt_attr) {

        // A null attribute set returns false and changes nothing; a second call on an initialized
        // field returns true and ignores the new attributes.
        if (edttxt_attr != null) {
            if (this.initial == true) return true;

            // A fresh default set supplies the default name to compare with; the comparison
            // ignores case.
            CEditTextAttrSet attrSet = new CEditTextAttrSet();
            if (edttxt_attr.name.equalsIgnoreCase(attrSet.name))
                this.cEditTextName = UUID.randomUUID().toString();
            else
                this.cEditTextName = edttxt_attr.name;

            this.ckbd = new CKbdJniLib(this.cEditTextName);

            this.setSingleLine();
            this.setTextColor(edttxt_attr.textColor);

            // Alpha-number switching with the money keyboard becomes the number keyboard, and the
            // change is also written into the caller's attribute set.
            if (edttxt_attr.switchMode == CEditTextAttrSet.SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER &&
                edttxt_attr.softkbdType == CEditTextAttrSet.SOFT_KBD_MONEY)
                edttxt_attr.softkbdType = CEditTextAttrSet.SOFT_KBD_NUMBER;
            this.ckbd.setKbdType(edttxt_attr.softkbdType);
            this.ckbd.setKbdStyle(edttxt_attr.softkbdStype);
            this.ckbd.setAccepts(edttxt_attr.accepts);
            this.ckbd.setMaxLength(edttxt_attr.maxLength);
            this.ckbd.setMinLength(edttxt_attr.minLength);
            this.ckbd.setKbdRandom(edttxt_attr.kbdRandom);
            this.ckbd.setKbdRandomType(edttxt_attr.kbdRandomType);
            this.ckbd.setContentType(edttxt_attr.contentType);
            // NOPOP is never passed to ckbd: the keyboard mode becomes KDOWN_CHANGE and
            // popMode=false carries the no-pop choice in the Bundle instead.
            if (edttxt_attr.softkbdMode == CEditTextAttrSet.SOFT_KBD_MODE_KDOWN_NOPOP) {
                this.popMode = false;
                this.ckbd.setKbdMode(CEditTextAttrSet.SOFT_KBD_MODE_KDOWN_CHANGE);
            } else
                this.ckbd.setKbdMode(edttxt_attr.softkbdMode);
            this.ckbd.setSwitchMode(edttxt_attr.switchMode);
            this.ckbd.setFinishMode(edttxt_attr.finishMode);

            this.textColor = edttxt_attr.textColor;
            this.vibrator = edttxt_attr.kbdVibrator;
            this.softkbdView = edttxt_attr.softkbdView;
            this.softkbdType = edttxt_attr.softkbdType;
            this.clearWhenOpenKbd = edttxt_attr.clearWhenOpenKbd;
            this.clearWhenOnPause = edttxt_attr.clearWhenOnPause;
            this.finishMode = edttxt_attr.finishMode;
            // %c turns the char into a one-character string, e.g. maskChar '*' gives "*".
            this.maskStr = String.format("%c", edttxt_attr.maskChar);
            this.isZoomOut = edttxt_attr.isZoomOut;
            this.zoomOutScaleX = edttxt_attr.zoomOutScaleX;
            this.zoomOutScaleY = edttxt_attr.zoomOutScaleY;
            onSetContentWithMask();
            this.hideSystemInput();
            // Set last so the touch and focus handlers stay inactive until configuration is
            // complete.
            this.initial = true;
            return true;
        }

        return false;
    }

    /**
     * get receiver action
     *
     * @return receiver action
     */
    public String getReceiverAction() {
        // The same action the receiver is registered for; it reads ckbd, so initialize() must have
        // run.
        return CET_RECEIVED + "_" + ckbd.kbd_handle;
    }

    /**
     * 输入是否合法
     *
     * @return 校验结果，未初始化时返回-1
     */
    public short verify() {
        // -1 marks an uninitialized field; any other value comes from ckbd.verify().
        return !this.initial ? -1 : ckbd.verify();
    }

    /**
     * 获得错误信息
     *
     * @return error string message.
     */
    public String lastError() {
        return !this.initial ? null : ckbd.lastError();
    }

    /**
     * 获得版本信息
     *
     * @return the version value.
     */
    public long getVersion() {
        return !this.initial ? 0 : ckbd.getVersion();
    }

    /**
     * 软键盘输入的个数
     *
     * @return 软键盘输入的个数
     */
    public short getLength() {
        // 0 before initialize(); otherwise it is the stored character count, which also sets how
        // many mask characters are shown.
        return !this.initial ? 0 : ckbd.getPlaitextLen();
    }

    /**
     * set white list for the input
     * @param acceptList regular expression for all the acceptable input characters
     */
    public void setAccepts(String acceptList) {
        // Before initialize() the call is dropped, and initialize() then applies the attribute
        // set's own value, so guarded setters like this one only take effect when called after it.
        if (this.initial == true)
            ckbd.setAccepts(acceptList);
    }

    /**
     * set keyboard content type
     *
     * @param contentType the type of the input string
     */
    public void setContentType(int contentType) {
        if (this.initial == true)
            ckbd.setContentType(contentType);
    }

    /**
     * Also updates the copy read by CEditTextReceiver and put in the Bundle; ckbd is called
     * without the initial check, so initialize() must have run.
     */
    public void setFinishMode(short finishMode) {
        this.finishMode = finishMode;
        ckbd.setFinishMode(finishMode);
    }

    /**
     * 设置应用软键盘输入field的最大长度.
     *
     * @param maxLength 应用软键盘的最大长度
     */
    public void setMaxLength(short maxLength) {
        if (this.initial == true)
            ckbd.setMaxLength(maxLength);
    }

    /**
     * 设置应用软键盘输入的最小长度.
     *
     * @param minLength 应用软键盘的最小长度
     */
    public void setMinLength(short minLength) {
        if (this.initial == true)
            ckbd.setMinLength(minLength);
    }

    /**
     * @param algorithmCode 设置cn.zalreria.iprotect.pedmodule代码为给定的算法
     */
    public void setAlgorithmCode(String algorithmCode)
    {
        // Not gated on initial, so ckbd must already exist.
        this.ckbd.setAlgorithmCode(algorithmCode);
    }

    /**
     * @param factor 设置cn.zalreria.iprotect.pedmodule密钥计算因子
     */
    public void setCalcFactor(String factor)
    {
        if (this.initial == true)
            ckbd.setCalcFactor(factor);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule密钥计算因子(Hash后）
     *
     * @param random 密钥计算因子
     */
    public void setHashRandom(String random)
    {
        this.ckbd.setHashRandom(random);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule密钥Hash算法
     *
     * @param algorithm cn.zalreria.iprotect.pedmodule密钥Hash算法
     *
     * @return true, success
     */
    public boolean setHashAlgorithm(String algorithm)
    {
        return this.ckbd.setHashAlgorithm(algorithm);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule挑战码（随机数）
     *
     * @param challenge_code 挑战码
     */
    public void setChallengeCode(byte[] challenge_code)
    {
        if (this.initial == true)
            ckbd.setChallengeCode(challenge_code);
    }

    /**
     * @return 获得输入的度量值
     */
    public String getMeasureValue()
    {
        return this.ckbd.getMeasureValue();
    }

    /**
     * @return 获得cn.zalreria.iprotect.pedmodule加密后的值
     */
    public byte[] getEncryptedPinCode()
    {
        return !this.initial ? null : ckbd.getEncryptedPinCode();
    }

    /**
     * @return 获得cn.zalreria.iprotect.pedmodule加密计算后的值
     */
    public String getPinValue(String clientData)
    {
        return !this.initial ? null : ckbd.getPinCiphertext(clientData );
    }

    /**
     * @return 获得cn.zalreria.iprotect.pedmodule加密计算后的值
     */
    public String getValue(String clientData)
    {
        return !this.initial ? null : ckbd.getCiphertext(clientData);
    }

    /**
     * @return 获得输入的复杂度
     */
    public char getComplexDegree()
    {
        return !this.initial ? 0 : ckbd.getComplexDegree();
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥
     * PEM格式
     *
     * @param der 公钥
     */
    public boolean publicKeyAppDER(String der)
    {
        // false before initialize(), so a false result can mean either an uninitialized field or a
        // key that ckbd rejected.
        return !this.initial ? false : ckbd.publicKeyAppDER(der);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥（二进制形式）
     *
     * @param blob 公钥
     */
    public boolean publicKeyAppBlob(String blob)
    {
        return !this.initial ? false : ckbd.publicKeyAppBlob(blob);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥（16进制形式）
     *
     * @param blob 公钥
     */
    public boolean publicKeyBlob(String blob)
    {
        return !this.initial ? false : ckbd.publicKeyBlob(blob);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥
     * PEM格式
     *
     * @param der 公钥
     */
    public boolean publicKeyDER(String der)
    {
        return !this.initial ? false : ckbd.publicKeyDER(der);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥
     *
     * @param x x坐标
     * @param y y坐标
     */
    public boolean publicKeyECC(String x, String y)
    {
        // Unlike the neighbouring key setters there is no initial check, so initialize() must have
        // created ckbd.
        return ckbd.publicKeyECC(x, y);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥
     *
     * @param modulus 公钥模数
     */
    public boolean publicKeyModulus(String modulus)
    {
        return !this.initial ? false : ckbd.publicKeyModulus(modulus);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule公钥
     *
     * @param amod AMOD码
     */
    public boolean publicKeyAppModulus(String amod)
    {
        return !this.initial ? false : ckbd.publicKeyAppModulus(amod);
    }

    /**
     * 设置工作模式
     *
     * @param workMode 工作模式
     */
    public void setMode(short workMode)
    {
        if (this.initial == true)
            ckbd.setMode(workMode);
    }

    /**
     * 设置应用软键盘的键盘类型
     *
     * @param softkbdType 应用软键盘的键盘类型
     */
    public void setSoftkbdType(short softkbdType)
    {
        // Changes only the native keyboard type; the softkbdType sent in the Bundle keeps the
        // value set by initialize().
        if (this.initial == true)
            ckbd.setKbdType(softkbdType);
    }

    /**
     * 设置应用软键盘的风格
     *
     * @param softkbdStyle 应用软键盘的风格
     */
    public void setSoftkbdStype(short softkbdStyle)
    {
        if (this.initial == true)
            ckbd.setKbdStyle(softkbdStyle);
    }

    /**
     * 设置应用软键盘的模式
     *
     * @param mode 应用软键盘的模式
     */
    public void setSoftkbdMode(short mode)
    {
        // The mode goes through unchanged: unlike initialize(), NOPOP is not mapped to
        // KDOWN_CHANGE and popMode stays as it was.
        if (this.initial == true)
            ckbd.setKbdMode(mode);
    }

    /**
     * 设置密码字典过滤
     *
     * @param dict 密码字典
     */
    public void setDictionaryFilter(String dict)
    {
        // Not gated on initial, so ckbd must already exist.
        ckbd.setDictionaryFilter(dict);
    }

    /**
     * 设置密码字典过滤及最小匹配个数
     *
     * @param dict 密码字典
     * @param min_match_count 最小匹配个数
     */
    public void setDictionaryFilter(String dict, int min_match_count)
    {
        ckbd.setDictionaryFilter(dict, min_match_count);
    }

    /**
     * 设置cn.zalreria.iprotect.pedmodule确认按钮类型
     *
     * @param confirmStyle 确认按钮类型
     */
    public void setConfirmStyle(short confirmStyle)
    {
        ckbd.setConfirmStyle(confirmStyle);
    }

    /**
     * 设置输入框的高亮背景色
     *
     * @param color 输入框的高亮背景色
     */
    @Override
    public void setHighlightColor(int color) {

        super.setHighlightColor(color);
    }

    /**
     * Only stores values for the Bundle built at the next opening; a keyboard already showing is
     * not touched.
     */
    public void setZoomOut(float scaleX, float scaleY) {

        this.isZoomOut = true;
        this.zoomOutScaleX = scaleX;
        this.zoomOutScaleY = scaleY;
    }
}
