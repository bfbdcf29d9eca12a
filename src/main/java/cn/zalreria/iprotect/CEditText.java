/*
 * A single-line text field that keeps the system soft keyboard from appearing and shows a
 * CKeyboard instead; the keyboard is built in initialize, and the value is held by the CKbdJniLib
 * object that CKeyboard.onInitialize returns. Focus gain, touch-up and visibility changes drive
 * the show and hide path: startShowCKeyboardView clears the system keyboard, showCKeyboard shifts
 * the root view up and posts a delayed message, and the main-looper handler then shows the
 * CKeyboard. Hiding moves the root view back before dismissing. Most getters and setters forward
 * to cKbdJniLib and return a default or do nothing before initialize.
 */
package cn.zalreria.iprotect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.zalreria.iprotect.callback.CActionModeCallback;
import cn.zalreria.iprotect.callback.CActionModeCallbackInterceptor;
import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.plugin.CKbdJniLib;
import cn.zalreria.iprotect.utils.ActivityUtils;

import java.lang.reflect.Method;
import java.util.UUID;

@SuppressLint("AppCompatCustomView")
public class CEditText extends EditText {

	/**
	 * Copy of the caller's attribute set, made in initialize; several setters update it alongside
	 * the library.
	 */
	private CAttributeSet attrSet;

	/**
	 * Message of the exception that getValue and getPinValue throw before initialize has run.
	 */
	private final String notInitialize = "uninitialized";
	/**
	 * Set by initialize and cleared by uninitialize; the keyboard and library are created only
	 * while it is false.
	 */
	private boolean hasInitialize = false;

	/**
	 * The Activity found by ActivityUtils.getCurrentActivity, not the constructor argument;
	 * disableShowSoftInputOnFocus casts it to Activity.
	 */
	private Context context;

	CKeyboard cKeyBoard;
	/**
	 * Global visible bounds of the window root, captured once; push and pull lay rootView out
	 * relative to these.
	 */
	private Rect rootViewRect = null;
	private View rootView;
	/**
	 * Zero means not yet measured, so initStatusBarHeight runs its body only while this is still
	 * 0.
	 */
	private int statusBarHeight = 0;
	/**
	 * Half the bottom of the visible display frame, taken as the height the CKeyboard will cover.
	 */
	private int cKeyBoardHeight = 0;
	/**
	 * How far the root view moves up when the keyboard is shown; while it stays 0, push and pull
	 * do nothing.
	 */
	private int cEditTextPush = 0;
	/**
	 * True while the root view is shifted, so push and pull each apply only once per show and
	 * hide.
	 */
	private boolean pushFlag = false;

	/**
	 * Milliseconds: the CKeyboard is shown 120 ms after showCKeyboard, and the first measurement
	 * runs 240 ms after construction.
	 */
	private static final int delayTime = 120;
	private static final int HANDLE_PUSH_CEDITTEXT = 1000;
	private static final int HANDLE_SHOW_CKEYBOARD = 1001;
	private static final int HANDLE_INIT_STATUS_HEIGHT = 1002;

	private CKbdJniLib cKbdJniLib;

	/**
	 * When true, the cursor is hidden just before the CKeyboard is shown.
	 */
	boolean payCursorVisiable = false;

	public CEditText(Context context) {
		super(context);
		onConstruction(context);
	}

	public CEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		onConstruction(context);
	}

	public CEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onConstruction(context);
	}

	/**
	 * Above API 21 the public setter is called directly; otherwise the same method is looked up by
	 * reflection and any failure is ignored.
	 */
	private void disableShowSoftInput() {
		if (Build.VERSION.SDK_INT > 21) {
			setShowSoftInputOnFocus(false);
		} else {
			try {
				@SuppressLint("PrivateApi")
				Method setSoftInputShownOnFocus = EditText.class.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(this, false);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hides the soft input for the whole window, then turns off soft input on focus through a
	 * method name chosen by API level; below 14 no name applies, so the input type becomes
	 * TYPE_NULL.
	 */
	private void disableShowSoftInputOnFocus() {
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String methodName = null;
		if (Build.VERSION.SDK_INT >= 16) {
			methodName = "setShowSoftInputOnFocus";
		} else if (Build.VERSION.SDK_INT >= 14) {
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Method method = EditText.class.getMethod(methodName,
						boolean.class);
				method.setAccessible(true);
				method.invoke(this, false);
			} catch (Exception e) {
				// The window mode set above still applies when this reflective call fails.
				e.printStackTrace();
			}
		}
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	private void hideSoftInputFromWindow() {
		getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
	}

	final void initStatusBarHeight() {
		if (statusBarHeight == 0) {
			if (context instanceof Activity) {
				// The first child of the content frame is the view that push and pull move.
				rootView = ((ViewGroup) (
						(Activity) context).findViewById(android.R.id.content)).getChildAt(0);
			} else {
				rootView = getRootView();
			}
			rootViewRect = new Rect();
			// The bounds come from getRootView() even when rootView is the content child, so the
			// layout calls use the window root's rectangle.
			getRootView().getGlobalVisibleRect(rootViewRect);
			Activity activity = ActivityUtils.getCurrentActivity(context);
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(
					frame);
			statusBarHeight = frame.top;
			int rootBottomY = frame.bottom;
			int rootRightX = frame.right;
			cKeyBoardHeight = (int) (rootBottomY / 2.0);
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			int location[] = new int[2];
			// location[1] is the screen y of the field's top edge.
			this.getLocationOnScreen(location);
			// The field's own visible height is taken off, so the space below is measured from its
			// bottom edge instead of its top, whether or not the context is an Activity.
			int cEdittextHeight = rootBottomY - location[1] - (rect.bottom - rect.top);
			// Shift the root view up when the keyboard would cover this field
			if (cEdittextHeight < cKeyBoardHeight) {
				// Example: field bottom at 1500 with frame bottom 1920 leaves 420 < 960, so the root
				// view moves up by 540.
				cEditTextPush = cKeyBoardHeight - cEdittextHeight;
			}
		}
	}

	/**
	 * Shared by all three constructors. The geometry is measured from a delayed message because
	 * during construction the view is not yet attached and has no position on screen.
	 */
	private void onConstruction(Context context) {
		this.context = ActivityUtils.getCurrentActivity(context);
		setSingleLine();
		setLongClickable(false);
		setTextIsSelectable(false);
		disableShowSoftInputOnFocus();
		setCustomSelectionActionModeCallback(new CActionModeCallback());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			setCustomInsertionActionModeCallback(new CActionModeCallbackInterceptor());
		}
		handler.sendEmptyMessageDelayed(HANDLE_INIT_STATUS_HEIGHT, delayTime * 2);
	}

	/**
	 * Example: rootViewRect top 0 and bottom 1920 with a push of 540 lays the root out at top -540
	 * and bottom 1380.
	 */
	final synchronized void pushCEditTextView() {
		if (cEditTextPush != 0 && !pushFlag) {
			pushFlag = true;
			rootView.layout(rootViewRect.left, rootViewRect.top - cEditTextPush,
					rootViewRect.right, rootViewRect.bottom - cEditTextPush);
		}
	}

	/**
	 * Bound to the main looper, so pushing, showing and measuring run on the UI thread; it also
	 * receives the ResultReceiver callback.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLE_PUSH_CEDITTEXT: {
					pushCEditTextView();
					break;
				}
				case HANDLE_SHOW_CKEYBOARD: {
					if (payCursorVisiable) {
						setCursorVisible(false);
					}
					// Only showCKeyboard posts this message, and it does so only after checking
					// that cKeyBoard is not null.
					cKeyBoard.show();
					break;
				}
				case HANDLE_INIT_STATUS_HEIGHT: {
					initStatusBarHeight();
					break;
				}
			}
		}
	};

	/**
	 * When hideSoftInputFromWindow returns true, nothing is shown here; the result receiver calls
	 * this method again on the handler if the field still has focus. When it returns false, the
	 * field takes focus, shows its cursor and starts showCKeyboard at once.
	 */
	final void startShowCKeyboardView() {
		if (!getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0,
				new ResultReceiver(handler) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						if (CEditText.this.hasFocus()) {
							startShowCKeyboardView();
						}
					}
				})) {
			requestFocus();
			setCursorVisible(true);
			showCKeyboard();
		}
	}

	boolean canPaste() {
		return false;
	}

	/**
	 * Does nothing before initialize; otherwise clears the library's value and then the visible
	 * mask text.
	 */
	public void clear() {
		if (cKbdJniLib != null) {
			cKbdJniLib.clearPlaintext();
			setText("");
		}
	}

	/**
	 * Only valid after initialize, because cKeyBoard is used without a null check.
	 */
	public synchronized void destroy() {
		cKeyBoard.destroy();
	}

	public String getCEditTextName() {
		return cKbdJniLib != null ? cKbdJniLib.kbd_name : null;
	}

	public char getComplexDegree() {
		// 'W' is returned when no library exists.
		return cKbdJniLib != null ? cKbdJniLib.getComplexDegree() : 'W';
	}

	public byte[] getEncryptedPinCode() {
		return cKbdJniLib != null ? cKbdJniLib.getEncryptedPinCode() : null;
	}

	public short getLength() {
		return cKbdJniLib != null ? cKbdJniLib.getPlaitextLen() : 0;
	}

	public String getMeasureValue() {
		return cKbdJniLib != null ? cKbdJniLib.getMeasureValue() : null;
	}

	/**
	 * Returns null when there is no library. A null result from the library becomes an exception
	 * carrying lastError(); that message reads "null" if lastError() itself returns null.
	 */
	public String getPinValue(String pinBlockFormat) throws Exception {
		String result;
		if (!hasInitialize) {
			throw new Exception(notInitialize);
		}
		if (cKbdJniLib == null) {
			result = null;
		} else {
			result = cKbdJniLib.getPinCiphertext(pinBlockFormat);
			if (result == null) {
				throw new Exception("" + lastError());
			}
		}
		return result;
	}

	/**
	 * Follows the same steps as getPinValue, passing the charset to getCiphertext.
	 */
	public String getValue(String charset) throws Exception {
		String result;
		if (!hasInitialize) {
			throw new Exception(notInitialize);
		}
		if (cKbdJniLib == null) {
			result = null;
		} else {
			result = cKbdJniLib.getCiphertext(charset);
			if (result == null) {
				throw new Exception("" + lastError());
			}
		}
		return result;
	}

	public long getVersion() {
		return cKbdJniLib != null ? cKbdJniLib.getVersion() : 0;
	}

	/**
	 * The root view is pulled back even when no keyboard is showing. The result is dismiss()'s
	 * value, or false when nothing was shown; onKeyDown returns it as is.
	 */
	public synchronized boolean hideCKeyboard() {
		boolean r = false;
		pullCEditTextView();
		if (cKeyBoard != null && cKeyBoard.isShown()) {
			r = cKeyBoard.dismiss();
		}
		return r;
	}

	public void initialize(CAttributeSet attrSet) {
		initialize(attrSet, null);
	}

	/**
	 * A name equal to the default string is replaced by a random UUID. switchMode 1 with
	 * softkbdType 1 turns the type into 2. After the first call, later calls only replace attrSet
	 * and the text color; they do not pass the new set to the existing keyboard.
	 */
	public void initialize(CAttributeSet attrSet, CStateCallback callback) {
		this.attrSet = new CAttributeSet(attrSet);
		if (this.attrSet.name.equals("CC-iProtect plugin")) {
			this.attrSet.name = UUID.randomUUID().toString();
		}
		setTextColor(this.attrSet.textColor);
		if (this.attrSet.switchMode == 1
				&& this.attrSet.softkbdType == 1) {
			this.attrSet.softkbdType = 2;
		}

		if (!hasInitialize) {
			cKeyBoard = new CKeyboard(context);
			cKbdJniLib = cKeyBoard.onInitialize(this, this.attrSet, callback);
		}
		hasInitialize = true;
	}

	@Override
	public boolean isSuggestionsEnabled() {
		return false;
	}

	public String lastError() {
		return cKbdJniLib != null ? cKbdJniLib.lastError() : null;
	}

	public void onFinishInput() {
		hideCKeyboard();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
								  Rect previouslyFocusedRect) {
		// Losing focus hides the keyboard, and gaining focus starts the show path.
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			hideCKeyboard();
		} else {
			startShowCKeyboardView();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when a shown keyboard was dismissed; otherwise false is returned
		// and super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return hideCKeyboard();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// The caret is moved back to the end of the mask text, whatever position a tap or
		// selection picked.
		super.onSelectionChanged(selStart, selEnd);
		setSelection(getText().length());
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			// Every tap-up restarts the show path, even when the field already has focus.
			case MotionEvent.ACTION_UP:
				startShowCKeyboardView();
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Only INVISIBLE hides the keyboard; GONE and VISIBLE do not.
		if (visibility == View.INVISIBLE && hasFocus()) {
			hideCKeyboard();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	public boolean publicKeyAppBlob(String publicKeyAppBlob) {
		// The publicKey methods below forward their key to the library and return false before
		// initialize.
		return cKbdJniLib != null ? cKbdJniLib.publicKeyAppBlob(publicKeyAppBlob) : false;
	}

	public boolean publicKeyAppDER(String publicKeyAppDER) {
		return cKbdJniLib != null ? cKbdJniLib.publicKeyAppDER(publicKeyAppDER) : false;
	}

	public boolean publicKeyAppModulus(String publicKeyAppModulus) {
		return cKbdJniLib != null ? cKbdJniLib.publicKeyAppModulus(publicKeyAppModulus) : false;
	}

	public boolean publicKeyBlob(String publicKeyBlob) {
		return cKbdJniLib != null ? cKbdJniLib.publicKeyBlob(publicKeyBlob) : false;
	}

	public boolean publicKeyDER(String publicKeyDER) {
		return cKbdJniLib != null ? cKbdJniLib.publicKeyDER(publicKeyDER) : false;
	}

	public boolean publicKeyECC(String xCoord, String yCoord) {
		return cKbdJniLib != null ? cKbdJniLib.publicKeyECC(xCoord, yCoord) : false;
	}

	public boolean publicKeyModulus(String publicKeyModulus) {
		return cKbdJniLib != null ? cKbdJniLib.publicKeyModulus(publicKeyModulus) : false;
	}

	/**
	 * Puts the root view back at rootViewRect. It is public, so a caller can undo the push without
	 * dismissing the keyboard.
	 */
	public synchronized void pullCEditTextView() {
		if (cEditTextPush != 0 && pushFlag) {
			pushFlag = false;
			rootView.layout(rootViewRect.left, rootViewRect.top,
					rootViewRect.right, rootViewRect.bottom);
		}
	}

	public void setAccepts(String accepts) {
		attrSet.accepts = accepts;
		if (cKbdJniLib != null) {
			cKbdJniLib.setAccepts(accepts);
		}
	}

	public void setAccessibility(boolean flag) {
		if (cKbdJniLib != null) {
		}
	}

	public void setAlgorithmCode(String alg) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setAlgorithmCode(alg);
		}
	}

	public boolean setBEEBStyle(short pxBorder, short pxInterval) {
		return cKbdJniLib != null ? cKbdJniLib.setBEEBStyle(pxBorder, pxInterval) : false;
	}

	public void setCalcFactor(String factor) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setCalcFactor(factor);
		}
	}

	public void setChallengeCode(byte[] challenge) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setChallengeCode(challenge);
		}
	}

	public void setConfirmStyle(short confirmStyle) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setConfirmStyle(confirmStyle);
		}
	}

	public void setContentType(short ctype) {
		attrSet.contentType = ctype;
		if (cKbdJniLib != null) {
			cKbdJniLib.setContentType(ctype);
		}
	}

	public void setDarkMode(boolean dark) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setDarkMode(dark);
		}
	}

	public void setDictionaryFilter(String filter) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setDictionaryFilter(filter);
		}
	}

	public void setDictionaryFilter(String low, int count) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setDictionaryFilter(low, count);
		}
	}

	public void setFinishMode(short mode) {
		attrSet.finishMode = mode;
		if (cKbdJniLib != null) {
			cKbdJniLib.setFinishMode(mode);
		}
	}

	public boolean setHashAlgorithm(String algorithm) {
		return cKbdJniLib != null ? cKbdJniLib.setHashAlgorithm(algorithm) : false;
	}

	public void setHashRandom(String random) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setHashRandom(random);
		}
	}

	public void setKbdRandom(boolean random) {
		attrSet.kbdRandom = random;
		if (cKbdJniLib != null) {
			cKbdJniLib.setKbdRandom(random);
		}
	}

	public void setMaxLength(short maxLen) {
		attrSet.maxLength = maxLen;
		if (cKbdJniLib != null) {
			cKbdJniLib.setMaxLength(maxLen);
		}
	}

	public void setMinLength(short minLen) {
		attrSet.minLength = minLen;
		if (cKbdJniLib != null) {
			cKbdJniLib.setMinLength(minLen);
		}
	}

	public void setMode(short mode) {
		if (cKbdJniLib != null) {
			cKbdJniLib.setMode(mode);
		}
	}

	public void setPayCursorVisiable(boolean visiable) {
		this.payCursorVisiable = visiable;
	}

	public void setSoftkbdMode(short kbdMode) {
		attrSet.softkbdMode = kbdMode;
		if (cKbdJniLib != null) {
			cKbdJniLib.setKbdMode(kbdMode);
		}
	}

	public void setSoftkbdStype(short keySize) {
		attrSet.softkbdStype = keySize;
		if (cKbdJniLib != null) {
			cKbdJniLib.setKbdStyle(keySize);
		}
	}

	public void setSoftkbdType(short kbdType) {
		attrSet.softkbdType = kbdType;
		if (cKbdJniLib != null) {
			cKbdJniLib.setKbdType(kbdType);
		}
	}

	public void setZoomOut(float scaleX, float scaleY) {
		// Only records the values in attrSet; unlike the other setters, it makes no library call.
		attrSet.isZoomOut = true;
		attrSet.zoomOutScaleX = scaleX;
		attrSet.zoomOutScaleY = scaleY;
	}

	/**
	 * The system keyboard is asked to hide a second time if the manager still reports it active.
	 * The root view moves up at once, while the CKeyboard appears 120 ms later through the
	 * handler.
	 */
	public synchronized void showCKeyboard() {
		if (cKeyBoard != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
			pushCEditTextView();
			handler.sendEmptyMessageDelayed(HANDLE_SHOW_CKEYBOARD, delayTime);
		}
	}

	public void switchLogo(short show) {
		if (cKbdJniLib != null) {
			cKbdJniLib.switchLogo(show);
		}
	}

	/**
	 * The keyboard and library stay referenced, so getters keep forwarding, but the next
	 * initialize creates new ones because the flag is cleared.
	 */
	public void uninitialize() {
		if (cKeyBoard != null) {
			cKeyBoard.dismiss();
		}
		hasInitialize = false;
	}

	/**
	 * Example: length 3 with maskChar '*' sets the text to "***"; a length of 0 or less empties
	 * the field.
	 */
	public void updateContent(int length) {
		String content = "";
		for (int i = 0; i < length; i++) {
			content += attrSet.maskChar;
		}
		setText(content);
	}

	public short verify() {
		// -1 is returned when there is no library.
		return cKbdJniLib != null ? cKbdJniLib.verify() : -1;
	}

}
