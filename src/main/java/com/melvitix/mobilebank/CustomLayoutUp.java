/*
 * Mirror of the downward callout: the same semi-transparent outline, but the box top sits 20 px
 * down and the notch between width-40 and width-20 points up to y 0 at width-30.
 */
package com.melvitix.mobilebank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLayoutUp extends LinearLayout { 
	public CustomLayoutUp(Context context) { 
		super(context); 
	} 
	public CustomLayoutUp(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	} 

	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 

		Paint paint = new Paint(); 
		paint.setColor(Color.BLACK); 
		paint.setStrokeWidth(4); 
		paint.setAlpha(75); 
		
		
		// The first four lines form the top edge with its notch; the last three close the sides
		// and the bottom.
		canvas.drawLine(0, 20, getWidth()-40, 20, paint); 
		canvas.drawLine(getWidth()-40, 20, getWidth()-30,0, paint); 
		canvas.drawLine(getWidth()-30, 0, getWidth()-20,20, paint); 
		canvas.drawLine(getWidth()-20, 20, getWidth()-1,20, paint); 
		
		canvas.drawLine(0, 20, 0, getHeight()-1, paint); 
		canvas.drawLine(getWidth()-1, 20, getWidth()-1,getHeight()-1, paint); 
		canvas.drawLine(0, getHeight()-1, getWidth()-1,getHeight()-1, paint); 
		
		
		
	} 

}
