package startapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvitix.mobilebank.FirstStartActivity;
import com.melvitix.mobilebank.GuideActivity;
import com.raldalia.mobilebank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (see README): starts the stand-in server, launches the manifest's launcher
 * activity under Robolectric and follows each activity it starts, as a first-time user does
 * (agree to the consent dialog, leave the guide), then starts the app a second time. Each screen
 * reached is printed (class, visible texts, the URL its WebView loaded) and drawn to
 * target/screens/ (with pixels under Robolectric's native graphics; see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private int screen;

    @Test
    public void start() throws Exception {
        StubServer.start();
        System.out.println("== first start");
        follow(Robolectric.buildActivity(FirstStartActivity.class).setup().get());
        System.out.println("== second start");
        follow(Robolectric.buildActivity(FirstStartActivity.class).setup().get());
    }

    private void follow(Activity activity) throws Exception {
        while (activity != null) {
            idle(500);
            if (activity instanceof GuideActivity) {
                waitForDialog();
                show(activity, null);
                show(activity, ShadowDialog.getLatestDialog());
                ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
                ViewGroup pager = activity.findViewById(R.id.guidePages);
                pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btngo).performClick();
            } else {
                show(activity, null);
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void waitForDialog() {
        long end = System.currentTimeMillis() + 15000;
        while ((ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing())
                && System.currentTimeMillis() < end) {
            idle(50);
        }
    }

    private void show(Activity activity, Dialog dialog) throws Exception {
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        collect(root, texts, urls);
        String name = activity.getClass().getSimpleName() + (dialog != null ? "+dialog" : "");
        System.out.println("screen " + name);
        System.out.println("  texts: " + texts);
        for (String url : urls) {
            System.out.println("  web: " + url);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++screen, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static void collect(View view, List<String> texts, List<String> urls) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            urls.add(url != null ? url : "data: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, urls);
            }
        }
    }
}
