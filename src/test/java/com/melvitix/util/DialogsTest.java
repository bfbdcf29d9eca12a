package com.melvitix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.raldalia.mobilebank.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Alert dialog, agree box, loading dialog, background warning and the screen on/off listener. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void alertShowsThePrivacyLinkUnlessItsKindIsThree() {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity).createView();
        builder.setMessage("请阅读").setPrivacy("隐私政策", 1, v -> { }).show();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Button privacy = dialog.findViewById(R.id.txt_privacy);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        assertEquals("《隐私政策》", privacy.getText().toString());
        // No button set: a single "确定" that closes the dialog.
        Button ok = dialog.findViewById(R.id.btn_pos);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        new AlertDialogBuilder(activity).createView().setPrivacy("隐私政策", 3, v -> { }).show();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.txt_privacy).getVisibility());
    }

    @Test
    public void agreeBoxTogglesOnItsBorderAndReportsEachChange() {
        CheckBoxL box = (CheckBoxL) activity.getLayoutInflater().inflate(R.layout.faceauth_layout, null)
                .findViewById(R.id.face_check);
        List<Boolean> seen = new ArrayList<>();
        box.point = seen::add;
        assertFalse(box.isAgreeChecked());
        box.findViewById(R.id.checkbox_border).performClick();
        assertTrue(box.isAgreeChecked());
        assertEquals(R.drawable.selected, shadowOf(
                ((android.widget.ImageView) box.findViewById(R.id.checkbox_heart)).getDrawable()).getCreatedFromResId());
        box.findViewById(R.id.checkbox_border).performClick();
        assertFalse(box.isAgreeChecked());
        assertEquals(List.of(true, false), seen);
    }

    @Test
    public void loadingDialogTakesTheStoredGrayModeWhenShown() {
        PageGrayUtil.saveGrayMode(activity, 1);
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show("");
        assertTrue(loading.dialog.isShowing());
        assertEquals(1, loading.statusBarColor);
        assertEquals(View.LAYER_TYPE_HARDWARE, loading.dialog.getWindow().getDecorView().getLayerType());
        loading.dismiss();
        assertFalse(loading.dialog.isShowing());
    }

    @Test
    public void backgroundWarningShowsOnlyWhenNotCancelledInTime() throws Exception {
        BackgroundWarningManager manager = BackgroundWarningManager.getInstance();
        manager.scheduleWarning(activity);
        manager.cancelLastWarning();
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        manager.scheduleWarning(activity);
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("程序切换至后台运行，请注意观察运行环境是否安全！", ShadowToast.getTextOfLatestToast());
        assertTrue(manager.tasks.isEmpty());
    }

    @Test
    public void screenMonitorPassesScreenOnAndOffToItsListener() {
        List<String> events = new ArrayList<>();
        ScreenMonitor monitor = new ScreenMonitor(activity, new ScreenStateListener() {
            public void onScreenOn() {
                events.add("on");
            }

            public void onScreenOff() {
                events.add("off");
            }
        });
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        monitor.unregisterListener();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("off", "on"), events);
    }
}
