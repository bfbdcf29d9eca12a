package standin;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Stand-in (not the real one) for the work of the soft token library libiTokenOTP: the C stand-in
 * stubs/native/iTokenOTP.c forwards each native method of com.sa.itoken.iTokenOTPIntrf that the app
 * reaches to the method of the same name here (self first). Written for this project from the
 * Java callers.
 *
 * A token lives in the file whose path is the token id: serial number, device id, algorithm and,
 * once bound, the seed. A file this stand-in did not write is a licence from elsewhere; the licence
 * check always refuses it (17), and the app then deletes the file and initializes a new token.
 * Binding: createNativeBindRequest gives Base64 (with line breaks) of "BIND:sn:device:cid"; the
 * bank answers with Base64 of "ACTIVATE:sn:seedhex", which nativeBind takes; unbinding likewise
 * with "UNBIND:sn:device:cid" and "RELEASE:sn" (nativeUnbindNoParam drops the seed on the device
 * alone). OTP (6 digits, 60-second step, counter T = server
 * seconds / 60 as 8 bytes big-endian, followed by the challenge code's bytes when one is set):
 * algorithm 0 HMAC-SHA1 with dynamic truncation (RFC 4226/6238), algorithm 1 SM3(seed || T ||
 * challenge) with the eight 32-bit words summed and taken mod 10^6 (GM/T 0021).
 */
public final class ITokenOTP {

    static final String FORMAT = "standin-itoken-1";
    static final int STEP = 60;

    static final int OK = 0;
    static final int NOT_INITIALIZED = 3;
    static final int BAD_PATH = 5;
    static final int IO_ERROR = 9;
    static final int LICENCE_REFUSED = 17;
    static final int BAD_MESSAGE = 21;
    static final int NOT_BOUND = 22;
    static final int ALREADY_BOUND = 23;
    static final int NOT_REGISTERED = 24;
    static final int ALREADY_INITIALIZED = 51;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Token> OPEN = new HashMap<>();
    private static String lastError = "0:OK";

    static final class Token {
        File file;
        String sn;
        String device;
        String cid;
        String seed = "";
        int alg;
        String challenge = "";
        long offset;
        boolean callbackRegistered;
    }

    private ITokenOTP() {
    }

    private static int result(int code, String message) {
        lastError = code + ":" + message;
        return code;
    }

    private static Token token(String path) {
        Token t = path == null ? null : OPEN.get(path);
        if (t == null) {
            result(NOT_INITIALIZED, "token not initialized");
        }
        return t;
    }

    public static synchronized int initNativeOTP(Object self, Context context, String path, String cid,
            String device, String passwd) {
        if (path == null || path.trim().isEmpty()) {
            return result(BAD_PATH, "no token path");
        }
        if (OPEN.containsKey(path)) {
            return result(ALREADY_INITIALIZED, "token already initialized");
        }
        Token t = new Token();
        t.file = new File(path);
        t.device = device;
        t.cid = cid;
        if (t.file.exists()) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(t.file)) {
                p.load(in);
            } catch (IOException | IllegalArgumentException e) {
                return result(LICENCE_REFUSED, "licence refused");
            }
            // No licence is ever accepted: only this stand-in's own token store opens.
            if (!FORMAT.equals(p.getProperty("format")) || !String.valueOf(device).equals(p.getProperty("device"))) {
                return result(LICENCE_REFUSED, "licence refused");
            }
            t.sn = p.getProperty("sn");
            t.seed = p.getProperty("seed", "");
            t.alg = Integer.parseInt(p.getProperty("alg", "0"));
        } else {
            t.sn = String.format("%012d", (RANDOM.nextLong() & Long.MAX_VALUE) % 1000000000000L);
            if (!save(t)) {
                return result(IO_ERROR, "cannot write " + path);
            }
        }
        OPEN.put(path, t);
        return result(OK, "OK");
    }

    private static boolean save(Token t) {
        Properties p = new Properties();
        p.setProperty("format", FORMAT);
        p.setProperty("sn", t.sn);
        p.setProperty("device", String.valueOf(t.device));
        p.setProperty("seed", t.seed);
        p.setProperty("alg", String.valueOf(t.alg));
        File dir = t.file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(t.file)) {
            p.store(out, "soft token (stand-in)");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static synchronized int uninitNativeOTP(Object self, String path) {
        if (path == null || OPEN.remove(path) == null) {
            return result(NOT_INITIALIZED, "token not initialized");
        }
        return result(OK, "OK");
    }

    public static synchronized int isNativeBinded(Object self, String path) {
        Token t = token(path);
        return t != null && !t.seed.isEmpty() ? 1 : 0;
    }

    private static String message(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    private static String[] parse(String data, String kind, int fields) {
        try {
            String[] f = new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8).split(":");
            return f.length == fields && kind.equals(f[0]) ? f : null;
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    public static synchronized int createNativeBindRequest(Object self, String path, StringBuffer out) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        if (!t.seed.isEmpty()) {
            return result(ALREADY_BOUND, "token already bound");
        }
        out.append(message("BIND:" + t.sn + ":" + t.device + ":" + t.cid));
        return result(OK, "OK");
    }

    public static synchronized int createNativeUnbindRequest(Object self, String path, StringBuffer out) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        if (t.seed.isEmpty()) {
            return result(NOT_BOUND, "token not bound");
        }
        out.append(message("UNBIND:" + t.sn + ":" + t.device + ":" + t.cid));
        return result(OK, "OK");
    }

    public static synchronized int nativeBind(Object self, String path, String data) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        if (!t.seed.isEmpty()) {
            return result(ALREADY_BOUND, "token already bound");
        }
        String[] f = parse(data, "ACTIVATE", 3);
        if (f == null || !f[1].equals(t.sn) || !f[2].matches("([0-9a-fA-F]{2}){16,64}")) {
            return result(BAD_MESSAGE, "invalid bind data");
        }
        t.seed = f[2].toLowerCase();
        return save(t) ? result(OK, "OK") : result(IO_ERROR, "cannot write " + path);
    }

    public static synchronized int nativeUnbind(Object self, String path, String data) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        if (t.seed.isEmpty()) {
            return result(NOT_BOUND, "token not bound");
        }
        String[] f = parse(data, "RELEASE", 2);
        if (f == null || !f[1].equals(t.sn)) {
            return result(BAD_MESSAGE, "invalid unbind data");
        }
        t.seed = "";
        return save(t) ? result(OK, "OK") : result(IO_ERROR, "cannot write " + path);
    }

    /** Unbinding on the device alone, without the bank's release message. */
    public static synchronized int nativeUnbindNoParam(Object self, String path) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        if (t.seed.isEmpty()) {
            return result(NOT_BOUND, "token not bound");
        }
        t.seed = "";
        return save(t) ? result(OK, "OK") : result(IO_ERROR, "cannot write " + path);
    }

    public static String getNativeOTPType(Object self) {
        return "TOTP";
    }

    private static long serverSeconds(Token t) {
        return System.currentTimeMillis() / 1000 + t.offset;
    }

    public static synchronized String getNativeOTPValue(Object self, String path) {
        Token t = token(path);
        if (t == null) {
            return null;
        }
        if (t.seed.isEmpty()) {
            result(NOT_BOUND, "token not bound");
            return null;
        }
        result(OK, "OK");
        return otp(t.alg, hex(t.seed), serverSeconds(t) / STEP, t.challenge);
    }

    /** The 6-digit OTP for counter step; public so the stand-in bank server computes the same. */
    public static String otp(int alg, byte[] seed, long step, String challenge) {
        byte[] c = challenge.getBytes(StandardCharsets.UTF_8);
        byte[] msg = ByteBuffer.allocate(8 + c.length).putLong(step).put(c).array();
        long value;
        if (alg == 1) {
            SM3Digest sm3 = new SM3Digest();
            sm3.update(seed, 0, seed.length);
            sm3.update(msg, 0, msg.length);
            byte[] s = new byte[32];
            sm3.doFinal(s, 0);
            ByteBuffer words = ByteBuffer.wrap(s);
            long sum = 0;
            for (int i = 0; i < 8; i++) {
                sum += words.getInt() & 0xffffffffL;
            }
            value = sum & 0xffffffffL;
        } else {
            byte[] h;
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec(seed, "HmacSHA1"));
                h = mac.doFinal(msg);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            int o = h[h.length - 1] & 0xf;
            value = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
        }
        return String.format("%06d", value % 1000000);
    }

    static byte[] hex(String text) {
        byte[] b = new byte[text.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static synchronized int getNativeOTPRemainTime(Object self, String path) {
        Token t = token(path);
        return t == null ? 0 : STEP - (int) (serverSeconds(t) % STEP);
    }

    public static synchronized int getNativeTimeStep(Object self, String path) {
        Token t = token(path);
        return t == null ? NOT_INITIALIZED : STEP;
    }

    /** serverTime: the server's clock in seconds; the token keeps the difference to this clock. */
    public static synchronized int syncNativeServTime(Object self, String path, int serverTime) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        t.offset = (serverTime & 0xffffffffL) - System.currentTimeMillis() / 1000;
        return result(OK, "OK");
    }

    public static synchronized int getNativeSN(Object self, String path, StringBuffer out) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        out.append(t.sn);
        return result(OK, "OK");
    }

    public static synchronized void setNativeOTPChallengeCode(Object self, String path, String code) {
        Token t = token(path);
        if (t != null) {
            t.challenge = code;
        }
    }

    public static synchronized void setNativeOTPAlgorithm(Object self, String path, int alg) {
        Token t = token(path);
        if (t != null) {
            t.alg = alg;
            boolean saved = save(t);
            result(saved ? OK : IO_ERROR, saved ? "OK" : "cannot write " + path);
        }
    }

    /** The token's callback registration with the library: kept per open token. */
    public static synchronized int regNativeOTPCB(Object self, String path) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        t.callbackRegistered = true;
        return result(OK, "OK");
    }

    public static synchronized int unregNativeOTPCB(Object self, String path) {
        Token t = token(path);
        if (t == null) {
            return NOT_INITIALIZED;
        }
        if (!t.callbackRegistered) {
            return result(NOT_REGISTERED, "no callback registered");
        }
        t.callbackRegistered = false;
        return result(OK, "OK");
    }

    public static String getNativeVendor(Object self) {
        return "standin";
    }

    public static int getNativeVersion(Object self) {
        return 1;
    }

    public static synchronized String getNativeLastError(Object self) {
        return lastError;
    }
}
