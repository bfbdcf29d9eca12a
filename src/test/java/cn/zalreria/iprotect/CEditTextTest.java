package cn.zalreria.iprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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

    /** Taps the field, as a user opens its keyboard. */
    private CKeyboardView open(CAttributeSet attrs) {
        field.initialize(attrs);
        Keys.touch(field, android.view.MotionEvent.ACTION_DOWN, 5, 5);
        Keys.touch(field, android.view.MotionEvent.ACTION_UP, 5, 5);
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

    private static CAttributeSet numbers() {
        CAttributeSet attrs = new CAttributeSet();
        attrs.softkbdType = CAttributeSet.SOFT_KBD_NUMBER;
        attrs.kbdRandom = false;
        return attrs;
    }

    @Test
    public void randomLayoutPutsEveryDigitOnOneOfTheDigitKeys() throws Exception {
        CAttributeSet attrs = numbers();
        attrs.kbdRandom = true;
        attrs.maxLength = 10;
        CKeyboardView keys = open(attrs);
        Keys sm2 = new Keys();
        field.publicKeyECC(sm2.x, sm2.y);

        Keys.type(keys, Keys.NUMBER_ROWS, "1234567890");

        char[] typed = sm2.decrypt(field.getValue("UTF-8")).toCharArray();
        java.util.Arrays.sort(typed);
        assertEquals("0123456789", new String(typed));
    }

    @Test
    public void valuesNeedInitializationAndAKeyAndReportTheNativeError() throws Exception {
        try {
            field.getValue("UTF-8");
            fail();
        } catch (Exception e) {
            assertEquals("uninitialized", e.getMessage());
        }
        open(numbers());
        try {
            field.getPinValue("6222020200112233445");
            fail();
        } catch (Exception e) {
            assertEquals("no public key set", e.getMessage());
        }
        assertFalse(field.publicKeyECC("00", "11"));
    }

    @Test
    public void lengthLimitsAndChecksShapeWhatIsKeptAndItsVerdict() throws Exception {
        CAttributeSet attrs = numbers();
        attrs.maxLength = 8;
        attrs.minLength = 6;
        CKeyboardView keys = open(attrs);

        Keys.type(keys, Keys.NUMBER_ROWS, "12345");
        assertEquals(1, field.verify());
        assertEquals('W', field.getComplexDegree());
        Keys.type(keys, Keys.NUMBER_ROWS, "9876");
        assertEquals(8, field.getLength());
        assertEquals(0, field.verify());

        field.setDictionaryFilter("12345987,password");
        assertEquals(4, field.verify());
        assertEquals("text is in the dictionary", field.lastError());
        field.clear();
        assertEquals(0, field.getLength());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void thePinGoesOutAsAnIsoPinBlockUnderTheAppKey() throws Exception {
        CKeyboardView keys = open(numbers());
        Keys sm2 = new Keys();
        assertTrue(field.publicKeyAppModulus("04" + sm2.x + sm2.y));
        Keys.type(keys, Keys.NUMBER_ROWS, "123456");

        org.bouncycastle.crypto.engines.SM2Engine e =
                new org.bouncycastle.crypto.engines.SM2Engine(org.bouncycastle.crypto.engines.SM2Engine.Mode.C1C3C2);
        e.init(false, sm2.privateKey);
        byte[] c = org.bouncycastle.util.encoders.Hex.decode(field.getPinValue("6222020200112233445"));
        byte[] block = e.processBlock(c, 0, c.length);
        // ISO 9564 format 0: 06123456FFFFFFFF xor 0000 + the 12 digits before the check digit
        assertEquals("06123656eeddccbb", org.bouncycastle.util.encoders.Hex.toHexString(block));
    }

    @Test
    public void backOnTheFieldHidesTheKeyboard() {
        open(numbers());
        assertTrue(field.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
        assertFalse(field.cKeyBoard.isShown());
        assertFalse(field.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void backOnAFieldNotYetInitializedIsLeftToTheScreen() {
        assertFalse(field.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
    }
}
