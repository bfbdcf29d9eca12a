/*
 * Handles clicks on the popup's bank info area: it hides the popup, finds the annotation matching
 * the tapped marker and starts TextDisplay with that annotation's fields as string extras. A
 * marker matches when its uid equals an annotation's name. For annotations with no name whose
 * getPhone() is "atm", it matches instead when its title equals the annotation's address.
 */
package com.melvitix.core.map;

import android.content.Intent;
import android.view.View;

import com.melvitix.core.support.FormData;

import java.util.List;

import org.osmdroid.views.overlay.OverlayItem;

//点击跳转
class PopupClickListener implements View.OnClickListener{

	/**
	 * The PopupItemListener that created this handler; its activity is used to hide the popup and
	 * to start TextDisplay.
	 */
	final PopupItemListener listener;
	private final OverlayItem item;
	/**
	 * The annotation list searched on every click; each element is cast to FormData.
	 */
	private final List annotations;
	
	PopupClickListener(PopupItemListener popupItemListener, OverlayItem overlayItem,
			List list) {
		listener = popupItemListener;
		item=overlayItem;
		annotations=list;
	}

	@Override
	public void onClick(View v) {
		listener.activity.popupView.setVisibility(View.GONE); 
		String shortdesc="";
		String address="";
		// A null uid or title becomes an empty string, so the comparisons below never call equals
		// on null.
		if(item.getUid()!=null){
      	    shortdesc = item.getUid();
		}
		if(item.getTitle()!=null){
			address = item.getTitle();
		}
		
		System.out.println("bankId-------"+shortdesc); 

		Intent intent = new Intent(listener.activity, TextDisplay.class);
		// Every annotation is checked, so when several match, the last one's values overwrite the
		// earlier extras. With no match, TextDisplay starts without these extras.
		for(int i=0;i<annotations.size();i++){
			if(((FormData) annotations.get(i)).getName()!=null){
				if(shortdesc.equals(((FormData) annotations.get(i)).getName())){
					// Each extra carries the same-named attribute from MapAnnotationParser, for
					// example "title" comes from getAddress() and "phone" from getRemark().
					intent.putExtra("title", (String)((FormData) annotations.get(i)).getAddress());
					intent.putExtra("address1", (String)((FormData) annotations.get(i)).getCompany());
					intent.putExtra("address2", (String)((FormData) annotations.get(i)).getTitle());
					intent.putExtra("phone", (String)((FormData) annotations.get(i)).getRemark());
					intent.putExtra("description", (String)((FormData) annotations.get(i)).getZipCode());
					intent.putExtra("fax", (String)((FormData) annotations.get(i)).getMobile());
					intent.putExtra("email", (String)((FormData) annotations.get(i)).getWebsite());
					intent.putExtra("website", (String)((FormData) annotations.get(i)).getNotes());
					intent.putExtra("misc", (String)((FormData) annotations.get(i)).getFax());
					intent.putExtra("type", "all");
				}
			}else{
				// ATM entries pass only title, both address lines and description; the other
				// fields are sent blank, and type "atm" makes TextDisplay hide those rows.
				if(((FormData) annotations.get(i)).getPhone().equals("atm")){
					if(address.equals(((FormData) annotations.get(i)).getAddress())){
						intent.putExtra("title", (String)((FormData) annotations.get(i)).getAddress());
						intent.putExtra("address1", (String)((FormData) annotations.get(i)).getCompany());
						intent.putExtra("address2", (String)((FormData) annotations.get(i)).getTitle());
						intent.putExtra("phone", "");
						intent.putExtra("description", (String)((FormData) annotations.get(i)).getZipCode());
						intent.putExtra("fax", "");
						intent.putExtra("email", "");
						intent.putExtra("website", "");
						intent.putExtra("misc", "");
						intent.putExtra("type", "atm");
					}
				}
			}
		}
		listener.activity.startActivity(intent);
	}

}
