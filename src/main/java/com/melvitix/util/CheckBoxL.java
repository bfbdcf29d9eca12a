/*
 * Compound view that inflates R.layout.checkboxl and shows the selected or unselected image
 * according to the checked flag. Clicks on the border view go to a CheckBoxClickListener built
 * with this view.
 */
package com.melvitix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldalia.mobilebank.R;

public class CheckBoxL extends RelativeLayout{
	
	private ImageView checkImage;
	private LinearLayout border;
	boolean checked = false;
	ToggleListener point;

	public CheckBoxL(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.checkboxl, this);
		checkImage = (ImageView) findViewById(R.id.checkbox_heart);
		border = (LinearLayout) findViewById(R.id.checkbox_border);
		// checked starts false, so the unselected drawable is shown first.
		refreshImage();
		
		border.setOnClickListener(new CheckBoxClickListener(this));
	}
	
	public CheckBoxL(Context context) {
		super(context);
	}

	public boolean isAgreeChecked(){
		return checked;
	}
	
	
	/**
	 * The image changes only here, so this must be called after each change to checked.
	 */
	final void refreshImage(){
		if (checked)
			checkImage.setImageResource(R.drawable.selected);
		else
			checkImage.setImageResource(R.drawable.unselected);		
	}
	
}
