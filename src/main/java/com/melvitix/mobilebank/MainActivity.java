package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvitix.core.support.SystemHelper;
import com.melvitix.core.webserver.WebService;
import com.melvitix.customviews.ZZoomImageView;
import com.melvitix.domain.DBConfigReader;
import com.melvitix.union.qrpay.activity.QrCodeGenerator;
import com.melvitix.util.PreferenceStore;
import com.melvitix.util.settings.StoredTriple;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 手机银行主界面：显示银行页面的WebView。
 */
public class MainActivity extends BaseActivity {

	/** 当前主界面 **/
	public static Context context;
	/** 旧版协议引导页是否显示 **/
	public static boolean GuideNew;
	/** 应用配置：preferences与sharedPreferences为同一份 **/
	static SharedPreferences preferences;
	SharedPreferences sharedPreferences;
	/** Gesture screens: set when leaving a gesture screen, read on return **/
	public static boolean isgoingToAppActiviy;
	public static boolean isgoingToApp;
	public static boolean isFromBackGround;
	public static boolean isChange;
	public static int GESTUREMODIFY;
	public static String key;
	public static String BQStokenkey;
	public static String currentUserSeq;
	public static String RZuserNameAndSeq;
	public static String WEBSESSIONID;
	public static String isgoingToSeq;
	public static List<String> adimages = new ArrayList<String>();
	public static Button secureOverlayButton;

	public Handler handler = new Handler();
	Handler uiHandler = new Handler();
	public WebView webView;
	SystemHelper util;

	PreferenceStore gestureStore;
	PreferenceStore settingsManager;
	PreferenceStore userPreferences;
	PreferenceStore backgroundStore;
	PreferenceStore photoUploader;
	StoredTriple gestureUser;
	QrCodeGenerator qrCodeHelper;
	Handler qrCodeParam;

	ViewGroup mainLayout;
	View progressView, welcomeView, inputContainer, popupView, bannerView, keyboardLayout, inputView;
	EditText inputField;
	ZZoomImageView previewImageView;
	TextView versionText, copyrightText;
	ProgressDialog progressDialog;
	Dialog phoneDialog;
	List<String> phoneList;
	Timer splashTimer, loadTimer;
	boolean isSplashTimerRunning, isSplashClosed;

	/** 页面回调下标（csii__callback[]）与数据下标（csii__data[]） **/
	String callbackIndex;
	int dataIndex;
	int firstStartFlag, inputMode, inputTop, webViewOffset, selectionStart, selectionEnd, otpSecond, SSLster,
			editTextType, editTextFontSize, editTextFontSizePer, editTextWidth, inputIndex, inputLength, otpStatus,
			privacyProtocolState, serviceProtocolState, keyboardHeight;
	long longPressTime, serverTimeOffset, timeOffset;
	float touchX, touchY, touchOffsetY, touchDownX, touchDownY, touchHeight;
	double inputValue;
	String tokenTimerCallback, otpStatusCallbackIndex, timeStamp, timestampFlag = "", inputFlag = "", inputFieldId,
			inputLastChar, editTextFontColor, editTextKeyboardType, editTextKbdSeq, editTextLength, editTextRegex,
			fidoDeviceInfo, nativePhone, userNameAndSeq, selectedValue, selectedPhone, menuIndex, unbindData,
			settingResult, appName, bqsPartnerId, bqsAppName, convinceFlag = "", convinceValue, pdfName, documentUrl,
			documentName, protocolUrl, protocolTime, protocolTip, privacyProtocolTitle, privacyProtocolContent,
			serviceProtocolTitle, serviceProtocolContent, updateUrl, defaultPrefValue = "", bankId, pendingSecret,
			PMBWEB, pdfSavePath, stampGap;
	boolean adjustPan, connectingUkey, pendingTouch, webViewReset, setadpic1, setadpic2, isKeyboardShown,
			isContent1Show, isPopupCancelable, isStayPage, isLoginMore, isPageFinished, isUserLoggedIn, isFidoUnlocked,
			isEditTextIdle = true, isPasswordVisible, skipVersionCheck, checkingVersion, locationLoadingShown,
			protocolAccepted, touchDown, touchBlocked, isSendReq;
	Integer sendReqPosition = 0;
	File pdfFile;

	public static SharedPreferences getPreferences() {
		return preferences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		preferences = getSharedPreferences(DBConfigReader.getSharedPreferencesName(), MODE_PRIVATE);
		sharedPreferences = preferences;
		util = new SystemHelper(this);
		gestureStore = new PreferenceStore(this);
		settingsManager = gestureStore;
		userPreferences = gestureStore;
		backgroundStore = gestureStore;
		photoUploader = gestureStore;
		appName = getString(getApplicationInfo().labelRes);
		registerGestureReceiver();
		// 本地Web服务：为页面提供assets中的资源并转发其余请求
		startService(new Intent(this, WebService.class));
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.main_webview);
		initWebView();
		loadUrlByVersion(DBConfigReader.getLocalWebview_URL());
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		webView.setWebViewClient(new WebViewClient());
	}

	/** 手势界面的本地广播 **/
	private void registerGestureReceiver() {
		IntentFilter filter = new IntentFilter();
		for (String suffix : new String[] { ".gestureFinshOld", ".gestureCallBack", ".gestureFinsh",
				".gestureCallBackOld", ".showPrivacy" }) {
			filter.addAction(getPackageName() + suffix);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(new GestureBroadcastReceiver(this), filter);
	}

	/** 经由handler在主线程执行页面脚本（what: 20191212直接加载） **/
	public void loadUrlbyCallback(String url, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = url;
		handler.sendMessage(msg);
	}

	/** 手势登录：手势交给页面校验，页面以CSII.closeActivity回复 **/
	public void gestureLoginValidate(String gestureCode) {
		loadUrlbyCallback("javascript:csii__callback[" + callbackIndex + "]('" + gestureCode + "')", 20191212);
	}

	/** 后台解锁的手势校验 **/
	public void verifyGestureInBackground(String gestureCode) {
		gestureLoginValidate(gestureCode);
	}

	/** 手势重置：清除当前用户的手势开关 **/
	public void onGestureReset() {
		gestureStore.saveGestureFlags(gestureStore.getCurrentUserSeq(), "N", "N");
	}

	/** 首次启动时的隐私协议对话框 **/
	public void showPrivacyDialog() {
		new PrivacyHelp(this, new PrivacyCallbackImpl(this)).requestContentData();
	}

	public void finishMain() {
		finish();
	}

	public void dialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", null).show();
	}

	public void showMessageDialog(String message) {
		dialog(message);
	}

	public void HideSystemKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
	}

	public long getServerTimestamp() {
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/**
	 * Loads a page, or runs a "javascript:" URL in the current page.
	 */
	public void loadUrlByVersion(String url) {
		if (url.startsWith("javascript:")) {
			webView.evaluateJavascript(url.substring("javascript:".length()), null);
		} else {
			webView.loadUrl(url);
		}
	}
}
