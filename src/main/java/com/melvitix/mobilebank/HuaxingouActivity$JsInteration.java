package com.melvitix.mobilebank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

public class HuaxingouActivity$JsInteration {

	final HuaxingouActivity owner;

	public HuaxingouActivity$JsInteration(HuaxingouActivity activity)
    {
        owner = activity;
    }

	@JavascriptInterface
	public void baner_login(String msg) {
		Intent intent = new Intent(owner, MainActivity.class);
		Bundle data = new Bundle();
		data.putString("loginurl", msg);
		intent.putExtras(data);
		owner.setResult(Activity.RESULT_OK, intent);
		owner.finish();
	}

	@JavascriptInterface
	public void goBack() {
		owner.finish();
	}

}
