/*
 * Finds the Activity behind a Context by checking it directly, then unwrapping ContextWrapper base
 * contexts recursively. Returns null for a null Context or a chain that holds no Activity.
 */
package cn.zalreria.iprotect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

    public static Activity getCurrentActivity(Context context){
        if (context == null) {
			return null;
		}
        
    	if(context instanceof Activity) {
			return (Activity) context;
		}
    	
    	if(context instanceof ContextWrapper) {
    		return getCurrentActivity(((ContextWrapper)context).getBaseContext());
    	}
    	
    	return null;
    }
}
