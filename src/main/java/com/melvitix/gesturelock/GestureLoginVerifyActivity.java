/*
 * Checks a gesture at login without comparing the pattern itself. LoginGestureCallback broadcasts
 * each drawing, and LoginVerifyFailReceiver, registered for the package-name + ".gesture" action,
 * applies the reply's "times" count. Outcomes and the user's choice of another login route go out
 * through sendFinishBroadcast on package-name + ".gestureFinsh" with a TAG_FINISH code, then the
 * activity finishes. The receiver is registered in onCreate before the views exist and
 * unregistered in onDestroy. failCount, tipText and gestureView are package-private so the
 * callback and receiver can reach them.
 */
package com.melvitix.gesturelock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvitix.gesturelock.widget.GestureView;
import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;

/**
 * 登录验证界面
 */
public class GestureLoginVerifyActivity extends Activity implements
		OnClickListener
{
	TextView tipText;
	private FrameLayout gestureContainer;
	/**
	 * 手势
	 */
	GestureView gestureView;
	/**
	 * 切换用户
	 */
	private TextView newOtherText;
	/**
	 * 验证码登录
	 */
	private TextView newCodeText;
	/**
	 * 指纹登录
	 */
	private TextView newFingerText;
	private TextView phoneNumberText;
	/**
	 * Holds the last "times" value copied in by LoginVerifyFailReceiver; LoginGestureCallback
	 * stops broadcasting drawings once it reaches 5.
	 */
	int failCount;
	/**
	 * 初始手势密码
	 */
	private String initialPassword = "";
	private BroadcastReceiver receiver;
	/**
	 * 用户名
	 */
	private String usernameAndUserSeq = "";

	private boolean hasFinger;

	/**
	 * 创建广播
	 */
	private void createReceiver()
	{
		receiver = new LoginVerifyFailReceiver(this);
	}

	/**
	 * 发送本地广播，用以结束界面及通知验证页面
	 * 
	 * @param finish
	 */
	final void sendFinishBroadcast(String finish)
	{
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		// Listeners on this action read TAG_FINISH; the codes sent by this screen, its receiver
		// and its dialog listener are "ok", "1", "2", "3" and "4".
		Intent intent = new Intent(getPackageName() + ".gestureFinsh");
		intent.putExtra("TAG_FINISH", finish);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 手势视图的初始化
	 */
	private void initViews()
	{
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		// initialPassword is only ever "" here, and the view gets MainActivity.isgoingToSeq rather
		// than an intent extra.
		gestureView = new GestureView(this, true, initialPassword,
				new LoginGestureCallback(this), true, MainActivity.isgoingToSeq);
		gestureView.attachTo(gestureContainer);
	}


	private void bindListeners()
	{

		newCodeText = (TextView) findViewById(R.id.tv_code_new);
		newFingerText = (TextView) findViewById(R.id.tv_finger_new);
		newOtherText = (TextView) findViewById(R.id.tv_other_new);
		phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
		phoneNumberText.setText(usernameAndUserSeq + "");
		newCodeText.setOnClickListener(this);
		newFingerText.setOnClickListener(this);
		newOtherText.setOnClickListener(this);
		// Only makes the finger entry visible; when hasFinger is false, its visibility stays as
		// the layout sets it.
		if (hasFinger)
		{
			newFingerText.setVisibility(View.VISIBLE);
		}

	}

	private void readIntentParams()
	{
		usernameAndUserSeq = getIntent()
				.getStringExtra("PARAM_USERNAMEANDUSERSEQ");
		Bundle bundle = getIntent().getExtras();
		// 是否有指纹
		String string = bundle == null ? "N" : bundle.getString("HASFINGER",
				"N");
		if ("Y".equals(string))
		{
			hasFinger = true;
		}
		else
		{
			hasFinger = false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling super, so Activity's default key-down handling is skipped
		// on this screen.
		return false;
	}

	/**
	 * 按键事件的处理
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view)
	{
		// Each alternative route reports its own TAG_FINISH code ("2" switch user, "3" code login,
		// "4" fingerprint), raises the MainActivity flag and finishes.
		switch (view.getId())
		{

		// 切换用户的跳转
		case R.id.tv_other_new:
			sendFinishBroadcast("2");
			MainActivity.isgoingToAppActiviy = true;
			finish();
			break;
		case R.id.tv_code_new:
			sendFinishBroadcast("3");
			MainActivity.isgoingToAppActiviy = true;
			finish();
			break;
		case R.id.tv_finger_new:
			sendFinishBroadcast("4");
			MainActivity.isgoingToAppActiviy = true;
			finish();
			break;

		default:
			// do nothing
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The receiver is registered before setContentView and initViews, which is why
		// LoginVerifyFailReceiver checks gestureView for null.
		createReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + ".gesture");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);


		setContentView(R.layout.activity_gesture_login_verify);
		getWindow().addFlags(LayoutParams.FLAG_SECURE);
		readIntentParams();
		initViews();
		bindListeners();

	}


	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver created in onCreate so the broadcast manager no longer holds
		// this activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MainActivity.isFromBackGround = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MainActivity.isgoingToAppActiviy = true;
	}

}
