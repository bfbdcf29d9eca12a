/*
 * Shows a one-time-password token through an interface object that is set up once in onCreate and
 * released in onDestroy. On start-up the interface is initialized with a private file path and the
 * current time in seconds, binds if it is not already bound, reports its serial number, vendor,
 * type and version, and registers a callback. Each callback only posts a message to eventHandler,
 * which decodes a Base64 image of the value into the ImageView. Four buttons repeat the create,
 * bind, info and challenge steps on demand. A local broadcast receiver, registered from onStart to
 * onStop, writes OTP text into the edit field.
 */
package com.sa.itoken;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

public class iTokenActivity extends Activity {
	iTokenOTPIntrf intrf;
	int result;
    Long curTime = 0l;
    Long initTime = 1480938085l; //2016/12/05
    private OTPReceiver commandReceiver;
    private TextView otp_show;
    private float tv_size;
    float et_size;
    EditText otp_value;
    ImageView OTPValueImage;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Button showOTP = (Button) findViewById(R.id.show_otp);
        showOTP.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intrf.showTokenValueUI();
				
			}
		});

        commandReceiver = new OTPReceiver();
        otp_show = (TextView) findViewById(R.id.OTPValueView);
        otp_show.setTextColor(Color.WHITE);
        otp_value = (EditText) findViewById(R.id.otp_value);
        // Read before anything changes the field, so it is the size from the layout; the receiver
        // uses it to restore the size after each update.
        et_size = otp_value.getTextSize();
        OTPValueImage = (ImageView)findViewById(R.id.OTPValueImage);
        OTPValueImage.setBackgroundColor(Color.WHITE);
        
        intrf = new iTokenOTPIntrf();
        Date date = new Date();
        // Milliseconds are cut down to whole Unix seconds, so 1480938085123 ms becomes 1480938085,
        // and that number is passed to initialize as a decimal string.
        curTime = date.getTime() / 1000;
        String timeStamp = Long.toString(curTime);
        // The store file sits in the app's own data folder, which is named after the package.
        String storePath = "/data/data/" + getApplicationInfo().packageName + "/temp.txt";
        // The return code is stored in the result field, and the rest of onCreate runs whatever
        // its value.
        result = intrf.initialize(this, storePath, timeStamp);

        intrf.setOTPAlgorithm(0);
        StringBuffer requestStr = new StringBuffer();
        StringBuffer responseStr = new StringBuffer();

        // A binding request is written into requestStr first, and then bind is given the current
        // text of responseStr.
        if (false == intrf.isBinded()) {
            intrf.createBindingRequest(requestStr);
            intrf.bind(responseStr.toString());
        } else {
            System.out.println("********** bind **********");
        }
        StringBuffer snBuf = new StringBuffer();
        // A nonzero return from getSN means failure, and the interface's lastError is logged.
        if (intrf.getSN(snBuf) != 0) {
            Log.e("ERROR INFO", "" + intrf.lastError());
        }
        String vendor = intrf.getVendor();
        String otpType = intrf.getOTPType();
        int version = intrf.getVersion();

        System.out.println("getVersion:" + version);

        // The callback does no work of its own and only sends an empty message 0, so the image is
        // redrawn in eventHandler. That Handler was built with no Looper while the activity was
        // being constructed, so it runs on the main thread.
        iTokenCBInterface cb = new iTokenCBInterface() {
            @Override
            public int cb(int alt) {
                eventHandler.sendEmptyMessage(0);
                return 0;
            }
        };
        int ret = intrf.registerServiceCallback(cb);
        Log.e("registerServiceCallback", "retval:" + ret);
        // The value is requested after the callback is registered.
        intrf.getOTPValue();

        Button btnCreate = (Button) findViewById(R.id.create);
        Button btnBind = (Button) findViewById(R.id.bind);
        Button btnInfo = (Button) findViewById(R.id.getinfo);
        Button btnChallenge = (Button) findViewById(R.id.challenge);
        btnCreate.setOnClickListener(createClickListener);
        btnBind.setOnClickListener(bindClickListener);
        btnInfo.setOnClickListener(infoClickListener);
        btnChallenge.setOnClickListener(challengeClickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the initialize call in onCreate.
        intrf.uninitialize();
        //调用本地广播管理器来注销接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter myIntentFilter = new IntentFilter();
        // This action string has to match the one that onReceive checks, or the receiver ignores
        // the broadcast.
        myIntentFilter.addAction("com.sa.itoken.otp");
        //用本地广播方式注册接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, myIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
    }

    View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listeners are fields, so a guard against a null interface keeps a click from
            // crashing.
            if (null != intrf) {
                Log.e("OTP", "isBinded:" + intrf.isBinded());
                if (false == intrf.isBinded()) {
                    StringBuffer strCreate = new StringBuffer();
                    intrf.createBindingRequest(strCreate);
                    Log.e("OTP create bind", "" + strCreate.toString());
                }
            }
        }
    };

    View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != intrf) {
                Log.e("OTP", "isBinded:" + intrf.isBinded());
                if (false == intrf.isBinded()) {
                    // Sends a fixed literal as the bind response, and the return code is logged
                    // along with lastError.
                    String strBind = "response";
                    int ret = intrf.bind(strBind);
                    Log.e("OTP bind", "retval:" + ret + " lastError:" + intrf.lastError());
                }
            }
        }
    };

    View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != intrf) {
                StringBuffer SN = new StringBuffer();

                int ret = intrf.getSN(SN);
                if (0 != ret) {
                    Log.e("ERROR INFO", "" + intrf.lastError());
                }
                Log.e("OTP", "getSN:" + ret + " " + SN.toString());

                String vendor = intrf.getVendor();
                Log.e("OTP", "getVendor:" + vendor);

                String otptype = intrf.getOTPType();
                Log.e("OTP", "getOTPType:" + otptype);

                int version = intrf.getVersion();
                Log.e("OTP", "getVersion:" + version);
            }
        }
    };
    
    View.OnClickListener challengeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A challenge is set only when the token is already bound.
            if (null == intrf || false == intrf.isBinded()) {
                return;
            }
            
            EditText etxtChallenge = (EditText) findViewById(2131034120);
            // If the field is empty, no call is made.
            if (0 != etxtChallenge.length()) {
                intrf.setChallengeCode(etxtChallenge.getText().toString());
            }
        }
    };

    /**
     * msg.what is never read, so every message causes one refresh of the image.
     */
    Handler eventHandler = new Handler() {
        //Events handler
        String otpValue = "";

        @Override
        public void handleMessage(Message msg) {
        	 try {
         		// getValueUsingBase64 can throw IOException, and in that case a toast shows the
         		// message and the image stays as it was.
         		byte[] bb = Base64.decode(intrf.getValueUsingBase64(), Base64.DEFAULT);
         		Bitmap pic=BitmapFactory.decodeByteArray(bb, 0, bb.length);
         		@SuppressWarnings("deprecation")
         		Drawable mDraw = new BitmapDrawable(getResources(), pic);
         		OTPValueImage.setImageBitmap(pic);  
     		} catch (IOException e) {
     			e.printStackTrace();
     			Toast.makeText(iTokenActivity.this, "获取失败" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
     		}	
        }
    };

    public class OTPReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// Only intents with the OTP action are handled.
        	if(intent.getAction().equals("com.sa.itoken.otp"))
        	{
        		String action1 = intent.getStringExtra("OTPValue");
        		String action2 = intent.getStringExtra("ServiceName");
        		// The text is set, then fully deleted, then appended, then the cursor is moved to
        		// the end. For "123456" the field ends up holding those six characters with the
        		// selection at 6.
        		otp_value.setText(action1);
        		int texlength= otp_value.length();
        		(otp_value.getText()).delete(0,(int)texlength);
        		otp_value.append(action1);
        		otp_value.setSelection(otp_value.length());
        	    // et_size holds the field's original text size in pixels, taken in onCreate.
        	    otp_value.setTextSize(TypedValue.COMPLEX_UNIT_PX, et_size);
        	}
        }
    }
}
