/*
 * Turns integer message codes into work on a shared MainActivity: UI changes, activity launches,
 * permission requests and, most often, JavaScript strings passed to the activity's
 * loadUrlByVersion. Many cases ask the page to run a CSII call on csii__data[dataIndex], or answer
 * the page through csii__callback[callbackIndex]. Both indexes, like every other activity field
 * used here, are read when the message is handled rather than when it is sent, so senders must set
 * them first. Some cases queue further codes on activity.handler: 2 queues 4, 13 may queue 3, the
 * version-and-menu setup case queues 17, and the exit case queues 21. Text passed through escapeJs
 * is escaped for quoted JavaScript literals, while other values are inserted as they stand.
 */
package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvitix.ResideMenu.ResideMenuLayout;
import com.melvitix.core.support.SystemHelper;
import com.melvitix.customviews.CustomAlertDialogBuilder;
import com.melvitix.domain.DBConfigReader;
import com.melvitix.domain.UnionPayResBean;
import com.melvitix.meldavik.MeldaVikLiveActivity;
import com.melvitix.fido.FidoHelper;
import com.melvitix.gesturelock.GestureEditActivity;
import com.melvitix.gesturelock.GestureVerifyActivity;
import com.melvitix.util.EnvironmentChecker;
import com.melvitix.util.GestureUtils;
import com.melvitix.util.PermissionConfig;
import com.melvitix.util.SecurityCheckUtil;
import com.melvitix.util.finger.FingerUtil;
import com.melvitix.util.settings.SettingsState;
import com.ixdario.gmdeviceidlib.DevicePrintException;
import com.melvitix.union.qrpay.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages sent to an instance are handled one at a time, in queue order, on the Looper the
 * instance is bound to. Every case reaches the screen and the page through the activity field, and
 * many cases write back into it.
 */
class MainActivityHandler extends Handler {
    /**
     * Held for the handler's whole lifetime. Cases read and change its fields directly, so they
     * see the values present at handling time, not at sending time.
     */
    final MainActivity activity;

    /**
     * The no-argument Handler constructor, called implicitly here, binds to the calling thread's
     * Looper. The handler must therefore be built on a thread that has one, such as the main
     * thread.
     */
    MainActivityHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    //主线程的消息处理，主要更新UI
    @Override
    public void handleMessage(Message msg) {

        // Codes are matched exactly, and a code without a case falls to default and is ignored.
        // Case bodies in braces keep locals such as needRequestPermissionList from clashing across
        // cases.
        switch (msg.what) {

            case 0:
                // The progress bar is hidden before progressView is taken out of mainLayout.
                activity.setProgressBarVisibility(false);
                activity.mainLayout.removeView(activity.progressView);
                break;

            case 1:
                // Shows the network-failure text through the activity's dialog helper. Nothing is
                // retried here.
                activity.dialog("通讯失败，请检查网络连接！");
                break;

            case 2:
                // A firstStartFlag of 1 queues code 4, which stores isFirstStart=false on a later
                // pass of the queue. The flag is cleared at once, so a repeated code 2 does not
                // queue the write again.
                if (activity.firstStartFlag == 1) {
                    activity.handler.sendEmptyMessage(4);
                    activity.firstStartFlag = 0;
                }
                // The welcome view is hidden whether or not this is the first start.
                activity.welcomeView.setVisibility(View.GONE);
                break;

            case 3: {
                // Replays a stored tap through the activity at (touchX, touchY + touchOffsetY).
                // Both coordinates must be non-zero, so a tap stored with x or y exactly 0 is
                // skipped. For example, touchX 50, touchY 200 and touchOffsetY 30 give DOWN and UP
                // at (50, 230).
                if (activity.touchX != 0.0f && activity.touchY != 0.0f) {
                    activity.dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_DOWN, activity.touchX, activity.touchY + activity.touchOffsetY, 0));
                    activity.dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP, activity.touchX, activity.touchY + activity.touchOffsetY, 0));
                }

                // A second DOWN/UP pair goes straight to the web view at x -100 and y
                // -touchOffsetY - 100, outside its bounds; with touchOffsetY 30 that is (-100,
                // -130). Both events share one down time and carry an event time 100 ms later.
                long downTime2 = SystemClock.uptimeMillis();
                long eventTime2 = SystemClock.uptimeMillis() + 100;
                float y2 = -activity.touchOffsetY - 100;
                MotionEvent motionEvent2 = MotionEvent.obtain(downTime2, eventTime2, MotionEvent.ACTION_DOWN, -100.0f, y2, 0);
                MotionEvent motionEvent3 = MotionEvent.obtain(downTime2, eventTime2, MotionEvent.ACTION_UP, -100.0f, y2, 0);

                // Dispatch touch event to view
                activity.webView.dispatchTouchEvent(motionEvent2);
                activity.webView.dispatchTouchEvent(motionEvent3);
                // All replay state is cleared, including pendingTouch. Code 13 will therefore not
                // queue this replay again until a new tap is stored.
                activity.touchX = 0.0f;
                activity.touchY = 0.0f;
                activity.touchOffsetY = 0;
                activity.pendingTouch = false;
                break;
            }

            case 4: {
                // commit() writes the preference synchronously on this thread, and its boolean
                // result is not checked.
                SharedPreferences.Editor editor = activity.preferences.edit();
                editor.putBoolean("isFirstStart", false);
                editor.commit();
                break;
            }

            case 9:
                // The page's native input field with the attributes NativeCall_Android_EditText
                // stored (type 2 password, 3 number, else text); the next page call may show it again.
                activity.inputField.setInputType(activity.editTextType == 2 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                        : activity.editTextType == 3 ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
                // setTextSize reads editTextFontSize as scaled pixels. Color.parseColor accepts
                // forms such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
                // anything else, so editTextFontColor must hold a valid colour before this code is
                // sent.
                activity.inputField.setTextSize(activity.editTextFontSize);
                activity.inputField.setTextColor(Color.parseColor(activity.editTextFontColor));
                activity.inputField.setWidth(activity.editTextWidth);
                activity.inputField.setVisibility(View.VISIBLE);
                activity.inputField.requestFocus();
                // isEditTextIdle is raised once the field is visible and focused. ShowKeyboardTask
                // runs 300 ms later on a new java.util.Timer, whose task runs on that timer's own
                // thread, not on this Looper.
                activity.isEditTextIdle = true;
                new Timer().schedule(new ShowKeyboardTask(activity), 300L);
                break;

            case 10:
                // In inputMode 2 with timestampFlag "1", the page is asked for its timestamp
                // instead, and the field keeps its text. timestampFlag is only read when inputMode
                // is 2, so it must be non-null in that mode.
                if (activity.inputMode == 2 && activity.timestampFlag.equals("1")) {
                    activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_TimeStamp(csii__timestamp)\")");
                    break;
                }
                // Sends the typed text and the field id, both escaped, to csii__InputContent. The
                // text is read before the field is cleared. For example, text O'Neil and id f1
                // produce csii__InputContent('O\'Neil','f1').
                activity.loadUrlByVersion("javascript:csii__InputContent('" + escapeJs(activity.inputField.getText()) + "','" + escapeJs(activity.inputFieldId) + "')");
                // After delivery the id and text are emptied and the field is hidden, so a later
                // code 10 sends empty values unless they are set again first.
                activity.inputFieldId = "";
                activity.inputField.setText("");
                activity.inputField.setVisibility(View.GONE);
                // The keyboard is hidden 300 ms later on a separate Timer thread.
                new Timer().schedule(new HideKeyboardTask(activity), 300L);
                break;

            case 12: {
                activity.inputContainer.setVisibility(View.VISIBLE);
                // Shifts the web view up when the input sits below two fifths of the screen, using
                // integer division. A screenHeight of 1920 gives 1920/5*2 = 768 as the threshold.
                // An inputTop of 1000 is past it, so webViewOffset becomes 1000 - 384 = 616.
                int screenHeight = activity.util.getScreenHeight();
                if (activity.inputTop > screenHeight / 5 * 2) {
                    activity.webViewOffset = activity.inputTop - screenHeight / 5;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
                // A zero offset keeps topMargin at 0. Any other offset subtracts 10 more pixels,
                // so an offset of 616 gives a topMargin of -626.
                if (activity.webViewOffset == 0) {
                    params.topMargin = 0 - activity.webViewOffset;
                } else {
                    params.topMargin = 0 - activity.webViewOffset - 10;
                }
                params.leftMargin = 0;
                activity.webView.setLayoutParams(params);
                // webViewOffset is zeroed after use, so the shift does not carry into the next
                // code 12. When inputTop is not past the threshold, the margin comes from whatever
                // value webViewOffset already held.
                activity.webViewOffset = 0;
                ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(1, 2);
                break;
            }

            case 13:
                // Ends text input: inputMode returns to 0, webViewReset is raised and the page is
                // scrolled to the top. Any stored tap is then replayed through code 3 on a later
                // pass, after the scroll.
                activity.inputMode = 0;
                activity.webViewReset = true;
                activity.webView.scrollTo(0, 0);
                if (activity.pendingTouch) {
                    activity.handler.sendEmptyMessage(3);
                }
                break;

            case 17: {
                // Both addresses are read once and reused; macAddress is written into both
                // csii__macaddress and csii__initFido. Each value is assigned to a page variable
                // through androidSetValue in the order shown.
                String macAddress = activity.getMacAddress();
                String androidMacAddress = activity.getAndroidMacAddress();
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__devicevendor='" + android.os.Build.MANUFACTURER + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__devicescreen='" + activity.util.getScreenSize() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__devicename='" + activity.util.getDeviceModel() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__macaddress='" + macAddress + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__initFido='" + macAddress + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__androidmacadr='" + androidMacAddress + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__fidoDeviceId='" + activity.getFidoDeviceId() + "'\")");
                // BQStokenkey is a static field of MainActivity, so whatever value was last stored
                // there is sent.
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__bqsTokenKey='" + MainActivity.BQStokenkey + "'\")");
                break;
            }

            case 18:
                // Hands the page the token-refresh call with the csii__timestamp, csii__tokenimage
                // and csii__errmsg variables. Nothing is read back here.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_Login_RefreshToken(csii__timestamp,csii__tokenimage,csii__errmsg)\")");
                break;

            case 21:
                // Only the cache and history clear are guarded by the null check, and
                // clearCache(true) also removes disk files. The database delete runs either way
                // and returns false when webviewCache.db does not exist.
                if (activity.webView != null) {
                    activity.webView.clearCache(true);
                    activity.webView.clearHistory();
                }
                activity.deleteDatabase("webviewCache.db");
                break;

            case 22:
                // Delegates the rebuild of the web view to the activity's initWebView.
                activity.initWebView();
                break;

            case 23:
                // The page's server time (ms): its gap to this phone's clock, for getServerTimestamp and the page.
                activity.serverTimeOffset = Long.parseLong(activity.timeStamp) - System.currentTimeMillis();
                // stampGap keeps the gap as text, and later setup codes resend it. For example, a
                // timeStamp of 1000500 against a local clock of 1000000 gives 500, meaning the
                // server is half a second ahead; a negative gap means the phone is ahead. A
                // non-numeric timeStamp makes parseLong throw before anything is stored.
                activity.stampGap = String.valueOf(activity.serverTimeOffset);
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__stampGap='" + activity.stampGap + "'\")");
                break;

            case 24: {
                // Collects whichever of PERMISSIONS[6] and [7] are not granted;
                // checkSelfPermission returns 0 only when granted. Missing ones are requested with
                // code 14 and the map call is skipped on this pass. With both granted, the page is
                // handed CSII.NativeCall_Android_MapLocation.
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[6]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[6]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[7]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[7]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 14);
                    break;
                }
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_MapLocation(csii__maplon,csii__maplat)\")");
                break;
            }

            case 25:
                // Like the map call in code 24, but with a map type variable added and no
                // permission check first.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_MapLocationAndType(csii__maplon,csii__maplat,csii__maptype)\")");
                break;

            case 26:
                // Asks the page for the map type alone, again without a permission check.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_MapType(csii__maptype)\")");
                break;

            case 27:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_OpenUnionPay(csii__unionpay_name,csii__unionpay_id)\")");
                break;

            case 29:
                // Certificate download takes the single data slot csii__data[dataIndex]. Nothing
                // is read back here.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_csDownloadCertificate(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 30:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_csDeleteCertificate(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 31:
                // Uses two consecutive data slots, so the sender must fill both; a dataIndex of 4
                // passes csii__data[4] and csii__data[5]. The password-change case below follows
                // the same pattern.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_csSignMessage(csii__data[" + (activity.dataIndex) + "],csii__data[" + (activity.dataIndex + 1) + "])\")");
                break;

            case 32:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_csChangePassword(csii__data[" + (activity.dataIndex) + "],csii__data[" + (activity.dataIndex + 1) + "])\")");
                break;

            case 33:
                // Passes one data slot to the page's open-URL call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_csOpenUrl(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 34: {
                // Opens the system contact picker. Its result returns to the activity's
                // onActivityResult under request code 2.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                activity.startActivityForResult(intent, 2);
                break;
            }

            case 35: {
                // Secure-field attributes (Native_SAEditTextAttrSet_1/_2): at most editTextLength
                // characters, each matching editTextRegex when the page gave one.
                final String regex = activity.editTextRegex;
                // setFilters replaces every filter already on the field with these two. The regex
                // is copied into a final local, so a later change to editTextRegex does not affect
                // this filter.
                activity.inputField.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(Integer.parseInt(activity.editTextLength)),
                        new InputFilter() {
                            public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
                                // A typed or pasted chunk is kept (null) only if it is zero or
                                // more repeats of the regex; otherwise it is replaced by an empty
                                // string. With regex [0-9], for example, 123 is kept but the whole
                                // chunk 12a is dropped. Integer.parseInt above throws if
                                // editTextLength is not a whole number.
                                return regex == null || source.subSequence(start, end).toString().matches("(" + regex + ")*") ? null : "";
                            }
                        } });
                break;
            }

            case 50:
                // Passes one data slot to the page's token setup call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_setupIToken(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 51: {
                // Reports whether the OTP service is bound, as '1' or '0'. otpService must be set,
                // because unlike codes 59 and 61 this case has no null check.
                int binded = activity.otpService.isBinded() ? 1 : 0;
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + binded + "')");
                break;
            }

            case 52: {
                StringBuffer out = new StringBuffer();
                // createBindingRequest writes its request text into out and returns a status. The
                // callback receives the buffer text whatever the status, with line breaks removed
                // and the result escaped for the quoted literal.
                int ret = activity.otpService.createBindingRequest(out);
                if (ret != 0) {
                    activity.doSendErrorLog("OTPcreateBindingRequest-" + activity.otpService.lastError());
                }
                activity.doSendErrorLog("OTPcreateBindingRequest-" + activity.otpService.lastError());
                String sr = SystemHelper.removeNewlines(out.toString());
                String s1 = "javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(sr) + "')";
                activity.loadUrlByVersion(s1);
                activity.doSendErrorLog("OTPcreateBindingRequest-" + activity.otpService.lastError());
                break;
            }

            case 53:
                // Passes one data slot to the page's OTP bind call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_otpBind(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 54: {
                StringBuffer out1 = new StringBuffer();
                // Works like code 52 but for unbinding. The buffer is not stripped of line breaks
                // here; escapeJs writes any line break as \n instead.
                int ret1 = activity.otpService.createUnbindingRequest(out1);
                if (ret1 != 0) {
                    activity.doSendErrorLog("OTPcreateUnbindingRequest-" + activity.otpService.lastError());
                }
                activity.doSendErrorLog("OTPcreateUnbindingRequest-" + activity.otpService.lastError());
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(out1.toString()) + "')");
                activity.doSendErrorLog("OTPcreateUnbindingRequest-" + activity.otpService.lastError());
                break;
            }

            case 55:
                // Passes one data slot to the page's OTP unbind call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_otpUnbind(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 56: {
                // Asks the OTP service to show its own token screen. Nothing is sent back to the
                // page.
                int result = activity.otpService.showTokenValueUI();
                if (result != 0) {
                    activity.doSendErrorLog("OTPshowTokenValueUI-" + activity.otpService.lastError());
                }
                activity.doSendErrorLog("OTPshowTokenValueUI-" + activity.otpService.lastError());
                break;
            }

            case 57: {
                StringBuffer out3 = new StringBuffer();
                // Builds a JSON object from the serial number in out3 and the service's vendor,
                // type and version; version becomes text by joining it with an empty string. The
                // object's text is placed in the call unquoted, so the page receives an object
                // literal such as {"sn":"A1","vendor":"V","otptype":"T","version":"v"}.
                int ret3 = activity.otpService.getSN(out3);
                if (ret3 != 0) {
                    activity.doSendErrorLog("OTPgetSN-" + activity.otpService.lastError());
                }
                activity.doSendErrorLog("OTPgetSN-" + activity.otpService.lastError());
                String vendor = activity.otpService.getVendor();
                String type = activity.otpService.getOTPType();
                String version = activity.otpService.getVersion() + "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("sn", out3 == null ? "" : out3.toString());
                    jsonObject.put("vendor", vendor);
                    jsonObject.put("otptype", type);
                    jsonObject.put("version", version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "](" + jsonObject + ")");
                activity.doSendErrorLog("OTPgetSN-" + activity.otpService.lastError());
                break;
            }

            case 58:
                // Reports otpStatus to the callback slot tokenTimerCallback, a slot kept apart
                // from callbackIndex.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.tokenTimerCallback) + "]('" + activity.otpStatus + "')");
                break;

            case 59:
                // The time-sync thread starts only when an OTP service exists, and it is given
                // this handler.
                if (activity.otpService != null) {
                    new ServerTimeSyncThread(this).start();
                }
                break;

            case 60: {
                // getOTPValue must return at least six entries. Each of the first six is stripped
                // of line breaks, escaped, and passed as one of six quoted arguments.
                String[] otpValue = activity.otpService.getOTPValue();
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(SystemHelper.removeNewlines(otpValue[0]))
                        + "','" + escapeJs(SystemHelper.removeNewlines(otpValue[1])) + "','" + escapeJs(SystemHelper.removeNewlines(otpValue[2]))
                        + "','" + escapeJs(SystemHelper.removeNewlines(otpValue[3])) + "','" + escapeJs(SystemHelper.removeNewlines(otpValue[4]))
                        + "','" + escapeJs(SystemHelper.removeNewlines(otpValue[5])) + "')");
                activity.doSendErrorLog("OTPgetOTPValue-" + activity.otpService.lastError());
                break;
            }

            case 61:
                // Because of the null check, this code does nothing before an OTP service is set.
                if (activity.otpService != null) {
                    activity.otpService.unregisterServiceCallback();
                    activity.doSendErrorLog("OTPunregisterServiceCallback-" + activity.otpService.lastError());
                }
                break;

            case 62:
                // Hands the page its stay-page call with csii__backButton_flag.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_SetStayPage(csii__backButton_flag)\")");
                break;

            case 63:
                // Returns selectedValue, escaped, to the current callback slot.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(activity.selectedValue) + "')");
                break;

            case 65:
                // Passes one data slot to the page's QR data call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getQRCodeDatas(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 66: {
                // Before the scanner opens, PERMISSIONS[4], [0] and [1] are checked. Missing ones
                // go to checkPermissions, both as the list and as the array, with code 8, and the
                // scanner does not open on this pass. With all three granted, CaptureActivity
                // starts under request code 2238.
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[4]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[4]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[0]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[0]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[1]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[1]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.checkPermissions(needRequestPermissionList, need, 8);
                    break;
                }
                Intent intent = new Intent(activity, CaptureActivity.class);
                activity.startActivityForResult(intent, 2238);
                break;
            }

            case 69:
                // Passes one data slot to the page's popup data call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getPopupDatas(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 70:
                // Passes one data slot to the page's gallery save call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.toSaveQRCodeInGallery(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 71:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Content1Show(true)\")");
                break;

            case 72:
                // Sets the right-side layout, background and header image on resideMenu, which
                // must already exist; the version-and-menu setup case creates it. The
                // CSII.toSetRMInfo call is written without quotes, so the page evaluates it first
                // and hands its result to androidGetValue, unlike the quoted calls elsewhere.
                activity.resideMenu.setMenuLayout(activity, R.layout.residemenu_right);
                activity.resideMenu.setBackground(R.drawable.menu_background);
                activity.resideMenu.setHeaderBackground(R.drawable.headbg);
                activity.loadUrlByVersion("javascript:androidGetValue(CSII.toSetRMInfo(csii__headImg,csii__cifName,csii__cifNo,csii__loginTime,csii__reserveInfo))");
                break;

            case 73:
                // Same as code 72 but with the left layout and images; the page call is identical.
                activity.resideMenu.setMenuLayout(activity, R.layout.residemenu_left);
                activity.resideMenu.setBackground(R.drawable.menu_backgroudl);
                activity.resideMenu.setHeaderBackground(R.drawable.head_bgl);
                activity.loadUrlByVersion("javascript:androidGetValue(CSII.toSetRMInfo(csii__headImg,csii__cifName,csii__cifNo,csii__loginTime,csii__reserveInfo))");
                break;

            case 79:
                activity.DisLoading();
                break;

            case 88:
                // Long-press delete runs only when arg1 is not 1 and longPressTime exceeds 300. A
                // non-empty selection sends an empty input and schedules InputClearTask. Otherwise
                // one "del" is sent and InputDeleteTask is scheduled. Both tasks run 300 ms later
                // on new Timer threads and are given this handler.
                if (msg.arg1 != 1 && activity.longPressTime > 300) {
                    if (activity.selectionStart != activity.selectionEnd) {
                        activity.keyboard.input("");
                        new Timer().schedule(new InputClearTask(this), 300L);
                        break;
                    }
                    activity.keyboard.input("del");
                    new Timer().schedule(new InputDeleteTask(this), 300L);
                }
                break;

            case 111:
                // Sets the static isgoingToApp flag and asks the page for bankid through
                // androidGetJsValue, with a BankIdCallback bound to this handler. It then hands
                // the page the gesture-login call with csii__biomOpen. The bankid answer arrives
                // through the callback and is not read here.
                MainActivity.isgoingToApp = true;
                activity.androidGetJsValue("bankid", new BankIdCallback(this));
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.LoginGesture(csii__biomOpen)\")");
                break;

            case 222:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.ModifyGesture(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 9994:
                // A msg.obj of "true" stores gesture flag "0", and "false" stores "1"; both then
                // answer '0'. Any other value, including null, leaves the flag unchanged and
                // answers '1'.
                if ("true".equals((String) msg.obj)) {
                    GestureUtils.saveGestureFlag(activity, MainActivity.currentUserSeq, "0");
                } else {
                    if (!"false".equals((String) msg.obj)) {
                        activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                        break;
                    }
                    GestureUtils.saveGestureFlag(activity, MainActivity.currentUserSeq, "1");
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;

            case 9995:
                // Passes one data slot to the page's gesture call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.Native_Gesture(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 9996:
                // Returns the stored gesture flag for the static currentUserSeq as a quoted
                // string.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('"
                        + GestureUtils.getGestureFlag(activity, MainActivity.currentUserSeq) + "')");
                break;

            case 9999:
                activity.loadUrlByVersion("javascript:gs_frGestureToOther()");
                break;

            case 160918:
                // menuIndex is inserted unquoted, so it must be JavaScript number text. The
                // menu-selection case further down also parses it with Integer.parseInt.
                activity.loadUrlByVersion("javascript:androidGetValue(CSII.setMenu(" + activity.menuIndex + "))");
                break;

            case 160919:
                // The menu closes first. The page logout is then delayed 300 ms by
                // window.setTimeout inside the page.
                activity.resideMenu.closeMenu();
                activity.loadUrlByVersion("javascript:window.setTimeout(function() {gs_scope.logout()},300);");
                break;

            case 1506011: {
                // Opens gesture setup when the stored state is neither "1" nor "2": flag "0" is
                // saved and GestureEditActivity is started with the user extras. Otherwise both
                // gesture flags are saved as "Y" and the callback gets ('1',''). The state is read
                // for settingsManager's current user, while the flag and the extras use the static
                // currentUserSeq.
                String currentUser = activity.settingsManager.getCurrentUserSeq();
                String gestureState = activity.settingsManager.getGestureState(currentUser);
                if (!"1".equals(gestureState) && !"2".equals(gestureState)) {
                    GestureUtils.saveGestureFlag(activity, MainActivity.currentUserSeq, "0");
                    Intent intent = new Intent(activity, GestureEditActivity.class);
                    intent.putExtra("PARAM_USERNAMEANDUSERSEQ", activity.userNameAndSeq);
                    intent.putExtra("PARAM_USERSEQ", MainActivity.currentUserSeq);
                    activity.startActivityForResult(intent, 201506011);
                    break;
                }
                activity.settingsManager.saveGestureFlags(currentUser, "Y", "Y");
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1','')");
                break;
            }

            case 1506012:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.doModifyGesture(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 1506013:
                // Flag "0" is saved before the page is handed its close-gesture call.
                GestureUtils.saveGestureFlag(activity, MainActivity.currentUserSeq, "0");
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.doCloseGesture(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 1506021:
                // Answers '1' when gesture unlock is enabled for currentUserSeq, and '0'
                // otherwise.
                if (activity.settingsManager.isGestureEnabled(MainActivity.currentUserSeq)) {
                    activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                } else {
                    activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                }
                break;

            case 1506022:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.doClearGestureIfnewUser(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 1506023: {
                // Marks the launch as coming from the background and loads the gesture user for
                // currentUserSeq into activity.gestureUser. GestureVerifyActivity then starts with
                // that user's name-and-seq, seq and the normal intent code, under its own request
                // code.
                MainActivity.isFromBackGround = true;
                Intent intent = new Intent(activity, GestureVerifyActivity.class);
                activity.gestureUser = activity.settingsManager.getGestureUser(MainActivity.currentUserSeq);
                intent.putExtra("PARAM_USERNAMEANDUSERSEQ", activity.gestureUser.getUserNameAndSeq());
                intent.putExtra("PARAM_USERSEQ", activity.gestureUser.getUserSeq());
                intent.putExtra("PARAM_INTENT_CODE", "normal");
                // 用以区别是否为后台验证手势
                intent.putExtra("PARAM_BACKGROUNDVERIFY", "true");
                activity.startActivityForResult(intent, 201506025);
                break;
            }

            case 1905251: {
                // Checks the same PERMISSIONS[4], [0] and [1] as the scanner case, but requests
                // missing ones with code 5. When all three are granted, the callback gets '0'
                // straight away.
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[4]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[4]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[0]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[0]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[1]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[1]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.checkPermissions(needRequestPermissionList, need, 5);
                    break;
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;
            }

            case 1905252: {
                // Checks PERMISSIONS[6] and [7] and requests missing ones with code 16. The
                // callback gets '0' only when both are already granted.
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[6]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[6]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[7]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[7]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 16);
                    break;
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;
            }

            case 15071601:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.doGetWebParams(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 15082101: {
                // Only PERMISSIONS[5] is checked, and it is requested with code 13 when missing.
                // Once granted, the contact picker opens under a request code different from code
                // 34's, so the two results can be told apart.
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[5]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[5]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 13);
                    break;
                }
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI), 2015082102);
                break;
            }

            case 19090301:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getfidoDevictinfo(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 19091601: {
                // Reads the value stored under FingerUtil.USER_TAG and sets it as
                // csii__userNameAndSeq, before the tip call is issued.
                String userNameAndSeq = FingerUtil.getInstance(MainActivity.context).readValue(FingerUtil.USER_TAG);
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__userNameAndSeq='" + userNameAndSeq + "'\")");
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getfidoTip(csii__data[" + (activity.dataIndex) + "])\")");
                break;
            }

            case 19091602:
                // escapeJs turns a null msg.obj into the text null.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj) + "')");
                break;

            case 20141014:
                // Starts AppVersionStarter on a new thread only when progressDialog exists and is
                // hidden. While the dialog is showing, or before it exists, this code does
                // nothing.
                if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
                    new Thread(new AppVersionStarter(this)).start();
                }
                break;

            case 20141108:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.NativeCall_Android_SetPopupCancelable(csii__backButton_pop)\")");
                break;

            case 20141114: {
                String image1 = "";
                String image2 = "";
                String image3 = "";
                // Fills up to three image slots from adimages. Sizes 1 to 3 fill that many slots
                // and leave the rest empty, while a size of 0 or above 3 leaves all three empty.
                // For example, two images a and b give onPicSaveCallback('a','b','').
                if (MainActivity.adimages.size() == 3) {
                    image1 = MainActivity.adimages.get(0);
                    image2 = MainActivity.adimages.get(1);
                    image3 = MainActivity.adimages.get(2);
                } else if (MainActivity.adimages.size() == 2) {
                    image1 = MainActivity.adimages.get(0);
                    image2 = MainActivity.adimages.get(1);
                } else if (MainActivity.adimages.size() == 1) {
                    image1 = MainActivity.adimages.get(0);
                }
                activity.loadUrlByVersion("javascript:onPicSaveCallback('" + escapeJs(image1) + "','" + escapeJs(image2) + "','" + escapeJs(image3) + "')");
                break;
            }

            case 20141116: {
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__secretPolicyCheck='" + activity.settingsManager.getSecretPolicyCheck() + "'\")");
                String s = new SystemHelper(activity).getAppVersionName();
                activity.versionText.setText("程序版本: " + "v" + s);
                activity.copyrightText.setText("©" + DBConfigReader.getCopyRightYear() + " " + DBConfigReader.getChineseBankName() + " 版权所有");
                activity.loadUrlByVersion(
                        "javascript:csii__curversion=" + "'" + s + "'" + ";csii__copyright=" + "'©" + DBConfigReader.getCopyRightYear() + " " + DBConfigReader.getChineseBankName() + " 版权所有';");

                SettingsState state = activity.settingsManager.getBackgroundSettings();
                // getHasBackgroundImage must be non-null. Only the exact text "true" sends the
                // stored image, with its line breaks removed.
                if (state.getHasBackgroundImage().equals("true")) {
                    activity.loadUrlByVersion("javascript:androidSetValue(\"csii__selfBackgroundImage='" + SystemHelper.removeNewlines(state.getBackgroundImage()) + "'\")");
                    activity.loadUrlByVersion("javascript:androidSetValue(\"csii__hasSelfBackgroundImage='" + state.getHasBackgroundImage() + "'\")");
                }

                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__eccX='45eddc45470a90fe326d0d9b0a7c4709ebc7756f3fc290f0c88e2bb852e97590'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__eccY='c6c6e422db1aad58aaac222393b293f5823e2358ebd1b837bb19793d5d0dd35a'\")");

                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__stampGap='" + activity.stampGap + "'\")");

                // Because code 17 is queued rather than run here, the device values reach the page
                // on a later pass, after the 'ok' callback below.
                activity.handler.sendEmptyMessage(17);

                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('ok')");

                // Each handling of this code makes and attaches a new ResideMenuLayout and
                // replaces the activity's reference. The menu cases depend on this object
                // existing.
                activity.resideMenu = new ResideMenuLayout(activity);
                activity.resideMenu.attachToActivity(activity);
                break;
            }

            case 20150113:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.resizePortrait()\")");
                break;

            case 20150114: {
                int arg1 = msg.arg1;
                // Sends arg1 and the escaped, newline-stripped text of msg.obj as two quoted
                // arguments. msg.obj must be non-null, since toString is called on it.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + arg1 + "','"
                        + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                break;
            }

            case 20150324: {
                // Shows a list dialog of the ItemArray1 strings in a light device-default alert
                // theme. Item clicks go to BackgroundImageDialogListener, which is given this
                // handler.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setTitle("请选择操作方式");
                builder.setItems(activity.getResources().getStringArray(R.array.ItemArray1), new BackgroundImageDialogListener(this));
                builder.show();
                break;
            }

            case 20160201:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 20160202:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;

            case 20161220:
                // Passes one data slot to the page's fund-link call.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.doOpenFundLinks(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20170220:
                // In this pair the lower code sends '0' and the next sends '1', the reverse of the
                // fixed-answer pair above.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;

            case 20170221:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 20170317: {
                // Opens the scanner with tag 0. The other scanner case below uses tag 1 with the
                // same request code, so only the tag extra tells the two apart.
                Intent intent5 = new Intent(activity,
                        com.melvitix.union.qrpay.activity.CaptureActivity.class);
                intent5.putExtra("tag", 0);
                activity.startActivityForResult(intent5, 2017031701);
                break;
            }

            case 20170408:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.generateQrCodeAndBarCode_Union(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20170413:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.showBiggerCode(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20170416: {
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                // Checks PERMISSIONS[0] and [1] and requests missing ones with code 6. The page
                // save call is issued only when both are granted.
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[0]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[0]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[1]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[1]);
                }

                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 6);
                    break;
                }
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.saveReciveQrCode_Union(csii__data[" + (activity.dataIndex) + "])\")");
                break;
            }

            case 20170417:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.AllowScreenShotShift(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20170427:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.doOpenCreditLoanLinks(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20170508: {
                // Pushes these values into page variables in this order: network type, IP address,
                // location, phone number, MAC, both IMEI values, IMSI, and four device fields.
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__networkType='" + activity.getNetworkType() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__IPAddress='" + activity.getIpAddress() + "'\")");
                // getLocation must return longitude and latitude joined by "-"; for example,
                // 116.3-39.9 gives 116.3 and 39.9. Fewer than two parts throws
                // ArrayIndexOutOfBoundsException.
                String[] location = activity.getLocation().split("-");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__longitude='" + location[0].trim() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__latitude='" + location[1].trim() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__phoneNum='" + activity.getPhoneNumber() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__macaddress='" + activity.getMacAddress() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__IMEI='" + activity.getImei() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__IMEI2='" + activity.getImei2() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__IMSI='" + activity.getImsi() + "'\")");
                // getDeviceInfo must hold at least four fields joined by #&#, such as
                // model#&#release#&#serial#&#id. Each field is trimmed before use.
                String[] deviceInfo = activity.getDeviceInfo().split("#&#");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__devicename='" + deviceInfo[0].trim() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__release='" + deviceInfo[1].trim() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__deviceSerialNo='" + deviceInfo[2].trim() + "'\")");
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__AndroidPhoneID='" + deviceInfo[3].trim() + "'\")");
                break;
            }

            case 20170526:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getBqsTokenKey()\")");
                break;

            case 20171009:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.requestHKEServerRandom(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20171010:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.authenticateWithServerSignature(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20171011:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.downloadYZTCertificate()\")");
                break;

            case 20171012:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.signCFCACertificate(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20171013:
                // An arg1 of 0 sends ('0', text). Any other arg1 sends only the text, without the
                // code. msg.obj must be non-null.
                if (msg.arg1 == 0) {
                    activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                            + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                    break;
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('"
                        + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                break;

            case 20171113:
                // menuIndex must be decimal integer text, or parseInt throws
                // NumberFormatException. resideMenu must already exist.
                activity.resideMenu.setSelectedItem(Integer.parseInt(activity.menuIndex));
                break;

            case 20171205:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('error','"
                        + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                break;

            case 20190615: {
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[6]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[6]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[7]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[7]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 15);
                    break;
                }
                // With PERMISSIONS[6] and [7] granted, OpenMapRunnable is posted to the activity's
                // uiHandler rather than run here. Missing permissions are requested with code 15
                // instead.
                activity.uiHandler.post(new OpenMapRunnable(this));
                break;
            }

            case 20190827:
                // The fingerprint check runs on a new plain Thread, off this Looper, and the
                // runnable is given this handler.
                new Thread(new FingerprintCheckRunnable(this)).start();
                break;

            //加载fido方法
            case 20190831:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.fidoUnlock(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20190901:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.FidoCheckPaySupport(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            // fido获取deviceID
            case 20190903: {
                String deviceID = null;
                try {
                    // If FidoHelper.getDeviceId throws, the error text is logged and deviceID
                    // stays null. String joining then sends it as the text null.
                    deviceID = FidoHelper.getDeviceId(activity);
                } catch (DevicePrintException e1) {
                    activity.doSendErrorLog("FakeDataUtil.getDeviceID-" + e1.getMessage());
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + deviceID + "')");
                break;
            }

            case 20191017:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj) + "')");
                break;

            case 20191018:
                System.out.println("xian");
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.fidoDevUpFlag(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20191212:
                // msg.obj must be a String URL. It goes straight to WebView.loadUrl, not through
                // loadUrlByVersion.
                activity.webView.loadUrl((String) msg.obj);
                break;

            case 20200104: {
                String userNameAndSeq = activity.settingsManager.getUserNameAndSeq();
                // The user name and seq from settingsManager is set in the page before the URL in
                // msg.obj is loaded.
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__userNameAndSeq='" + userNameAndSeq + "'\")");
                activity.webView.loadUrl((String) msg.obj);
                break;
            }

            case 20200116:
                Log.i("MainActivity", "+jkahdahsdkashdkjashdjkashdkashdka:" + msg.obj);
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj) + "')");
                break;

            case 20200205: {
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[6]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[6]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[7]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[7]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 66);
                    break;
                }
                // As in the device-info case, getLocation is split on "-" and needs two parts; the
                // trimmed longitude and latitude are sent as two quoted arguments. Missing
                // PERMISSIONS[6] or [7] are first requested with code 66, and no answer is sent on
                // that pass.
                String[] location = activity.getLocation().split("-");
                String lonLat = location[0].trim() + "," + location[1].trim();
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + location[0].trim() + "','"
                        + location[1].trim() + "')");
                break;
            }

            case 20200309:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.fidoprocessTwo(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20200610:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getYSNewPassWord(csii__data[" + (activity.dataIndex) + "],csii__timestamp)\")");
                break;

            case 20200611: {
                // Joins arg1 and the text of msg.obj with a comma before escaping; for example,
                // arg1 0 and obj ok give '0,ok'.
                String result = msg.arg1 + "," + msg.obj.toString();
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(result) + "')");
                break;
            }

            case 20200612:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getYsChangePwd(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20200613: {
                String result = msg.obj.toString();
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(result) + "')");
                break;
            }

            case 20200703: {
                // Reads the second field stored under USER_TAG and applies it through
                // FingerUtil.applyUserInfo, then clears isFromBackGround.
                String fingerUser = FingerUtil.getInstance(MainActivity.context).readSecondField(FingerUtil.USER_TAG);
                FingerUtil.applyUserInfo(activity, fingerUser);
                MainActivity.isFromBackGround = false;
                break;
            }

            case 20200707:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.CloseBank(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20200723:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.GuideNewActivity()\")");
                break;

            case 20200918:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getAcNo(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20201124:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.verifySSL(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20210122:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.CloudQuickPayBind(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20210127:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.OccupationSelect(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20210219:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getPopupDatasSpecial(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20190726:
            case 20210902:
                // Two codes share this body. The loading view is shown before the PDF download
                // call is issued; the call is unquoted, so the page evaluates it first, as in the
                // menu cases.
                activity.ShowLoading(null);
                activity.loadUrlByVersion("javascript:androidGetValue(CSII.startDownPdf(csii__data[" + (activity.dataIndex) + "]))");
                break;

            case 20210903:
                activity.setPdfImg();
                break;

            case 20210910:
                // The data slot comes from msg.arg2 and the first argument from msg.arg1, not from
                // dataIndex. The CSII call is written directly, not wrapped in androidGetValue.
                activity.loadUrlByVersion("javascript:CSII.ChangeConvince(" + msg.arg1 + ",csii__data[" + msg.arg2 + "],csii__userinfo)");
                break;

            case 20210915:
                // The callback slot is taken from msg.arg1 and called with no arguments.
                activity.loadUrlByVersion("javascript:csii__callback[" + (msg.arg1) + "]()");
                break;

            case 20210916: {
                // Refreshes the background image variables and stampGap in the page, as the setup
                // case does, then returns settingResult to the callback.
                SettingsState state = activity.settingsManager.getBackgroundSettings();
                if (state.getHasBackgroundImage().equals("true")) {
                    activity.loadUrlByVersion("javascript:androidSetValue(\"csii__selfBackgroundImage='" + SystemHelper.removeNewlines(state.getBackgroundImage()) + "'\")");
                    activity.loadUrlByVersion("javascript:androidSetValue(\"csii__hasSelfBackgroundImage='" + state.getHasBackgroundImage() + "'\")");
                }
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__stampGap='" + activity.stampGap + "'\")");
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + activity.settingResult + "')");
                break;
            }

            case 20211028:
                // The window is given soft-input mode 32 (pan) while the page says its keyboard is
                // shown (updateKeyBoardStatus) and 16 otherwise. These values are platform constants.
                if (activity.isKeyboardShown) {
                    activity.getWindow().setSoftInputMode(32);
                    break;
                }
                activity.getWindow().setSoftInputMode(16);
                break;

            case 20211202:
                // Shows the protocol dialog when the saved ProTime (empty if never saved) differs
                // from protocolTime and either privacyProtocolState is 1 or 2 or
                // serviceProtocolState is 1. For example, nothing saved, a non-empty protocolTime
                // and privacyProtocolState 2 show it. Matching times never do.
                if (!activity.preferences.getString("ProTime", "").equals(activity.protocolTime)
                        && (activity.privacyProtocolState == 1 || activity.privacyProtocolState == 2 || activity.serviceProtocolState == 1)) {
                    activity.showProtocolDialog();
                }
                break;

            case 20211203:
                activity.setPdfImg1();
                break;

            case 20211227:
                activity.DisLoading();
                // Hides the loading view, then starts the live-check activity with request code
                // 11, but only if CAMERA is granted. Otherwise nothing further happens here.
                if (PermissionChecker.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    Intent intent_meldavik = new Intent(activity, MeldaVikLiveActivity.class);
                    activity.startActivityForResult(intent_meldavik, 11);
                }
                break;

            case 20211228:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.setOtpStr(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20220301:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getUserId(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 20220818:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.toGetFidoText00000(csii__biomTip)\")");
                break;

            case 201411151:
                // Sends only the first ad image when setadpic1 is false. adimages must hold at
                // least one entry.
                if (!activity.setadpic1) {
                    String image1 = MainActivity.adimages.get(0);
                    activity.loadUrlByVersion("javascript:onPicSaveCallback('" + escapeJs(image1) + "','','')");
                }
                break;

            case 201411152:
                // Same as above, but with two images; adimages must hold at least two entries.
                if (!activity.setadpic2) {
                    String image1 = MainActivity.adimages.get(0);
                    String image2 = MainActivity.adimages.get(1);
                    activity.loadUrlByVersion("javascript:onPicSaveCallback('" + escapeJs(image1) + "','" + escapeJs(image2) + "','')");
                }
                break;

            case 201507291:
                // Shows the cancelable progress dialog only when it exists and is hidden, so
                // repeating this code does not call show() again. The next case dismisses it only
                // while it is showing.
                if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
                    activity.progressDialog.setCancelable(true);
                    activity.progressDialog.setMessage("正在获取最新版本信息...");
                    activity.progressDialog.show();
                }
                break;

            case 201507292:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
                break;

            case 201510214: {
                // riskState starts at 1 for a risky device and 0 otherwise, and a risky
                // environment lifts it to 2 with a toast. untrusted is 0 when EnvironmentChecker
                // trusts the device. For example, an untrusted, risky device with no environment
                // risk sends ('1','1').
                int riskState = SecurityCheckUtil.isRiskyDevice() ? 1 : 0;
                if (SecurityCheckUtil.isRiskyEnvironment(activity) || SecurityCheckUtil.isRiskyEnvironment(activity)) {
                    Toast.makeText(activity.getApplicationContext(), "" + SecurityCheckUtil.isRiskyEnvironment(activity)
                            + SecurityCheckUtil.isRiskyEnvironment(activity), Toast.LENGTH_LONG).show();
                    riskState = 2;
                }
                int untrusted = EnvironmentChecker.isTrusted(activity) ? 0 : 1;
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + untrusted + "','" + riskState + "')");
                break;
            }

            case 201705261:
                activity.loadUrlByVersion("javascript:androidSetValue(\"csii__bqsTokenKey='" + MainActivity.BQStokenkey + "'\")");
                break;

            case 202006105:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getCloseYsBoard(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 202006106:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getRemovePeTextView(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 202009181:
                activity.showAcNo((String) msg.obj);
                break;

            case 202011241:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 202101221:
                // msg.obj must be a String for queryBindCard.
                activity.queryBindCard((String) msg.obj);
                break;

            case 202101222:
                // msg.obj is cast to UnionPayResBean, so senders of this code must attach that
                // type or the cast throws ClassCastException.
                activity.toBindCard((UnionPayResBean) msg.obj);
                break;

            case 202101223:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 202101224:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;

            case 202101271:
                // msg.obj must be a String for toSelectOccupation.
                activity.toSelectOccupation((String) msg.obj);
                break;

            case 202101272:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj) + "')");
                break;

            case 202112281:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.OtpCheckSeed(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 202112282:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getUserStatusOnLine(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 202112283:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.OtpsignUp(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 202112284:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.downOtpSeed(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 202112285:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getOTP(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2015010801:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.nativeGenerateQRCode(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2015010802: {
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                // Checks PERMISSIONS[0] and [1] and requests missing ones with code 7. The page's
                // QR save call is issued only when both are granted.
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[0]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[0]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[1]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[1]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 7);
                    break;
                }
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.nativeSaveQRCode()\")");
                break;
            }

            case 2015010901:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                break;

            case 2015032504:
                // An arg1 of 0 saves the newline-stripped image text with flag "true", writes it
                // into the page variables, and returns it with 'select'. An arg1 of -1 returns the
                // text with 'error'. Any other arg1 sends nothing.
                if (msg.arg1 == 0) {
                    String image = SystemHelper.removeNewlines(msg.obj.toString());
                    activity.settingsManager.saveBackgroundImage(image, "true");
                    activity.loadUrlByVersion("javascript:csii__selfBackgroundImage='" + escapeJs(image)
                            + "';csii__hasSelfBackgroundImage='true';");
                    activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('select','" + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                    break;
                }
                if (-1 == msg.arg1) {
                    activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('error','"
                            + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                }
                break;

            case 2016020201:
                // isNowInGestureSettingPage is passed as given, without the csii__ prefix the
                // other variables use.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.isGestureInSettingPage(isNowInGestureSettingPage)\")");
                break;

            case 2016020202:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 2017031700: {
                Intent intent6 = new Intent(activity,
                        com.melvitix.union.qrpay.activity.CaptureActivity.class);
                intent6.putExtra("tag", 1);
                activity.startActivityForResult(intent6, 2017031701);
                break;
            }

            case 2017040801:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                break;

            case 2017041601:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + escapeJs(SystemHelper.removeNewlines(msg.obj.toString())) + "')");
                break;

            case 2017041701: {
                // The overlay button is a static field shared across activity instances, and it is
                // made only once, on first use.
                if (MainActivity.secureOverlayButton == null) {
                    MainActivity.secureOverlayButton = new Button(activity);
                }
                // Describes a 1x1 window anchored by gravity 85. Its type, flags and pixel format
                // are given as raw platform values.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, 0, 0, 99, 8200, -2);
                params.gravity = 85;
                WindowManager windowManager = activity.getWindowManager();
                // A msg.obj of "-1" adds the button only when it has no parent, so a repeated "-1"
                // does not add it twice. "0" removes it at once, and any other value does nothing.
                // msg.obj must be non-null.
                if (msg.obj.toString().equals("-1")) {
                    if (MainActivity.secureOverlayButton.getParent() == null) {
                        windowManager.addView(MainActivity.secureOverlayButton, params);
                    }
                    break;
                }
                if (msg.obj.toString().equals("0")) {
                    windowManager.removeViewImmediate(MainActivity.secureOverlayButton);
                }
                break;
            }

            case 2018042701:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.nativeDecrypt(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2018042702:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.nativeEncrypt(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2018042703:
                // A non-null msg.obj returns ('0', escaped text), and null returns ('1').
                if (msg.obj != null) {
                    activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0','" + escapeJs(msg.obj) + "')");
                    break;
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 2018062601: {
                // connectingUkey is raised before any check. It stays raised if this pass stops at
                // the location dialog or the permission request; the result case clears it.
                activity.connectingUkey = true;
                LocationManager locationManager = (LocationManager) activity.getSystemService("location");
                boolean gpsEnabled = locationManager.isProviderEnabled("gps");
                boolean networkEnabled = locationManager.isProviderEnabled("network");
                // With both the gps and network providers off, a dialog titled with appName offers
                // Cancel and Settings, handled by LocationServiceCallback. Nothing else happens on
                // this pass.
                if (!gpsEnabled && !networkEnabled) {
                    new CustomAlertDialogBuilder(activity)
                            .setTitle(String.format(activity.getResources().getString(R.string.permission_gps_title), activity.appName))
                            .setContent(activity.getResources().getString(R.string.permission_gps_content))
                            .setLeftText("取消")
                            .setRightText("设置")
                            .setListener(new LocationServiceCallback(this))
                            .create().show();
                    break;
                }
                // PERMISSIONS[6] and [7] are then checked and requested with code 17 if missing.
                // The key-connect call is issued only with location on and both permissions
                // granted.
                ArrayList<String> needRequestPermissionList = new ArrayList<>();
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[6]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[6]);
                }
                if (PermissionChecker.checkSelfPermission(activity, PermissionConfig.PERMISSIONS[7]) != 0) {
                    needRequestPermissionList.add(PermissionConfig.PERMISSIONS[7]);
                }
                String[] need = needRequestPermissionList.toArray(new String[needRequestPermissionList.size()]);
                if (need.length > 0) {
                    activity.requestPermissionsIfNeeded(need, 17);
                    break;
                }
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.connectUkey(csii__data[" + (activity.dataIndex) + "])\")");
                break;
            }

            case 2018062602:
                // Clears connectingUkey, then returns arg1 together with the escaped text of
                // msg.obj.
                activity.connectingUkey = false;
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + escapeJs(msg.obj.toString()) + "')");
                break;

            case 2018062603:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.getCert(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2018062604:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.signAsync(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2018062605:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.changePin(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2018062607:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.changeLongPress(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2018090101:
                // The tag constant is placed in the call as a quoted string. The pay variant below
                // uses PAY_TAG and csii__c2buserNameAndSeq instead.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.handleFingerprintsUser('" + FingerUtil.USER_TAG + "',csii__data[" + (activity.dataIndex) + "],csii__userNameAndSeq)\")");
                break;

            case 2018090102: {
                // msg.obj is read now because the Message is recycled after handleMessage returns,
                // before the asynchronous callback runs. The page expression joins bankid and
                // csii__loginToken with the text !@#.
                final String jsCallBack = msg.obj.toString();
                activity.androidGetJsValue("bankid+'!@#'+csii__loginToken", new FingerprintLoginCallback(this, jsCallBack));
                break;
            }

            case 2018090103:
                // Uses the same joined expression, handled by FingerprintPasswordCallback.
                activity.androidGetJsValue("bankid+'!@#'+csii__loginToken", new FingerprintPasswordCallback(this));
                break;

            case 2018090104:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.handleFingerprintsUser('" + FingerUtil.PAY_TAG + "',csii__data[" + (activity.dataIndex) + "],csii__c2buserNameAndSeq)\")");
                break;

            case 2018090105:
                // Requests only bankid, for the seed-password callback.
                activity.androidGetJsValue("bankid", new FingerprintSeedPasswordCallback(this));
                break;

            case 2019022101: {
                activity.DisLoading();
                // msg.obj holds title, time and user value joined by "-", for example Login-30-u1.
                // Fewer than three parts throws, and any parts past the third are ignored.
                // FaceAuthActivity then starts with request code 11, the same code the live-check
                // case uses.
                String[] faceParams = ((String) msg.obj).split("-");
                String title = faceParams[0];
                String time = faceParams[1];
                String userValue = faceParams[2];
                Intent intent = new Intent(activity, FaceAuthActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("time", time);
                intent.putExtra("userValue", userValue);
                activity.startActivityForResult(intent, 11);
                break;
            }

            case 2019022102:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + escapeJs(msg.obj.toString()) + "')");
                break;

            case 2019032901:
                // The data slot comes from arg2 and a numeric second argument from arg1, both
                // chosen by the sender instead of dataIndex. The decrypt case below mirrors this.
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.nativeEncrypt2(csii__data[" + msg.arg2 + "],"
                        + msg.arg1 + ")\")");
                break;

            case 2019032902:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.nativeDecrypt2(csii__data[" + msg.arg2 + "],"
                        + msg.arg1 + ")\")");
                break;

            case 2019032903:
                // The callback slot comes from msg.arg1 and receives '0' with the escaped text.
                activity.loadUrlByVersion("javascript:csii__callback[" + msg.arg1 + "]('0','" + escapeJs(msg.obj) + "')");
                break;

            case 2019032904:
                activity.loadUrlByVersion("javascript:csii__callback[" + msg.arg1 + "]('0','"
                        + new String(Base64.encode(msg.obj.toString().getBytes(), Base64.NO_WRAP)) + "')");
                break;

            case 2019040301:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.secretPolicy(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2019072602:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj) + "')");
                break;

            case 2019080801:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.GetBanLoginUrl(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2019080802:
                // Returns '1' with the escaped text of msg.obj.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1','" + escapeJs(msg.obj.toString()) + "')");
                break;

            case 2019080803:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.OpenBannerLinks(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2019080804:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj.toString()) + "')");
                System.out.println("msg.obj.toString()aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + msg.obj.toString()
                        + "              a");
                break;

            case 2019080809:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.OpenhuaxinLinks(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2019082001:
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.FidoCheckSupport(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2019082004: //fido userReg
                activity.loadUrlByVersion("javascript:androidGetValue(\"CSII.fidoprocess(csii__data[" + (activity.dataIndex) + "])\")");
                break;

            case 2019082005:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + new String(Base64.encode(msg.obj.toString().getBytes(), Base64.NO_WRAP)) + "')");
                break;

            case 2019082008:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + msg.arg1 + "','"
                        + escapeJs(msg.obj.toString()) + "')");
                break;

            case 2019083101:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('" + escapeJs(msg.obj) + "')");
                break;

            case 2019083102:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('"
                        + new String(Base64.encode(msg.obj.toString().getBytes(), Base64.NO_WRAP)) + "')");
                break;

            case 2020072302:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 2020072303:
                // Queues the cache clear of code 21, then finishes the activity. The clear runs on
                // a later pass of the queue, after finish() has been requested, through this
                // handler's held reference.
                activity.handler.sendEmptyMessage(21);
                activity.finish();
                break;

            case 2020082006:
                activity.loadUrlByVersion("javascript:gs_frGesture()");
                break;

            case 2020082007:
                activity.loadUrlByVersion("javascript:gs_frGestureTwo()");
                break;

            case 2021122800:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('1')");
                break;

            case 2021122801:
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "]('0')");
                break;

            case 2021122802: {
                JSONObject jsonObject = new JSONObject();
                try {
                    // flag is "Y" when arg1 is 0 and "N" otherwise, and is sent as an object
                    // literal such as {"flag":"Y"}.
                    jsonObject.put("flag", msg.arg1 == 0 ? "Y" : "N");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "](" + jsonObject + ")");
                break;
            }

            case 2021122803: {
                JSONObject jsonObject = new JSONObject();
                try {
                    // msg.obj must be a String or null. put with a null value stores no key, so a
                    // null msg.obj sends {}.
                    jsonObject.put("resultcode", (String) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "](" + jsonObject + ")");
                break;
            }

            case 2021122804: {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Same shape and null handling as the previous case.
                    jsonObject.put("resultcode", (String) msg.obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "](" + jsonObject + ")");
                break;
            }

            case 2021122805:
                // arg1 is passed as a bare number, not as a quoted string.
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "](" + msg.arg1 + ")");
                break;

            case 2021122806: {
                JSONObject jsonObject = new JSONObject();
                try {
                    // msg.obj must be a Map; its TOKEN and IMEI entries become token and imei. A
                    // missing entry is left out, because put with null removes the key.
                    Map tokenInfo = (Map) msg.obj;
                    jsonObject.put("token", tokenInfo.get("TOKEN"));
                    jsonObject.put("imei", tokenInfo.get("IMEI"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.loadUrlByVersion("javascript:csii__callback[" + (activity.callbackIndex) + "](" + jsonObject + ")");
                break;
            }

            default:
                break;
        }

    }

    // Encodes a value for use inside a single- or double-quoted JavaScript string literal.
    private static String escapeJs(Object value) {
        // A null value becomes the text null, through String.valueOf.
        String s = String.valueOf(value);
        // Sixteen spare characters make room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Backslashes are doubled so they cannot join with the escapes added here. Both
                // quote kinds are escaped, so the result fits inside either literal. For example,
                // a'b"c becomes a\'b\"c.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003c"); break;
                // All other characters, including tabs and other control characters, are copied
                // unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
