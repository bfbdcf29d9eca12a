/*
 * ScrollView whose height is capped at half the screen height by replacing the height measure spec
 * before the normal measurement.
 */
package com.melvitix.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

/**
 *@description 自定义scroller 高度最多为该屏幕的一半
 */
public class MyScrollView extends ScrollView {
	
	/**
	 * Used in onMeasure to reach the Activity's window manager, so the context must be an Activity
	 * for the cap to apply.
	 */
	private Context context;
	
    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Display d = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            d.getMetrics(outMetrics);
            // AT_MOST lets the content be shorter than the cap; e.g. a 1920 px display allows at
            // most 960 px. The parent's own height spec is replaced.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    outMetrics.heightPixels / 2, MeasureSpec.AT_MOST);

        } catch (Exception e) {
            // If the cast or display lookup throws, the error is logged and the original spec is
            // used, so no cap applies.
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
