/*
 * Runs the screen for setting a new gesture. The user draws a pattern twice in a GestureView, and
 * GestureEditCallback compares the two drawings. On a match it stores the user identity and
 * returns the pattern as the activity result. onCreate must call setContentView before
 * readIntentParams and initViews, because initViews looks up views and passes the intent's userSeq
 * into the GestureView. The callback reads and writes the package-private fields firstInput,
 * firstPassword, tipText, resetText, gestureView and gestureStore directly, so these fields are
 * the state the two classes share.
 */
package com.melvitix.gesturelock;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvitix.gesturelock.widget.GestureView;
import com.melvitix.gesturelock.widget.LockIndicator;
import com.melvitix.mobilebank.MainActivity;
import com.raldalia.mobilebank.R;
import com.melvitix.util.PreferenceStore;

public class GestureEditActivity extends Activity implements OnClickListener {



	private TextView titleText;
	private TextView cancelText;
	/**
	 * 重绘
	 */
	TextView resetText;
	private LockIndicator lockIndicator;
	/**
	 * 文本提示
	 */
	TextView tipText;
	private FrameLayout gestureContainer;
	
	/**
	 * 手势
	 */
	GestureView gestureView;
	 /**
     * 区分第一次绘制和重复绘制
     */
    boolean firstInput = true;
    /**
     * 第一次密码
     */
    String firstPassword = null;
    private String pendingKey = null;

   
    String usernameAndUserSeq = "";
    
    String userSeq = "";
    PreferenceStore gestureStore;
    

    /**
     * Copies the user extras; a missing extra gives null in place of the "" defaults, and the
     * catch only logs, so creation carries on.
     */
    private void readIntentParams() {
		try {
			usernameAndUserSeq = getIntent().getStringExtra("PARAM_USERNAMEANDUSERSEQ");
			userSeq = getIntent().getStringExtra("PARAM_USERSEQ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.text_title);
		cancelText = (TextView) findViewById(R.id.text_cancel);
		resetText = (TextView) findViewById(R.id.text_reset);
		// Reset stays unclickable until the callback accepts a valid first drawing.
		resetText.setClickable(false);
		lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		tipText = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		gestureView = new GestureView(this, false, "",
				new GestureEditCallback(this), false, userSeq);
		gestureView.attachTo(gestureContainer);
		// Starts the indicator with an empty pattern; the callback later shows the first accepted
		// drawing here.
		showIndicator("");
	}

	
	final void showIndicator(String pattern) {
		lockIndicator.setPattern(pattern);
	}

	

	private void bindListeners() {
		cancelText.setOnClickListener(this);
		resetText.setOnClickListener(this);
	}

	

	/**
	 * True only for a non-null pattern of four or more characters: null or "" fails through
	 * TextUtils.isEmpty, "123" fails on length, and "1234" passes.
	 */
	public boolean isValidPassword(String pwd) {
		return !TextUtils.isEmpty(pwd) && (pwd.length() >= 4);
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays while a pattern
		// is drawn.
		getWindow().addFlags(LayoutParams.FLAG_SECURE);
		gestureStore = new PreferenceStore(GestureEditActivity.this);
		readIntentParams();
		initViews();
		bindListeners();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Raises the shared MainActivity flag whenever this screen leaves the foreground, as
		// GestureLoginVerifyActivity also does in onStop.
		MainActivity.isgoingToAppActiviy = true;
	}

}
