/*
 * Filters the bank list as the search box changes. bankInfos is rebuilt from filteredBankInfos: it
 * keeps the entries whose code contains the typed text, or every entry when the box is empty. The
 * adapter is then refreshed.
 */
package com.melvitix.mobilebank;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	
	final BankInformationActivity activity;
	
	SearchTextWatcher(BankInformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		
		String temp = activity.searchEditText.getText().toString();
		if (temp != null && !temp.equals("")) {
			activity.bankInfos.removeAll(activity.bankInfos);
			for (int i = 0; i < activity.filteredBankInfos.size(); i++) {
				// Matching is a case-sensitive substring test: typing 10 keeps codes 102 and 310
				// but drops 201.
				if (activity.filteredBankInfos.get(i).getCode().contains(temp)) {
					activity.bankInfos.add(activity.filteredBankInfos.get(i));
				}
			}
			activity.bankInfoFilter.notifyDataSetChanged();
		} else {
			activity.bankInfos.removeAll(activity.bankInfos);
			for (int i = 0; i < activity.filteredBankInfos.size(); i++) {
				activity.bankInfos.add(activity.filteredBankInfos.get(i));
			}
			activity.bankInfoFilter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		
		
	}
}
