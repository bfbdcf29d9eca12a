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
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import com.melvitix.njaesencryption.PEJniLib;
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

import android.text.Html;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.melvitix.domain.OccupationResBean;
import com.melvitix.domain.UnionPayBean;
import com.melvitix.domain.UnionPayResBean;
import com.melvitix.ResideMenu.ResideMenuLayout;
import com.melvitix.util.AlertDialogBuilder;
import com.melvitix.util.AsyncRequest;
import com.melvitix.util.BridgeHolder;
import com.melvitix.util.jdaddressselector.SelectorDialog;
import com.melvitix.util.KeyEntry;
import com.melvitix.util.PermissionConfig;
import com.melvitix.util.RequestUtil;
import com.melvitix.util.SessionData;
import com.melvitix.util.SkipPhotoUtil;

import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import cn.com.lorvatix.sdk.hke.HKEException;
import com.melvitix.core.map.BankMapActivity;
import com.melvitix.fido.FidoHelper;
import com.melvitix.gesturelock.GestureEditActivity;
import com.melvitix.gesturelock.GestureLoginVerifyActivity;
import com.melvitix.gesturelock.GestureVerifyActivity;
import com.melvitix.union.qrpay.activity.BiggerCodeActivity;
import com.melvitix.util.PageGrayUtil;
import com.melvitix.util.AuthClient;
import com.melvitix.util.CryptoUtils;
import com.melvitix.util.SharedPrefsHelper;
import com.melvitix.util.StoragePathUtil;
import com.melvitix.util.UkeyUtil;
import com.melvitix.util.finger.FingerprintHelper;
import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;
import com.ixdario.appsdk.FidoIn;
import com.ixdario.appsdk.commlib.api.FidoStatus;
import com.ixdario.appsdk.commlib.api.FidoType;
import com.google.gson.GsonBuilder;
import com.google.zxing.WriterException;
import com.melvitix.union.qrpay.activity.SaveQRCodeActivity;
import com.sa.itoken.iTokenOTPIntrf;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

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
	/** SaveSSL所存的证书链（"SSLSESSION"），MyApp.GetSSLSession经getPreferences读取 **/
	static SharedPreferences sslPreferences;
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

	public Handler handler = new MainActivityHandler(this);
	/** 页面原生输入框的键盘 **/
	NativeKeyboard keyboard = new NativeKeyboard(this);
	/** 字段加解密 **/
	PEJniLib smCrypto = new PEJniLib();
	Handler uiHandler = new Handler();
	public WebView webView;
	SystemHelper util;
	ResideMenuLayout resideMenu;
	cn.com.lorvatix.sdk.hke.HKEApi hkeClient;
	com.melvitix.util.AuthClient otp;
	com.sa.itoken.iTokenOTPIntrf otpService;
	com.sa.itoken.iTokenCBInterface serviceCallback;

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
	int firstStartFlag, inputMode, inputTop, webViewOffset, selectionStart, selectionEnd, SSLster,
			editTextType, editTextFontSize, editTextFontSizePer, editTextWidth, inputIndex, inputLength, otpStatus,
			privacyProtocolState, serviceProtocolState, keyboardHeight;
	long longPressTime, serverTimeOffset, timeOffset;
	float touchX, touchY, touchOffsetY, touchDownX, touchDownY, touchHeight;
	double inputValue;
	String tokenTimerCallback, otpStatusCallbackIndex, timeStamp, timestampFlag = "", inputFlag = "", inputFieldId = "",
			inputLastChar, editTextFontColor, editTextKeyboardType, editTextKbdSeq, editTextLength, editTextRegex,
			fidoDeviceInfo, nativePhone, userNameAndSeq, selectedValue, selectedPhone, menuIndex,
			settingResult, appName, bqsPartnerId, bqsAppName, convinceFlag = "", convinceValue, pdfName, documentUrl,
			documentName, protocolUrl, protocolTime, protocolTip, privacyProtocolTitle, privacyProtocolContent,
			serviceProtocolTitle, serviceProtocolContent, updateUrl, defaultPrefValue = "", bankId, pendingSecret,
			PMBWEB = "pmbweb/", pdfSavePath, stampGap, downloadFilePath;
	boolean connectingUkey, pendingTouch, webViewReset, setadpic1, setadpic2, isKeyboardShown,
			isContent1Show, isPopupCancelable = true, isStayPage, isLoginMore, isPageFinished, isUserLoggedIn, isFidoUnlocked,
			isEditTextIdle = true, isPasswordVisible, skipVersionCheck, checkingVersion, locationLoadingShown,
			protocolAccepted, touchDown, touchBlocked, isSendReq;
	Integer sendReqPosition = 0;
	List<BridgeHolder> jDatas = new ArrayList<BridgeHolder>();
	Handler sendGMHanlder;
	String phoneCallbackIndex;
	File pdfFile;

	public static SharedPreferences getPreferences() {
		return sslPreferences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		preferences = getSharedPreferences(DBConfigReader.getSharedPreferencesName(), MODE_PRIVATE);
		sharedPreferences = preferences;
		// 主机名校验记下的SSL会话存于"SSLSESSION"，同引导页（GuideActivity）：以后的启动不经引导页
		sslPreferences = getSharedPreferences("SSLSESSION", MODE_PRIVATE);
		setSharedPreferences(sslPreferences);
		util = new SystemHelper(this);
		gestureStore = new PreferenceStore(this);
		settingsManager = gestureStore;
		userPreferences = gestureStore;
		backgroundStore = gestureStore;
		photoUploader = gestureStore;
		appName = getString(getApplicationInfo().labelRes);
		bqsPartnerId = DBConfigReader.getBQSPartnerId();
		// 页面要求下载的文件（startDownPdf）存放处
		downloadFilePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/"
				+ DBConfigReader.getSDSourcePathName() + "download.pdf";
		pdfFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), DBConfigReader.getSDSourcePathName() + "protocol.pdf");
		// 云证书（HKE）：应用id与密钥来自配置
		cn.com.lorvatix.sdk.hke.HKEApi.initialize(this, DBConfigReader.getHKEAppId(), DBConfigReader.getHKEAppSecret(),
				cn.com.lorvatix.sdk.hke.HKEServiceType.PRODUCT);
		hkeClient = cn.com.lorvatix.sdk.hke.HKEApi.getInstance();
		qrCodeParam = handler;
		sendGMHanlder = new GmPositionHandler(this);
		// 截屏提醒
		ScreenShotListenManager screenShotManager = new ScreenShotListenManager(this);
		screenShotManager.setListener(new ScreenShotWarningListener(this));
		screenShotManager.startListen();
		// 摇一摇换肤
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		registerGestureReceiver();
		// 本地Web服务：为页面提供assets中的资源并转发其余请求
		startService(new Intent(this, WebService.class));
		setContentView(R.layout.webview);
		webView = (WebView) findViewById(R.id.main_webview);
		versionText = (TextView) findViewById(R.id.versionName);
		copyrightText = (TextView) findViewById(R.id.versionCompany);
		// 启动画面（页面以CloseSplashScreen关闭）、横幅（点击淡出，关闭钮隐藏）、图片预览
		mainLayout = (ViewGroup) findViewById(R.id.webview_fl);
		progressView = findViewById(R.id.progress);
		welcomeView = findViewById(R.id.startText);
		bannerView = findViewById(R.id.tapLayoutId);
		bannerView.setOnClickListener(new AnimationClickListener(this));
		findViewById(R.id.closebtn).setOnClickListener(new HideBannerClickListener(this));
		previewImageView = (ZZoomImageView) findViewById(R.id.z_img);
		screenMonitor = new com.melvitix.util.ScreenMonitor(this, new ResumeCallback(this));
		initWebView();
		addInputField();
		loadUrlByVersion(DBConfigReader.getLocalWebview_URL());
		// 启动时检查新版本；页面发起的检查（CheckVersion）要求进度框已建
		progressDialog = new ProgressDialog(this);
		new Thread(new AppVersionCheckRunnable(this)).start();
		// 非首次启动：协议有更新（ProTime不同）时由handler（20211202）弹出协议确认框
		if (!preferences.getBoolean("isFirstStart", true)) {
			new AsyncRequest(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetPrivacyProtocol.do"),
					null, new ProtocolLoadCallback2(this)).start3();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(false);
		webView.setWebChromeClient(new MainChromeClient(this));
		// 页面开始加载即计时（启动画面也等它），10秒未加载完由LoadTimeoutTask记错误日志并提示
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadTimer != null) {
					loadTimer.cancel();
				}
				splashTimer = loadTimer = new Timer();
				loadTimer.schedule(new LoadTimeoutTask(MainActivity.this), 10000);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadTimer != null) {
					loadTimer.cancel();
				}
			}
		});
		// The page calls the app as CSII.<method>(...), as the handler's javascript:CSII.* calls do.
		webView.addJavascriptInterface(new MyJavaScriptInterface(this), "CSII");
		// The page's jsbridge calls reach these handlers by their class names without "Handler".
		com.github.lzyzsd.jsbridge.BridgeWebView bridge = (com.github.lzyzsd.jsbridge.BridgeWebView) webView;
		bridge.registerHandler("DialPhone", new DialPhoneHandler(this));
		bridge.registerHandler("JsBridge", new JsBridgeHandler(this));
		bridge.registerHandler("GmRequest", new GmRequestHandler(this));
		bridge.registerHandler("Loading", new LoadingHandler(this));
		bridge.registerHandler("PdfDownload", new PdfDownloadHandler(this));
		bridge.registerHandler("StatusBarStyle", new StatusBarStyleHandler(this));
	}

	private GestureBroadcastReceiver gestureReceiver;
	private com.melvitix.util.ScreenMonitor screenMonitor;
	private final ShakeSensorListener shakeListener = new ShakeSensorListener(this);

	/** 手势界面的本地广播 **/
	private void registerGestureReceiver() {
		IntentFilter filter = new IntentFilter();
		for (String suffix : new String[] { ".gestureFinshOld", ".gestureCallBack", ".gestureFinsh",
				".gestureCallBackOld", ".showPrivacy" }) {
			filter.addAction(getPackageName() + suffix);
		}
		gestureReceiver = new GestureBroadcastReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(gestureReceiver, filter);
	}

	/**
	 * 其他界面的结果回页面：人脸检测（11）、头像剪裁（20141104相册、2023013101相机）、背景剪裁（2015032503）、
	 * 定位设置返回后重走连接Ukey（20230828）、商城登录地址（2019080804）、
	 * 手势设置界面的新手势（201506011）、扫码结果（2238、2017031701，"capture_result"）；
	 * 通讯录选回的联系人（请求码2、2015082102）：列出其号码，选中的经CSII.Native_csGetNativePhone回页面
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (SkipPhotoUtil.isPhotoRequest(requestCode)) {
			SkipPhotoUtil.onActivityResult(requestCode, resultCode, data);
			return;
		}
		Message msg = new Message();
		switch (requestCode) {
		case 11:
			if (data == null) {
				return;
			}
			msg.what = 2019022102;
			msg.arg1 = data.getIntExtra("code", 1);
			msg.obj = data.getStringExtra("info");
			break;
		case 20141104:
		case 2023013101:
			msg.what = 20150114;
			if (resultCode == RESULT_OK || resultCode == 2023013101) {
				msg.arg1 = 0;
				msg.obj = photoUploader.getAvatarBase64();
			} else if (data != null && data.getStringExtra("returnData") != null) {
				msg.arg1 = 1;
				msg.obj = data.getStringExtra("returnData");
			} else {
				return;
			}
			break;
		case 2015032503:
			msg.what = 2015032504;
			if (resultCode == RESULT_OK || resultCode == 2023013101) {
				msg.arg1 = 0;
				msg.obj = backgroundStore.getBgBase64();
			} else if (data != null && data.getStringExtra("returnData") != null) {
				msg.arg1 = -1;
				msg.obj = data.getStringExtra("returnData");
			} else {
				return;
			}
			break;
		case 20230828:
			msg.what = 2018062601;
			break;
		case 2019080804:
			if (data == null || data.getStringExtra("loginurl") == null) {
				return;
			}
			msg.what = 2019080804;
			msg.obj = data.getStringExtra("loginurl");
			break;
		case 201506011:
			if (resultCode == 201506011 && data != null) {
				loadUrlByVersion("javascript:csii__callback[" + callbackIndex + "]('1','" + data.getStringExtra("password") + "')");
			}
			return;
		case 2020072302:
			// 引导页同意后结束（结果码2020072302）：告知页面
			if (resultCode != 2020072302) {
				return;
			}
			msg.what = 2020072302;
			break;
		case 2:
		case 2015082102:
			if (resultCode == RESULT_OK && data != null) {
				showPhoneNumbers(data.getData());
			}
			return;
		case 2238:
		case 2017031701:
			if (data == null) {
				return;
			}
			msg.what = 20191017;
			msg.obj = data.getStringExtra("capture_result");
			break;
		default:
			return;
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gestureReceiver);
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shakeListener);
		screenMonitor.unregisterListener();
		super.onDestroy();
	}

	/** 返回键：页面要求停留（SetBackFlag）时留在本页；页面的内容层显示时（SetContent1Flag）这一次返回也留在本页 **/
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && (isStayPage || isContent1Show)) {
			isContent1Show = false;
			return true;
		}
		return super.onKeyDown(keyCode, event);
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

	/** 协议更新后的确认框：提示、两份协议入口、同意（记下ProTime）与不同意 **/
	public void showProtocolDialog() {
		new AlertDialogBuilder(this).createView().setTitle("温馨提示").setMessage(protocolTip + "")
				.setPrivacy(privacyProtocolTitle, privacyProtocolState, new PrivacyProtocolClickListener2(this))
				.setAgreement(serviceProtocolTitle, serviceProtocolState, new ServiceProtocolClickListener2(this))
				.setPositiveButton("同意", new SaveProTimeClickListener2(this))
				.setNegativeButton("暂不同意", new ProtocolRejectClickListener(this)).setCancelable(false).show();
	}

	public void showPrivacyProtocolDialog() {
		showTextDialog(privacyProtocolTitle, privacyProtocolContent);
	}

	public void showServiceProtocolDialog() {
		showTextDialog(serviceProtocolTitle, serviceProtocolContent);
	}

	private void showTextDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(Html.fromHtml(content + ""))
				.setPositiveButton("确定", null).show();
	}

	/** 协议PDF：下载protocolUrl后显示 **/
	public void startDownPdf1() {
		ShowLoading(null);
		pdfSavePath = pdfFile.getPath();
		new Thread(new DownloadFileRunnable(this)).start();
	}

	/** 保存下载的协议PDF，完成后经handler显示（20211203） **/
	public void saveFile1(String path, InputStream in) throws java.io.IOException {
		writeStream(new File(path), in);
		handler.sendEmptyMessage(20211203);
	}

	/** 保存页面要求下载的文件，完成后经handler显示（20210903） **/
	public void saveFile(String path, InputStream in) throws java.io.IOException {
		writeStream(new File(path), in);
		handler.sendEmptyMessage(20210903);
	}

	private static void writeStream(File file, InputStream in) throws java.io.IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	public void setPdfImg() {
		DisLoading();
		Intent intent = new Intent(this, PdfActivity.class);
		intent.putExtra("PDFTITLE", pdfName);
		intent.putExtra("PDFPATH", downloadFilePath);
		startActivity(intent);
	}

	public void setPdfImg1() {
		DisLoading();
		Intent intent = new Intent(this, PdfActivity.class);
		intent.putExtra("PDFTITLE", privacyProtocolTitle);
		intent.putExtra("PDFPATH", pdfSavePath);
		startActivity(intent);
	}

	/** 职业选择：页面给出的一级列表与下级表 **/
	public void toSelectOccupation(String json) {
		OccupationResBean bean = new Gson().fromJson(json, OccupationResBean.class);
		SelectorDialog selector = new SelectorDialog(this);
		selector.setOnSelectedListener(new OccupationSelectCallback(this, selector));
		selector.setDataProvider(new AddressSelectorCallback(this, bean.getOccupationOneList(), bean.getOccupationMap()));
		selector.show();
	}

	/** 云闪付绑卡：页面给出的请求在主线程交给绑卡页 **/
	public void queryBindCard(String json) {
		uiHandler.post(new UnionPayRunnable(this, new Gson().fromJson(json, UnionPayBean.class)));
	}

	/** 绑卡页（H5）在应用内网页中打开 **/
	static void openBindCardPage(MainActivity activity, UnionPayBean bean) {
		Intent intent = new Intent(activity, SimpleWebActivity.class);
		intent.putExtra("MerchantURL", bean.getH5ReqUrl());
		activity.startActivityForResult(intent, 2015071602);
	}

	/** 绑卡结果回页面 **/
	public void toBindCard(UnionPayResBean result) {
		String sn = result.getParams() == null ? "" : result.getParams().getSn();
		loadUrlByVersion("javascript:csii__callback[" + callbackIndex + "]('" + result.getResp() + "','"
				+ result.getMsg() + "','" + sn + "')");
	}

	/** 复制卡号（CopyFullAcNo）：页面给出的完整账号显示在对话框中，"复制"放入剪贴板 **/
	public void showAcNo(final String acNo) {
		new AlertDialog.Builder(this).setMessage(acNo).setPositiveButton("复制", new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int which) {
				((android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
						.setPrimaryClip(android.content.ClipData.newPlainText("acNo", acNo));
				Toast.makeText(MainActivity.this, "已复制", Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton("取消", null).show();
	}

	/** 页面的原生输入框：NativeCall_Android_EditText经handler（9）显示，完成时经handler（10）把内容交回页面 **/
	void addInputField() {
		inputField = new EditText(this);
		inputField.setSingleLine(true);
		inputField.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		inputField.setOnEditorActionListener(new EditorDoneListener(this));
		inputField.setVisibility(View.GONE);
		popupView = inputContainer = inputView = inputField;
		((ViewGroup) findViewById(R.id.webview_fl)).addView(inputField, new ViewGroup.LayoutParams(-1, -2));
	}

	void showPhoneNumbers(Uri contact) {
		phoneList = new ArrayList<String>();
		android.database.Cursor cursor = getContentResolver().query(
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER },
				android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { String.valueOf(android.content.ContentUris.parseId(contact)) }, null);
		while (cursor != null && cursor.moveToNext()) {
			phoneList.add(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		phoneCallbackIndex = String.valueOf(dataIndex);
		View view = LayoutInflater.from(this).inflate(R.layout.phonenum_list, null);
		ListView list = (ListView) view.findViewById(R.id.phonelist);
		list.setAdapter(new PhoneNum_Adapter(this, (ArrayList<String>) phoneList));
		list.setOnItemClickListener(new AccountSelectItemClickListener(this));
		phoneDialog = new Dialog(this, R.style.MyDialog);
		phoneDialog.setContentView(view);
		phoneDialog.show();
	}

	/** 依次发出页面经jsbridge排队的请求（"X.do?参数"），应答由HttpResultCallback交回该请求的回调 **/
	public void sendGMrequest() {
		if (sendReqPosition.intValue() >= jDatas.size()) {
			isSendReq = false;
			DisLoading();
			return;
		}
		isSendReq = true;
		String path = jDatas.get(sendReqPosition.intValue()).getText();
		new AsyncRequest(AsyncRequest.buildUrl(path, "{}"), "", new HttpResultCallback(this, path)).start3();
	}

	/** 横幅淡入淡出，show为false时动画后隐藏 **/
	public void startAnimo(boolean show, float fromAlpha, float toAlpha) {
		android.view.animation.AlphaAnimation animation = new android.view.animation.AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(500);
		bannerView.startAnimation(animation);
		bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** 首次启动的引导页 **/
	public void showGuidePage() {
		GuideNew = true;
		startActivityForResult(new Intent(this, GuideNewActivity.class), 2020072302);
	}

	/** 人脸识别协议：协议时间与该用户已同意的不同时显示协议页（2019022101），否则直接检测（20211227） **/
	public void getFaceAgreementTitle(String userValue) {
		ShowLoading(null);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Protocol", "N");
		new RequestUtil(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "GetFaceRecognitionprotocol.do"),
				new CheckVersionCallback(this, userValue)).execute(map);
	}

	/** 服务器证书与之前连接时记下的证书（CN与RSA模数）比对，相符（202011241）或不符（20171205）时告知页面 **/
	public void CheckSSlCert(final boolean fromPage) {
		new Thread(new Runnable() {
			public void run() {
				try {
					SessionData saved = MyApp.GetSSLSession();
					HttpsURLConnection conn = (HttpsURLConnection) new URL(DBConfigReader.getUrlCheckSSlCert()).openConnection();
					conn.setConnectTimeout(10000);
					conn.connect();
					Certificate[] chain = conn.getServerCertificates();
					conn.disconnect();
					boolean same = saved != null && saved.items != null;
					for (int i = 0; same && i < saved.items.size() && i < chain.length; i++) {
						X509Certificate cert = (X509Certificate) chain[i];
						KeyEntry entry = saved.items.get(i);
						String modulus = ((RSAPublicKey) cert.getPublicKey()).getModulus().toString(16).toUpperCase();
						same = cert.getSubjectDN().getName().equals(entry.cnName) && modulus.equals(entry.rsaPublicKey);
					}
					if (!same) {
						doSendErrorLog("CheckSSlCert");
						if (fromPage) {
							Message msg = new Message();
							msg.what = 20171205;
							msg.obj = "证书校验失败";
							handler.sendMessage(msg);
						}
					} else if (fromPage) {
						handler.sendEmptyMessage(202011241);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (fromPage) {
						Message msg = new Message();
						msg.what = 20171205;
						msg.obj = "证书校验失败";
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/** "经度-纬度"，无定位时为"0-0" **/
	public String getLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLongitude() + "-" + location.getLatitude();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "0-0";
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getPhoneNumber() {
		try {
			return telephony().getLine1Number() + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImei() {
		try {
			return telephony().getImei(0) + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImei2() {
		try {
			return telephony().getImei(1) + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			return telephony().getSubscriberId() + "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac != null && mac.length == 6) {
					StringBuilder sb = new StringBuilder();
					for (byte b : mac) {
						sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** FIDO设备标识，取不到时为空 **/
	public String getFidoDeviceId() {
		try {
			return com.melvitix.fido.FidoHelper.getDeviceId(this);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getAndroidMacAddress() {
		return getMacAddress();
	}

	/** 设备名#&#系统版本#&#序列号#&#设备标识 **/
	public String getDeviceInfo() {
		return android.os.Build.MODEL + "#&#" + android.os.Build.VERSION.RELEASE + "#&#" + android.os.Build.SERIAL
				+ "#&#" + getDeviceNo();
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

	/**
	 * 检查新版本（启动时）：结果由VersionCheckCallback处理。
	 */
	public void AppVersion() {
		new AsyncRequest(DBConfigReader.getLocalClient_vers(), null, new VersionCheckCallback(this)).start3();
	}

	/**
	 * 检查新版本（用户发起）：已是最新版本时提示。
	 */
	public void AppVersionAfterStart() {
		new AsyncRequest(DBConfigReader.getLocalClient_vers(), null, new LatestVersionCallback(this)).start3();
	}

	/** 权限都已授予时，重发当初申请权限的那条消息；选背景的存储权限（2015032502）到手后打开相册 **/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0) {
			return; // 申请被打断（空结果）：未授权，不重发
		}
		for (int result : grantResults) {
			if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		switch (requestCode) {
		case 5: handler.sendEmptyMessage(1905251); break;
		case 6: handler.sendEmptyMessage(20170416); break;
		case 7: handler.sendEmptyMessage(2015010802); break;
		case 8: handler.sendEmptyMessage(66); break;
		case 14: handler.sendEmptyMessage(24); break;
		case 15: handler.sendEmptyMessage(20190615); break;
		case 16: handler.sendEmptyMessage(1905252); break;
		case 66: handler.sendEmptyMessage(20200205); break;
		case 2: case 12: handler.sendEmptyMessage(20150324); break;
		case 4: case 11: handler.sendEmptyMessage(20150113); break;
		case 13: handler.sendEmptyMessage(15082101); break;
		case 17: handler.sendEmptyMessage(2018062601); break;
		case 2015032502:
			skipPhotoUtil = SkipPhotoUtil.getInstance(this);
			skipPhotoUtil.launchPicker(0, new SkipPhotoUtil.SkipPhoto());
			skipPhotoUtil.setCallback(new ActivityResultCallback(this, 2015032502));
			break;
		}
	}

	public static class MyJavaScriptInterface
	{
		Dialog dialog;
		final MainActivity activity;
		String lastValue = "";
		String pendingValue = "";
		 public Map<String, Object> map; 

		public MyJavaScriptInterface(final MainActivity activity) {
			this.activity = activity;
			this.pendingValue = "";
			this.lastValue = "";
		}

		// 提供大图显示
		@JavascriptInterface
		public void showBiggerCode(String p1) {
			String[] tokens = p1.split(";");
			Intent intent = new Intent(activity, BiggerCodeActivity.class);
			intent.putExtra("Type", tokens[0]);
			intent.putExtra("content", tokens[1]);
			activity.overridePendingTransition(0, 0);

			activity.startActivity(intent);
		}
		/** 获取保存二维码的参数 */
		@JavascriptInterface
		public void getQRCodeDatas(String name) {
			Intent intent = new Intent(activity, SaveQRCodeActivity.class);
			intent.putExtra("PayeeData", name);
			activity.startActivity(intent);
		}
		@JavascriptInterface
		public void AllowScreenShotShift(String s) {
			Message m = new Message();
			m.what = 2017041701;
			m.obj = s;
			activity.handler.sendMessage(m);
		}

		/**
		 * 在地图中定位.
		 */
		@JavascriptInterface
		public void NativeCall_Android_MapLocation(String fieldLongitude,
				String fieldLatitude) {
			Intent intent = new Intent(activity, BankMapActivity.class);
			intent.putExtra("csii__maplon", fieldLongitude);
			intent.putExtra("csii__maplat", fieldLatitude);
			intent.putExtra("flag", 1);
			activity.startActivity(intent);
		}
		/**
		 * 根据经纬度和类型定位.
		 */
		@JavascriptInterface
		public void NativeCall_Android_MapLocationAndType(String fieldLongitude,
				String fieldLatitude, String filedType) {
			Intent intent = new Intent(activity, BankMapActivity.class);
			intent.putExtra("csii__maplon", fieldLongitude);
			intent.putExtra("csii__maplat", fieldLatitude);
			intent.putExtra("csii__maptype", filedType);
			intent.putExtra("flag", 2);
			activity.startActivity(intent);
		}
		/**
		 * 根据类型定位.
		 */
		@JavascriptInterface
		public void NativeCall_Android_MapType(String filedType) {
			Intent intent = new Intent(activity, BankMapActivity.class);
			intent.putExtra("csii__maptype", filedType);
			intent.putExtra("flag", 3);
			activity.startActivity(intent);
		}

		@JavascriptInterface
		public void NativeCall_Content1Show(boolean param) {
			activity.isContent1Show = param;
		}
		@JavascriptInterface
		public void NativeCall_Android_SetPopupCancelable(
				String isPopupCancelable) {
			if ("0".equals(isPopupCancelable)) {
				activity.isPopupCancelable = false;
			}
			if ("1".equals(isPopupCancelable)) {
				activity.isPopupCancelable = true;
			}
		}

		@JavascriptInterface
		public void NativeCall_Android_SetStayPage(String isStayPage) {
			if ("0".equals(isStayPage)) {
				activity.isStayPage = false;
			}
			if ("1".equals(isStayPage)) {
				activity.isStayPage = true;
			}
		}
		@JavascriptInterface
		public void NativeCall_Android_TimeStamp(String timeStamp) {
			activity.timeStamp = timeStamp;
			activity.handler.sendEmptyMessage(23);
		}

		@JavascriptInterface
		public void NativeCall(String param) {
			String[] strTohandler = param.split(",");
			if (strTohandler.length > 1) {
				if (strTohandler[0].equals("updateKeyBoardStatus")) {
					if (strTohandler[1].equals("TRUE")) {
						activity.isKeyboardShown = true;
					} else if (strTohandler[1].equals("FALSE")) {
						activity.isKeyboardShown = false;
					}
					activity.handler.sendEmptyMessage(20211028);
				}
			}

			if (param.equals("showToast")) {
				activity.setIsDischarged(false);
			} else if (param.equals("clearUserInfo")) {
				PreferenceStore
						.clearDirectory(new File(
								"/data/data/"
										+ MainActivity.context.getPackageName()
										+ "/shared_prefs"));
				PreferenceStore
						.clearDirectory(new File(
								"/data/data/"
										+ MainActivity.context.getPackageName()
										+ "/app_textures"));
				PreferenceStore
						.clearDirectory(new File(
								"/data/data/"
										+ MainActivity.context.getPackageName()
										+ "/app_webview"));
				PreferenceStore.clearDirectory(new File("/data/data/"
						+ MainActivity.context.getPackageName() + "/cache"));
				PreferenceStore
						.clearDirectory(new File(
								"/data/data/"
										+ MainActivity.context.getPackageName()
										+ "/code_cache"));
				PreferenceStore
						.clearDirectory(new File(
								"/data/data/"
										+ MainActivity.context.getPackageName()
										+ "/databases"));
				PreferenceStore.clearDirectory(new File("/data/data/"
						+ MainActivity.context.getPackageName() + "/files"));
			} else if (param.equals("downToast")) {
				activity.setIsDischarged(true);
			} else if (param.equals("OpenMapScreen")) {
				activity.handler.sendEmptyMessage(20190615);
			} else if (param.equals("OpenMapWithLocation")) {
				activity.handler.sendEmptyMessage(24);
			} else if (param.equals("OpenMapWithLocationAndType")) {
				activity.handler.sendEmptyMessage(25);
			} else if (param.equals("SetContent1Flag")) {
				activity.handler.sendEmptyMessage(71);
			} else if (param.equals("isLoginmore")) {
				activity.isLoginMore = true;
			} else if (param.equals("OpenMapWithType")) {
				activity.handler.sendEmptyMessage(26);
			} else if (param.equals("Exit")) {
				activity.handler.sendEmptyMessage(21);
				activity.finishMain();
			} else if (param.equals("CloseSplashScreen")) {
				if (activity.splashTimer != null) {
					activity.splashTimer.cancel();
					activity.splashTimer.purge();
					activity.isSplashTimerRunning = false;
				}
				activity.isSplashClosed = true;
				activity.handler.sendEmptyMessageDelayed(0, 666);
			} else if (param.equals("GetDeviceInfo")) {
				activity.handler.sendEmptyMessage(17);
			} else if (param.equals("RefreshToken")) {
				activity.handler.sendEmptyMessage(18);
			} else if (param.equals("OpenUnionPay")) {
				// 不做处理
			} else if (param.equals("ClearCache")) {
				activity.handler.sendEmptyMessage(21);
			} else if (param.equals("ReleaseTokenTimerHandler")) {
				activity.handler.sendEmptyMessage(61);
			} else if (param.equals("SetBackFlag")) {
				activity.handler.sendEmptyMessage(62);
			}else if (param.equals("SetBackFlagPop")) {
				activity.handler.sendEmptyMessage(20141108);
			} else if (param.equals("CheckVersion")) {
				activity.handler.sendEmptyMessage(20141014);
			} else if (param.equals("PageLoadedNotify")) {
				activity.isPageFinished = true;
				activity.handler.sendEmptyMessage(20141116);
			} else if (param.equals("CheckNetType")) {
				activity.handler.sendEmptyMessage(201510214);
			} else if (param.equals("GetHardwareInfo")) {
				activity.handler.sendEmptyMessage(20170508);
			} else if (param.equals("GetBQSTokenKey")) {
				activity.handler.sendEmptyMessage(20170526);
			}

		}

		@JavascriptInterface
		public void NativeCall(String param, String callbackTo) {
			activity.callbackIndex = callbackTo;
			Message msg = new Message();
			msg.arg1 = Integer.parseInt(callbackTo);
			if (param.equals("CheckCertificate")) {
				msg.what = 28;
				activity.handler.sendMessage(msg);
			} else if (param.equals("IsBinded")) {
				msg.what = 51;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CreateBindingRequest")) {
				msg.what = 52;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CreateUnbindingRequest")) {
				msg.what = 54;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ShowToken")) {
				msg.what = 56;
				activity.handler.sendMessage(msg);
			} else if (param.equals("GetTokenInfo")) {
				msg.what = 57;
				activity.handler.sendMessage(msg);
			} 
			else if (param.equals("SetTokenTimerHandler")) {
				activity.tokenTimerCallback = callbackTo;
				msg.what = 59;
				activity.handler.sendMessage(msg);
			} 
			else if (param.equals("GetTokenImages")) {
				msg.what = 60;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("OpenQRCode")) {
				msg.what = 66;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("SaveQRCode")) {
				msg.what = 2015010802;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("ShowResideMenu")) {
				activity.menuIndex = callbackTo;
				msg.what = 160918;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CheckNetType")) {
				msg.what = 201510214;
				activity.handler.sendMessage(msg);
			} else if (param.equals("SelectCustomBG")) {
				msg.what = 20150324;
				activity.handler.sendMessage(msg);
			} else if (param.equals("PageLoadedNotify")) {
				activity.isPageFinished = true;
				msg.what = 20141116;
				activity.handler.sendMessage(msg);
			} else if (param.equals("SetGestureLock")) {
				msg.what = 1506011;
				activity.handler.sendMessage(msg);
			} else if (param.equals("GetGestureLockState")) {
				msg.what = 1506021;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CameraRequest")) {
				msg.what = 1905251;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OpenMapAccess")) {
				msg.what = 1905252;
				activity.handler.sendMessage(msg);
			}

			else if (param.equals("DoCheckGestureLock")) {
				msg.what = 1506023;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("DoLogoutNotify")) {
				activity.isUserLoggedIn = false;
				activity.isFidoUnlocked = false;
			}
			else if (param.equals("Go2ContactPage")) {
				msg.what = 15082101;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ScanQrCode")) {
				msg.what = 20170317;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ScanQrCodeATM")) {
				msg.what = 2017031700;
				activity.handler.sendMessage(msg);
			} else if (param.equals("downloadYZTCertificate")) {
				// 下载证书
				msg.what = 20171011;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CheckFingerprintsAvailable")) {
				FingerprintHelper.getInstance(activity).checkAvailability();
			} else if (param.equals("ValidateFingerprints")) {
				msg.what = 20220818;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ValidateFingerprintsForPay")) {
				FingerprintHelper.getInstance(activity).verify(FingerprintHelper.PAY_TAG);
			} else if (param.equals("LoginByFingerprints")) {
				new Thread(new CookieRefreshRunnable(
						activity)).start();
				FingerprintHelper.getInstance(activity).register(FingerprintHelper.USER_TAG);
			} else if (param.equals("LoginByFingerprintsForPay")) {
				new Thread(new CookieRefreshRunnable(
						activity)).start();
				FingerprintHelper.getInstance(activity).register(FingerprintHelper.PAY_TAG);
			} else if (param.equals("GetFingerprintsUser")) {
				FingerprintHelper.getInstance(activity).sendStoredValue(FingerprintHelper.USER_TAG);
			} else if (param.equals("GetFingerprintsUserForPay")) {
				FingerprintHelper.getInstance(activity).sendStoredValue(FingerprintHelper.PAY_TAG);
			}
			// 获取是否存在手势轨迹
			else if (param.equals("GetGesturetrackState")) {
				msg.what = 9996;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CheckFingerFidoAvailable")) {// 指纹FIDO手机是否支持
				msg.what = 20190827;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoGetDeviceId")) {
				msg.what = 20190903;
				activity.handler.sendMessage(msg);
			} else if (param.equals("LocationCity")) { // 定位所在城市和经纬度
				msg.what = 20200205;
				activity.handler.sendMessage(msg);

			} else if (param.equals("GetGestureLoginState")) {
				String _currentUserSeqLocal = activity.gestureStore.getCurrentUserSeq();
				String isGestureLoginFlag = "Y".equals(activity.gestureStore.getGestureLoginFlag(_currentUserSeqLocal))?"1":"0";
				String urlG = "javascript:csii__callback[" + activity.callbackIndex + "]('"
						+ isGestureLoginFlag + "')";
				activity.loadUrlbyCallback(urlG, 20200104);

			} else if (param.equals("CloseGestureFlag")) {
								
				String urlG = "javascript:androidGetValue(\"CSII.closeActivity(csii__data["+ activity.dataIndex + "])\")";
				activity.loadUrlbyCallback(urlG, 20191212);
			} else if (param.equals("YsChangePwd")) {
				msg.what = 20200612;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CloseYsBorad")) {
				msg.what = 202006105;
				activity.handler.sendMessage(msg);
			} else if (param.equals("removePeTextView")) {
				msg.what = 202006106;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CloseBank")) {
				msg.what = 20200707;
				activity.handler.sendMessage(msg);
			} else if (param.equals("GetPriAgreeFlag")) {
				activity.handler.sendEmptyMessage(20200723);
			} else if (param.equals("VerGetUserInfo")) {
				msg.what = 20210916;
				activity.handler.sendMessage(msg);
			}
		}
		@JavascriptInterface
		public void NativeCall(String param, String callbackTo, String callbackToTItem) {
			Message msg = new Message();
			msg.arg1 = Integer.parseInt(callbackTo);
			msg.arg2 = Integer.parseInt(callbackToTItem);
			activity.callbackIndex = callbackTo;
			activity.dataIndex =  Integer.parseInt(callbackToTItem);
			
			if (param.equals("MeldaVikLive")) {
				msg.what = 20220301;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("DownloadCertificate")) {
				msg.what = 29;
				activity.handler.sendMessage(msg);
			} else if (param.equals("SaveQRCodeInGallery")) {
				msg.what = 70;
				activity.handler.sendMessage(msg);
			} else if (param.equals("DeleteCertificate")) {
				msg.what = 30;
				activity.handler.sendMessage(msg);
			} else if (param.equals("SignMessage")) {
				msg.what = 31;
				activity.handler.sendMessage(msg);
			} else if (param.equals("changePassword")) {
				msg.what = 32;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OpenUrl")) {
				msg.what = 33;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("GetNativePhone")) {
				msg.what = 34;
				activity.handler.sendMessage(msg);
			} else if (param.equals("Bind")) {
				msg.what = 53;
				activity.handler.sendMessage(msg);
			} else if (param.equals("Unbind")) {
				msg.what = 55;
				activity.handler.sendMessage(msg);
			} else if (param.equals("SetUser")) {
				msg.what = 50;
				activity.handler.sendMessage(msg);
			}

			else if (param.equals("openDropdownMenu")) {
				msg.what = 69;
				activity.handler.sendMessage(msg);
			}

			// 查询支行信息.
			else if (param.equals("openBankNameListwindow")) {
				msg.what = 20141208;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("GenerateQRCode")) {
				msg.what = 2015010801;
				activity.handler.sendMessage(msg);
			} else if (param.equals("SetHeadPortrait")) {
				msg.what = 20150113;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CloseGestureLock")) {
				msg.what = 1506013;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ModGestureLock")) {
				msg.what = 1506012;
				activity.handler.sendMessage(msg);
			}

			// 设置相关用户信息.
			else if (param.equals("UpdateUserNameAndSeq")) {
				activity.isUserLoggedIn = true;
				MainActivity.isgoingToAppActiviy  =true;
				msg.what = 1506022;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("Go2MobilePayPage")) {
				msg.what = 15071601;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("OpenFundLinks")) {
				msg.what = 20161220;
				activity.handler.sendMessage(msg);
			}
			// 银联二维码支付相关
			else if (param.equals("GenerateQrCodeAndBarCode")) {// 生成二维码和条形码并返回Base64编码
				msg.what = 20170408;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ShowBigCode")) {// 查看大图
				msg.what = 20170413;
				activity.handler.sendMessage(msg);

			} else if (param.equals("SaveReceiveQrCode")) {// 保存收款码
				msg.what = 20170416;
				activity.handler.sendMessage(msg);
			} else if (param.equals("IsAllowScreenShot")) {// 选择开启/关闭截屏防护
				msg.what = 20170417;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OpenCreditLoanLinks")) {
				msg.what = 20170427;
				activity.handler.sendMessage(msg);
			} else if (param.equals("GetBanLoginUrl")) {
				msg.what = 2019080801;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OpenBannerLinks")) {
				msg.what = 2019080803;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("loanApplyUrl")) {
				msg.what = 2019080809;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("huaXinGouUrl")) {
				msg.what = 2019080809;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("requestHKEServerRandom")) {
				msg.what = 20171009;
				activity.handler.sendMessage(msg);
			} else if (param.equals("authenticateWithServerSignature")) {
				msg.what = 20171010;
				activity.handler.sendMessage(msg);
			} else if (param.equals("signCFCACertificate")) {
				msg.what = 20171012;
				activity.handler.sendMessage(msg);
			}
			// 加密/解密
			else if (param.equals("DecryptField")) {
				msg.what = 2018042701;
				activity.handler.sendMessage(msg);
			} else if (param.equals("EncryptField")) {
				msg.what = 2018042702;
				activity.handler.sendMessage(msg);
			}
			// UKEY加签
			else if (param.equals("connectUkey")) {
				msg.what = 2018062601;
				activity.handler.sendMessage(msg);

			} else if (param.equals("signAsync")) {
				msg.what = 2018062604;
				activity.handler.sendMessage(msg);
			} else if (param.equals("changePin")) {
				msg.what = 2018062605;
				activity.handler.sendMessage(msg);
			} else if (param.equals("getCert")) {
				msg.what = 2018062603;
				activity.handler.sendMessage(msg);
			}
			// 快速登录用的离线指纹
			else if (param.equals("HandleFingerprintsUser")) {
				msg.what = 2018090101;
				activity.handler.sendMessage(msg);
			}
			// 支付业务用的在线指纹
			else if (param.equals("HandleFingerprintsUserForPay")) {
				msg.what = 2018090104;
				activity.handler.sendMessage(msg);
			}
			// 保存图片和提取二维码
			else if (param.equals("ChangeLongPress")) {
				msg.what = 2018062607;
				activity.handler.sendMessage(msg);
			}
			// 加解密
			else if (param.equals("encData")) {
				msg.what = 2019032901;
				activity.handler.sendMessage(msg);
			} else if (param.equals("decData")) {
				msg.what = 2019032902;
				activity.handler.sendMessage(msg);
			}
			// 控制隐私政策的显示
			else if (param.equals("secretPolicy")) {
				msg.what = 2019040301;
				activity.handler.sendMessage(msg);
			}
			// 打开帮助手册(使用说明)
			else if (param.equals("helpDocument")) {
				msg.what = 20190726;
				activity.handler.sendMessage(msg);
			}
			else if (param.equals("SetDrawLineVisible")) {
				msg.what = 9995;
				activity.handler.sendMessage(msg);
			}
			// 手机FIDO
			else if (param.equals("FidoCheckSupport")) {
				msg.what = 2019082001;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoRegist")) {
				msg.what = 2019082004;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoAuth")) {
				msg.what = 20200309;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoDeregist")) {
				msg.what = 2019082004;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoPayDeregist")) {
				msg.what = 2019082004;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoPayRegist")) {
				msg.what = 2019082004;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoPayAuth")) {
				msg.what = 2019082004;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoUnlock")) {
				msg.what = 20190831;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoDevUpFlag")) {// 获取当前指纹设备唯一标识
				msg.what = 20191018;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoCheckPaySupport")) {
				msg.what = 20190901;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoSetDeviceId")) {// 手机FIDO 有设备注册支付时返回
				msg.what = 19090301;
				activity.handler.sendMessage(msg);
			} else if (param.equals("FidoTip")) {
				msg.what = 19091601;
				activity.handler.sendMessage(msg);
			}
			// 手势登录
			else if (param.equals("SetGestureFlag")) {// 手势登录标志位
				String urlGNative = "javascript:androidGetValue(\"CSII.Native_SetGetureFlag(csii__data["
						+ activity.dataIndex+ "])\")";

				activity.loadUrlbyCallback(urlGNative , 20191212);
			} else if (param.equals("CloseGestureFlag")) {// 关闭手势登录标志位
				MainActivity.isgoingToAppActiviy  = true;
				String urlGNative = "javascript:androidGetValue(\"CSII.closeActivity(csii__data["
						+ activity.dataIndex + "])\")";

				activity.loadUrlbyCallback(urlGNative , 20191212);
			} else if (param.equals("GestureUpdateFlagAfterLogin")) {
				String urlGNative = "javascript:androidGetValue(\"CSII.GestureUpdateFlagAfterLogin(csii__data["
						+ activity.dataIndex + "])\")";

				activity.loadUrlbyCallback(urlGNative , 20191212);
			}

			else if (param.equals("VertifyGesturePwd")) {
				// 不做处理
			} else if (param.equals("LoginByGesture")) {
				// 手势登录
				activity.handler.sendEmptyMessage(111);
			} else if (param.equals("ModifyGestureFlag")) { // 修改手势密码
				activity.handler.sendEmptyMessage(222);
			} else if (param.equals("YSNewPassWord") || param.equals("YSConfirmPassword")) {
				msg.what = 20200610;
				activity.handler.sendMessage(msg);
			}else if(param.equals("CloseBank")){
				msg.what = 20200707;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CopyFullAcNo")) { // 复制卡号
				msg.what = 20200918;
				activity.handler.sendMessage(msg);
			} else if (param.equals("VertifySSL")) {
				msg.what = 20201124;
				activity.handler.sendMessage(msg);
			} else if (param.equals("CloudQuickPayBind")) {
				msg.what = 20210122;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OccupationSelect")) {
				msg.what = 20210127;
				activity.handler.sendMessage(msg);
			} else if (param.equals("openDropdownMenuSpecial")) {
				msg.what = 20210219;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ShowPriPolProtocolPDF")) {
				msg.what = 20210902;
				activity.handler.sendMessage(msg);
			} else if (param.equals("ChangeConvince")) {
				msg.what = 20210910;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OtpInitialization")) {
				msg.what = 20211228;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OtpCheckSeed")) {
				msg.what = 202112281;
				activity.handler.sendMessage(msg);
			} else if (param.equals("getUserStatusOnLine")) {
				msg.what = 202112282;
				activity.handler.sendMessage(msg);
			} else if (param.equals("OtpsignUp")) {
				msg.what = 202112283;
				activity.handler.sendMessage(msg);
			} else if (param.equals("downOtpSeed")) {
				msg.what = 202112284;
				activity.handler.sendMessage(msg);
			} else if (param.equals("getOTP")) {
				msg.what = 202112285;
				activity.handler.sendMessage(msg);
			}
			
		}
		@JavascriptInterface
		public void NativeCall_Android_EditText(float fontSizePer,
				float fontSize, String fontColor,
				String keyboardType, String language, float width) {
			if (activity.util.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

				if (activity.keyboardLayout.getVisibility() != View.VISIBLE
						&& activity.isEditTextIdle) {

					if (language.equals("password")) {
						activity.editTextType = 2;
					} else if (language.equals("system")) {
						activity.editTextType = 1;
					} else if (language.equals("number")) {
						activity.editTextType = 1;
					} else if (language.equals("english")) {
						activity.editTextType = 1;
					} else {
						activity.editTextType = 1;
					}
					activity.editTextFontSizePer = (int) fontSizePer;
					activity.editTextWidth = (int) width;
					activity.editTextFontSize = (int) fontSize;
					activity.editTextFontColor = fontColor;
                    activity.editTextKeyboardType = keyboardType;
					activity.isEditTextIdle = false;
					activity.handler.sendEmptyMessage(9);
				}

			} else {
				if (activity.isEditTextIdle) {
					if (language.equals("password")) {
						activity.isPasswordVisible = false;
						activity.editTextType = 2;
					} else if (language.equals("system")
							&& language.equals("english")) {
						activity.editTextType = 1;
					} else if (language.equals("number")) {
						activity.editTextType = 3;
					}
					else {
						activity.editTextType = 1;
					}
					activity.editTextFontSizePer = (int) fontSizePer;
					activity.editTextWidth = (int) width;
					activity.editTextFontSize = (int) fontSize;
					activity.editTextFontColor = fontColor;
					activity.editTextKeyboardType = keyboardType;
					activity.isEditTextIdle = false;
					activity.handler.sendEmptyMessage(9);
				}
			}
		}
		@JavascriptInterface
		public void Native_SAEditTextAttrSet_2(String _pin, String language) {
            activity.editTextKbdSeq = _pin;
            activity.editTextLength = language;
			activity.handler.sendEmptyMessage(35);
		}
		@JavascriptInterface
		public void Native_SAEditTextAttrSet_1(String _kbdSeq,
												String length, String regex) {
            activity.editTextKbdSeq = _kbdSeq;
            activity.editTextLength = length;
            activity.editTextRegex = regex;
			activity.handler.sendEmptyMessage(35);
		}

		@JavascriptInterface
		public void NativeCall_GetInput(String s1, String s2, String s3) {
			if (s1 != null && !s1.equals("")) {
				activity.inputIndex = Integer.parseInt(s1);
			}
			activity.inputLastChar = "";
			if (s2 != null && !s2.equals("")) {
				activity.inputLastChar = s2.charAt(s2.length() - 1) + "";
				activity.inputLength = s2.length();
			}
			activity.inputValue = Double.parseDouble(s3);
		}

		/**
		 * csGetNativePhone
		 */
		@JavascriptInterface
		public void Native_csGetNativePhone(String userName) {
			String script = "javascript:csii__callback[" + activity.callbackIndex + "]('"
					+ activity.selectedPhone + "','" + userName + "')";
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.loadUrlByVersion(script);
				}
			});
		}

		/**
		 * csOpenUrl
		 */
		@JavascriptInterface
		public void Native_csOpenUrl(String url) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		}

		/**
		 * csChangePassword.
		 */
		@JavascriptInterface
		public void Native_csChangePassword(String type, String encryType) {
		}

		/**
		 * csSignMessage
		 */
		@JavascriptInterface
		public void Native_csSignMessage(String randomKey, String sessionKey) {
		}

		/**
		 * login gesture
		 */
		@JavascriptInterface
		public void LoginGesture(String hasFinger) {
			String usernanmeSeq = (String) SharedPrefsHelper
					.getPref(activity, "LoginGesture", "");
			MainActivity.isgoingToSeq = (String) SharedPrefsHelper.getPref(activity, "LoginGestureSeq", "");

			MainActivity.isgoingToApp = true;

			Intent intent = new Intent(activity,
					GestureLoginVerifyActivity.class);
			intent.putExtra("HASFINGER", hasFinger);
			intent.putExtra("PARAM_USERNAMEANDUSERSEQ", usernanmeSeq);
			activity.startActivity(intent);
		}

		/**
		 * 进入手势修改页面.
		 */
		@JavascriptInterface
		public void doModifyGesture(String param) {
			if (param != null && "1".equals(param)) {
				activity.gestureStore.clearPrefs(MainActivity.currentUserSeq);
				Intent intent = new Intent(activity, GestureEditActivity.class);
				intent.putExtra("PARAM_USERNAMEANDUSERSEQ", activity.userNameAndSeq);
				intent.putExtra("PARAM_USERSEQ", MainActivity.currentUserSeq);
				activity.startActivityForResult(intent, 201506011);
			}
			/*进入验证页面*/
			else {
				Intent intent = new Intent(activity,
						GestureVerifyActivity.class);
				activity.gestureUser = activity.gestureStore
						.getGestureUser(MainActivity.currentUserSeq);
				intent.putExtra("PARAM_USERNAMEANDUSERSEQ",
						activity.gestureUser.getUserNameAndSeq());
				intent.putExtra("PARAM_USERSEQ",
						activity.gestureUser.getUserSeq());
				intent.putExtra("PARAM_INTENT_CODE",
						"showlogin");
				activity.startActivityForResult(intent,20200105);
			}
		}

		@JavascriptInterface
		public void secretPolicy(String secretPolicy) {
			activity.gestureStore.saveSecretPolicy(secretPolicy);
			Message msg = new Message();
			msg.what = 2018090102;
			msg.obj = secretPolicy;
			activity.handler.sendMessage(msg);
		}

		/* 关闭手势 */
		@JavascriptInterface
		public void doCloseGesture(String param) {

			if (param != null && "1".equals(param)) {
				String _currentUserSeqLocal = activity.gestureStore.getCurrentUserSeq();
				activity.gestureStore.saveGestureFlags(_currentUserSeqLocal, "N", "N");
				activity.gestureStore.deleteGesturePassword(MainActivity.currentUserSeq);
				activity.handler.sendEmptyMessage(2016020202);

			} else {
				Intent intent = new Intent(activity,
						GestureVerifyActivity.class);
				activity.gestureUser = activity.gestureStore
						.getGestureUser(MainActivity.currentUserSeq);
				intent.putExtra("PARAM_USERNAMEANDUSERSEQ",
						activity.gestureUser.getUserNameAndSeq());
				intent.putExtra("PARAM_USERSEQ",
						activity.gestureUser.getUserSeq());
				intent.putExtra("PARAM_INTENT_CODE",
						"showlogin");
				activity.startActivityForResult(intent,
						201506012);

			}
		}

		// 原生指纹登录开启/关闭
		@JavascriptInterface
		public void fidoUnlock(String json) {
			if ("1".equals(json)) {
				activity.isFidoUnlocked = true;// 原生指纹登录
			} else {
				activity.isFidoUnlocked = false;
			}
			activity.gestureStore.saveFidoUnlockFlag(json);
			Message msg = new Message();
			msg.what = 2019083101;
			msg.obj = "1";
			activity.handler.sendMessage(msg);
		}

		// 获取fidoDevictinfo
		@JavascriptInterface
		public void getfidoDevictinfo(String json) {

			activity.fidoDeviceInfo = json;
			Map<String, String> param = FidoHelper
					.getDeviceInfo2(activity, json);

			String result = new Gson().toJson(param);
			Message msg = new Message();
			msg.what = 2019083102;
			msg.obj = result;
			activity.handler.sendMessage(msg);
		}

		// 手机FIDO 有设备注册支付时返回
		@JavascriptInterface
		public void fidoDevUpFlag(String json) {

			SharedPreferences.Editor notesEdit = activity.sharedPreferences.edit();
			notesEdit.putString("savedMacAddress", activity.fidoDeviceInfo);
			notesEdit.commit();

			SharedPrefsHelper.putPref(activity, "savedfidoId",
					activity.fidoDeviceInfo);

			Message msg = new Message();
			msg.what = 2019083101;
			msg.obj = "1";
			activity.handler.sendMessage(msg);
		}

		// 手机FIDO 提示指纹的使用场景
		@JavascriptInterface
		public void getfidoTip(String json) {
			String textTips = "";
			if ("1".equals(json))
				textTips = "请验证已有的指纹，用于登录";
			else if ("2".equals(json))
				textTips = "请验证已有的指纹，用于支付";
			Message msg = new Message();
			msg.what = 19091602;
			try {
				textTips = Base64.encodeToString(textTips.getBytes(),
						Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
			} catch (Exception e) {
				e.printStackTrace();
			}
			msg.obj = textTips;
			activity.handler.sendMessage(msg);
		}

		/**
		 * 指纹登录和签名
		 */
		@JavascriptInterface
		public void fidoprocess(String json) {
			FidoAppSDK fidoAppSDK = FidoAppSDK.getInstance();// 获取fidoSdk实例
			fidoAppSDK.initFido(activity);
			FidoIn inData = FidoHelper
					.parseFidoIn(json);
			FIDOReInfo info = fidoAppSDK.process(activity, inData);

			// 错误代码
			int errcode = 1;

			if (info.getStatus() == FidoStatus.SUCCESS) {
				errcode = 0;
			} else if (info.getStatus() == FidoStatus.FAILED) {
				errcode = 1;
			} else if (info.getStatus() == FidoStatus.CANCELED) {
				errcode = 2;
			} else if (info.getStatus() == FidoStatus.PROTOCOL_ERROR) {
				errcode = 3;
			} else if (info.getStatus() == FidoStatus.INVALID_PARAM) {
				errcode = 4;
			} else if (info.getStatus() == FidoStatus.APP_NOT_FOUND) {
				errcode = 5;
			} else if (info.getStatus() == FidoStatus.NO_MATCH) {
				errcode = 5;
			} else if (info.getStatus() == FidoStatus.KEY_INVALID_PERMANENTLY) {
				errcode = 8;
			} else if (info.getStatus() == FidoStatus.ADDUVI) {
				errcode = 12;
			} else if (info.getStatus() == FidoStatus.NO_PERMISSION) {
				errcode = 21;
			}

			String state = "0";
			if (info.getMfacResponse() != null
					&& !"".equals(info.getMfacResponse())) {
				state = info.getMfacResponse().toString();
			}
			Message msg = new Message();
			msg.what = 2019082005;
			msg.arg1 = errcode;
			msg.obj = state;
			activity.handler.sendMessage(msg);

		}

		/**
		 * 指纹登录和签名，失败时按错误类型分别通知
		 */
		@JavascriptInterface
		public void fidoprocessTwo(String json) {
			FidoAppSDK fidoAppSDK = FidoAppSDK.getInstance();// 获取fidoSdk实例
			fidoAppSDK.initFido(activity);
			FidoIn inData = FidoHelper
					.parseFidoIn(json);
			FIDOReInfo info = fidoAppSDK.process(activity, inData);

			// 错误代码
			int errcode = 1;

			if (info.getStatus() == FidoStatus.SUCCESS) {
				errcode = 0;
			} else if (info.getStatus() == FidoStatus.FAILED) {
				errcode = 1;
			} else if (info.getStatus() == FidoStatus.CANCELED) {
				errcode = 2;
			} else if (info.getStatus() == FidoStatus.PROTOCOL_ERROR) {
				errcode = 3;
			} else if (info.getStatus() == FidoStatus.INVALID_PARAM) {
				errcode = 4;
			} else if (info.getStatus() == FidoStatus.APP_NOT_FOUND) {
				errcode = 5;
			} else if (info.getStatus() == FidoStatus.NO_MATCH) {
				errcode = 5;
			} else if (info.getStatus() == FidoStatus.KEY_INVALID_PERMANENTLY) {
				errcode = 8;
			} else if (info.getStatus() == FidoStatus.ADDUVI) {
				errcode = 12;
			} else if (info.getStatus() == FidoStatus.NO_PERMISSION) {
				errcode = 21;
			}

			String state = "0";
			if (info.getMfacResponse() != null
					&& !"".equals(info.getMfacResponse())) {
				state = info.getMfacResponse().toString();
			}
			Message msg = new Message();
			switch (errcode) {
				case 1:
				case 2:
					msg.what = 2020082006;
					break;
				case 0:
					msg.what = 2019082005; // 成功
					break;
				default:
					msg.what = 2020082007;

			}
			Log.i("miky","SUCCESS"+errcode);
			msg.arg1 = errcode;
			msg.obj = state;

			activity.handler.sendMessage(msg);

		}

		/**
		 * FIDO检查是否支持FIDO
		 */
		@JavascriptInterface
		public void FidoCheckSupport(String authSenceArg) {
			int errCode = 1;
			boolean hasFp = true;
			// 调用FIDO SDK checkSupport 接口，判断是否支持指纹操作
			if (FidoAppSDK.getInstance().initFido(activity).getStatus() == FidoStatus.SUCCESS
					&& FidoAppSDK.getInstance().checkSupport(activity, FidoType.FINGER).getStatus() == FidoStatus.SUCCESS) {
				FidoIn fidoin = FidoHelper.createFidoIn(authSenceArg, "00", FidoHelper.createDefaultAuthTypes());

				FIDOReInfo info = FidoAppSDK.getInstance().checkNetSupport(activity,fidoin);
				if (info.getFpStatus() == FidoStatus.SUCCESS) {
					errCode = 0;
				} else if (info.getFpStatus() == FidoStatus.FAILED) {
					hasFp = false;
				} else if (info.getFpStatus() == FidoStatus.INVALID_PARAM) {
					errCode = 2;
					hasFp = false;
				} else {
					hasFp = false;
				}
			} else {
				hasFp = false;
			}
			Message msg = new Message();
			msg.what = 2019082008;
			msg.arg1 = errCode;
			msg.obj = hasFp ? 0 : 1;

			activity.handler.sendMessage(msg);

		}

		/**
		 * FIDO-PAY检查是否支持FIDO
		 */
		@JavascriptInterface
		public void FidoCheckPaySupport(String authSenceArg) {
			int errCode = 1;
			boolean hasFp = true;
			// 调用FIDO SDK checkSupport 接口，判断是否支持指纹操作
			if (FidoAppSDK.getInstance().initFido(activity).getStatus() == FidoStatus.SUCCESS
					&& FidoAppSDK.getInstance().checkSupport(activity, FidoType.FINGER).getStatus() == FidoStatus.SUCCESS) {
				FidoIn fidoin = FidoHelper.createFidoIn(authSenceArg, "01", FidoHelper.createDefaultAuthTypes());

				FIDOReInfo info = FidoAppSDK.getInstance().checkNetSupport(activity, fidoin);

				if (info.getFpStatus() == FidoStatus.SUCCESS) {
					errCode = 0;
				} else if (info.getFpStatus() == FidoStatus.FAILED) {
					hasFp = false;
				} else if (info.getFpStatus() == FidoStatus.INVALID_PARAM) {
					errCode = 2;
					hasFp = false;
				} else {
					hasFp = false;
				}
			} else {
				hasFp = false;
			}

			Message msg = new Message();
			msg.what = 2019082008;
			msg.arg1 = errCode;
			msg.obj = hasFp ? 0 : 1;
			activity.handler.sendMessage(msg);

		}

		@JavascriptInterface
		public void doOpenFundLinks(String param) {
			Intent intent = new Intent(
					activity,
					FundWebActivity.class);
			intent.putExtra("p", param);
			activity.startActivity(intent);
		}

		/**
		 * handleFingerprintsUser
		 */
		@JavascriptInterface
		public void handleFingerprintsUser(String finger, String activation, String password) {
			FingerprintHelper.getInstance(activity).handleResult(finger, activation, password);
		}

		@JavascriptInterface
		public void toGetFidoText00000(String _char) {
			Log.e("======", "toGetFidoText00000");
			FingerprintHelper.getInstance(activity).setPassword(_char);
			FingerprintHelper.getInstance(activity).verify(
					FingerprintHelper.USER_TAG);
		}

		@JavascriptInterface
		public void toSetRMInfo(String h_url, String cookie_username,
								String idtype, String idno, String bankId) {

			cookie_username = activity.gestureStore.getUserDisplayName(cookie_username);
			final String userName = cookie_username;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (bankId != null) {
						TextView tv = (TextView) activity.resideMenu.getMenuView()
								.findViewById(R.id.rm_reserve);
						tv.setText(bankId);
					}

					TextView tv = (TextView) activity.resideMenu.getMenuView().findViewById(
							R.id.rm_name);
					tv.setText("尊敬的，" + userName);

					TextView tv2 = (TextView) activity.resideMenu.getMenuView().findViewById(
							R.id.rm_customerNo);
					tv2.setText(idtype);

					TextView tv3 = (TextView) activity.resideMenu.getMenuView().findViewById(
							R.id.rm_loginTm);
					tv3.setText(idno);
				}
			});

			if (h_url != null && !h_url.equals("")) {
				activity.runOnUiThread(new HeadImageLoader(this, h_url));

			}
			// 使用默认头像
			else {
				activity.runOnUiThread(new DefaultHeadLoader(this));
			}
			activity.handler.sendEmptyMessage(20171113);

		}

		@JavascriptInterface
		public void setMenu(String menu) {
			if (menu.equals("1")) {
				activity.handler
						.sendEmptyMessage(73);
			} else {
				activity.handler
						.sendEmptyMessage(72);
			}
		}

		/**
		 * 手势密码修改结果
		 */
		@JavascriptInterface
		public void ModifyGesture(String result) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(activity);
			String ACTION_NAME = activity.getApplicationContext()
					.getPackageName() + ".gestureModify";
			Intent intent = new Intent(ACTION_NAME);
			String vars = "5";
			if ("OK".equals(result)) {
				vars = "-999";
			} else if ("invalid".equals(result)) {
				MainActivity.GESTUREMODIFY = 5;
			} else if (result.contains("|")) {
				vars = result.split("\\|")[1];
			}
			intent.putExtra("times", Integer.valueOf(vars));
			localBroadcastManager.sendBroadcast(intent);
		}

		/**
		 * 手势密码验证结果
		 */
		@JavascriptInterface
		public void closeActivity(String result) {
			String vars = "-999";
			String aa = "javascript:csii__callback[" + activity.callbackIndex + "]('0')";
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(activity);
			String ACTION_NAME = activity.getApplicationContext()
					.getPackageName() + ".gesture";
			Intent intent = new Intent(ACTION_NAME);
			if (result.contains("|")) {
				vars = result.split("\\|")[1];
			} else if ("invalid".equals(result)) {
				AlertDialog.Builder builderNoFind = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				builderNoFind.setMessage("手势密码已失效,请通过其他登录方式登录,并重新设置手势密码")
						.setPositiveButton("确定",
								new FingerLoginConfirmListener(
										this))
						.setCancelable(false).show();
			} else if ("1".equals(result)) {
				String _currentUserSeqLocal = activity.gestureStore.getCurrentUserSeq();
				activity.gestureStore.saveFirstLoginFlag(_currentUserSeqLocal, "N");
				activity.loadUrlbyCallback(aa , 20191212);
			} else if ("2".equals(result)) {
				String _currentUserSeqLocal = activity.gestureStore.getCurrentUserSeq();
				activity.gestureStore.saveSecondLoginFlag(_currentUserSeqLocal, "N");
				activity.loadUrlbyCallback(aa , 20191212);
			}else if ("3".equals(result)) {
				String _currentUserSeqLocal = activity.gestureStore.getCurrentUserSeq();
				activity.gestureStore.saveGestureFlags(_currentUserSeqLocal, "N", "N");
				activity.loadUrlbyCallback(aa , 20191212);
			}else if("0".equals(result)){
				vars = "-999";
			}
			intent.putExtra("times", Integer.valueOf(vars));
			localBroadcastManager.sendBroadcast(intent);
		}

		@JavascriptInterface
		public void resizePortrait() {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			builder.setTitle("选取方式");
			builder.setPositiveButton("相册选取",
					new PhotoPermissionClickListener(this));
			builder.setNegativeButton("打开相机",
					new TakePhotoClickListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		// 银联获取银行号
		@JavascriptInterface
		public String getBankId() {
			String bankId = DBConfigReader.getLocalWebview_URL();
			String bank = bankId.split("\\?")[1].split("&")[0].substring(7, 19);
			return bank;
		}

		/**
		 * 获取手势登录轨迹线的开关控制
		 */
		@JavascriptInterface
		public void Native_Gesture(String str) {
			Message msg = Message.obtain();
			msg.what = 9994;
			msg.obj = str;
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getUserNameAndSeq(String userNameAndSeq, String userSeq) {
			activity.gestureStore.saveUserSeq(userSeq);

			// 从缓存库重新获取当前账号.
			String _currentUserSeq = activity.gestureStore.getCurrentUserSeq();
			activity.updateUserNameAndSeq(userNameAndSeq, _currentUserSeq);
		}

		@JavascriptInterface
		public void getOTP(String json) throws JSONException{
			JSONObject userIdJson = new JSONObject(json);
			String username = userIdJson.getString("UserName");
			String seedId = userIdJson.getString("PINCode");
			String c = userIdJson.getString("Challenge");

			activity.otp.requestOtp(username,
					seedId,
					"GUOMI",System.currentTimeMillis()/1000L,
					c,6,
					60, new MapResultHandler(this));
		}
		@JavascriptInterface
		public void downOtpSeed(String json) throws JSONException{

			JSONObject userIdJson = new JSONObject(json);
			String username = userIdJson.getString("UserName");
			String seedId = userIdJson.getString("PINCode");
			activity.otp.requestSeed2(username,
					seedId,
					new IntResultHandler(this));

		}

		@JavascriptInterface
		public void getUserStatusOnLine(String json){

			activity.otp.checkUserOnline(json,  new ResultIdCallback(this));
		}

		@JavascriptInterface
		public void OtpsignUp(String json) {
			try {
				JSONObject userIdJson = new JSONObject(json);
				String username = userIdJson.getString("UserName");
				String picCode = userIdJson.getString("code");
				activity.otp.signUp2(username,picCode,new StringResultHandler(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		//OTP
		@JavascriptInterface
		public void setOtpStr(String json) {
			try {
				// 获取所有需要的权限
				JSONObject userIdJson = new JSONObject(json);
				List<String> list = new ArrayList<String>();
				if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.OTP_CONFIG[1]) != PermissionChecker.PERMISSION_GRANTED) {
					list.add(PermissionConfig.OTP_CONFIG[1]);
				}
				String[] per = new String[list.size()];
				per = list.toArray(per);

				if (per.length > 0) {
					// 有权限没有通过，需要申请
					activity.requestPermissions(activity, per,980);
				} else {
					map = new HashMap<>();
					map.put("UserId", userIdJson.getString("tuserId"));
					StringBuffer basePath = new StringBuffer()
							.append(DBConfigReader.getLocalMapAddr_XML()
									.replace("MBankMapQry.do", "MBankOTPReqForward.do"));
					activity.otp = new AuthClient(activity, basePath.toString(), map);
					String fidoID = activity.sharedPreferences.getString("savedMacAddress", "");
					activity.otp.initSdk(fidoID, new InitResultHandler(this));
				}
			} catch (Exception e) {
				Log.e("MainActivity=>setOtpStr=>错误",e.toString(),e);
			}

		}

		@JavascriptInterface
		public void OtpCheckSeed(String otpInfo) {
			try {
				JSONObject userIdJson = new JSONObject(otpInfo);
				boolean otpExistFlag = activity.otp.isSeedExist2(userIdJson.getString("UserName"));
				if (otpExistFlag) {
					activity.otp.checkSeedStatus(userIdJson.getString("UserName"), new OtpCheckCallback(this, userIdJson));
				} else {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.what = 2021122802;
					activity.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 1;
				msg.what = 2021122802;
				activity.handler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void nativeGenerateQRCode(String str) {
			try {
				activity.qrCodeHelper = new QrCodeGenerator(activity, activity.handler);
				activity.qrCodeHelper.generateQrCode(str);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2015010901;
				msg.arg1 = -1;
				msg.obj = "二维码生成失败！";
				activity.handler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void nativeTest(int times) {
			Log.i("MainActivity", "nativeTest");
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(activity);
			String ACTION_NAME = activity.getApplicationContext()
					.getPackageName() + ".gesture";
			Intent intent = new Intent(ACTION_NAME);
			intent.putExtra("times", times);
			localBroadcastManager.sendBroadcast(intent);

		}

		@JavascriptInterface
		public void deleteLocalGesturePWD() {
			// 删除本地存储保存的当前登录用户的手势密码信息
			activity.gestureStore.deleteGesturePassword(MainActivity.currentUserSeq);
			Log.i("LOG_GESTRUE", "deleteLocalGesturePWD done!");
		}

		@JavascriptInterface
		public void nativeSaveQRCode() {
			activity.qrCodeHelper.saveQrCode();
		}

		@JavascriptInterface
		public void nativeEncrypt2(String key, int cmd) {

			if (activity.SSLster == 0) {
				activity.CheckSSlCert(false);
				activity.SSLster++;
			}

			Message msg = new Message();
			msg.what = 2019032903;
			msg.arg1 = cmd;
			msg.obj = activity.smCrypto
					.telecomSMEncrypt(key,MainActivity.key) == null ? key
					: activity.smCrypto.telecomSMEncrypt(key,MainActivity.key);
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void nativeDecrypt2(String key, int cmd) {
			Message msg = new Message();
			msg.what = 2019032903;
			msg.arg1 = cmd;
			msg.obj = activity.smCrypto.telecomSMDecrypt(key) == null ? key
					: activity.smCrypto.telecomSMDecrypt(key);
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void nativeEncrypt(String key) {
			Message msg = new Message();
			msg.what = 2018042703;
			msg.obj = CryptoUtils.signWithDigest(key);
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void nativeDecrypt(String key) {
			Message msg = new Message();
			msg.what = 2018042703;

			msg.obj = CryptoUtils.decrypt(key);
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void Native_setupIToken(String fidoID) {

			if (activity.otpService == null) {
				activity.otpService = new iTokenOTPIntrf();
				activity.doSendErrorLog("OTPinitnew-" + activity.otpService.lastError());
			} else {
				if (activity.otpService.uninitialize() != 0) {
					activity.doSendErrorLog("OTPuninitialize-" + activity.otpService.lastError());
				}
				activity.doSendErrorLog("OTPuninitialize-" + activity.otpService.lastError());
			}
			String _execFileId = "" + (System.currentTimeMillis() + activity.serverTimeOffset) / 1000 + "";
			String _licenseFilePath = "/data/data/" + activity.getApplicationInfo().packageName + "/" + fidoID + ".txt";

			int iInitResult = activity.otpService.initialize(activity, _licenseFilePath, _execFileId);

			activity.doSendErrorLog("OTPinitialize-" + activity.otpService.lastError());

			activity.otpService.setOTPAlgorithm(0);
			activity.doSendErrorLog("OTPsetOTPAlgorithm-" + activity.otpService.lastError());

			// 返回 17 时删除旧的种子文件后重新初始化
			if (iInitResult == 17) {
				File f = new File(_licenseFilePath);
				if (f.isFile() && f.exists()) {
					f.delete();
					iInitResult = activity.otpService.initialize(activity, _licenseFilePath, _execFileId);
					activity.otpService.setOTPAlgorithm(0);
					activity.doSendErrorLog("OTPinitializesetOTPAlgorithm-" + activity.otpService.lastError());
				}

			}
			if (iInitResult == 0) {

				activity.handler.sendEmptyMessage(20160201);
				activity.doSendErrorLog("OTPinitializeSuccess-" + activity.otpService.lastError());
			} else {
				activity.handler.sendEmptyMessage(20160202);
				activity.doSendErrorLog("OTPinitialize-" + activity.otpService.lastError());
			}

		}

		@JavascriptInterface
		public void signAsync(String jsonStr) {
			Gson gson = new Gson();
			HashMap map = gson.fromJson(jsonStr, HashMap.class);

			String signData = (String) map.get("signData");
			String strPin = (String) map.get("strPin");
			String param3 = (String) map.get("signAlg");
			int signAlg = Integer.parseInt(param3);
			String trsTime= (String) map.get("trsTime");

			UkeyUtil.getInstance(activity).signAsync(signData,strPin,signAlg,trsTime);

		}

		@JavascriptInterface
		public void getCert(String strPin) {
			  UkeyUtil.getInstance(activity).getCert(strPin);
		}

		@JavascriptInterface
		public void changePin(String jsonStr) {
			Gson gson = new Gson();
			HashMap map = gson.fromJson(jsonStr, HashMap.class);

			String oldPin=(String) map.get("oldPin");
			String newPin=(String) map.get("newPin");
			String trsTime= (String) map.get("trsTime");

			UkeyUtil.getInstance(activity).changePin(oldPin,newPin,trsTime);
	}

		@JavascriptInterface
		public void connectUkey(String jsonStr) {
			Gson gson = new Gson();
			HashMap map = gson.fromJson(jsonStr, HashMap.class);

			String id = (String) map.get("id");
			String type = (String) map.get("type");

			UkeyUtil.getInstance(activity).connectIkey(id,type);
		}

		@JavascriptInterface
		public void Native_otpBind(String sn) {
			int otpInit = activity.otpService.bind(sn);
			if (otpInit != 0) {
				activity.doSendErrorLog("OTP-bind" + activity.otpService.lastError());
			}
			activity.doSendErrorLog("OTP-bind" + activity.otpService.lastError());
			if (otpInit == 0) {
				activity.handler.sendEmptyMessage(20160201);
				activity.doSendErrorLog("OTP-bind" + activity.otpService.lastError());
			} else {
				activity.handler.sendEmptyMessage(20160202);
				activity.doSendErrorLog("OTP-bind" + activity.otpService.lastError());
			}
		}

		/** 解绑：页面把银行的解绑报文交给令牌，'1'成功，'0'失败 **/
		@JavascriptInterface
		public void Native_otpUnbind(String data) {
			int ret2 = activity.otpService.unbind(data);
			if (ret2 != 0) {
				activity.doSendErrorLog("OTP-unbind:" + activity.otpService.lastError());
			}
			activity.doSendErrorLog("OTPunbind-" + activity.otpService.lastError());
			if (ret2 == 0) {
				activity.handler.sendEmptyMessage(20160201);
			} else {
				activity.handler.sendEmptyMessage(20160202);
			}
			activity.doSendErrorLog("OTPunbind-" + activity.otpService.lastError());
		}

        @JavascriptInterface
        public void GetBanLoginUrl(String param) {

            String[] paramArr = param.split("\\|");
            String urlsd = paramArr[0];
            String info = paramArr[1];
            try {
                URL  url = new URL(urlsd);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setHostnameVerifier(new TlsHostnameVerifier(this));

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(info.getBytes("UTF-8"));
                out.flush();
                if (conn.getResponseCode() == 200 ) {
                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder sb = new StringBuilder();

                    String responseText ="";
                    String thisLine = "";
                    while ((thisLine = reader.readLine()) != null) {
                        sb.append(thisLine);
                    }


                    responseText = sb.toString();
                    responseText = responseText.replaceAll(" ", "");
                    Message msg = new Message();
                    msg.what = 2019080802;
                    msg.arg1 = 1;
                    msg.obj=responseText;
                    activity.handler.sendMessage(msg);

                    System.out.print("responseText+++++++++"+msg.obj.toString());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Banner 链接跳转 */
		@JavascriptInterface
		public void OpenBannerLinks(String param) {
			Intent intent = new Intent(activity, ShoppingMallActivity.class);
			byte[] pp = Base64.decode(param, Base64.NO_WRAP);

			intent.putExtra("p", new String(pp));
			activity.startActivityForResult(intent, 2019080804);
		}
        @JavascriptInterface
        public void OpenhuaxinLinks(String param) {
            Intent intent = new Intent(activity, HuaxingouActivity.class);

            intent.putExtra("p", param);
            activity.startActivityForResult(intent, 2019080804);
        }

		// 获取SessionID
		@JavascriptInterface
		public void getSessionid(String _param) {
			MainActivity.WEBSESSIONID = _param;
		}

		@JavascriptInterface
		public void getUserId(String _userId // 用户id
		) {
			String useridSafe = CryptoUtils
					.encrypt(_userId);
			activity.getFaceAgreementTitle(useridSafe);
		}

		@JavascriptInterface
		public void ChangeConvince(int type, String flag, String value) {
			Message msg = Message.obtain();
			msg.what = 20210915;
			msg.arg1 = type;
			activity.handler.sendMessage(msg);
			activity.convinceFlag = String.valueOf(flag);
			activity.convinceValue = value;
			activity.sharedPreferences.edit().putString("ChangeConvince", String.valueOf(flag)).commit();
		}

		@JavascriptInterface
		public void CloseBank(String param) {
			activity.handler.sendEmptyMessage(21);
			activity.finish();
		}

		@JavascriptInterface
		public void CloudQuickPayBind(String str) {
			Message msg = Message.obtain();
			msg.what = 202101221;
			msg.obj = str;
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void FidoDevUpFlag(String deviceId) {
			activity.sharedPreferences.edit().putString("savedMacAddress", deviceId).commit();
			SharedPrefsHelper.putPref(activity, "savedfidoId", deviceId);
		}

		@JavascriptInterface
		public void GestureUpdateFlagAfterLogin(String flags) {
			String[] flagArr = flags.split("\\|");
			for (int i = 0; i < flagArr.length; i++) {
				if (!"Y".equals(flagArr[i])) {
					flagArr[i] = "N";
				}
			}
			activity.gestureStore.saveGestureFlags(MainActivity.currentUserSeq, flagArr[0], flagArr[1]);
		}

		@JavascriptInterface
		public void GuideNewActivity() {
			if (activity.sharedPreferences.getBoolean("isFirstStart", true)) {
				activity.showGuidePage();
			} else {
				Message msg = new Message();
				msg.what = 2020072302;
				msg.arg1 = 1;
				msg.obj = 1;
				activity.handler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public Message Message(String arg1, String arg2) {
			Message msg = new Message();
			msg.arg1 = Integer.parseInt(arg1);
			msg.arg2 = Integer.parseInt(arg2);
			return msg;
		}

		@JavascriptInterface
		public void Native_SetGetureFlag(String param) {
			if (param.contains("|")) {
				Log.i("MainActivity", "Native_SetGetureFlag contains");
				String[] paramArr = param.split("\\|");
				activity.gestureStore.saveUserSeq(paramArr[1]);
				String _currentUserSeq = activity.gestureStore.getCurrentUserSeq();
				activity.updateUserNameAndSeq(param, _currentUserSeq);
			} else {
				activity.loadUrlbyCallback("javascript:CSII.getUserNameAndSeq('" + param + "',csii__userNameAndSeq)", 20191212);
			}
		}

		@JavascriptInterface
		public void OccupationSelect(String str) {
			Message msg = Message.obtain();
			msg.what = 202101271;
			msg.obj = str;
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void authenticateWithServerSignature(String signature) {
			PreferenceStore.logEvent("\u968f\u673a\u6570\u52a0\u7b7e\uff1a" + signature, "MainActivity",
					"authenticateWithServerSignature");
			activity.doSendErrorLog("Random number signature:" + signature + ".MainActivity.authenticateWithServerSignature");
			activity.hkeClient.authenticateWithServerSignature(signature, new HkeAuthenticateCallback(this));
		}

		@JavascriptInterface
		public void changeLongPress(String param) {
			activity.webView.setOnLongClickListener(new NonZeroTagLongClickListener(this, param));
		}

		@JavascriptInterface
		public void doClearGestureIfnewUser(String param) {
			StringTokenizer toker = new StringTokenizer(param, ",");
			activity.userNameAndSeq = toker.nextToken();
			MainActivity.currentUserSeq = toker.nextToken();
			MainActivity.RZuserNameAndSeq = MainActivity.currentUserSeq;
			activity.gestureStore.clearPrefs(MainActivity.currentUserSeq);
			SharedPrefsHelper.putPref(activity, "LoginGesture", activity.userNameAndSeq);
			SharedPrefsHelper.putPref(activity, "LoginGestureSeq", MainActivity.currentUserSeq);
		}

		@JavascriptInterface
		public void doGetWebParams(String baseUrl) {
			String deviceNo = "";
			String deviceModel = "unknow";
			try {
				deviceModel = URLEncoder.encode(activity.util.getDeviceModel() == null ? "unknow"
						: activity.util.getDeviceModel().replace(" ", ""), "utf-8");
				deviceNo = URLEncoder.encode(activity.getDeviceNo(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String merchantUrl = String.valueOf(baseUrl)
					+ "&_merchantId=YOUR_MERCHANT_ID&_platform=android&_deviceModel=" + deviceModel
					+ "&_deviceNo=" + deviceNo + "&_osVersion=" + Build.VERSION.RELEASE;
			Intent intent = new Intent(activity, SimpleWebActivity.class);
			intent.putExtra("MerchantURL", merchantUrl);
			activity.startActivityForResult(intent, 2015071602);
		}

		@JavascriptInterface
		public void downloadYZTCertificate() {
			activity.hkeClient.downloadCertificate(new CertificateCallback(this));
		}

		@JavascriptInterface
		public void generateQrCodeAndBarCode_Union(String content) {
			QrCodeGenerator generator = new QrCodeGenerator(MainActivity.context, activity.qrCodeParam);
			try {
				String qrCode = generator.bitmapToBase64(generator.encodeQrCode(content, 400));
				String barCode = generator.bitmapToBase64(generator.encodeBarCode(content));
				Message msg = new Message();
				msg.what = 2017040801;
				msg.arg1 = 0;
				msg.obj = qrCode + ";" + barCode;
				activity.handler.sendMessage(msg);
			} catch (WriterException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2017040801;
				msg.arg1 = -1;
				msg.obj = "\u751f\u6210\u5931\u8d25\uff01";
				Toast.makeText(MainActivity.context, "Error", 1000).show();
				activity.handler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void getAcNo(String str) {
			Message msg = Message.obtain();
			msg.what = 202009181;
			msg.obj = str;
			activity.handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getBqsTokenKey() {
			com.dradevex.risk.df.android.AntiFraudParams params = new com.dradevex.risk.df.android.AntiFraudParams();
			params.setPartnerId(activity.bqsPartnerId);
			params.setAppName(activity.bqsAppName);
			params.setCollectDeviceInfo(true);
			params.setUploadEnabled(false);
			params.setAppName(DBConfigReader.getLocalMapAddr_XML().replace("MBankMapQry.do", "BQSCollectDevice.do"));
			com.dradevex.risk.df.android.AntiFraudManager.getInstance().init(activity, params);
			MainActivity.BQStokenkey = com.dradevex.risk.df.android.AntiFraudManager.getInstance().getClientKey();
			new TokenCountDownTimer(this, 500L, 500L).start();
		}

		public String getErrorCode(HKEException e) {
			String message = e.getMessage();
			Matcher matcher = Pattern.compile("(\\d+)").matcher(message);
			return matcher.find() ? matcher.group(0) : "";
		}

		@JavascriptInterface
		public String getOTPSecond() {
			return Integer.toString(activity.otpStatus);
		}

		@JavascriptInterface
		public void getPopupDatas(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// 前四项为输入框的左、右、上、下坐标，其余为下拉选项
			StringTokenizer toker = new StringTokenizer(data, "%%");
			String[] items = new String[toker.countTokens() - 4];
			String left = toker.nextToken();
			String right = toker.nextToken();
			String top = toker.nextToken();
			String bottom = toker.nextToken();
			for (int i = 0; i < items.length; i++) {
				items[i] = toker.nextToken();
			}
			List<Map<String, String>> list = new ArrayList<>();
			for (int i = 0; i < items.length; i++) {
				Map<String, String> item = new HashMap<>();
				item.put("name", items[i]);
				list.add(item);
			}
			LinearLayout itemLayout;
			SimpleAdapter adapter;
			if (activity.convinceFlag.equals("1")) {
				adapter = new SimpleAdapter(activity, list, R.layout.item_select_value2, new String[]{"name"},
						new int[]{R.id.item_select_value});
				itemLayout = (LinearLayout) LayoutInflater.from(MainActivity.context)
						.inflate(R.layout.item_select_value2, null);
			} else {
				adapter = new SimpleAdapter(activity, list, R.layout.item_select_value, new String[]{"name"},
						new int[]{R.id.item_select_value});
				itemLayout = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.item_select_value, null);
			}
			itemLayout.measure(0, 0);
			int itemHeight = itemLayout.getMeasuredHeight() + 10;
			int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			int listHeight = (Double.valueOf(bottom).intValue() - Double.valueOf(top).intValue() + 7) * items.length + 31;
			int popupHeight;
			if (items.length < 5) {
				popupHeight = itemHeight * items.length;
			} else {
				itemHeight -= 5;
				popupHeight = itemHeight * 5;
			}
			LinearLayout popupLayout;
			if (screenHeight - Double.valueOf(bottom).intValue() - 10 < popupHeight) {
				popupLayout = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.popupviewdown, null);
			} else {
				popupLayout = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.popupview, null);
			}
			ListView listView = (ListView) popupLayout.findViewById(R.id.popuplist);
			listView.setAdapter(adapter);
			dialog = new Dialog(activity, R.style.MyDialog);
			dialog.setCancelable(activity.isPopupCancelable);
			dialog.setCanceledOnTouchOutside(activity.isPopupCancelable);
			dialog.setContentView(popupLayout);
			Window window = dialog.getWindow();
			PageGrayUtil.applyGrayIfChanged(activity, window, 0);
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(51);
			if (screenHeight - Double.valueOf(bottom).intValue() - 4 < popupHeight) {
				attributes.y = Double.valueOf(top).intValue() - popupHeight + 6;
				LinearLayout unusedLayout = (LinearLayout) LayoutInflater.from(MainActivity.context)
						.inflate(R.layout.popupviewdown, null);
			} else {
				attributes.y = Double.valueOf(bottom).intValue() - 1;
				LinearLayout unusedLayout = (LinearLayout) LayoutInflater.from(MainActivity.context)
						.inflate(R.layout.popupview, null);
			}
			attributes.x = Double.valueOf(left).intValue() - 8;
			attributes.width = Double.valueOf(right).intValue() - Double.valueOf(left).intValue() + 26;
			attributes.height = popupHeight;
			attributes.alpha = 1.0F;
			window.setAttributes(attributes);
			dialog.show();
			listView.setOnItemClickListener(new SelectValueItemClickListener(this));
		}

		@JavascriptInterface
		public void getPopupDatasSpecial(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			StringTokenizer toker = new StringTokenizer(data, "&");
			String[] items = new String[toker.countTokens() - 4];
			String left = toker.nextToken();
			String right = toker.nextToken();
			String top = toker.nextToken();
			String bottom = toker.nextToken();
			for (int i = 0; i < items.length; i++) {
				items[i] = toker.nextToken();
			}
			List<Map<String, String>> list = new ArrayList<>();
			for (int i = 0; i < items.length; i++) {
				Map<String, String> item = new HashMap<>();
				item.put("name", items[i]);
				list.add(item);
			}
			LinearLayout itemLayout;
			SimpleAdapter adapter;
			if (activity.convinceFlag.equals("1")) {
				adapter = new SimpleAdapter(activity, list, R.layout.item_select_value2, new String[]{"name"},
						new int[]{R.id.item_select_value});
				itemLayout = (LinearLayout) LayoutInflater.from(MainActivity.context)
						.inflate(R.layout.item_select_value2, null);
			} else {
				adapter = new SimpleAdapter(activity, list, R.layout.item_select_value, new String[]{"name"},
						new int[]{R.id.item_select_value});
				itemLayout = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.item_select_value, null);
			}
			int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
			int listHeight = (Double.valueOf(bottom).intValue() - Double.valueOf(top).intValue() + 7) * items.length + 31;
			itemLayout.measure(0, 0);
			int itemHeight = itemLayout.getMeasuredHeight() + 10;
			int popupHeight;
			if (items.length < 5) {
				popupHeight = itemHeight * items.length;
			} else {
				itemHeight -= 5;
				popupHeight = itemHeight * 5;
			}
			LinearLayout popupLayout;
			if (screenHeight - Double.valueOf(bottom).intValue() - 10 < popupHeight) {
				popupLayout = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.popupviewdown, null);
			} else {
				popupLayout = (LinearLayout) LayoutInflater.from(MainActivity.context).inflate(R.layout.popupview, null);
			}
			ListView listView = (ListView) popupLayout.findViewById(R.id.popuplist);
			listView.setAdapter(adapter);
			dialog = new Dialog(activity, R.style.MyDialog);
			dialog.setCancelable(activity.isPopupCancelable);
			dialog.setCanceledOnTouchOutside(activity.isPopupCancelable);
			dialog.setContentView(popupLayout);
			Window window = dialog.getWindow();
			PageGrayUtil.applyGrayIfChanged(activity, window, 0);
			WindowManager.LayoutParams attributes = window.getAttributes();
			window.setGravity(51);
			if (screenHeight - Double.valueOf(bottom).intValue() - 4 < popupHeight) {
				attributes.y = Double.valueOf(top).intValue() - popupHeight + 6;
				LinearLayout unusedLayout = (LinearLayout) LayoutInflater.from(MainActivity.context)
						.inflate(R.layout.popupviewdown, null);
			} else {
				attributes.y = Double.valueOf(bottom).intValue() - 1;
				LinearLayout unusedLayout = (LinearLayout) LayoutInflater.from(MainActivity.context)
						.inflate(R.layout.popupview, null);
			}
			attributes.x = Double.valueOf(left).intValue() - 8;
			attributes.width = Double.valueOf(right).intValue() - Double.valueOf(left).intValue() + 26;
			attributes.height = popupHeight;
			attributes.alpha = 1.0F;
			window.setAttributes(attributes);
			dialog.show();
			listView.setOnItemClickListener(new SelectOptionItemClickListener(this));
		}

		@JavascriptInterface
		public void isHaveFinger(Activity targetActivity) {
			new Thread(new FingerprintCheckRunnable2(this, targetActivity)).start();
		}

		@JavascriptInterface
		public boolean isMeOneRom() {
			return Build.VERSION.RELEASE.equals("2.3.5");
		}

		@JavascriptInterface
		public void requestHKEServerRandom(String json) {
			PreferenceStore.logEvent("\u8eab\u4efd\u4fe1\u606f\uff1a" + json, "MainActivity", "requestHKEServerRandom");
			Map map = new Gson().fromJson(json, HashMap.class);
			String userName = (String) map.get("userName");
			String idType = (String) map.get("idType");
			String idNo = (String) map.get("idNo");
			String phoneNo = (String) map.get("phoneNo");
			String deviceId = (String) map.get("deviceID");
			activity.hkeClient.requestHKEServerRandom(userName, idType, idNo, phoneNo, deviceId,
					new HkeRandomCallback(this, userName, idType, idNo, phoneNo, deviceId));
		}

		@JavascriptInterface
		public void saveReciveQrCode_Union(String content) {
			QrCodeGenerator generator = new QrCodeGenerator(MainActivity.context, activity.qrCodeParam);
			try {
				Bitmap bitmap = generator.createQrCodeBitmap(content, 400);
				String path = String.valueOf(StoragePathUtil.getFilePath(activity,
						"UnionQRCode" + DBConfigReader.getChineseBankName())) + "_\u94f6\u8054\u6536\u6b3e\u7801.png";
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				FileOutputStream stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
				stream.close();
				MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
						DBConfigReader.getChineseBankName() + "_\u94f6\u8054\u6536\u6b3e\u7801",
						DBConfigReader.getChineseBankName() + "_\u94f6\u8054\u6536\u6b3e\u7801");
				Message msg = new Message();
				msg.what = 2017041601;
				msg.arg1 = 0;
				msg.obj = path;
				activity.handler.sendMessage(msg);
			} catch (WriterException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2017041601;
				msg.arg1 = 1;
				msg.obj = "\u4fdd\u5b58\u5931\u8d25\uff01";
				activity.handler.sendMessage(msg);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2017041601;
				msg.arg1 = 1;
				msg.obj = "\u4fdd\u5b58\u5931\u8d25\uff01";
				activity.handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2017041601;
				msg.arg1 = 1;
				msg.obj = "\u4fdd\u5b58\u5931\u8d25\uff01";
				activity.handler.sendMessage(msg);
			}
		}

		@JavascriptInterface
		public void signCFCACertificate(String json) {
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			PreferenceStore.logEvent("JS\u539f\u6587\uff1a" + json, "MainActivity", "signCFCACertificate");
			activity.doSendErrorLog("JSoriginal text:" + json + ".MainActivity.signCFCACertificate");
			Map map = gson.fromJson(json, HashMap.class);
			Map businessMsg = (Map) map.get("BusinessMsg");
			String certSN = (String) businessMsg.get("certSN");
			String plainText = "{\"service\":\"" + (String) businessMsg.get("service") + "\",\"certSN\":\"" + certSN
					+ "\",\"businessRunningNo\":\"" + (String) businessMsg.get("businessRunningNo") + "\",\"signatureType\":\""
					+ (String) businessMsg.get("signatureType") + "\",\"createDate\":\"" + (String) businessMsg.get("createDate")
					+ "\",\"businessText\":\"" + (String) businessMsg.get("businessText") + "\"}";
			String signature = (String) map.get("BusinessSignature");
			PreferenceStore.logEvent("\u7b7e\u540d\u539f\u6587\uff1a" + plainText + "\n\u7b7e\u540d\u5bc6\u6587\uff1a" + signature,
					"MainActivity", "signCFCACertificate");
			activity.doSendErrorLog("Original signature:" + plainText + "\nSignature ciphertext\uff1a" + signature
					+ ".MainActivity.signCFCACertificate");
			activity.hkeClient.signMessageWithBusinessMessage(plainText, signature, new SignatureCallback(this));
		}

		@JavascriptInterface
		public void startDownPdf(String param) {
			activity.runOnUiThread(new ShowLoadingRunnable(this));
			String[] paramArr = param.split("\\|");
			activity.pdfName = paramArr[0];
			new Thread(new FileDownloadTask(this, paramArr)).start();
		}

		@JavascriptInterface
		public void toSaveQRCodeInGallery(String fileName) {
			try {
				try {
					InputStream input = activity.getAssets()
							.open(String.valueOf(activity.PMBWEB) + fileName);
					String path = String.valueOf(Environment.getExternalStorageDirectory().getPath())
							+ "/" + DBConfigReader.getChineseBankName()
							+ "\u5fae\u4fe1\u4e8c\u7ef4\u7801.png";
					File file = new File(path);
					FileOutputStream output = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					while (true) {
						int read = input.read(buffer);
						if (read == -1) {
							output.flush();
							input.close();
							output.close();
							MediaStore.Images.Media.insertImage(activity.getContentResolver(), path,
									DBConfigReader.getChineseBankName() + "\u5fae\u4fe1\u4e8c\u7ef4\u7801",
									DBConfigReader.getChineseBankName() + "\u5fae\u4fe1\u4e8c\u7ef4\u7801");
							activity.handler.sendEmptyMessage(20170220);
							return;
						}
						output.write(buffer, 0, read);
					}
				} catch (FileNotFoundException e) {
					activity.handler.sendEmptyMessage(20170221);
					e.printStackTrace();
				}
			} catch (IOException e) {
				activity.handler.sendEmptyMessage(20170221);
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void verifySSL(String param) {
			activity.CheckSSlCert(true);
		}

	}
}
