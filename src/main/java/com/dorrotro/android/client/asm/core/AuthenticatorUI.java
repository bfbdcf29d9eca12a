/*
 * Routes matcher requests to an Android activity. Each register, authenticate or settings call
 * starts the configured activity class with an ACTION ordinal as an extra, and uses the object
 * that ActivityStarter.startActivityForResult returns as its result. The context, activity class
 * and request code given to the constructor are shared by every launch. A null result from the
 * activity becomes an ERRORAUTH output, so callers get a non-null object.
 */
package com.dorrotro.android.client.asm.core;

import android.content.Context;
import android.content.Intent;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ActivityStarter;
import com.dorrotro.android.client.utils.Logger;

public class AuthenticatorUI implements IMatcher {
	private static final String TAG = AuthenticatorUI.class.getSimpleName();
	
	/**
	 * These are intent extra keys, but only KEY_ACTION is written by this class.
	 */
	public static final String KEY_ACTION = "ACTION";
	public static final String KEY_HANDLER = "HANDLER";
	public static final String KEY_IN_PRMS = "IN_PRMS";
	public static final String KEY_MATCHER_IN_PRMS = "MATCHER_IN_PRMS";
	public static final String KEY_IS_REG = "IS_REG";
	public static final String KEY_LOCK_ID = "LOCK_ID";

	private Context context = null;
	private Class<?> activityClass = null;
	private int requestCode = 0;

    public AuthenticatorUI(Context ctx, Class<?> clazz, int reqCode) {
    	context = ctx;
    	activityClass = clazz;
    	requestCode = reqCode;
    }
    /**
     * This is the shared launch path for register and authenticate. A null input returns ERRORAUTH
     * without starting any activity.
     */
    private MatcherOutParams launch(int action, MatcherInParams matcherInParams) {
    	MatcherOutParams matcherOutParams = null;
		if(null == matcherInParams) {
			Logger.e(TAG, "Missing input parameters");
			return new MatcherOutParams(RESULT.ERRORAUTH);
		}
		Intent intent = new Intent(context, activityClass);
		// NEW_TASK lets the start work from a non-Activity context. CLEAR_TOP reuses an existing
		// instance of the activity rather than stacking another on top of it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The action is sent as an ordinal, so reordering ACTION changes the number the activity
        // receives.
        intent.putExtra(KEY_ACTION, action);
        // The cast requires ActivityStarter to hand back a MatcherOutParams. Any other type throws
        // ClassCastException here.
        matcherOutParams = (MatcherOutParams) ActivityStarter.startActivityForResult(context, intent, matcherInParams, requestCode);
        if(null == matcherOutParams) {
            matcherOutParams = new MatcherOutParams(RESULT.ERRORAUTH);
        }
        return matcherOutParams;
    }

	@Override
    public MatcherOutParams authenticate(MatcherInParams matcherInParams) {
    	Logger.d(TAG, "identify(" + matcherInParams + ")");
    	// Authentication is sent as IDENTIFY, which is ordinal 1.
    	MatcherOutParams matcherOutParams = launch(ACTION.IDENTIFY.ordinal(), matcherInParams);
    	// Because launch never returns null, getMatchResult is always called on an object.
    	Logger.d(TAG, "identify returned: " + matcherOutParams.getMatchResult());
    	return matcherOutParams;
    }

    @Override
    public void cancel() {
        Logger.d(TAG, "cancel()");
        Logger.d(TAG, "cancel returned");
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
    	return null;
    }

	@Override
    public boolean isUserIDValid(byte[] userId) {
    	throw new UnsupportedOperationException();
    }
	@Override
	public MatcherOutParams register(MatcherInParams matcherInParams) {
    	Logger.d(TAG, "register(" + matcherInParams + ")");
    	MatcherOutParams matcherOutParams = launch(ACTION.REGISTER.ordinal(), matcherInParams);
    	Logger.d(TAG, "register returned: " + matcherOutParams.getMatchResult());
    	return matcherOutParams;
	}
	@Override
	public MatcherSettingsOutParams settings(MatcherSettingsInParams settingsInputParams) {
    	Logger.d(TAG, "settings");
    	MatcherSettingsOutParams matcherOutParams = null;
		if(null == settingsInputParams) {
			Logger.e(TAG, "Missing input parameters");
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra(KEY_ACTION, ACTION.MANAGE.ordinal());
	        matcherOutParams = (MatcherSettingsOutParams) ActivityStarter.startActivityForResult(context, intent, settingsInputParams, requestCode);
	        if(null == matcherOutParams) {
	        	matcherOutParams = new MatcherSettingsOutParams(RESULT.ERRORAUTH);
	        }
	        else {
	        	// Without input parameters the activity result is not trusted
	        	matcherOutParams = new MatcherSettingsOutParams(RESULT.ERRORAUTH);
	        }
		}
		else {
			// This path differs from launch in two ways: it sends MANAGE and casts to
			// MatcherSettingsOutParams.
			Intent intent = new Intent(context, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra(KEY_ACTION, ACTION.MANAGE.ordinal());
	        matcherOutParams = (MatcherSettingsOutParams) ActivityStarter.startActivityForResult(context, intent, settingsInputParams, requestCode);
	        if(null == matcherOutParams) {
	        	matcherOutParams = new MatcherSettingsOutParams(RESULT.ERRORAUTH);
			}
		}
    	// Both branches leave matcherOutParams non-null before it is dereferenced here.
    	Logger.d(TAG, "settings returned: " + matcherOutParams.getResult());
    	return matcherOutParams;
	}
	
	/**
	 * The ordinals are REGISTER=0, IDENTIFY=1 and MANAGE=2. These numbers are the values carried
	 * under KEY_ACTION.
	 */
	public enum ACTION {
		REGISTER,
		IDENTIFY,
		MANAGE;
	}
}
