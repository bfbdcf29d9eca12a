/*
 * Wraps a mobile authentication SDK behind an asynchronous callback style. Each asynchronous
 * method first stores the caller's callback in a package-private field, then starts an SDK call
 * with a listener object built from this client, so those listeners can reach the stored callback.
 * Only the seed-existence check answers directly. There is a single callback slot per operation,
 * so starting the same operation again before its result arrives replaces the earlier callback. A
 * new TokenManager or UserManager is created for every call from the context given at
 * construction.
 */
package com.melvitix.util;

import android.content.Context;
import android.os.Handler;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.managers.TokenManager;
import cn.com.brivotia.mobile.android.managers.UserManager;

import java.util.Map;

public class AuthClient {
	/**
	 * Built around this client in the constructor, so it exists before any SDK call can start.
	 */
	public Handler handler;
	private Context context;

    String appId;
    Map<String,Object> extras;

	StringCallback signUpCallback;
	IntCallback seedCallback;
	StateCallback resultCallback;

	//token 网络认证的结果
	CodeCallback tokenStatusCallback;
	//user 网络认证的结果	
	ObjectCallback userStatusCallback;
   
	StatusCallback initCallback;

	MapCallback otpCallback;
    
	public AuthClient(Context context, String appId, Map<String,Object> extras) {
		handler = new MessageDispatcher(this);
		this.context = context;
        this.appId = appId;
        this.extras = extras;

	}

	String statusText = "";
	
	private boolean busy = false;
    
	/**
	 * Only the callback is kept; serverPubkey goes straight into the network interface passed to
	 * the SDK, together with a result listener built from this client.
	 */
	public void initSdk(String serverPubkey, StatusCallback callback) {
		this.initCallback = callback;

		IMSSdk.initialization(context, new PasswordNetworkInterface(this, serverPubkey), null, null, new SimpleResultListener(this));
    }

    //在线状态验证
	public void checkSeedStatus(String uid, CodeCallback callback) {
		// Stored before the SDK call so the field is already set when the listener, which holds
		// this client, runs.
		this.tokenStatusCallback = callback;
		TokenManager tokenManager = new TokenManager(context);
        
        tokenManager.getStatusOnLine(uid, new ErrorCodeResultListener(this));
    }
	//在线状态验证
	public void checkUserOnline(String uid, ObjectCallback callback) {
		this.userStatusCallback = callback;
		UserManager userManager = new UserManager(context);
		
        userManager.getStatusOnLine(uid, new JsonResultListener(this));
    }

	/**
     * 申请种子
     */
    public void requestSeed2(String tokenId, String seedParam, IntCallback callback) {
        this.seedCallback = callback;
        TokenManager tokenManager = new TokenManager(context);
        tokenManager.requestSeed(tokenId, seedParam, new StatusResultListener(this));
    }

	/**
     * 注册用户
     */
    public void signUp2(String userid, String pincode, StringCallback cb) {
		this.signUpCallback = cb;
        UserManager userManager = new UserManager(context);
        userManager.signUp(userid, pincode, new ResultIdListener(this));
    }

	/**
     * 请求口令
     */
    public void requestOtp(String tokenId, String userid, String seedParam, long expandTime, String oemName, int oemSignLength, int outLength,  MapCallback cb) {
		this.otpCallback = cb;
		TokenManager tokenManager = new TokenManager(context);
	    tokenManager.getOTP(tokenId, userid, seedParam, expandTime, oemName, oemSignLength, outLength, new TokenResultListener(this));
    }

	/**
	 * Returns synchronously and stores no callback, unlike the other SDK methods here.
	 */
	public boolean isSeedExist2(String tokenId) {
         TokenManager tokenManager =  new TokenManager(context);
         return tokenManager.isSeedExist(tokenId);

    }
}
