package cn.zalreria.iprotect;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.zalreria.iprotect.plugin.CEditTextAttrSet;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Test helper: presses keys of the stand-in keyboard layout (rows of equal height, keys of equal
 * width in a row) on a key surface, and holds an SM2 key pair to read cipher texts back.
 */
public final class Keys {

    /** Number keyboard: 1 2 3 DEL | 4 5 6 HIDE | 7 8 9 FINISH | (. or none) 0 FINISH */
    public static final String[] NUMBER_ROWS = {"123D", "456H", "789F", ".0F"};

    /** Attributes of a number keyboard, keys in fixed order, for the field or keyboard of this name. */
    public static CEditTextAttrSet numberAttrs(String name) {
        CEditTextAttrSet attrs = new CEditTextAttrSet();
        attrs.name = name;
        attrs.softkbdType = CEditTextAttrSet.SOFT_KBD_NUMBER;
        attrs.kbdRandom = false;
        return attrs;
    }

    public static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    public final ECPrivateKeyParameters privateKey;
    public final String x;
    public final String y;

    public Keys() {
        ECDomainParameters domain = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());
        ECKeyPairGenerator g = new ECKeyPairGenerator();
        g.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
        AsymmetricCipherKeyPair kp = g.generateKeyPair();
        privateKey = (ECPrivateKeyParameters) kp.getPrivate();
        String point = Hex.toHexString(((ECPublicKeyParameters) kp.getPublic()).getQ().getEncoded(false));
        x = point.substring(2, 66);
        y = point.substring(66);
    }

    public String decrypt(String hex) throws Exception {
        SM2Engine e = new SM2Engine(SM2Engine.Mode.C1C3C2);
        e.init(false, privateKey);
        byte[] c = Hex.decode(hex);
        return new String(e.processBlock(c, 0, c.length), StandardCharsets.UTF_8);
    }

    public static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Presses and releases the key at (row, col) of a layout with the given rows. */
    public static void press(View v, String[] rows, int row, int col) {
        float x = (col + 0.5f) * v.getWidth() / rows[row].length();
        float y = (row + 0.5f) * v.getHeight() / rows.length;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** Presses the key labelled c ('D' delete, 'H' hide, 'F' finish) of the ordered layout. */
    public static void press(View v, String[] rows, char c) {
        for (int r = 0; r < rows.length; r++) {
            int col = rows[r].indexOf(c);
            if (col >= 0) {
                press(v, rows, r, col);
                return;
            }
        }
        throw new IllegalArgumentException("no key " + c);
    }

    public static void type(View v, String[] rows, String text) {
        for (char c : text.toCharArray()) {
            press(v, rows, c);
        }
    }

    /** The first view of the type in any window shown. */
    public static <T extends View> T findInWindows(Class<T> type) {
        android.view.WindowManagerGlobal g = android.view.WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            T found = find(g.getRootView(name), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
