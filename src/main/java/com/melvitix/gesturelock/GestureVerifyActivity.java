/*
 * Runs the gesture unlock screen, which checks a drawing against the pattern stored for userSeq.
 * It has a mode for re-entering the old pattern (intent code "showlogin") and a background-unlock
 * mode in which back is blocked. Two result paths meet here. VerifyGestureCallback handles local
 * success and failure counted in PreferenceStore, and it also broadcasts each drawing.
 * VerifyReceiver feeds replies on the ".gesture" and ".gestureModify" actions into
 * handleVerifyResult. Outcomes and route choices go out through sendResultBroadcast with a
 * TAG_FINISH code, often with static MainActivity flags, before the activity finishes; onCreate
 * registers receivers, then reads extras, then builds the views.
 */
package com.melvitix.gesturelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvitix.gesturelock.widget.GestureView;
import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;
import com.melvitix.util.PreferenceStore;
import com.melvitix.util.finger.FingerUtil;

/**
 * 验证界面
 */
public class GestureVerifyActivity extends Activity implements OnClickListener {

	//标题布局
	private RelativeLayout topLayout;
	private TextView titleText;
	private TextView cancelText;
	private TextView phoneNumberText;
	TextView tipText;
	private FrameLayout gestureContainer;
	/**
	 * 手势
	 */
	GestureView gestureView;
	/**
	 * 指纹输入UI
	 */

	private TextView fingerText;

	/**
	 * 忘记手势密码
	 */
	private TextView forgetGestureText;
	/**
	 * 切换用户
	 */
	private TextView otherAccountText;
    /**
     * 登录密码入口
     */
	private TextView  dologinpwdText;
    /**
     * 验证标记
     */
    private String intentCode;
	/**
	 * 验证失败的次数
	 */
	int failCount;
	/**
	 * 是否是退到后台的验证
	 */
	String backgroundVerify;
	private BroadcastReceiver receiver;
	/**
	 * Set when PreferenceStore reports no saved pattern for userSeq; loading the pattern is then
	 * skipped, and the flag is passed on to the GestureView.
	 */
	private boolean gestureInvalid = false;
	/**
	 * 用户名
	 */
	private String usernameAndUserSeq = "";

	String userSeq = "";

	private String savedGesture = "";
	private long timestamp = 0L;
	PreferenceStore gestureStore = new PreferenceStore(this);
	/**
	 * 读取Intent中的参数
	 */
	private void readIntentParams() {
		try {
			usernameAndUserSeq = getIntent().getStringExtra(
					"PARAM_USERNAMEANDUSERSEQ");
			intentCode = getIntent().getStringExtra("PARAM_INTENT_CODE");
			userSeq = getIntent().getStringExtra("PARAM_USERSEQ");
			backgroundVerify = getIntent()
					.getStringExtra("PARAM_BACKGROUNDVERIFY");
			PreferenceStore preferenceStore = new PreferenceStore(
					GestureVerifyActivity.this);
			// A user with no stored pattern marks the gesture as invalid; if anything above
			// throws, the catch only logs and gestureInvalid stays false.
			boolean hasPasswd = preferenceStore.hasPasswd(userSeq);
			if (!hasPasswd) {
				gestureInvalid = true;
			}
		} catch (Exception e) {
			Log.i("LOG_GESTRUE", e.toString());
		}
	}

	/**
	 * 处理广播消息
	 * 
	 * @param intent
	 */
	void handleIntent(Intent intent) {
		handleVerifyResult(intent);
	}

	/**
	 * 发送广播，告知旧界面做出响应
	 * 
	 * @param finishString
	 */
	void sendResultBroadcast(String finishString) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);

		// Uses ".gestureFinshOld", separate from GestureLoginVerifyActivity's ".gestureFinsh"; the
		// codes sent here and from VerifyFailDialogListener are "ok", "1", "4", "5", "6" and "7".
		Intent intent = new Intent(getPackageName() + ".gestureFinshOld");
		intent.putExtra("TAG_FINISH", finishString);
		localBroadcastManager.sendBroadcast(intent);

	}

	/**
	 * 视图的初始化
	 */
	private void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		titleText = (TextView) findViewById(R.id.text_title);
		cancelText = (TextView) findViewById(R.id.text_cancel);
		phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
		tipText = (TextView) findViewById(R.id.text_tip);
		// Any non-empty background-verify extra switches the prompt to the unlock wording.
		if (!TextUtils.isEmpty(backgroundVerify)) {
			tipText.setText("请输入手势密码进行解锁");
		}
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		fingerText = (TextView) findViewById(R.id.text_finger);
		forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
		otherAccountText = (TextView) findViewById(R.id.text_other_account);
		dologinpwdText=(TextView)findViewById(R.id.text_dologinpwd);
		phoneNumberText.setText(usernameAndUserSeq + "");
        // The "showlogin" mode offers only the login-password entry and asks for the original
        // pattern; forget, switch-account and fingerprint are hidden.
        if(intentCode!=null&&"showlogin".equals(intentCode)){
        	forgetGestureText.setVisibility(View.GONE);
			otherAccountText.setVisibility(View.GONE);
			fingerText.setVisibility(View.GONE);
			dologinpwdText.setVisibility(View.VISIBLE);
			tipText.setText("请输入原手势密码");
        }else {
        	Log.e("ceshi", canUseFingerprintLogin()+"ss"+FingerUtil.isFingerprintAvailable(this));
    		// Fingerprint shows only when both the preference check and device availability pass;
    		// forget and switch-account stay visible either way.
    		if (canUseFingerprintLogin() && FingerUtil.isFingerprintAvailable(this)) {
    			fingerText.setVisibility(View.VISIBLE);
    			otherAccountText.setVisibility(View.VISIBLE);
    			forgetGestureText.setVisibility(View.VISIBLE);
    			dologinpwdText.setVisibility(View.GONE);
    		} else {
    			fingerText.setVisibility(View.GONE);
    			forgetGestureText.setVisibility(View.VISIBLE);
    			otherAccountText.setVisibility(View.VISIBLE);
    			dologinpwdText.setVisibility(View.GONE);
    		}
        }
		fingerText.setOnClickListener(this);
		forgetGestureText.setOnClickListener(this);
		otherAccountText.setOnClickListener(this);
		dologinpwdText.setOnClickListener(this);

		// 建立手势图及回调
		if (!gestureInvalid) {
			// Without a stored pattern, savedGesture stays "" and gestureInvalid tells the view
			// so.
			savedGesture = gestureStore.getPasswd(userSeq);
		}
		gestureView = new GestureView(this, true, savedGesture,
				new VerifyGestureCallback(this), gestureInvalid, userSeq);
		gestureView.attachTo(gestureContainer);
	}
	
	
	/**
	 * 处理本地验证结果
	 * 
	 * @param intent
	 */
	final void handleVerifyResult(Intent intent) {
		// Receivers are registered in onCreate before initViews, so a reply can arrive while
		// gestureView is still null.
		if (gestureView != null) {
			gestureView.resetAfter(1300L);
		}
		// A reply with no "times" extra reads as 0 and takes the last branch.
		failCount = intent.getIntExtra("times", 0);
		// -999 marks success: the screen reports "ok", clears isFromBackGround and finishes.
		if (failCount == -999) {
			sendResultBroadcast("ok");
			MainActivity.isFromBackGround = false;
			MainActivity.isgoingToAppActiviy = true;
			finish();
		} else if (failCount >= 5) {
            //-使用原生对话框-		
			new AlertDialog.Builder(this,
					android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
					.setTitle("手势密码已失效").setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("手势密码已失效,请通过其他登录方式登录,并重新设置手势密码")
					.setCancelable(true).setPositiveButton("确定", new VerifyExpiredDialogListener(this))
					.setCancelable(false).show();
		} else {
			// Remaining tries are 5 minus the reported count, so times 2 shows 3. A count of 5 or
			// more opens a dialog instead; setCancelable(false) is applied last, so that dialog
			// closes only through its 确定 button, handled by VerifyExpiredDialogListener.
			tipText.setText(Html.fromHtml("<font color='#dc5300'>密码错误,还可输入"
					+ (5 - failCount) + "次</font>"));
		
			Animation shakeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.shake);
			tipText.startAnimation(shakeAnimation);
			// Sends "1" after each failed try below the limit.
			sendResultBroadcast("1");
		}
	}

	/**
	 * 是否能使用指纹/手势登录
	 */
	private boolean canUseFingerprintLogin() {
		// && binds before ||, so this is (fingerprint option open and backgroundVerify not null)
		// or FIDO unlock equal to "1"; with isOpen false but FIDO "1", it still returns true.
		return FingerUtil.getInstance(this).isOpen() && backgroundVerify != null
				|| "1".equals(gestureStore.getFidoUnlock());
	}

	
	/**
	 * 
	 * @return 是否为修改手势密码的广播
	 */
	final boolean isModifyIntent(Intent intent) {

		// Matches only the package-name + ".gestureModify" action; a ".gesture" broadcast gives
		// false.
		return (getPackageName() + ".gestureModify").equals(intent.getAction());

	}

	/**
	 * 事件绑定
	 */
	private void bindListeners() {

		// Binds two views already bound in initViews; a view keeps a single click listener, so
		// each click still fires once.
		cancelText.setOnClickListener(this);
		forgetGestureText.setOnClickListener(this);
		otherAccountText.setOnClickListener(this);
	}

	/**
	 * 注册广播
	 */
	private void registerReceivers() {
		// One receiver serves both actions; VerifyReceiver tells them apart with isModifyIntent.
		receiver = new VerifyReceiver(this);
		IntentFilter fiFilter = new IntentFilter(getPackageName() + ".gesture");
		IntentFilter modifyFilter = new IntentFilter(getPackageName()
				+ ".gestureModify");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				fiFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				modifyFilter);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// back键
		if (!TextUtils.isEmpty(backgroundVerify)
				&& event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {

			// In background-unlock mode the back key is consumed here, so it never reaches
			// onKeyDown and the screen cannot be left with back.
			return true;

		} else {
			// Other keys, and back outside background mode, go through normal dispatch into
			// onKeyDown below.
			return super.dispatchKeyEvent(event);
		}

	}

	/**
	 * 按键事件的处理
	 * 
	 */
	@Override
	public void onClick(View view) {
		// Each route reports a TAG_FINISH code ("5" forget, "6" other account, "7" login password)
		// and finishes. The fingerprint route sends nothing and sets MainActivity.isChange, which
		// makes onPause leave isFromBackGround alone.
		if (view.getId() == R.id.text_forget_gesture) {
			sendResultBroadcast("5");
			MainActivity.isgoingToAppActiviy = true;
			finish();

		} else if (view.getId() == R.id.text_other_account) {
			sendResultBroadcast("6");
			MainActivity.isgoingToAppActiviy = true;
			finish();

		}else if (view.getId() == R.id.text_dologinpwd) {
			sendResultBroadcast("7");
			// The login-password route sets GESTUREMODIFY to 5, the same value onKeyDown sets.
			MainActivity.GESTUREMODIFY=5;
			MainActivity.isgoingToAppActiviy = true;
			finish();
		}else if (view.getId() == R.id.text_finger) {
			MainActivity.isgoingToAppActiviy = true;
			MainActivity.isChange=true;
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receivers are registered first, before setContentView, readIntentParams and initViews.
		registerReceivers();
		setContentView(R.layout.activity_gesture_verify);
		getWindow().addFlags(LayoutParams.FLAG_SECURE);
		readIntentParams();
		initViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		MainActivity.isgoingToApp = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key that reaches here sets GESTUREMODIFY to 5 and closes the screen; returning false
		// does not undo the finish.
		MainActivity.GESTUREMODIFY = 5;
		finish();
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Once the fingerprint route has set isChange, isFromBackGround is left as it was.
		if (!MainActivity.isChange) {
			MainActivity.isFromBackGround = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks availability on every resume, which also follows onCreate, so the fingerprint
		// entry shown by initViews is hidden again if it has become unavailable.
		if (!FingerUtil.isFingerprintAvailable(this)) {
			fingerText.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
}
