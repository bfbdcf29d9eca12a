package cn.zalreria.iprotect.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.zalreria.iprotect.Keys;
import cn.zalreria.iprotect.plugin.CEditTextAttrSet;
import cn.zalreria.iprotect.service.CKeyBoardFinishCallBack;
import cn.zalreria.iprotect.service.CKeyBoardStateCallBack;
import cn.zalreria.iprotect.service.CKeyBoardUpdateCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CKeyBoardSetTest {

    /** A finish callback that notes "finish" in the events. */
    private static CKeyBoardFinishCallBack finishNotedIn(final List<String> events) {
        return new CKeyBoardFinishCallBack() {
            public boolean onFinish() {
                events.add("finish");
                return true;
            }
        };
    }

    @Test
    public void theDialogKeyboardReportsKeysAndStateAndHidesOnFinish() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<String>();
        CKeyBoardFinishCallBack finish = finishNotedIn(events);
        CKeyBoardSet set = new CKeyBoardSet(activity);
        set.onInitialize(null, Keys.numberAttrs("dialog"), finish, new CKeyBoardStateCallBack() {
            public void onStateChanged(int state) {
                events.add("state " + state);
            }
        });

        set.showCKeyBoardSet(new CKeyBoardUpdateCallBack() {
            public void onUpdate(String name, int length, char degree) {
                events.add(name + " " + length + " " + degree);
            }
        }, finish);
        shadowOf(Looper.getMainLooper()).idle();
        CKeyBoardView keys = Keys.find(set.getWindow().getDecorView(), CKeyBoardView.class);
        Keys.type(keys, Keys.NUMBER_ROWS, "90");
        Keys.press(keys, Keys.NUMBER_ROWS, 'F');
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals("[state 1, dialog 1 W, dialog 2 W, finish, state 0, dialog 2 W]", events.toString());
        assertFalse(set.isShowing());
    }

    @Test
    public void aKeyboardFirstShownInLandscapeKeepsItsTypeInPortraitAndShowsAgainWhileHiding() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<String>();
        CKeyBoardFinishCallBack finish = finishNotedIn(events);
        CKeyBoardSet set = new CKeyBoardSet(activity);
        set.onInitialize(null, Keys.numberAttrs("turning"), finish, null);
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        set.show();
        set.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        org.robolectric.RuntimeEnvironment.setQualifiers("+port");
        set.showCKeyBoardSet(new CKeyBoardUpdateCallBack() {
            public void onUpdate(String name, int length, char degree) {
            }
        }, finish);
        shadowOf(Looper.getMainLooper()).idle();
        CKeyBoardView keys = Keys.find(set.getWindow().getDecorView(), CKeyBoardView.class);
        Keys.type(keys, Keys.NUMBER_ROWS, "5");
        Keys.press(keys, Keys.NUMBER_ROWS, 'F');
        assertEquals("[finish]", events.toString());

        set.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(set.isShowing());
    }

    @Test
    public void theToastShowsItsViewAndHidesAfterItsDuration() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomExToast toast = BottomExToast.makeText(activity, "", BottomExToast.LENGTH_SHORT);
        TextView view = new TextView(activity);
        view.setText("amount");
        toast.setView(view);
        toast.setHeight(80);

        toast.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(toast.isShown());
        assertTrue(view.isAttachedToWindow());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(toast.isShown());
    }

    @Test
    public void aTextToastShowsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomExToast toast = BottomExToast.makeText(activity, "amount", BottomExToast.LENGTH_SHORT);

        toast.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(toast.isShown());
        assertEquals("amount", ((TextView) toast.mView).getText().toString());
        assertTrue(toast.mView.isAttachedToWindow());
    }
}
