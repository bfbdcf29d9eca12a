package com.melvitix.core.map;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener{
	
final	BankMapActivity activity;
	
	DialogDismissListener(BankMapActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
