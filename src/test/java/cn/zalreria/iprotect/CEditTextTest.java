package cn.zalreria.iprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.zalreria.iprotect.keyboard.CKeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CEditTextTest {

    private Activity activity;
    private CEditText field;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        field = new CEditText(activity);
        activity.setContentView(field);
    }

    private CKeyboardView open(CAttributeSet attrs) {
        field.initialize(attrs);
        field.showCKeyboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(field.cKeyBoard.isShown());
        return Keys.find(field.cKeyBoard, CKeyboardView.class);
    }

    @Test
    public void typedDigitsComeBackAsCipherTextAndFinishClosesTheKeyboard() throws Exception {
        CAttributeSet attrs = new CAttributeSet();
        attrs.softkbdType = CAttributeSet.SOFT_KBD_NUMBER;
        attrs.kbdRandom = false;
        CKeyboardView keys = open(attrs);
        Keys sm2 = new Keys();
        assertTrue(field.publicKeyECC(sm2.x, sm2.y));

        Keys.type(keys, Keys.NUMBER_ROWS, "2580147");
        Keys.press(keys, Keys.NUMBER_ROWS, 'D');

        assertEquals(6, field.getLength());
        assertEquals("******", field.getText().toString());
        assertEquals("258014", sm2.decrypt(field.getValue("UTF-8")));
        assertEquals(0, field.verify());
        Keys.press(keys, Keys.NUMBER_ROWS, 'F');
        assertFalse(field.cKeyBoard.isShown());
    }
}
