/*
 * Detail screen for one map point. It reads ten string extras (title, address1, address2, phone,
 * description, fax, email, website, misc, type) from the launching intent and puts them into the
 * views of the text layout. It hides the second address row when that value is empty. For type
 * "atm" it hides the phone, fax, email, description, website and misc values together with their
 * labels and divider lines. All the work happens once, in onCreate.
 */
package com.melvitix.core.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldalia.mobilebank.R;

public class TextDisplay extends Activity {
	/**
	 * These view references are looked up after setContentView and are used only by onCreate,
	 * mainly for the visibility switch at its end.
	 */
	private TextView titleView;
	private TextView address1View;
	private TextView address2View;
	private TextView phoneView;
	private TextView miscView;
	private TextView descriptionView;
	private TextView faxView;
	private TextView emailView;
	private TextView websiteView;
	private Button backButton;
	private TextView label4;
	private TextView label5;
	private TextView label6;
	private TextView label7;
	private TextView label8;
	private TextView label9;
	private ImageView miscLine;
	private ImageView websiteLine;
	private ImageView emailLine;
	private ImageView faxLine;
	private ImageView phoneLine;
	private ImageView descriptionLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before any findViewById call below, or the lookups would find no
		// views.
		setContentView(R.layout.text);
		
		// getStringExtra returns null for any key the starting intent did not set.
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String address1 = intent.getStringExtra("address1");
		String address2 = intent.getStringExtra("address2");
		String phone = intent.getStringExtra("phone");
		String description = intent.getStringExtra("description");
		String fax = intent.getStringExtra("fax");
		String email = intent.getStringExtra("email");
		String website = intent.getStringExtra("website");
		String misc = intent.getStringExtra("misc");
		String type = intent.getStringExtra("type");
		
		// Order matters: double bars become newlines before single bars become colons. So
		// "a|1||b|2" becomes "a|1", newline, "b|2", then "a:1", newline, "b:2". Doing the
		// single-bar step first would turn each "||" into "::".
		if(!TextUtils.isEmpty(misc)){
			misc = misc.replace("||", "\n");
			misc = misc.replace("|", ":");
		}
		
		titleView = (TextView)findViewById(R.id.title_tv);
		titleView.setText(title);
		address1View = (TextView)findViewById(R.id.address_tv1);
		address1View.setText(address1);
		address2View = (TextView)findViewById(R.id.address_tv2);
		// An empty second address sets its value view, label and line to GONE, so the layout
		// closes the gap instead of showing a blank row.
		if (address2.equals("")) {
			TextView label3=(TextView)findViewById(R.id.lab3);
			ImageView line3=(ImageView)findViewById(R.id.line3);
			address2View.setVisibility(View.GONE);
			label3.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}else {
			address2View.setText(address2);
		}
		phoneView = (TextView)findViewById(R.id.phone_tv);
		phoneView.setText(phone);
		descriptionView = (TextView)findViewById(R.id.description_tv);
		descriptionView.setText(description);
		faxView = (TextView)findViewById(R.id.fax_tv);
		faxView.setText(fax);
		emailView = (TextView)findViewById(R.id.email_tv);
		emailView.setText(email);
		websiteView = (TextView)findViewById(R.id.website_tv);
		websiteView.setText(website);
		miscView = (TextView)findViewById(R.id.misc_tv);
		miscView.setText(misc);
		backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(new CloseClickListener(TextDisplay.this));

		// Labels 4 to 9 and the six divider lines are fetched here because only the type switch
		// below uses them.
		label4=(TextView) findViewById(R.id.lab4);
		label5=(TextView) findViewById(R.id.lab5);
		label6=(TextView) findViewById(R.id.lab6);
		label7=(TextView) findViewById(R.id.lab7);
		label8=(TextView) findViewById(R.id.lab8);
		label9=(TextView) findViewById(R.id.lab9);
		
		miscLine=(ImageView) findViewById(R.id.misc_line); 
		websiteLine=(ImageView) findViewById(R.id.website_line); 
		emailLine=(ImageView) findViewById(R.id.email_line); 
		faxLine=(ImageView) findViewById(R.id.fax_line); 
		phoneLine=(ImageView) findViewById(R.id.phone_line); 
		descriptionLine=(ImageView) findViewById(R.id.description_line);

		// Any type other than "atm", including the "all" sent for named annotations, sets the six
		// detail rows explicitly VISIBLE.
		if(type.equals("atm"))
		{
			phoneView.setVisibility(View.GONE);
			faxView.setVisibility(View.GONE);
			emailView.setVisibility(View.GONE);
			descriptionView.setVisibility(View.GONE);
			websiteView.setVisibility(View.GONE);
			miscView.setVisibility(View.GONE);
			label4.setVisibility(View.GONE);
			label6.setVisibility(View.GONE);
			label7.setVisibility(View.GONE);
			label8.setVisibility(View.GONE);
			label9.setVisibility(View.GONE);
			label5.setVisibility(View.GONE);
			miscLine.setVisibility(View.GONE);
			websiteLine.setVisibility(View.GONE);
			emailLine.setVisibility(View.GONE);
			faxLine.setVisibility(View.GONE);
			phoneLine.setVisibility(View.GONE);
			descriptionLine.setVisibility(View.GONE);
		}else{
			phoneView.setVisibility(View.VISIBLE);
			faxView.setVisibility(View.VISIBLE);
			emailView.setVisibility(View.VISIBLE);
			websiteView.setVisibility(View.VISIBLE);
			descriptionView.setVisibility(View.VISIBLE);
			miscView.setVisibility(View.VISIBLE);
			label4.setVisibility(View.VISIBLE);
			label6.setVisibility(View.VISIBLE);
			label7.setVisibility(View.VISIBLE);
			label8.setVisibility(View.VISIBLE);
			label9.setVisibility(View.VISIBLE);
			label5.setVisibility(View.VISIBLE);
			miscLine.setVisibility(View.VISIBLE);
			websiteLine.setVisibility(View.VISIBLE);
			emailLine.setVisibility(View.VISIBLE);
			faxLine.setVisibility(View.VISIBLE);
			phoneLine.setVisibility(View.VISIBLE);
			descriptionLine.setVisibility(View.VISIBLE);
		}
	}
}
