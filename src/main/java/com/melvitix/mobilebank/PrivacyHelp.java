/*
 * Runs the privacy consent steps on behalf of a MainActivity. requestContentData starts loadTask
 * on a new thread. The title, HTML and code fields are the shared state that the dialog and page
 * methods read, and each listener, handler and loader is given this helper. The agreement and
 * refusal dialogs are built on the owning activity, while the two detail texts open
 * GuideHtmlActivity with their raw HTML and title. saveFirstStartFlag records the finished first
 * start in the shared preferences named by DBConfigReader, and PrivacyCallBack gives the owner two
 * hooks.
 */
package com.melvitix.mobilebank;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;

import com.melvitix.domain.DBConfigReader;
import com.melvitix.util.AlertDialogBuilder;

/**
 * 显示隐私协议 ：获取默认隐私协议信息，自定义 隐私协议信息，sharedPreferences存储
 */

public class PrivacyHelp {
    /**
     * MainActivity 隐私协议帮助类 构造方法需要MainActivity传递实例
     */
    public PrivacyHelp(MainActivity activity, PrivacyCallBack callback) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    PrivacyCallBack callback;
    MainActivity activity;
    String firstHtml;
    String firstTitle;
    int agreeCode;
    int disagreeCode;
    String secondHtml;
    String secondTitle;
    String agreeHtml;
    Handler handler = new NetworkErrorHandler(this);

    Runnable loadTask = new PrivacyProtocolLoader(this);
    /**
     * 共享本地存储文件的名字
     */
    private String prefsName = "";

    /**
     * String.format throws NullPointerException while agreeHtml is null, so the loaded content is
     * needed before this runs.
     */
    final void showAgreementDialog() {

        String html = String.format(agreeHtml);
        CharSequence styledHtml = Html.fromHtml(html);
        CharSequence message = styledHtml;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity); // 实例化
        dialogBuilder.createView()
                .setTitle("温馨提示")
                .setMessage(message + "")
                .setPrivacy(firstTitle, agreeCode,
                        new PrivacyDetailClickListener(this))
                .setAgreement(secondTitle, disagreeCode,
                        new PrivacyBackClickListener(this))
                .setPositiveButton("同意",
                        new PrivacyConfirmClickListener(this))
                .setNegativeButton("暂不同意",
                        new PrivacyCancelClickListener(this))
                .setCancelable(false).show();
    }

    final void saveFirstStartFlag() {
        prefsName = DBConfigReader.getSharedPreferencesName();
        // Mode 0 is MODE_PRIVATE, and commit writes synchronously.
        SharedPreferences sharedPrefs = activity.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("isFirstStart", false);
        editor.commit();
    }

    final void showDisagreeDialog() {
        new AlertDialog.Builder(
                activity,
                android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("提示")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(
                        "我行移动银行将按照上述协议为您提供服务，如您不同意以上协议，则无法继续使用我行手机银行。")
                .setCancelable(false)
                .setNegativeButton("知道了",
                        new PrivacyDialogClickListener(this))
                .setCancelable(false).show();
    }

    final void showFirstPage() {
        String html = String.format(firstHtml);
        // The HTML is passed unparsed as the text extra, unlike the dialogs, which pass plain text
        // from Html.fromHtml.
        Intent intent = new Intent(activity, GuideHtmlActivity.class);
        intent.putExtra("text", html);
        intent.putExtra("title", firstTitle);
        activity.startActivity(intent);

    }

    final void showSecondPage() {
        String html = String.format(secondHtml);
        Intent intent = new Intent(activity, GuideHtmlActivity.class);
        intent.putExtra("text", html);
        intent.putExtra("title", secondTitle);
        activity.startActivity(intent);
    }

    public void requestContentData() {
        // Each call starts a new thread running the same Runnable object.
        new Thread(loadTask).start();
    }

    public interface PrivacyCallBack
    {

        void onCallBack();

        /**
         * 强制关闭应用
         */

         void onForcedFinish();

    }
}
