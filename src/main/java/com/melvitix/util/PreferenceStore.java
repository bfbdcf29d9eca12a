/*
 * Keeps user and app settings in several SharedPreferences files. A file named after each user's
 * sequence string holds that user's username, userseq, passwd, errortime counter and Y/N gesture
 * login and lock flags. The shared file named by prefsName holds the current user. Separate files
 * hold avatar and background Base64 images, the custom background, a secret policy that passes
 * through CryptoUtils in both directions, and a fido unlock flag. saveUserSeq must run before
 * getCurrentUserSeq returns anything but "", and saveCurrentUser and the fallback branch of
 * isGestureEnabled depend on that value. Every write uses commit, which finishes before the method
 * returns. A few static UI and string helpers sit alongside.
 */
package com.melvitix.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.melvitix.util.settings.SettingsState;
import com.melvitix.util.settings.StoredTriple;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PreferenceStore
{
    /**
     * One Toast is reused across calls and built on the application context; later calls only
     * change its text and duration.
     */
    private static Toast toast;
    static private String separator = "\r\n\r\n******************************\r\n\r\n";

	private Context context;
	public static ConcurrentLinkedQueue queue=new ConcurrentLinkedQueue();

	/**
	 * Name of the shared file that holds USERIDANDSEQ, USERID and USERSEQ for the current user.
	 */
	private String prefsName = "SP_BASE_DATAINFO";
	
	/**
	 * Leaves context null, so every method that opens preferences throws NullPointerException on
	 * such an instance; only the static helpers and getUserDisplayName work.
	 */
	public PreferenceStore() {
		
	}
	
	public PreferenceStore(Context ctx)
    {
        super();
        context = ctx;
    }

	/**
	 * The context must be an Activity or the cast throws ClassCastException. The result rounds up:
	 * 10 dp at density 2.625 gives 26.25 and returns 27.
	 */
	public static int dpToPx(Context context,int dp){
		DisplayMetrics displayMetrics=new DisplayMetrics();
		((Activity)context).getWindowManager().
		getDefaultDisplay().getMetrics(displayMetrics);
		int px=(int)Math.ceil(dp*(displayMetrics.density));
		return px;
	}

    public static void showToast(Context ctx, String message)
    {
        if (toast == null)
        {
            toast = Toast.makeText(ctx.getApplicationContext(), message, Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Deletes only the direct children. File.delete fails on a non-empty subdirectory, so such
     * subdirectories and their contents remain.
     */
    public static void clearDirectory(File f)
    {
        if(null ==f ||!f.exists() || !f.isDirectory())
            return;

        for (File file : f.listFiles())
        {
            file.delete();
        }
    }

    public String getAvatarBase64()
    {
        SharedPreferences sp = context.getSharedPreferences("AvatarBase64",Context.MODE_PRIVATE);

		return sp.getString("AvatarBase64data", "");				
    }

	/**
	 * Read, add one, write: a stored 2 becomes 3, and a missing counter counts as 0 and becomes 1.
	 */
	public void incrementErrorTime(String userseq)
	{
		if(userseq == null || "".equals(userseq))
			return;
		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();	
		int time = sp.getInt("errortime", 0);
		editor.putInt("errortime", time+1);
		editor.commit();
	}

    /**
     * Does nothing until saveUserSeq has stored a current user sequence.
     */
    public void saveCurrentUser(String gestureLogin,String gestureLock)
    {
        String userseq = getCurrentUserSeq();
        if(!TextUtils.isEmpty(userseq))
            saveGestureFlags(userseq,gestureLogin,gestureLock);
    }
   
   	public int getErrorTime(String userseq)
	{
		if(userseq == null || "".equals(userseq))
			return 0;

		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		return sp.getInt("errortime", 0);
	}

    /**
     * Writes "" instead of removing the key, so getAvatarBase64 then returns the same value as
     * when nothing was ever saved.
     */
    public void clearAvatarBase64()
    {
        SharedPreferences sp = context.getSharedPreferences("AvatarBase64",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
			editor.putString("AvatarBase64data", "");	
			editor.commit();
    }

	/**
	 * The userseq stored here inside its own file is what isGestureEnabled later compares with the
	 * file name.
	 */
	public void saveUserIdentity(String username,String userseq)
	{
        if (userseq == null || "".equals(userseq))
            return;
		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("username", username);	
		editor.putString("userseq", userseq);	
		editor.commit();
	}
	
	public void saveGestureFlags(String userseq, String gestureLogin,String gestureLock)
	{
        if (userseq == null || "".equals(userseq))
            return;
		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("TAG_GESTURE_LOGIN", gestureLogin);	
		editor.putString("TAG_GESTURE_LOCK", gestureLock);	
		editor.commit();
	}

	public String getBgBase64()
    {
        SharedPreferences sp = context.getSharedPreferences("AvatarBase64",Context.MODE_PRIVATE);
	    return sp.getString("BgBase64data", "");
    }

	public void resetErrorTime(String userseq)
	{	
		if(userseq == null || "".equals(userseq))
			return;
		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();	
		editor.putInt("errortime", 0);
		editor.commit();
	}
	
	public void saveBackgroundImage(String text,String flag)
	{
		SharedPreferences sp = context.getSharedPreferences("selfbg",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("selfbackgroundimage", text);	
		editor.putString("hasselfbackgroundimage", flag);	
		editor.commit();
	}

	/**
	 * Both fields default to "" when nothing is saved, whereas clear() stores the flag as "false".
	 */
	public SettingsState getBackgroundSettings()
    {

        SettingsState st = new SettingsState();
        SharedPreferences sp = context.getSharedPreferences("selfbg",Context.MODE_PRIVATE);
        String text = sp.getString("selfbackgroundimage", "");
        String flag = sp.getString("hasselfbackgroundimage", "");
        st.setFlag(flag);
        st.setText(text);
        return st;
    }
   
   	/**
   	 * Blanking passwd makes hasPasswd return false for this user afterwards.
   	 */
   	public void deleteGesturePassword(String userseq)
	{
		if(userseq == null || "".equals(userseq))
			return;

		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("passwd", "");
		editor.commit();
	}

	public void saveFirstLoginFlag(String userseq,String gestureLogin)
	{
        if (userseq == null || "".equals(userseq))
            return;
		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("TAG_GESTURE_LOGIN", gestureLogin);
		editor.commit();
	} 

	public void clear()
	{
		SharedPreferences sp = context.getSharedPreferences("selfbg",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("selfbackgroundimage", "");	
		editor.putString("hasselfbackgroundimage", "false");	
		editor.commit();
	}

	/**
	 * Removes every key in the user's file at once: passwd, errortime, identity and both gesture
	 * flags.
	 */
	public  void clearPrefs(String userseq)
	{
		if(userseq == null || "".equals(userseq))
			return;
		SharedPreferences sp = context.getSharedPreferences(userseq, Context.MODE_PRIVATE);	
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	public  void saveSecondLoginFlag(String userseq,String gestureLock)
	{
        if (userseq == null || "".equals(userseq))
            return;
		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("TAG_GESTURE_LOCK", gestureLock);
		editor.commit();
	} 						

    /**
     * With nothing saved, the "" default still goes through CryptoUtils.decrypt.
     */
    public String getSecretPolicyCheck()
    {
        SharedPreferences sp = context.getSharedPreferences("SecretPolicy",Context.MODE_PRIVATE);

        return com.melvitix.util.CryptoUtils.decrypt(sp.getString("SecretPolicy",""));				
    }

	/**
	 * With a non-empty userseq that has a password, the result is true only when the userseq
	 * stored in that file equals the argument. In every other case the argument is replaced by the
	 * current user sequence and the result is whether that user's TAG_GESTURE_LOCK is "Y". For
	 * example, user "7" with an empty passwd falls through to the current user's lock flag.
	 */
	public boolean isGestureEnabled(String userseq)
	{
        boolean ret = false;

        if(!TextUtils.isEmpty(userseq) && hasPasswd(userseq))
        {
            SharedPreferences sp = context.getSharedPreferences(userseq, Context.MODE_PRIVATE);	
            String userSeqTemp = sp.getString("userseq", ""); 
            //两个相等才算确定了用户
            if(! (userSeqTemp == null || "".equals(userSeqTemp)) && userSeqTemp.equals(userseq) ) {
                ret = true;
            }
        } else  {
            userseq = getCurrentUserSeq();
            SharedPreferences sp = context.getSharedPreferences(userseq, Context.MODE_PRIVATE);	
            String userLock = sp.getString( "TAG_GESTURE_LOCK","N");

            ret =  "Y".equals(userLock);
        }
		return ret;
	}

    public String getFidoUnlock(){
        SharedPreferences sp = context.getSharedPreferences("fidoUnlock",Context.MODE_PRIVATE);

		return sp.getString("fidoUnlock", "");				
	}

	/**
	 * This read has a side effect: whenever the user has a password, TAG_GESTURE_LOCK is first set
	 * to "Y", so the method returns "Y" in that case.
	 */
	public String getGestureLockStatus(String userseq)
	{
		if(TextUtils.isEmpty(userseq))
            return "N";

		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
        if(hasPasswd(userseq))
            sp.edit().putString("TAG_GESTURE_LOCK","Y").commit();

		return sp.getString("TAG_GESTURE_LOCK", "N");
	}

	public String getUserNameAndSeq()
	{
		SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getString("USERIDANDSEQ", "");
	}

	public String getGestureLoginFlag(String userseq)
	{
		if(TextUtils.isEmpty(userseq))
            return "N";

		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		return sp.getString("TAG_GESTURE_LOGIN", "N");
	}

	/**
	 * Returns null for an empty sequence. Keys that are missing come back as "". Mapping: data is
	 * the username, extra is passwd, tag is the stored userseq.
	 */
	public StoredTriple getGestureUser(String userseq)
	{
		StoredTriple info = new StoredTriple();

		if(userseq == null || "".equals(userseq))
			return null;

		SharedPreferences sp = context.getSharedPreferences(userseq,Context.MODE_PRIVATE);
		String username = sp.getString("username", "");
		String passwd = sp.getString("passwd", ""); 
		String userseq2 = sp.getString("userseq", "");	

		info.setData(username);
		info.setExtra(passwd);
		info.setTag(userseq2);
		return info;			
	}

	public String getCurrentUserSeq(){
		SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		return sp.getString("USERSEQ", "");
	}

	/**
	 * An empty argument gives null, while a user with no stored password gives "". Callers must
	 * handle both.
	 */
	public String getPasswd(String userseq) 
	{
		if(userseq == null || "".equals(userseq))
			return null;
		SharedPreferences sp = context.getSharedPreferences(userseq, Context.MODE_PRIVATE);
		return sp.getString("passwd", "");
	}

	public void setAvatarBase64(String text)
	{
		SharedPreferences sp = context.getSharedPreferences("AvatarBase64",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("AvatarBase64data", text);			
		editor.commit();		
	}

	public void setBgBase64(String text)
	{
		SharedPreferences sp = context.getSharedPreferences("AvatarBase64",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("BgBase64data", text);			
		editor.commit();		
	}

	public void saveSecretPolicy(String text)
	{
		SharedPreferences sp = context.getSharedPreferences("SecretPolicy",Context.MODE_PRIVATE);
		Editor editor = sp.edit();

		editor.putString("SecretPolicy", com.melvitix.util.CryptoUtils.encrypt(text));			
		
        editor.commit();		
	}

	public void saveFidoUnlockFlag(String flag){
		SharedPreferences sp = context.getSharedPreferences("fidoUnlock",Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("fidoUnlock", flag);			
		editor.commit();		
	}

	/**
	 * Expects "userid,userseq". For "u1,42", USERID becomes u1 and USERSEQ becomes 42. For
	 * "a,b,c", or "u1," (split drops the trailing empty part and leaves length 1), only
	 * USERIDANDSEQ is updated and USERID and USERSEQ keep their earlier values.
	 */
	public void saveUserSeq(String userIdAndSeq)
    {
        if(TextUtils.isEmpty(userIdAndSeq))
            return;

		SharedPreferences sp = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("USERIDANDSEQ", userIdAndSeq);	

		String[] userAndSeq = userIdAndSeq.split("\\,");	
		if(userAndSeq.length != 2)
        {
			Log.i("LOG_GESTRUE","updateUserNameAndSeq length!=2");
		} else {
			Log.i("LOG_GESTRUE","updateUserNameAndSeq===0"+userAndSeq[0]);
			Log.i("LOG_GESTRUE","updateUserNameAndSeq===1"+userAndSeq[1]);
			editor.putString("USERID", userAndSeq[0]);	
			editor.putString("USERSEQ", userAndSeq[1]);	
		}
		editor.commit();
    }

	/**
	 * Encodes the two gesture flags as a code: "1" is login only, "2" is lock only, "3" is both,
	 * "0" is neither or no user. Because of getGestureLockStatus, a user with a password always
	 * reads as lock on, giving "2" or "3".
	 */
	public String getGestureState(String userseq)
	{
		String state = "0";
		Log.i("LOG_GESTRUE","userseq:"+userseq);
		
		if(TextUtils.isEmpty(userseq))
            state = "0";
		else
        {
			String loginOpen = getGestureLoginFlag(userseq);	
			String lockOpen = getGestureLockStatus(userseq);	
			Log.i("LOG_GESTRUE","loginOpen:"+loginOpen+","+"lockOpen="+lockOpen);
			Log.i("LOG_GESTRUE",("Y".equals(loginOpen))+"***"+("Y".equals(lockOpen)));

			if("Y".equals(loginOpen) || "Y".equals(lockOpen))
            {
	
				if("Y".equals(loginOpen) && !"Y".equals(lockOpen))
                {
					state = "1"; 
				} else if(!"Y".equals(loginOpen)  && "Y".equals(lockOpen))
                {
					state = "2";
				} else if("Y".equals(loginOpen) && "Y".equals(lockOpen))
                {
					state = "3";
				} else state = "0";		
			} else state = "0";		

		}
		return state;
	}

	/**
	 * Has no empty-string guard, unlike the other per-user methods; the sequence goes straight to
	 * getSharedPreferences.
	 */
	public boolean hasPasswd(String userseq)
	{
		SharedPreferences sp = context.getSharedPreferences(userseq, Context.MODE_PRIVATE);
        String passwd = sp.getString("passwd", "");
		return !TextUtils.isEmpty(passwd);
	}

	/**
	 * Masks a name for display: "ab" becomes "*b", "abcd" becomes "a*d", and names of 0 or 1
	 * characters are unchanged. Names longer than 3 characters lose their middle to a single
	 * asterisk.
	 */
	public String getUserDisplayName(String input) {
		if (input.length() == 2) {
			input = "*" + input.substring(1);
		} else if (input.length() > 2) {
			input = input.substring(0, 1) + "*"
					+ input.substring(input.length() - 1);
		}
		return input;
	}

    /**
     * Treats null, "", and the literal texts "null" and "undefined" as blank after trimming. The
     * loop catches strings that trim leaves alone but that are still all whitespace, such as one
     * em space (U+2003): it passes Character.isWhitespace and the method returns true.
     */
    public static boolean isBlankText(String str) {
        if (str == null)
            return true;
        str = str.trim();
        if (str.length() == 0 || str.equals("null")
                || str.equals("undefined"))
            return true;
        int strLen = str.length();
        for (int i = 0; i < strLen; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static void logEvent(String event, String key, String value){

    }
}
