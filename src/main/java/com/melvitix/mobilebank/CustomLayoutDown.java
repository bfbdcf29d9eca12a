/*
 * A LinearLayout that draws a semi-transparent black 4 px outline shaped like a callout pointing
 * down. The box's bottom edge sits 20 px above the view bottom, and a V notch spans from width-40
 * to width-20 with its tip touching the bottom at width-30.
 */
package com.melvitix.mobilebank;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLayoutDown extends LinearLayout { 
	public CustomLayoutDown(Context context) { 
		super(context); 
	} 
	public CustomLayoutDown(Context context, AttributeSet attrs) { 
		super(context, attrs); 
	} 
		@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas); 

		Paint paint = new Paint(); 
		paint.setColor(Color.BLACK); 
		paint.setStrokeWidth(4); 
		// Alpha 75 of 255 is set after the colour, since setColor replaces the alpha with the
		// colour's own.
		paint.setAlpha(75); 
		
		canvas.drawLine(0, 0, getWidth()-1, 0, paint); 
		canvas.drawLine(0, 0, 0, getHeight()-20, paint); 
		canvas.drawLine(getWidth()-1, 0, getWidth()-1,getHeight()-20, paint); 
		canvas.drawLine(0, getHeight()-20, getWidth()-40,getHeight()-20, paint); 
		
		canvas.drawLine(getWidth()-40, getHeight()-20, getWidth()-30,getHeight()-1, paint); 
		canvas.drawLine(getWidth()-30, getHeight()-1, getWidth()-20,getHeight()-20, paint); 
		canvas.drawLine(getWidth()-20, getHeight()-20, getWidth()-1,getHeight()-20, paint); 
	} 
}
