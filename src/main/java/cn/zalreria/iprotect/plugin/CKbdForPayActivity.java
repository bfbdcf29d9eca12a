package cn.zalreria.iprotect.plugin;

import android.content.Intent;

/**
 * The keyboard screen started for a result by CKeyBoard.openCkbdForPay: it works as CKbdActivity
 * and, when it closes, returns RESULT_OK with the session's handle ("CKbdHandle") to the caller's
 * onActivityResult.
 */
public class CKbdForPayActivity extends CKbdActivity {

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("CKbdHandle", ckbd.kbd_handle);
		setResult(RESULT_OK, data);
		super.finish();
	}
}
