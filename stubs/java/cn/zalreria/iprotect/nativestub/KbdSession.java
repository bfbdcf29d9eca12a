/*
 * Stand-in (not the real one) for one keyboard session of the native library
 * "iProtectCCFCCB-BOHLD", written for this project from the callers in cn.zalreria.iprotect: the
 * key layout, what a touch hits, the typed text and the checks on it. The real library draws the
 * keys with OpenGL; under Robolectric no renderer runs, so nothing is drawn, and until a surface
 * size arrives (setSurfaceChanged) the keys are laid out on the size the callers give the key
 * surface: the screen width, and width*4/10/0.5625 high in portrait or half the screen height in
 * landscape.
 *
 * Layouts (each row split into equal keys, rows of equal height):
 *   full keyboard (type 0), styles lower 0 / upper 1 / symbol 2 / number 3:
 *     lower  q w e r t y u i o p | a s d f g h j k l | SHIFT z x c v b n m DEL | SWITCH SPACE HIDE FINISH
 *     symbol ! @ # $ % ^ & * ( ) | - _ = + [ ] { } : | SHIFT ; ' " , . ? / DEL | SWITCH SPACE HIDE FINISH
 *     number 1 2 3 4 5 6 7 8 9 0 | - / : ; ( ) $ & @ | SHIFT . , ? ! ' " DEL   | SWITCH SPACE HIDE FINISH
 *   money (1) and number keyboards (2, 3):
 *     1 2 3 DEL | 4 5 6 HIDE | 7 8 9 FINISH | (money ".", else none) 0 FINISH
 * Random layout shuffles the characters among the character keys (random type 1: the digits
 * only) each time it is switched on and each time the surface is created.
 * A release returns -1 off any key, 1 on FINISH, 2 on HIDE, 524289 when the key is refused
 * (maximum length, accepted characters, content type) and 0 otherwise; press and move return 0 on
 * a key and -1 off one.
 */
package cn.zalreria.iprotect.nativestub;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class KbdSession {

    static final int KEY_SHIFT = -2, KEY_DEL = -3, KEY_SWITCH = -4, KEY_HIDE = -5, KEY_FINISH = -6,
            KEY_NONE = -7;
    static final int TOUCH_REFUSED = 524289;

    private static final String[] LOWER = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] SYMBOL = {"!@#$%^&*()", "-_=+[]{}:", ";'\",.?/"};
    private static final String[] NUMBER = {"1234567890", "-/:;()$&@", ".,?!'\""};

    final String name;
    final int handle;
    final StringBuilder text = new StringBuilder();

    short kbdType, kbdStyle, maxLength = 12, minLength = 6, randomType, switchMode, kbdMode, finishMode,
            confirmStyle, logo, mode;
    int contentType;
    String accepts = "[:print:]+";
    boolean random, popMode = true, darkMode, vibrator, surfaceOpen;
    int width, height, vertical = 1;
    String dictionary;
    int dictionaryCount;
    String calcFactor, hashRandom, algorithmCode;
    byte[] challenge;
    int hashAlgorithm = 3;
    String lastError = "";
    Object serverKey, appKey;

    private int[][] layoutCache;
    private final SecureRandom rng = new SecureRandom();

    KbdSession(String name, int handle) {
        this.name = name;
        this.handle = handle;
    }

    /** The rows of the current layout; a key is a character or one of the KEY_ codes. */
    int[][] layout() {
        if (layoutCache != null) {
            return layoutCache;
        }
        int[][] rows;
        if (kbdType == 1 || kbdType == 2 || kbdType == 3) {
            rows = new int[][]{{'1', '2', '3', KEY_DEL}, {'4', '5', '6', KEY_HIDE}, {'7', '8', '9', KEY_FINISH},
                    {kbdType == 1 ? '.' : KEY_NONE, '0', KEY_FINISH}};
        } else {
            String[] chars = kbdStyle == 2 ? SYMBOL : kbdStyle == 3 ? NUMBER : LOWER;
            rows = new int[4][];
            rows[0] = codes(chars[0], kbdStyle == 1);
            rows[1] = codes(chars[1], kbdStyle == 1);
            int[] third = codes(chars[2], kbdStyle == 1);
            rows[2] = new int[third.length + 2];
            rows[2][0] = KEY_SHIFT;
            System.arraycopy(third, 0, rows[2], 1, third.length);
            rows[2][third.length + 1] = KEY_DEL;
            rows[3] = new int[]{KEY_SWITCH, ' ', KEY_HIDE, KEY_FINISH};
        }
        if (random) {
            shuffle(rows);
        }
        layoutCache = rows;
        return rows;
    }

    private static int[] codes(String s, boolean upper) {
        int[] r = new int[s.length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = upper ? Character.toUpperCase(s.charAt(i)) : s.charAt(i);
        }
        return r;
    }

    private void shuffle(int[][] rows) {
        List<int[]> slots = new ArrayList<int[]>();
        List<Integer> keys = new ArrayList<Integer>();
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                int k = rows[r][c];
                boolean movable = k > 0 && k != ' ' && (randomType != 1 || Character.isDigit(k));
                if (movable) {
                    slots.add(new int[]{r, c});
                    keys.add(k);
                }
            }
        }
        Collections.shuffle(keys, rng);
        for (int i = 0; i < slots.size(); i++) {
            rows[slots.get(i)[0]][slots.get(i)[1]] = keys.get(i);
        }
    }

    /** Lays the keys out again (new random order where random layout is on). */
    void relayout() {
        layoutCache = null;
    }

    private int[] size() {
        if (width > 0 && height > 0) {
            return new int[]{width, height};
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        if (dm.widthPixels < dm.heightPixels) {
            return new int[]{dm.widthPixels, (int) (dm.widthPixels * 4 / 10 / 0.5625f)};
        }
        return new int[]{dm.widthPixels, dm.heightPixels / 2};
    }

    /** The key under (x, y), or 0 when there is none. */
    int keyAt(float x, float y) {
        int[] wh = size();
        int[][] rows = layout();
        if (x < 0 || y < 0 || x >= wh[0] || y >= wh[1]) {
            return 0;
        }
        int r = (int) (y * rows.length / wh[1]);
        int c = (int) (x * rows[r].length / wh[0]);
        int key = rows[r][c];
        return key == KEY_NONE ? 0 : key;
    }

    int touch(int action, float x, float y) {
        int key = keyAt(x, y);
        if (key == 0) {
            return -1;
        }
        if (action != 1) { // MotionEvent.ACTION_UP
            return 0;
        }
        switch (key) {
            case KEY_FINISH:
                return 1;
            case KEY_HIDE:
                return 2;
            case KEY_DEL:
                if (text.length() > 0) {
                    text.setLength(text.length() - 1);
                }
                return 0;
            case KEY_SHIFT:
                if (kbdType == 0) {
                    kbdStyle = (short) (kbdStyle == 0 ? 1 : kbdStyle == 1 ? 0 : kbdStyle);
                    relayout();
                }
                return 0;
            case KEY_SWITCH:
                switchLayout();
                return 0;
            default:
                return type((char) key);
        }
    }

    private void switchLayout() {
        if (switchMode == 1) {
            kbdStyle = (short) (kbdStyle == 3 ? 0 : 3);
        } else if (switchMode == 2) {
            kbdStyle = (short) (kbdStyle == 2 ? 3 : kbdStyle == 3 ? 0 : 2);
        } else {
            kbdStyle = (short) (kbdStyle == 2 ? 0 : 2);
        }
        relayout();
    }

    private int type(char c) {
        if (maxLength > 0 && text.length() >= maxLength) {
            lastError = "maximum length reached";
            return TOUCH_REFUSED;
        }
        if (!contentAllows(c)) {
            lastError = "character not of the content type";
            return TOUCH_REFUSED;
        }
        Matcher m = acceptsPattern().matcher(text.toString() + c);
        if (!m.matches() && !m.hitEnd()) {
            lastError = "character not accepted";
            return TOUCH_REFUSED;
        }
        text.append(c);
        return 0;
    }

    private boolean contentAllows(char c) {
        if (contentType == 0) {
            return true;
        }
        boolean digit = Character.isDigit(c), letter = Character.isLetter(c);
        return ((contentType & 1) != 0 && digit) || ((contentType & 2) != 0 && letter)
                || ((contentType & 4) != 0 && !digit && !letter);
    }

    /** accepts as a regular expression, with the POSIX classes ([:print:] ...) it may name. */
    Pattern acceptsPattern() {
        String a = accepts == null || accepts.length() == 0 ? "[:print:]+" : accepts;
        a = a.replace("[:print:]", "\\p{Print}").replace("[:alnum:]", "\\p{Alnum}")
                .replace("[:alpha:]", "\\p{Alpha}").replace("[:digit:]", "\\p{Digit}")
                .replace("[:punct:]", "\\p{Punct}").replace("[:upper:]", "\\p{Upper}")
                .replace("[:lower:]", "\\p{Lower}").replace("[:space:]", "\\s");
        try {
            return Pattern.compile(a);
        } catch (RuntimeException e) {
            return Pattern.compile("\\p{Print}+");
        }
    }

    /** 0 when the text passes every check, else the number of the first that fails. */
    short verify() {
        String s = text.toString();
        if (s.length() < minLength) {
            lastError = "shorter than the minimum length";
            return 1;
        }
        if (maxLength > 0 && s.length() > maxLength) {
            lastError = "longer than the maximum length";
            return 2;
        }
        if (!acceptsPattern().matcher(s).matches()) {
            lastError = "text does not match the accepted characters";
            return 3;
        }
        if (inDictionary(s)) {
            lastError = "text is in the dictionary";
            return 4;
        }
        lastError = "";
        return 0;
    }

    /** The dictionary is a list of words split by commas or spaces; with count > 0 any run of
     * count characters of a word found in the text matches. */
    boolean inDictionary(String s) {
        if (dictionary == null || dictionary.length() == 0 || s.length() == 0) {
            return false;
        }
        for (String word : dictionary.split("[,\\s]+")) {
            if (word.length() == 0) {
                continue;
            }
            if (dictionaryCount <= 0 || dictionaryCount >= word.length()) {
                if (dictionaryCount <= 0 ? s.equals(word) : s.contains(word)) {
                    return true;
                }
                continue;
            }
            for (int i = 0; i + dictionaryCount <= word.length(); i++) {
                if (s.contains(word.substring(i, i + dictionaryCount))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 'W' weak, 'M' medium, 'S' strong: by the kinds of character used (digits, lower, upper,
     * others); short, dictionary or single-kind texts, and runs like 123456 or aaaaaa, are weak. */
    char degree() {
        String s = text.toString();
        if (s.length() < Math.max(minLength, 1) || inDictionary(s) || repetitive(s)) {
            return 'W';
        }
        boolean[] kinds = new boolean[4];
        for (char c : s.toCharArray()) {
            kinds[Character.isDigit(c) ? 0 : Character.isLowerCase(c) ? 1 : Character.isUpperCase(c) ? 2 : 3] = true;
        }
        int n = 0;
        for (boolean k : kinds) {
            n += k ? 1 : 0;
        }
        return n <= 1 ? 'W' : n == 2 ? 'M' : 'S';
    }

    private static boolean repetitive(String s) {
        boolean same = true, up = true, down = true;
        for (int i = 1; i < s.length(); i++) {
            int d = s.charAt(i) - s.charAt(i - 1);
            same &= d == 0;
            up &= d == 1;
            down &= d == -1;
        }
        return s.length() > 1 && (same || up || down);
    }
}
