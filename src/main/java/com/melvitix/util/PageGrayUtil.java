/*
 * Stores a page gray mode in the private "PAGE_GRAY" preferences and renders the whole window in
 * grayscale or normal color to match. Both apply paths route the decor view through a hardware
 * layer whose paint carries a saturation color filter: saturation 0 yields grayscale, 1 leaves
 * colors unchanged.
 */
package com.melvitix.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.view.Window;

public class PageGrayUtil {
	private static SharedPreferences prefs ;
	public static int applyGrayIfChanged(Activity activity,Window window,int newType){
		prefs = activity.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE);
		// Type 1 means gray; the stored value, not newType, picks the filter, and newType is not
		// saved here, so callers persist it with saveGrayMode. E.g. stored 1 with newType 0
		// applies gray and returns 1.
		int currentType = prefs.getInt("PAGE_GRAY", 0);
		if(currentType!=newType){
			if(currentType==1){
				Paint paint=new Paint();
				ColorMatrix cm=new ColorMatrix();
				float brightness=0;
				cm.setSaturation(brightness);
				paint.setColorFilter(new ColorMatrixColorFilter(cm));
				window.getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
			}else{
				Paint paint=new Paint();
				ColorMatrix cm=new ColorMatrix();
				float brightness= 1;
				cm.setSaturation(brightness);
				paint.setColorFilter(new ColorMatrixColorFilter(cm));
				window.getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
			}
		}

		return currentType;
	}

	public static void restoreGrayMode(Activity activity){

		prefs = activity.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE);
		// Unlike applyGrayIfChanged, this reapplies the stored mode unconditionally; a missing
		// value counts as 0, normal color.
		int currentType = prefs.getInt("PAGE_GRAY", 0);
		if(currentType==1){
			Paint paint=new Paint();
			ColorMatrix cm=new ColorMatrix();
			float brightness=0;
			cm.setSaturation(brightness);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}else{
			Paint paint=new Paint();
			ColorMatrix cm=new ColorMatrix();
			float brightness= 1;
			cm.setSaturation(brightness);
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
			activity.getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}


	}

	public static void saveGrayMode(Activity activity,int type){
		prefs = activity.getSharedPreferences("PAGE_GRAY", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("PAGE_GRAY", type);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}
}
