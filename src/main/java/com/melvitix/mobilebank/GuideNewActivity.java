/*
 * Runs the first-launch consent flow before MainActivity opens. onCreate starts loadTask on a new
 * thread, blocks for two seconds, then reads agreeCode and disagreeCode. A 0 agreeCode brings up a
 * network notice, and a 1 in either code shows the agreement dialog built from agreeHtml, with
 * links titled firstTitle and secondTitle. The dialog methods read the text and code fields as
 * shared state and pass this activity to every listener they create. enterMain either shows the
 * agreement again or records that the first start is done and opens MainActivity, while exitApp
 * leaves without recording it.
 */
package com.melvitix.mobilebank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AlertDialogBuilder;

/**
 * 欢迎界面
 */
public class GuideNewActivity extends Activity {
	/**
	 * Cleared each time the agreement dialog is built; enterMain shows the agreement again only
	 * while it is false.
	 */
	Boolean pending = false;
	String firstHtml;
	String firstTitle;
	String secondHtml;
	String secondTitle;
	String agreeHtml;
	int agreeCode;
	int disagreeCode;
	Handler handler = new NewGuideHandler(this);

	Runnable loadTask = new PrivacyLoadTask(this);
	private View.OnClickListener viewClickListener = new NewGuideFinishClickListener(this);
	/**
	 * 共享本地存储文件的名字
	 */
	private String prefsName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(loadTask).start();
		try {
			// Holds the main thread for 2000 ms so the loader thread can fill the fields; whatever
			// is still unset afterwards reads as its default, which is 0 for the codes.
			Thread.sleep(2000);
			if (agreeCode == 0) {
				// 网络不好时弹框提示
				new android.app.AlertDialog.Builder(this,
						android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
						.setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage("请检查网络连接！")
						.setCancelable(false)
						.setNegativeButton("知道了",
								new NewGuideExitListener(this)).show();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Example: agreeCode 1 and disagreeCode 0 shows the agreement; agreeCode 0 and
		// disagreeCode 1 shows both the network notice above and the agreement; both 0 shows only
		// the notice.
		if (agreeCode == 1 || disagreeCode == 1) {
			showAgreementDialog();
		}
	}

	final void showAgreementDialog() {
		pending = false;

		// String.format with no arguments still parses agreeHtml as a pattern, so %% becomes %,
		// and a null agreeHtml throws NullPointerException.
		String html = String.format(agreeHtml);
		CharSequence styledHtml = Html.fromHtml(html);
		CharSequence message = styledHtml;
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this); // 实例化
		// Appending "" passes on only the plain text of the parsed HTML, so tags are removed and
		// no span styling reaches the dialog.
		dialogBuilder.createView()
				.setTitle("温馨提示")
				.setMessage(message + "")
				.setPrivacy(firstTitle, agreeCode,
						new NewGuideDetailClickListener(this))
				.setAgreement(secondTitle, disagreeCode,
						new NewGuideMoreClickListener(this))
				.setPositiveButton("同意",
						new NewGuideDoneClickListener(this))
				.setNegativeButton("暂不同意",
						new NewGuideRetryClickListener(this))
				.setCancelable(false).show();
	}

	final void showDisagreeDialog() {
		new AlertDialog.Builder(
				this,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(
						"我行移动银行将按照上述协议为您提供服务，如您不同意以上协议，则无法继续使用我行手机银行。")
				.setCancelable(false)
				.setNegativeButton("知道了",
						new NewGuideDialogListener(this)).setCancelable(false)
				.show();
	}

	final void exitApp() {
		// isFirstStart is not written here, so the stored first-start flag stays as it was.
		MainActivity.GuideNew = false;
		finish();
	}

	final void showFirstDialog() {
		String html = String.format(firstHtml);
		CharSequence styledHtml = Html.fromHtml(html);
		CharSequence message = styledHtml;
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this); // 实例化
		dialogBuilder.createView()
				.setTitle(firstTitle)
				.setMessage(message + "")
				.setNegativeButton("知道了",
						new NewGuideNextClickListener(this))
				.setCancelable(false).show();
	}

	final void showSecondDialog() {
		String html = String.format(secondHtml);
		CharSequence styledHtml = Html.fromHtml(html);
		CharSequence message = styledHtml;
		AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this); // 实例化
		dialogBuilder.createView()
				.setTitle(secondTitle)
				.setMessage(message + "")
				.setNegativeButton("知道了",
						new NewGuideSkipClickListener(this))
				.setCancelable(false).show();
	}

	final void enterMain() {
		// Example: pending false with both codes 1 shows the agreement dialog again, which keeps
		// pending false; any other mix, such as agreeCode 1 and disagreeCode 0, saves the flag and
		// moves to MainActivity.
		if (!pending && agreeCode == 1 && disagreeCode == 1) {
			showAgreementDialog();
		} else {
			saveFirstStartFlag();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	final void saveFirstStartFlag() {
		prefsName = DBConfigReader.getSharedPreferencesName();
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously, so the flag is stored before
		// MainActivity is started.
		SharedPreferences sharedPrefs = getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("isFirstStart", false);
		editor.commit();
	}

}
