package cn.zalreria.iprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.zalreria.iprotect.callback.CStateCallback;
import cn.zalreria.iprotect.keyboard.CKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CKeyboardTest {

    /** Records each update and answers onFinish with the given value. */
    static class Recorder implements CStateCallback {
        final List<String> updates = new ArrayList<String>();
        boolean finishAnswer;
        int finishes;

        Recorder(boolean finishAnswer) {
            this.finishAnswer = finishAnswer;
        }

        public boolean onFinish() {
            finishes++;
            return finishAnswer;
        }

        public void onUpdate(String name, int length, char degree) {
            updates.add(name + ":" + length + ":" + degree);
        }
    }

    private static CKeyboard keyboard(Activity activity, String name, CStateCallback callback) {
        activity.setContentView(new FrameLayout(activity));
        CAttributeSet attrs = new CAttributeSet();
        attrs.name = name;
        attrs.softkbdType = CAttributeSet.SOFT_KBD_NUMBER;
        attrs.kbdRandom = false;
        CKeyboard keyboard = new CKeyboard(activity);
        keyboard.onInitialize(attrs, callback);
        keyboard.show(callback);
        shadowOf(Looper.getMainLooper()).idle();
        return keyboard;
    }

    @Test
    public void standaloneKeyboardReportsEachKeyAndClosesWhenTheCallbackAgrees() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder callback = new Recorder(true);
        CKeyboard keyboard = keyboard(activity, "standalone", callback);
        assertTrue(keyboard.isShown());
        CKeyboardView keys = Keys.find(keyboard, CKeyboardView.class);
        Keys sm2 = new Keys();
        assertTrue(keyboard.publicKeyAppModulus(sm2.x + sm2.y));

        Keys.type(keys, Keys.NUMBER_ROWS, "135790");

        assertEquals("standalone:6:W", callback.updates.get(5));
        assertEquals("135790", sm2.decrypt(keyboard.getValue(null)));
        Keys.press(keys, Keys.NUMBER_ROWS, 'F');
        assertEquals(1, callback.finishes);
        assertFalse(keyboard.isShown());
    }

    @Test
    public void aCallbackThatRefusesKeepsTheKeyboardOpenAndBackClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder callback = new Recorder(false);
        CKeyboard keyboard = keyboard(activity, "refusing", callback);
        CKeyboardView keys = Keys.find(keyboard, CKeyboardView.class);

        Keys.press(keys, Keys.NUMBER_ROWS, 'F');
        assertTrue(keyboard.isShown());

        keyboard.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
                android.view.KeyEvent.KEYCODE_BACK));
        assertEquals(2, callback.finishes);
        assertFalse(keyboard.isShown());
    }
}
