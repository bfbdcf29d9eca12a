/*
 * Handles the disagree tap: it resets dialogShown, then shows the refusal notice through the guide
 * activity's alert dialog.
 */
package com.melvitix.mobilebank;

import android.view.View;

class AgreeDisagreeClickListener implements View.OnClickListener {
	
	final GuideActivity activity;
	
	AgreeDisagreeClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		activity.dialogShown = false;
		activity.showAlertDialog("我行移动银行将按照上述协议为您提供服务，如您不同意以上协议，则无法继续使用我行手机银行。");
	}
}
