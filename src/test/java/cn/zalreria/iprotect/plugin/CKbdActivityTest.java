package cn.zalreria.iprotect.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.zalreria.iprotect.Keys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CKbdActivityTest {

    /** Starts the keyboard screen the caller asked for and lays it out. */
    private static CKbdActivity screen(Activity caller) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends CKbdActivity> type = (Class<? extends CKbdActivity>) classOf(started);
        ActivityController<? extends CKbdActivity> c = Robolectric.buildActivity(type, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void keysTypedOnTheScreenReachTheFieldAndConfirmClosesIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CEditText field = new CEditText(caller);
        caller.setContentView(field);
        assertTrue(field.initialize(Keys.numberAttrs("plugin-field")));

        field.openCKbd();
        CKbdActivity screen = screen(caller);
        Keys.type(screen.kbdView, Keys.NUMBER_ROWS, "8642");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, field.getLength());
        assertEquals("****", field.getText().toString());
        Keys.press(screen.kbdView, Keys.NUMBER_ROWS, 'F');
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFieldTakesFocusBeforeInitializeInAWrappedContextOpensOnceOnATapAndStopsItsCursorOnDestroy() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CEditText early = new CEditText(caller);
        caller.setContentView(early);
        early.requestFocus();
        assertNull(shadowOf(caller).getNextStartedActivity());

        CEditText field = new CEditText(new android.view.ContextThemeWrapper(caller, android.R.style.Theme));
        caller.setContentView(field);
        assertTrue(field.initialize(Keys.numberAttrs("wrapped-field")));
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        Keys.touch(field, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(CKbdActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(caller).getNextStartedActivity());
        field.clearFocus();

        Thread.sleep(100);
        Thread blink = null;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (!before.contains(t.getKey()) && java.util.Arrays.toString(t.getValue()).contains(CEditText.class.getName())) {
                blink = t.getKey();
            }
        }
        field.onDestroy();
        blink.join(2000);
        assertFalse(blink.isAlive());
    }

    @Test
    public void backAndATouchAboveTheKeysCloseTheScreenAndTheStateInterfaceHearsIt() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CKeyBoard keyBoard = new CKeyBoard(caller, "plugin-board");
        final List<String> states = new ArrayList<String>();
        keyBoard.setStateInterface(new CKeyBoardStateInterface() {
            public void receive(String func, String name, String info, int length) {
                states.add(name + ":" + info + ":" + length);
            }
        });
        assertTrue(keyBoard.initCSoftKeyBoard(Keys.numberAttrs("ignored")));

        keyBoard.openCKbd();
        CKbdActivity first = screen(caller);
        Keys.type(first.kbdView, Keys.NUMBER_ROWS, "7");
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        assertEquals("plugin-board:CloseInfo:1", states.get(states.size() - 1));

        keyBoard.openCKbd();
        CKbdActivity second = screen(caller);
        Keys.touch(second.getWindow().getDecorView().findViewById(0x10001), MotionEvent.ACTION_UP, 100, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
        assertEquals(1, keyBoard.getLength());
    }

    @Test
    public void aBoardSetNotToCloseStaysOpenOnFinishAndTheDefaultCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CKeyBoard staying = new CKeyBoard(caller, "staying-board");
        staying.initCSoftKeyBoard(Keys.numberAttrs("staying-board"));
        staying.setFinishMode(CEditTextAttrSet.SOFT_KBD_FINISH_MODE_NOT_CLOSE);
        staying.openCKbd();
        CKbdActivity open = screen(caller);
        Keys.type(open.kbdView, Keys.NUMBER_ROWS, "35");
        Keys.press(open.kbdView, Keys.NUMBER_ROWS, 'F');
        assertFalse(open.isFinishing());

        CKeyBoard closing = new CKeyBoard(caller, "closing-board");
        closing.initCSoftKeyBoard(Keys.numberAttrs("closing-board"));
        closing.openCKbd();
        CKbdActivity closed = screen(caller);
        Keys.type(closed.kbdView, Keys.NUMBER_ROWS, "35");
        Keys.press(closed.kbdView, Keys.NUMBER_ROWS, 'F');
        assertTrue(closed.isFinishing());
    }

    @Test
    public void theScreenForPayReturnsTheHandleToTheCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CKeyBoard keyBoard = new CKeyBoard(caller, "pay-board");
        keyBoard.initCSoftKeyBoard(Keys.numberAttrs("pay-board"));

        keyBoard.openCkbdForPay(caller, 7);
        CKbdActivity screen = screen(caller);
        assertTrue(screen instanceof CKbdForPayActivity);
        Keys.type(screen.kbdView, Keys.NUMBER_ROWS, "12");
        Keys.press(screen.kbdView, Keys.NUMBER_ROWS, 'F');

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(keyBoard.ckbd.kbd_handle, shadowOf(screen).getResultIntent().getIntExtra("CKbdHandle", -1));
        assertEquals(2, keyBoard.getLength());
        assertNull(keyBoard.getValue("UTF-8"));
    }

    @Test
    public void turningTheScreenToLandscapeGivesTheKeysHalfItsHeight() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CKeyBoard keyBoard = new CKeyBoard(caller, "turning-board");
        keyBoard.initCSoftKeyBoard(Keys.numberAttrs("turning-board"));
        keyBoard.openCKbd();
        CKbdActivity screen = screen(caller);

        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(screen.phoneWidth, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(screen.phoneHeight, android.view.View.MeasureSpec.EXACTLY));

        assertTrue(screen.phoneWidth > screen.phoneHeight);
        assertEquals(screen.phoneHeight / 2, screen.kbdView.getMeasuredHeight());
    }
}
