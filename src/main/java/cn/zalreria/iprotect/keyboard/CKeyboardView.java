/*
 * Provides the main keyboard surface, a GL view whose renderer draws through a CKbdJniLib object.
 * Its touch handler passes down, move and up events to that object and turns the result into
 * content updates or finish actions. Construction creates the object under the default name and
 * records the orientation in vertical. onInitialize swaps in the object for a named attribute set
 * and caches its name and encryptType. Listeners come from registerCEditTextView,
 * registerCKeyBoardName or setCWebStateCallback, and an attached CEditText takes precedence over
 * the callbacks.
 */
package cn.zalreria.iprotect.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.zalreria.iprotect.CEditText;
import cn.zalreria.iprotect.CKeyboard;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.callback.CWebStateCallback;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.utils.ActivityUtils;

public class CKeyboardView extends GLSurfaceView
{
    public int defaultHandle = -1;
    public String defaultName = "ZalreRiaDefault";

    CKbdJniLib cKbdJniLib;
    /**
     * Fetched on registration or on the first key down while getKbdVibrator reports true; null
     * means no vibration.
     */
    private Vibrator vibrator = null;
    private Context ckbdContext;
    /**
     * Filled in by onInitialize. When it equals 'x', a finish result on release returns without
     * finishing or updating.
     */
    private short encryptType = 0;
    private CKeyboard cKeyBoard;
    public CKeyboardView(Context context)
    {
        super(context);
        onConstruct(context);
    }

    public CKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        onConstruct(context);
    }
    final int getPlaitextLen()
    {
        return cKbdJniLib.getPlaitextLen();
    }


    /**
     * An attached edit text gets the plaintext length. Otherwise the state callback (with name and
     * complexity) and the web callback each get it when present.
     */
    private void updateContent()
    {
        if (cEditText != null)
        {
            cEditText.updateContent(getPlaitextLen());
        }
        else
        {
            if (cStateCallback != null)
            {
                cStateCallback.onUpdate(cKeyBoardName, getPlaitextLen(), getComplexDegree());
            }
            if (cWebStateCallback != null) cWebStateCallback.state(webStateCallbackName,cKeyBoardName, "update",getPlaitextLen());

        }
    }
    public String getCKeyBoardName()
    {
        return cKbdJniLib.kbd_name;
    }
    public char getComplexDegree()
    {
        return cKbdJniLib.getComplexDegree();
    }
    public void onConstruct(Context context)
    {
        ckbdContext=context;
        cKbdJniLib = new CKbdJniLib(defaultName);
        defaultHandle = cKbdJniLib.kbd_handle;

        final Configuration configuration = context.getResources()
                .getConfiguration();
        // vertical is 0 in landscape and 1 otherwise. It is sampled once here and passed by the
        // renderer to setSurfaceChanged.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            vertical = 0;
        }
        else vertical = 1;
        setRenderer(new CKeyboardViewRenderer(this));
    }

    private CEditText cEditText;
    private CStateCallback cStateCallback;
    CWebStateCallback cWebStateCallback;
    String webStateCallbackName;
    int vertical = 0;


    public void onInitialize(CEditText cEditText, CEditTextAttrSet attrSet, CStateCallback cStateCallback)
    {
        onInitialize(attrSet);
        this.cEditText = cEditText;
        this.cStateCallback = cStateCallback;
    }
    String cKeyBoardName;
    public void onInitialize(CEditTextAttrSet attrSet)
    {
        // Replaces the default object, and defaultHandle keeps the old handle.
        cKbdJniLib = new CKbdJniLib(attrSet.name);
        cKeyBoardName = cKbdJniLib.kbd_name;
        encryptType = cKbdJniLib.getEncryptType();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // Only these three actions reach the keyboard, and others such as ACTION_CANCEL go to the
        // superclass handler.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE)
        {
            // Haptic feedback on key down
            int ret = cKbdJniLib.touchEvent(action, event.getX(), event.getY());
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (cKbdJniLib.getKbdVibrator() && vibrator == null)
                    this.vibrator = (Vibrator) ckbdContext.getSystemService(Context.VIBRATOR_SERVICE);
                // Each key down buzzes for 50 ms whenever a vibrator is held.
                if (vibrator != null) vibrator.vibrate(50);
            }
            // Down and move are consumed here, and only the result of a release is acted on.
            if (action != MotionEvent.ACTION_UP) return true;
            // -1: touch outside any key region
            if (ret == -1) return true;
            // Results other than -1, 1 and 2 count as ordinary key input. For example, ret 0 on
            // release only refreshes the reported length.
            if (ret != 1 && ret != 2)
            {
                updateContent();
                return true;
            }
            // From here ret is 1 or 2, a finish result.
            if (encryptType == 'x') return true;

            // With an edit text attached, a state callback can block finishing by returning false
            // from onFinish. Without a callback, input always finishes.
            if (cEditText != null)
            {
                if (cStateCallback != null)
                {
                    if (cStateCallback.onFinish()) cEditText.onFinishInput();
                }
                else
                {
                    cEditText.onFinishInput();
                }
            }
            else
            {
                // Without an edit text, the keyboard is dismissed when onFinish returns true.
                if (cStateCallback != null)
                {
                    if (cStateCallback.onFinish()) cKeyBoard.dismiss();
                }
                // JavaScript interface, used on web pages.
                if (cWebStateCallback != null)
                {
                    // The web listener gets a "dismiss" state with the current length through
                    // runOnUiThread, and the keyboard is dismissed whatever the listener does.
                    ActivityUtils.getCurrentActivity(ckbdContext).runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            cWebStateCallback.state(webStateCallbackName, cKeyBoardName, "dismiss",
                                    getPlaitextLen());
                        }


                    });
                      cKeyBoard.dismiss();



                }
            }

            // Also runs after every finish path, so listeners see the final length.
            updateContent();
            return true;
        }
        else
        {
            return super.onTouchEvent(event);
        }

    }

    public void registerCEditTextView(CEditText cEditText, CStateCallback cStateCallback)
    {
        // Registering the same edit text again is a no-op that keeps the earlier callback and
        // vibrator.
        if (this.cEditText == cEditText) return;
        this.cEditText = cEditText;
        this.cStateCallback = cStateCallback;
        // Unlike the touch path, registration clears the vibrator when vibration is reported off.
        if (cKbdJniLib.getKbdVibrator())
        {
            this.vibrator = (Vibrator) ckbdContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        else
        {
            this.vibrator = null;
        }

    }


    public void registerCKeyBoardName(CKeyboard cKeyBoard,
                                      CStateCallback cStateCallback) {
        // This keyboard is the one dismissed on a finish result when no edit text is attached.
        this.cKeyBoard = cKeyBoard;
        this.cStateCallback = cStateCallback;
        if (cKbdJniLib.getKbdVibrator()) {
            this.vibrator = (Vibrator) ckbdContext.getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            this.vibrator = null;
        }
    }

    public void setCWebStateCallback(CKeyboard cKeyBoard,CWebStateCallback cWebStateCallback,String webStateCallbackName){
        this.cKeyBoard = cKeyBoard;
        // Leaves the vibrator and state callback unchanged.
        this.cWebStateCallback = cWebStateCallback;
        this.webStateCallbackName = webStateCallbackName;
    }
}
