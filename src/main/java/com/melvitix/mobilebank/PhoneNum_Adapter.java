/*
 * Feeds a list of phone-number strings to a list view, one phonenum_listitem row per entry, with
 * the number shown in tvphonenum_list.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PhoneNum_Adapter extends BaseAdapter {

	private ArrayList<String> phoneNums;
	private LayoutInflater inflater;
	private Context context;
	public PhoneNum_Adapter(Context context,ArrayList<String> phoneNums) {
		// A null list becomes an empty one. A given list is kept by reference, so changed() also
		// appends into the caller's list.
		if(phoneNums==null){
			this.phoneNums = new ArrayList<String>();
		}else{
			this.phoneNums = phoneNums;
		}
		this.context = context;
		inflater =  LayoutInflater.from(context);
	}
	/**
	 * 追加号码并刷新
	 */
	public void changed(ArrayList<String> phoneNums){
		if(phoneNums!=null){
			// Appends rather than replaces, and keeps duplicates; a null argument changes nothing
			// and sends no refresh.
			this.phoneNums.addAll(phoneNums);
			this.notifyDataSetChanged();
		}
	}
	@Override
	public int getCount() {
		return phoneNums.size();
	}

	@Override
	public Object getItem(int position) {
		return phoneNums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row.
		View vi = inflater.inflate(R.layout.phonenum_listitem, null);
		TextView listText =  (TextView) vi.findViewById(R.id.tvphonenum_list);
		listText.setText(phoneNums.get(position));
		return vi;
	}

}
