/*
 * Saves a server address typed into a dialog's EditText to preferences, and uses reflection to
 * decide whether the dialog may close.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.reflect.Field;

class IpConfigClickListener implements DialogInterface.OnClickListener {
	
	final GridViewActivity activity;

	private final EditText ipInput;

	IpConfigClickListener(GridViewActivity activity, EditText ipInput) {
		this.activity = activity;
		this.ipInput = ipInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)// 获取EditText的文本
	{
		try {
			// Without an mShowing field on the dialog's direct superclass, NoSuchFieldException is
			// caught and nothing is saved.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing值，欺骗android系统
			if (ipInput != null
					&& !ipInput.getText().toString().equals("https://")
					&& ipInput.getText().length() >= 8)// 当非空字符时
			{
				SharedPreferences.Editor ipEditor = activity.prefs.edit();
				// The last 8 characters are split off. For a 20-character entry, AddIp gets
				// characters 0 to 11, character 12 is dropped and mbversion gets characters 13 to
				// 19. An entry of exactly 8 characters saves an empty AddIp.
				ipEditor.putString("AddIp", ipInput.getText()
						.toString().substring(0, ipInput.getText().length() - 8));
				ipEditor.putString("mbversion", ipInput.getText()
						.toString()
						.substring(ipInput.getText().length() - 7, ipInput.getText().length()));
				ipEditor.commit();
				field.set(dialog, true);
			} else {
				Toast toast = Toast.makeText(activity, "服务器参数不能为空！", Toast.LENGTH_LONG);
				toast.show();
				field.set(dialog, false);
			}
			// dismiss() closes the dialog only while mShowing is true, so a rejected entry leaves
			// the dialog open for correction.
			dialog.dismiss();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
