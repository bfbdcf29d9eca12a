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

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.melvitix.util.BridgeHolder;
import com.melvitix.util.PermissionConfig;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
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
	List<BridgeHolder> jDatas = new ArrayList<BridgeHolder>();
	Handler sendGMHanlder;
	String phoneCallbackIndex;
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
		qrCodeParam = handler;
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

	/** 运行时权限：各调用处的名字都落到同一次申请上，结果见onRequestPermissionsResult **/
	public void requestPermissionsIfNeeded(String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(this, permissions, requestCode);
	}

	public void checkPermissions(ArrayList<String> needed, String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestMissingPermissions(ArrayList<String> needed, String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestPermissions(List<String> needed, String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public void requestRuntimePermissions(String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	public void requestAppPermissions(String[] permissions, int requestCode) {
		requestPermissionsIfNeeded(permissions, requestCode);
	}

	/** 读写存储权限 **/
	public void readWriteStorage(int requestCode) {
		requestPermissionsIfNeeded(new String[] { PermissionConfig.PERMISSIONS[0], PermissionConfig.PERMISSIONS[1] },
				requestCode);
	}

	/** 错误日志上送 **/
	public void doSendErrorLog(String errorInfo) {
		new ErrorLogUploadThread(this, errorInfo).start();
	}

	/** 日志服务地址：页面地址的服务器部分 **/
	public String getClientLogPath() {
		String url = DBConfigReader.getLocalWebview_URL();
		int start = url.indexOf("//") + 2;
		int end = url.indexOf("/", url.indexOf("/", start) + 1);
		return end > 0 ? url.substring(0, end) : url;
	}

	public String getDeviceNo() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 页面会话：记下WEBSESSIONID **/
	public String getCookies() {
		String cookies = CookieManager.getInstance().getCookie(DBConfigReader.getLocalWebview_URL());
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && "JSESSIONID".equalsIgnoreCase(pair[0])) {
					WEBSESSIONID = pair[1];
				}
			}
		}
		return cookies;
	}

	/** 执行页面表达式并取回结果 **/
	public void androidGetJsValue(String expression, ValueCallback<String> callback) {
		webView.evaluateJavascript(expression, callback);
	}

	public void updateUserNameAndSeq(String userNameAndSeq, String userSeq) {
		this.userNameAndSeq = userNameAndSeq;
		currentUserSeq = userSeq;
		RZuserNameAndSeq = userSeq;
	}

	public String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public String getIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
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
