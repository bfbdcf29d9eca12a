package com.melvitix.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melvitix.gesturelock.widget.GestureView;
import com.melvitix.gesturelock.widget.LockIndicator;
import com.melvitix.mobilebank.MainActivity;
import com.melvitix.util.PreferenceStore;
import com.raldalia.mobilebank.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock screens driven by touches on their GestureView. The test plays the bank page's side
 * of the local broadcasts: it keeps the pattern the set screen returned and answers each drawn
 * pattern with a "times" verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private static final String USER = "zhang,001";
    private static final String SEQ = "001";

    private Context app;
    private String pkg;
    private LocalBroadcastManager lbm;
    private PreferenceStore store;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** TAG_FINISH values reported by the screens, in order. */
    private final List<String> finish = new ArrayList<>();
    /** Patterns the screens sent out for checking. */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pkg = app.getPackageName();
        lbm = LocalBroadcastManager.getInstance(app);
        store = new PreferenceStore(app);
        store.saveUserSeq(USER);
        MainActivity.isgoingToAppActiviy = false;
        MainActivity.isChange = false;
        MainActivity.GESTUREMODIFY = 0;
    }

    @After
    public void tearDown() {
        for (BroadcastReceiver r : receivers) {
            lbm.unregisterReceiver(r);
        }
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
    }

    private void listen(String action, BroadcastReceiver r) {
        receivers.add(r);
        lbm.registerReceiver(r, new IntentFilter(pkg + action));
    }

    private void collectFinish(String action) {
        listen(action, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish.add(intent.getStringExtra("TAG_FINISH"));
            }
        });
    }

    /** The page's check: -999 for the set pattern, otherwise the running count of failures. */
    private void page(String request, final String verdict, final String pattern) {
        final int[] failures = {0};
        listen(request, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("GestureCode");
                sent.add(code);
                Intent answer = new Intent(pkg + verdict);
                answer.putExtra("times", code.equals(pattern) ? -999 : ++failures[0]);
                lbm.sendBroadcast(answer);
            }
        });
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent intent(Class<?> cls) {
        Intent intent = new Intent(app, cls);
        intent.putExtra("PARAM_USERNAMEANDUSERSEQ", USER);
        intent.putExtra("PARAM_USERSEQ", SEQ);
        return intent;
    }

    private static GestureView gestureView(Activity activity) {
        return (GestureView) ((android.view.ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
    }

    /** Draws the pattern ("1"-"9", row by row) with one finger: down, moves through the dots, up. */
    private static void draw(Activity activity, String pattern) {
        GestureView view = gestureView(activity);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        assertTrue("gesture view laid out", cell > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '1';
            float x = (view.getWidth() - 3 * cell) / 2 + (dot % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + (dot / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == pattern.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_tip)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Dots the indicator draws in its selected colour (the colour of the fewer dots), as "1"-"9". */
    private static String indicatorDots(Activity activity) {
        LockIndicator indicator = (LockIndicator) activity.findViewById(R.id.lock_indicator);
        Canvas canvas = new Canvas(Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888));
        indicator.layout(0, 0, 90, 90);
        indicator.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        assertEquals(9, shadow.getCirclePaintHistoryCount());
        int[] colors = new int[9];
        int sameAsFirst = 0;
        for (int i = 0; i < 9; i++) {
            colors[i] = shadow.getDrawnCircle(i).paint.getColor();
            sameAsFirst += colors[i] == colors[0] ? 1 : 0;
        }
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < 9; i++) {
            if ((colors[i] == colors[0]) == (sameAsFirst < 5)) {
                dots.append((char) ('1' + i));
            }
        }
        return dots.toString();
    }

    private static void clickDialogOk() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets a pattern on the set screen and returns what it hands back. */
    private String setPattern(String pattern) {
        GestureEditActivity edit = start(GestureEditActivity.class, intent(GestureEditActivity.class));
        draw(edit, pattern);
        draw(edit, pattern);
        assertTrue(edit.isFinishing());
        return shadowOf(edit).getResultIntent().getStringExtra("password");
    }

    // Job 1: set a gesture

    @Test
    public void setGesture_twoMatchingDrawsReturnThePattern() {
        GestureEditActivity edit = start(GestureEditActivity.class, intent(GestureEditActivity.class));
        draw(edit, "1235");
        assertEquals("再次绘制解锁图案", tip(edit));
        assertEquals("1235", indicatorDots(edit));
        assertFalse(edit.isFinishing());

        draw(edit, "1235");
        assertTrue(edit.isFinishing());
        assertEquals(201506011, shadowOf(edit).getResultCode());
        assertEquals("1235", shadowOf(edit).getResultIntent().getStringExtra("password"));
        assertEquals(USER, app.getSharedPreferences(SEQ, Context.MODE_PRIVATE).getString("username", ""));
        assertTrue(MainActivity.isgoingToAppActiviy);
    }

    @Test
    public void setGesture_shortDrawUsesNoStepAndMismatchKeepsTheFirst() {
        GestureEditActivity edit = start(GestureEditActivity.class, intent(GestureEditActivity.class));
        draw(edit, "123");
        assertTrue(tip(edit).contains("最少链接4个点"));
        assertEquals("", indicatorDots(edit));

        draw(edit, "1478");
        assertEquals("再次绘制解锁图案", tip(edit));
        draw(edit, "14789");
        assertTrue(tip(edit).contains("与上一次绘制不一致"));
        assertFalse(edit.isFinishing());
        assertEquals("1478", indicatorDots(edit));

        draw(edit, "1478");
        assertTrue(edit.isFinishing());
        assertEquals("1478", shadowOf(edit).getResultIntent().getStringExtra("password"));
    }

    // Job 2: verify a gesture

    @Test
    public void verifyGesture_setPatternPasses() {
        String pattern = setPattern("2589");
        page(".gestureCallBackOld", ".gesture", pattern);
        collectFinish(".gestureFinshOld");

        Intent intent = intent(GestureVerifyActivity.class);
        intent.putExtra("PARAM_INTENT_CODE", "normal");
        GestureVerifyActivity verify = start(GestureVerifyActivity.class, intent);
        draw(verify, "2589");

        assertEquals(List.of("2589"), sent);
        assertEquals(List.of("ok"), finish);
        assertTrue(verify.isFinishing());
        assertTrue(MainActivity.isgoingToAppActiviy);
    }

    @Test
    public void verifyGesture_wrongDrawsCountDownThenLockOut() {
        String pattern = setPattern("2589");
        page(".gestureCallBackOld", ".gesture", pattern);
        collectFinish(".gestureFinshOld");
        store.saveGestureFlags(SEQ, "Y", "Y");

        GestureVerifyActivity verify = start(GestureVerifyActivity.class, intent(GestureVerifyActivity.class));
        for (int left = 4; left >= 1; left--) {
            draw(verify, "1234");
            assertEquals("密码错误,还可输入" + left + "次", tip(verify));
        }
        assertEquals(List.of("1", "1", "1", "1"), finish);

        draw(verify, "1234");
        assertFalse(verify.isFinishing());
        // Locked out: a further drawing is no longer sent.
        draw(verify, "2589");
        assertEquals(5, sent.size());

        clickDialogOk();
        assertEquals("4", finish.get(finish.size() - 1));
        assertTrue(verify.isFinishing());
        assertEquals("N", store.getGestureLoginFlag(SEQ));
    }

    @Test
    public void verifyGesture_modifyVerdictAndLoginPasswordExit() {
        page(".gestureCallBackOld", ".gestureModify", "7415");
        collectFinish(".gestureFinshOld");
        Intent intent = intent(GestureVerifyActivity.class);
        intent.putExtra("PARAM_INTENT_CODE", "showlogin");
        GestureVerifyActivity verify = start(GestureVerifyActivity.class, intent);
        assertEquals(View.VISIBLE, visibility(verify, R.id.text_dologinpwd));
        assertEquals(View.GONE, visibility(verify, R.id.text_forget_gesture));

        draw(verify, "7416");
        assertEquals("密码错误,还可输入4次", tip(verify));
        verify.findViewById(R.id.text_dologinpwd).performClick();
        idle();
        assertEquals(List.of("1", "7"), finish);
        assertEquals(5, MainActivity.GESTUREMODIFY);
        assertTrue(verify.isFinishing());
    }

    @Test
    public void verifyGesture_fingerprintExitSendsNothing() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        store.saveFidoUnlockFlag("1");
        collectFinish(".gestureFinshOld");

        GestureVerifyActivity verify = start(GestureVerifyActivity.class, intent(GestureVerifyActivity.class));
        assertEquals(View.VISIBLE, visibility(verify, R.id.text_finger));
        verify.findViewById(R.id.text_finger).performClick();
        idle();
        assertTrue(verify.isFinishing());
        assertTrue(MainActivity.isChange);
        assertTrue(finish.isEmpty());
    }

    @Test
    public void verifyGesture_storedGestureIsComparedHere() {
        app.getSharedPreferences(SEQ, Context.MODE_PRIVATE).edit().putString("passwd", "3579").commit();
        page(".gestureCallBackOld", ".gesture", "3579");

        GestureVerifyActivity verify = start(GestureVerifyActivity.class, intent(GestureVerifyActivity.class));
        for (int left = 4; left >= 1; left--) {
            draw(verify, "1234");
            assertEquals("密码错误,还可输入" + left + "次", tip(verify));
        }
        draw(verify, "1234");
        assertTrue(sent.isEmpty());
        // The fifth failure clears the stored gesture before the dialog shows.
        assertFalse(store.hasPasswd(SEQ));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        app.getSharedPreferences(SEQ, Context.MODE_PRIVATE).edit().putString("passwd", "3579").commit();
        GestureVerifyActivity next = start(GestureVerifyActivity.class, intent(GestureVerifyActivity.class));
        draw(next, "3579");
        assertTrue(next.isFinishing());
        assertEquals(15060101, shadowOf(next).getResultCode());
    }

    @Test
    public void verifyGesture_storedCountSurvivesLeavingTheScreen() {
        app.getSharedPreferences(SEQ, Context.MODE_PRIVATE).edit().putString("passwd", "3579").commit();
        ActivityController<GestureVerifyActivity> c =
                Robolectric.buildActivity(GestureVerifyActivity.class, intent(GestureVerifyActivity.class)).setup();
        controllers.add(c);
        idle();
        for (int left = 4; left >= 1; left--) {
            draw(c.get(), "1234");
        }
        c.pause().stop().restart().start().resume();
        idle();
        draw(c.get(), "1234");
        assertFalse(store.hasPasswd(SEQ));
    }

    // Job 3: gesture login

    @Test
    public void gestureLogin_reportsItsResult() {
        page(".gestureCallBack", ".gesture", "1593");
        collectFinish(".gestureFinsh");
        GestureLoginVerifyActivity login = start(GestureLoginVerifyActivity.class,
                intent(GestureLoginVerifyActivity.class));
        assertEquals(USER, ((TextView) login.findViewById(R.id.text_phone_number)).getText().toString());

        draw(login, "1596");
        assertEquals("密码错误,还可输入4次", tip(login));
        draw(login, "1593");
        assertEquals(List.of("1596", "1593"), sent);
        assertEquals(List.of("1", "ok"), finish);
        assertTrue(login.isFinishing());
    }

    @Test
    public void gestureLogin_lockOutAndExits() {
        page(".gestureCallBack", ".gesture", "1593");
        collectFinish(".gestureFinsh");
        Intent intent = intent(GestureLoginVerifyActivity.class);
        intent.putExtra("HASFINGER", "Y");
        GestureLoginVerifyActivity login = start(GestureLoginVerifyActivity.class, intent);
        assertEquals(View.VISIBLE, visibility(login, R.id.tv_finger_new));

        for (int i = 0; i < 5; i++) {
            draw(login, "1234");
        }
        draw(login, "1593");
        assertEquals(5, sent.size());
        clickDialogOk();
        assertEquals(List.of("1", "1", "1", "1", "4"), finish);
        assertTrue(login.isFinishing());

        GestureLoginVerifyActivity other = start(GestureLoginVerifyActivity.class,
                intent(GestureLoginVerifyActivity.class));
        assertEquals(View.GONE, visibility(other, R.id.tv_finger_new));
        other.findViewById(R.id.tv_other_new).performClick();
        idle();
        assertEquals("2", finish.get(finish.size() - 1));
        assertTrue(other.isFinishing());
    }
}
