package stubshadows;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in (test side) for the Bluetooth security key: a BLE device named by its serial number,
 * with an address starting 8C:DE, offering service FEE9 (write characteristic d44bc439-...9600,
 * answers notified on ...9601) and the battery service. It reads the frames BleTsp writes
 * (0x42, length, xor, APDU), runs the APDUs that the key's jobs send (as libhbCommand-jni's
 * stand-in builds them: CLA 80, INS = command code, P1 P2, P3, data) and answers in frames
 * (0x52, length, payload); once a session key is set the payload is 01 + SM4(length, data, SW).
 * It holds a PIN (123456 at first; verified and changed through a challenge enciphered under the
 * PIN's key, 63Cx with the retries left on a wrong one), digests on request (SM2 preprocessing,
 * SHA-1, SHA-256, SM3) and signs the digest once its button is pressed (6Cxx with the seconds left
 * until then; see pressButton). Its keys, certificates and signatures are its own and real.
 * Written for this project.
 */
public final class StandInUkey {
    static final UUID SERVICE = UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("d44bc439-abfd-45a2-b575-925416129600");
    static final UUID NOTIFY = UUID.fromString("d44bc439-abfd-45a2-b575-925416129601");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The key in reach of the phone, if any. */
    static volatile StandInUkey current;

    public final String serial;
    final String address;
    volatile boolean present = true;
    /** Every APDU the key received, in hex (for tests). */
    public final List<String> received = new ArrayList<>();

    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic notifyChar;
    private ShadowUkeyGatt link;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int frameLength = -1;
    private byte[] sessionKey;
    private final KeyPair transport;
    private Thread announcer;

    private StandInUkey(String serial, String address) throws Exception {
        this.serial = serial;
        this.address = address;
        BluetoothGattService fee9 = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        fee9.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notifyChar = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        fee9.addCharacteristic(notifyChar);
        BluetoothGattService battery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        services.add(fee9);
        services.add(battery);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        transport = g.generateKeyPair();
        build();
    }

    /**
     * Switches a key on in reach of the phone: while the phone scans, the key is reported to its
     * scan callbacks under its serial number.
     */
    public static StandInUkey switchOn(String serial) throws Exception {
        StandInUkey key = new StandInUkey(serial, "8C:DE:52:00:00:01");
        current = key;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(key.address);
        shadowOf(device).setName(serial);
        key.announcer = new Thread(() -> {
            while (current == key) {
                try {
                    for (BluetoothAdapter.LeScanCallback cb
                        : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    cb.onLeScan(device, -50, new byte[0]);
                }
                    // A classic discovery (inquiry) finds the key too.
                    if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
                        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(
                                new android.content.Intent(BluetoothDevice.ACTION_FOUND)
                                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stand-in ukey");
        key.announcer.setDaemon(true);
        key.announcer.start();
        return key;
    }

    /** Takes the key out of reach. */
    public void switchOff() {
        present = false;
        if (current == this) {
            current = null;
        }
        announcer.interrupt();
    }

    List<BluetoothGattService> services() {
        return services;
    }

    synchronized void attach(ShadowUkeyGatt link, BluetoothGatt gatt) {
        this.link = link;
        sessionKey = null;
        frame.reset();
        frameLength = -1;
    }

    /** Whether a phone holds a GATT link to the key. */
    public synchronized boolean linked() {
        return link != null || rfcomm != null;
    }

    synchronized void detach() {
        link = null;
        sessionKey = null;
    }

    /** Where answers go while the phone holds an RFCOMM link to the key (null on GATT). */
    private volatile java.io.OutputStream rfcomm;

    /**
     * The phone's RFCOMM socket to the key (serial port profile): the same frames as on GATT come
     * in on the socket's output and the answers go back, whole, on its input, until the phone
     * closes the socket or the key is switched off; then the key's end closes too.
     */
    void serve(android.bluetooth.BluetoothSocket socket) {
        org.robolectric.shadows.ShadowBluetoothSocket s = shadowOf(socket);
        java.io.PipedInputStream in = s.getOutputStreamSink();
        java.io.OutputStream out = s.getInputStreamFeeder();
        synchronized (this) {
            rfcomm = out;
            sessionKey = null;
            frame.reset();
            frameLength = -1;
        }
        Thread t = new Thread(() -> {
            boolean opened = false;
            ByteArrayOutputStream piece = new ByteArrayOutputStream();
            try {
                while (present && rfcomm == out) {
                    if (socket.isConnected()) {
                        opened = true;
                    } else if (opened) {
                        break;
                    }
                    // What the phone writes in one go is taken as one piece.
                    while (in.available() > 0) {
                        byte[] b = new byte[in.available()];
                        piece.write(b, 0, in.read(b));
                        Thread.sleep(3);
                    }
                    if (piece.size() > 0) {
                        write(WRITE, piece.toByteArray());
                        piece.reset();
                    } else {
                        Thread.sleep(2);
                    }
                }
            } catch (java.io.IOException | InterruptedException e) {
                e.printStackTrace();
            }
            synchronized (StandInUkey.this) {
                if (rfcomm == out) {
                    rfcomm = null;
                    sessionKey = null;
                }
            }
            try {
                out.close();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }, "stand-in ukey rfcomm");
        t.setDaemon(true);
        t.start();
    }

    byte[] read(UUID characteristic) {
        return BATTERY_LEVEL.equals(characteristic) ? new byte[] {BATTERY} : new byte[0];
    }

    /** A written piece of a frame; a complete frame is run and answered. */
    void write(UUID characteristic, byte[] piece) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        byte[] apdu;
        synchronized (this) {
            if (frameLength < 0) {
                if (piece.length < 4 || piece[0] != 0x42) {
                    return;
                }
                frameLength = 4 + ((piece[1] & 0xFF) << 8) + (piece[2] & 0xFF);
            }
            frame.write(piece, 0, piece.length);
            if (frame.size() < frameLength) {
                return;
            }
            byte[] f = frame.toByteArray();
            frame.reset();
            frameLength = -1;
            apdu = Arrays.copyOfRange(f, 4, f.length);
            byte x = 0;
            for (byte b : apdu) {
                x ^= b;
            }
            if (x != f[3]) {
                answer(hex("6A80"));
                return;
            }
        }
        String hex = Hex.toHexString(apdu).toUpperCase();
        synchronized (received) {
            received.add(hex);
        }
        byte[] reply;
        try {
            reply = run(hex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = hex("6F00");
        }
        answer(reply);
        if (pendingKey != null) {
            sessionKey = pendingKey;
            pendingKey = null;
        }
    }

    private void answer(byte[] dataAndSw) {
        byte[] payload = dataAndSw;
        byte[] key = sessionKey;
        if (key != null) {
            int n = 2 + dataAndSw.length;
            byte[] plain = new byte[(n + 15) / 16 * 16];
            plain[0] = (byte) (dataAndSw.length >> 8);
            plain[1] = (byte) dataAndSw.length;
            System.arraycopy(dataAndSw, 0, plain, 2, dataAndSw.length);
            SM4Engine sm4 = new SM4Engine();
            sm4.init(true, new KeyParameter(key));
            payload = new byte[plain.length + 1];
            payload[0] = 1;
            for (int i = 0; i < plain.length; i += 16) {
                sm4.processBlock(plain, i, payload, 1 + i);
            }
        }
        byte[] out = new byte[3 + payload.length];
        out[0] = 0x52;
        out[1] = (byte) (payload.length >> 8);
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        java.io.OutputStream socketOut = rfcomm;
        if (socketOut != null) {
            try {
                socketOut.write(out);
                socketOut.flush();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            return;
        }
        new Thread(() -> {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            for (int i = 0; i < out.length; i += 20) {
                ShadowUkeyGatt l;
                synchronized (StandInUkey.this) {
                    l = link;
                }
                if (l == null) {
                    return;
                }
                l.notify(notifyChar, Arrays.copyOfRange(out, i, Math.min(out.length, i + 20)));
            }
        }, "stand-in ukey answer").start();
    }

    /** Runs one command APDU (hex); returns data and status word. */
    private byte[] run(String apdu) throws Exception {
        int ins = Integer.parseInt(apdu.substring(2, 4), 16);
        int p1p2 = Integer.parseInt(apdu.substring(4, 8), 16);
        int p3 = apdu.length() >= 10 ? Integer.parseInt(apdu.substring(8, 10), 16) : 0;
        byte[] data = hex(apdu.length() > 10 ? apdu.substring(10) : "");
        if (apdu.startsWith("0020")) {
            return isoVerify(data);
        }
        if (apdu.startsWith("00C0")) {
            return readMore(p3);
        }
        switch (ins) {
            case 0x00:
                return select(Integer.parseInt(apdu.substring(10, 14), 16));
            case 0x0D:
                return readBinary(p1p2, p3);
            case 0x15:
                return fileHeader();
            case 0x1A:
                return session(p1p2, p3, data);
            case 0x29:
                return concat(new byte[] {BATTERY}, hex("9000"));
            case 0x01:
                challenge = new byte[p3];
                new java.security.SecureRandom().nextBytes(challenge);
                return concat(challenge, hex("9000"));
            case 0x03:
                return readMore(p3);
            case 0x06:
                return verifyPin(data);
            case 0x0A:
                return changePin(data);
            case 0x0E:
                return sm2Preprocess(data);
            case 0x0F:
                return digestInit(p1p2 >> 8);
            case 0x10:
            case 0x11:
                return digestUpdate(ins == 0x11, data);
            case 0x12:
                return hex("9000");
            case 0x16:
                return deviceInfo();
            case 0x28:
                return sign();
            case 0x2D:
                return pinState();
            case 0x5E:
                return reloadPin(p3, data);
            case 0x14:
            case 0x21:
            case 0x23:
            case 0x25:
            case 0x2B:
            case 0x2C:
            case 0x34:
            case 0xC0:
            case 0xC8:
                return certInstall(ins, p1p2, p3, data);
            case 0xD0:
                return pboc(data);
            default:
                return hex("6D00");
        }
    }

    /** INS 1A: session set-up: P3 00 asks for it, 87 reads the transport key, P1 01 P3 80 sets the session key. */
    private byte[] session(int p1p2, int p3, byte[] data) throws Exception {
        if (p1p2 == 0 && p3 == 0x00) {
            return hex("019000");
        }
        if (p1p2 == 0 && p3 == 0x87) {
            byte[] n = unsigned(((RSAPublicKey) transport.getPublic()).getModulus(), 128);
            return concat(hex("8180"), n, hex("9000"));
        }
        if (p1p2 == 1 && p3 == 0x80 && data.length == 128) {
            BigInteger c = new BigInteger(1, data);
            RSAPrivateKey k = (RSAPrivateKey) transport.getPrivate();
            byte[] block = unsigned(c.modPow(k.getPrivateExponent(), k.getModulus()), 128);
            byte[] random = Arrays.copyOfRange(block, 112, 128);
            // The answer to this command goes out in plain; later answers use the new key.
            pendingKey = random;
            return hex("9000");
        }
        return hex("6A86");
    }

    private byte[] pendingKey;

    /** The PIN's key: the PIN as hex text, F-padded to 16 bytes (two-key triple DES). */
    private byte[] pinKey = pinKey("123456");
    private int retries = MAX_RETRIES;
    static final int MAX_RETRIES = 6;
    private boolean pinVerified;
    private byte[] challenge;
    /** Answer data held for the read-more command (INS 03). */
    private byte[] pending;
    private java.security.MessageDigest digest;
    private int digestMethod;
    private byte[] hash;
    /** A signature made but held until the button is pressed; when the wait began. */
    private byte[] heldSignature;
    private long waitStart;
    private volatile boolean pressed;
    static final int BUTTON_SECONDS = 30;

    static byte[] pinKey(String pin) {
        StringBuilder sb = new StringBuilder(Hex.toHexString(pin.getBytes(java.nio.charset.StandardCharsets.US_ASCII)));
        while (sb.length() < 32) {
            sb.append('F');
        }
        return hex(sb.toString());
    }

    /** The user presses the key's button (confirms the signature shown on the key). */
    public void pressButton() {
        pressed = true;
    }

    /** The PIN currently set on the key (for tests). */
    public boolean hasPin(String pin) {
        return Arrays.equals(pinKey, pinKey(pin));
    }

    private byte[] readMore(int length) {
        if (pending == null || length > pending.length) {
            return hex("6700");
        }
        byte[] out = Arrays.copyOf(pending, length);
        byte[] rest = Arrays.copyOfRange(pending, length, pending.length);
        // What is left waits for the next read (61 and its length; 00 for 256 bytes).
        pending = rest.length == 0 ? null : rest;
        return concat(out, rest.length == 0 ? hex("9000") : new byte[] {0x61, (byte) rest.length});
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(mode, new javax.crypto.spec.SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }

    /** The challenge (80-padded) enciphered under the PIN's key proves the PIN. */
    private byte[] checkPin(byte[] proof) throws Exception {
        if (retries == 0) {
            return hex("6983");
        }
        byte[] plain = des(javax.crypto.Cipher.DECRYPT_MODE, pinKey, proof);
        byte[] c = challenge;
        challenge = null;
        if (c != null && !Arrays.equals(Arrays.copyOf(plain, 8), c)) {
            plain = des(javax.crypto.Cipher.DECRYPT_MODE, halfPinKey(), proof);
        }
        return counted(c != null && Arrays.equals(Arrays.copyOf(plain, 8), c));
    }

    /** Counts a PIN check: a right PIN restores the retries (null), a wrong one uses one up (its refusal). */
    private byte[] counted(boolean right) {
        if (right) {
            retries = MAX_RETRIES;
            return null;
        }
        retries--;
        pinVerified = false;
        return retries == 0 ? hex("6983") : new byte[] {0x63, (byte) (0xC0 | retries)};
    }

    /** INS 06: verify the PIN. */
    private byte[] verifyPin(byte[] data) throws Exception {
        byte[] refused = checkPin(data);
        pinVerified = refused == null;
        return refused == null ? hex("9000") : refused;
    }

    /** INS 0A: change the PIN: the old PIN's proof, then the new PIN's key under the old one. */
    private byte[] changePin(byte[] data) throws Exception {
        byte[] refused = checkPin(Arrays.copyOf(data, 16));
        if (refused != null) {
            return refused;
        }
        pinKey = Arrays.copyOf(des(javax.crypto.Cipher.DECRYPT_MODE, pinKey, Arrays.copyOfRange(data, 16, data.length)), 16);
        pinChanged = true;
        return hex("9000");
    }

    /** Whether the PIN was changed since it was last set by a reload (the initial PIN). */
    private boolean pinChanged = true;

    /**
     * PIN state, handed out by get response: the first byte holds the tries a PIN starts with (high
     * four bits) and those left (low four bits); bit 7 of the second byte tells that the PIN is no
     * longer the initial one.
     */
    private byte[] pinState() {
        pending = new byte[] {(byte) (MAX_RETRIES << 4 | retries), (byte) (pinChanged ? 0x80 : 0)};
        return hex("6102");
    }

    /** ISO VERIFY (00 20): without data it asks for the PIN state; with data it checks the PIN in plain. */
    private byte[] isoVerify(byte[] pin) {
        if (pin.length == 0) {
            return pinState();
        }
        if (retries == 0) {
            return hex("6983");
        }
        byte[] refused = counted(hasPin(new String(pin, java.nio.charset.StandardCharsets.US_ASCII)));
        pinVerified = refused == null;
        return refused == null ? hex("9000") : refused;
    }

    /** 80 5E: reload the PIN: the new PIN, then the first four bytes of its DES CBC-MAC under the reload key. */
    private byte[] reloadPin(int p3, byte[] data) throws Exception {
        if (p3 < 5 || data.length < p3) {
            return hex("6700");
        }
        byte[] pin = Arrays.copyOf(data, p3 - 4);
        byte[] key = hex("48425F52656C6F61");
        byte[] mask = hex("645F557365725F5F");
        for (int i = 0; i < 8; i++) {
            key[i] ^= mask[i];
        }
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/CBC/NoPadding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DES"),
                new javax.crypto.spec.IvParameterSpec(new byte[8]));
        byte[] padded = Arrays.copyOf(concat(pin, new byte[] {(byte) 0x80}), (pin.length + 8) / 8 * 8);
        byte[] mac = c.doFinal(padded);
        if (!Arrays.equals(Arrays.copyOfRange(mac, mac.length - 8, mac.length - 4), Arrays.copyOfRange(data, p3 - 4, p3))) {
            return hex("6988");
        }
        pinKey = pinKey(new String(pin, java.nio.charset.StandardCharsets.US_ASCII));
        retries = MAX_RETRIES;
        pinVerified = false;
        pinChanged = false;
        return hex("9000");
    }

    /** INS 0E: SM2 preprocessing: Z of the user id and the SM2 key, handed out by read-more. */
    private byte[] sm2Preprocess(byte[] id) {
        org.bouncycastle.asn1.x9.X9ECParameters p = org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
        org.bouncycastle.math.ec.ECPoint q = ((org.bouncycastle.jce.interfaces.ECPublicKey) signingKey(true).getPublic()).getQ().normalize();
        org.bouncycastle.crypto.digests.SM3Digest d = new org.bouncycastle.crypto.digests.SM3Digest();
        int bits = id.length * 8;
        d.update((byte) (bits >> 8));
        d.update((byte) bits);
        d.update(id, 0, id.length);
        for (java.math.BigInteger v : new java.math.BigInteger[] {p.getCurve().getA().toBigInteger(),
                p.getCurve().getB().toBigInteger(), p.getG().getAffineXCoord().toBigInteger(),
                p.getG().getAffineYCoord().toBigInteger(), q.getAffineXCoord().toBigInteger(),
                q.getAffineYCoord().toBigInteger()}) {
            d.update(unsigned(v, 32), 0, 32);
        }
        pending = new byte[32];
        d.doFinal(pending, 0);
        return hex("6120");
    }

    /** INS 0F: start a digest; P1 00 SHA-1, 10 SHA-256, 40 SM3. */
    private byte[] digestInit(int method) throws Exception {
        digestMethod = method;
        digest = method == 0x40 ? java.security.MessageDigest.getInstance("SM3", new org.bouncycastle.jce.provider.BouncyCastleProvider())
                : java.security.MessageDigest.getInstance(method == 0x10 ? "SHA-256" : "SHA-1");
        hash = null;
        return hex("9000");
    }

    /** INS 10 (a block) and 11 (the last part; answers the digest). */
    private byte[] digestUpdate(boolean last, byte[] data) {
        if (digest == null) {
            return hex("6985");
        }
        digest.update(data);
        if (!last) {
            return hex("9000");
        }
        hash = digest.digest();
        digest = null;
        return concat(hash, hex("9000"));
    }

    /** INS 16: device information: tagged fields, the fifth holding six bytes and the serial number. */
    private byte[] deviceInfo() {
        byte[] sn = serial.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] fifth = concat(new byte[] {0x05, (byte) (6 + sn.length)}, new byte[6], sn);
        return concat(hex("01020100" + "02020100" + "03" + "04" + "48420001" + "0404" + "00000001"), fifth, hex("9000"));
    }

    /**
     * INS 28: sign the last digest with the key it was made for (SM3: the SM2 key, else the RSA
     * key; each the one whose key file its container names). The signature, bytes in reverse
     * order, is given only after the button is pressed; until then 6C with the seconds left.
     */
    private byte[] sign() throws Exception {
        if (heldSignature == null) {
            if (!pinVerified) {
                return hex("6982");
            }
            if (hash == null) {
                return hex("6985");
            }
            KeyPair k = signingKey(digestMethod == 0x40);
            if (k == null) {
                return hex("6A88");
            }
            heldSignature = digestMethod == 0x40 ? sm2Sign(k, hash) : rsaSign(k, hash);
            hash = null;
            pinVerified = false;
            pressed = false;
            waitStart = System.currentTimeMillis();
        }
        int left = BUTTON_SECONDS - (int) ((System.currentTimeMillis() - waitStart) / 1000);
        if (!pressed) {
            if (left <= 0) {
                heldSignature = null;
                return hex("6985");
            }
            return new byte[] {0x6C, (byte) left};
        }
        byte[] sig = heldSignature;
        heldSignature = null;
        byte[] reversed = new byte[sig.length];
        for (int i = 0; i < sig.length; i++) {
            reversed[i] = sig[sig.length - 1 - i];
        }
        return concat(reversed, hex("9000"));
    }

    /** The key pair of the first container of the kind (size code 0F: SM2, else RSA), by the key file it names. */
    private KeyPair signingKey(boolean sm2) {
        byte[] c = files.get(0x0002);
        for (int o = 0; c != null && o + 76 <= c.length; o += 76) {
            if (c[o] != (byte) 0xFF && (c[o + 68] == 0x0F) == sm2) {
                return madeKeys.get(c[o + 64] & 0xFF);
            }
        }
        return null;
    }

    private byte[] sm2Sign(KeyPair key, byte[] e) {
        org.bouncycastle.asn1.x9.X9ECParameters p = org.bouncycastle.asn1.gm.GMNamedCurves.getByName("sm2p256v1");
        BigInteger n = p.getN();
        BigInteger d = ((org.bouncycastle.jce.interfaces.ECPrivateKey) key.getPrivate()).getD();
        BigInteger ev = new BigInteger(1, e);
        java.security.SecureRandom rnd = new java.security.SecureRandom();
        while (true) {
            BigInteger k = new BigInteger(256, rnd).mod(n);
            if (k.signum() == 0) {
                continue;
            }
            BigInteger x1 = p.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = ev.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                return concat(unsigned(r, 32), unsigned(s, 32));
            }
        }
    }

    private byte[] rsaSign(KeyPair key, byte[] h) throws Exception {
        String oid = h.length == 20 ? "1.3.14.3.2.26" : "2.16.840.1.101.3.4.2.1";
        byte[] info = new org.bouncycastle.asn1.x509.DigestInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid), org.bouncycastle.asn1.DERNull.INSTANCE), h).getEncoded();
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, key.getPrivate());
        return c.doFinal(info);
    }

    static final byte BATTERY = 90;
    static final int RSA_CERT = 0x11;
    static final int SM2_CERT = 0x12;

    /**
     * The key's files: application DF ADF1 with EF 0001 (project record: project id at bytes
     * 5..20), EF 0002 (containers, 76 bytes each: name, then private key file, reference 0,
     * certificate file, public key file, size code, and the same for the encryption key) and the certificate files (two
     * length bytes, then the DER).
     */
    private final java.util.Map<Integer, byte[]> files = new java.util.HashMap<>();
    private byte[] selected;
    private int selectedId;
    public KeyPair rsaKey;
    public KeyPair sm2Key;
    public java.security.cert.X509Certificate rsaCert;
    public java.security.cert.X509Certificate sm2Cert;

    private void build() {
        byte[] project = new byte[0x4C];
        byte[] id = "CCFCCB-BOHLD-HB".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(id, 0, project, 5, id.length);
        files.put(0xADF1, new byte[0]);
        files.put(0x0001, project);
        files.put(0x00EF, new byte[0]);
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsaKey = g.generateKeyPair();
            KeyPairGenerator e = KeyPairGenerator.getInstance("EC", new org.bouncycastle.jce.provider.BouncyCastleProvider());
            e.initialize(new java.security.spec.ECGenParameterSpec("sm2p256v1"));
            sm2Key = e.generateKeyPair();
            rsaCert = certificate(rsaKey, "SHA256withRSA", BigInteger.valueOf(0x1234), "RSA");
            sm2Cert = certificate(sm2Key, "SM3withSM2", BigInteger.valueOf(0x5678), "SM2");
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        byte[] containers = new byte[6 * 76];
        Arrays.fill(containers, (byte) 0xFF);
        container(containers, 0, "RSA", 0x41, RSA_CERT, 0x80);
        container(containers, 1, "SM2", 0x43, SM2_CERT, 0x0F);
        files.put(0x0002, containers);
        for (int keyFile = 0x41; keyFile <= 0x44; keyFile++) {
            // The key files of rsaKey and sm2Key (their contents stay inside the key).
            files.put(keyFile, new byte[0]);
        }
        madeKeys.put(0x41, rsaKey);
        madeKeys.put(0x43, sm2Key);
        files.put(RSA_CERT, certFile(rsaCert));
        files.put(SM2_CERT, certFile(sm2Cert));
    }

    private static void container(byte[] file, int index, String name, int keyFile, int certFile, int size) {
        int o = index * 76;
        Arrays.fill(file, o, o + 64, (byte) 0);
        byte[] n = name.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, file, o, n.length);
        byte[] info = {(byte) keyFile, 0, (byte) certFile, (byte) (keyFile + 1), (byte) size, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(info, 0, file, o + 64, 12);
    }

    private static byte[] certFile(java.security.cert.X509Certificate cert) {
        try {
            byte[] der = cert.getEncoded();
            return concat(new byte[] {(byte) (der.length >> 8), (byte) der.length}, der);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A certificate for the key pair, issued by the key's own name and signed by itself. */
    private java.security.cert.X509Certificate certificate(KeyPair pair, String algorithm, BigInteger number,
            String use) throws Exception {
        org.bouncycastle.asn1.x500.X500Name name = new org.bouncycastle.asn1.x500.X500Name(
                "CN=" + serial + " " + use + ",O=Stand-in Bank,C=CN");
        org.bouncycastle.asn1.x509.AlgorithmIdentifier alg = algorithm.endsWith("RSA")
                ? new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), org.bouncycastle.asn1.DERNull.INSTANCE)
                : new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.156.10197.1.501"));
        org.bouncycastle.asn1.x509.V3TBSCertificateGenerator tbs = new org.bouncycastle.asn1.x509.V3TBSCertificateGenerator();
        tbs.setSerialNumber(new org.bouncycastle.asn1.ASN1Integer(number));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new org.bouncycastle.asn1.x509.Time(new java.util.Date(System.currentTimeMillis() + 365L * 86400000L)));
        tbs.setSignature(alg);
        tbs.setSubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        org.bouncycastle.asn1.x509.TBSCertificate t = tbs.generateTBSCertificate();
        java.security.Signature sig = java.security.Signature.getInstance(algorithm, new org.bouncycastle.jce.provider.BouncyCastleProvider());
        sig.initSign(pair.getPrivate());
        sig.update(t.getEncoded());
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        v.add(t);
        v.add(alg);
        v.add(new org.bouncycastle.asn1.DERBitString(sig.sign()));
        byte[] der = new org.bouncycastle.asn1.DERSequence(v).getEncoded();
        return (java.security.cert.X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.ByteArrayInputStream(der));
    }

    /** INS 15: the selected file's 10-byte header: id, status, length, then zeros. */
    private byte[] fileHeader() {
        if (selected == null) {
            return hex("6986");
        }
        byte[] h = {(byte) (selectedId >> 8), (byte) selectedId, 0, 0, (byte) (selected.length >> 8),
                (byte) selected.length, 0, 0, 0, 0};
        return concat(h, hex("9000"));
    }

    /** INS 00: select the file named by the two data bytes. */
    private byte[] select(int fid) {
        byte[] f = files.get(fid);
        if (f == null) {
            return hex("6A82");
        }
        selected = f;
        selectedId = fid;
        return hex("9000");
    }

    /** INS 0D: read P3 bytes of the selected file from offset P1 P2. */
    private byte[] readBinary(int offset, int length) {
        if (selected == null) {
            return hex("6986");
        }
        if (offset + length > selected.length) {
            return hex("6B00");
        }
        return concat(Arrays.copyOfRange(selected, offset, offset + length), hex("9000"));
    }

    // ---- Certificate download: key pairs made on the key, files made and written, private-key
    // operations (CertDownloader's commands). ----

    /** The key's private keys by key file id: its own (41 RSA, 43 SM2) and those made on it. */
    private final java.util.Map<Integer, KeyPair> madeKeys = new java.util.HashMap<>();

    {
        // EF 0004: the next free file id (two bytes); EF 0030: the public key file a new pair goes to.
        files.put(0x0004, new byte[2]);
        files.put(0x0030, new byte[263]);
    }

    /** The PIN's other key form (initial-PIN mode 04): the first half of the PIN's key, as hex text. */
    private byte[] halfPinKey() {
        return Hex.toHexString(Arrays.copyOf(pinKey, 8)).toUpperCase().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * Takes the key back to before its first RSA certificate (for tests): its RSA container, key
     * files, key pair and certificate are gone.
     */
    public void dropRsaCertificate() {
        Arrays.fill(files.get(0x0002), 0, 76, (byte) 0xFF);
        for (int f : new int[] {0x41, 0x42, RSA_CERT}) {
            files.remove(f);
            madeKeys.remove(f);
        }
    }

    /** The key pair made on the key under the given private key file id (for tests). */
    public KeyPair madeKey(int keyFileId) {
        return madeKeys.get(keyFileId);
    }

    /** A file's contents (for tests), or null. */
    public byte[] file(int fid) {
        return files.get(fid);
    }

    private byte[] certInstall(int ins, int p1p2, int p3, byte[] data) throws Exception {
        switch (ins) {
            case 0x23: {
                // Delete the file (or key) P3.
                madeKeys.remove(p3);
                return files.remove(p3) != null ? hex("9000") : hex("6A82");
            }
            case 0x2B: {
                // Create file: type, id (2), size (2), access bytes.
                int fid = ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
                int size = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                files.put(fid, new byte[size]);
                return hex("9000");
            }
            case 0x21: {
                // Update binary of the selected file at offset P1 P2.
                if (selected == null) {
                    return hex("6986");
                }
                if (p1p2 + data.length > selected.length) {
                    return hex("6B00");
                }
                System.arraycopy(data, 0, selected, p1p2, data.length);
                return hex("9000");
            }
            case 0x2C: {
                // Key pair: P1 P2 private key id; P3 03 makes one (data: algorithm, public key file),
                // P3 00 updates the private key's attributes.
                if (p3 != 3) {
                    return madeKeys.containsKey(p1p2) ? hex("9000") : hex("6A88");
                }
                int alg = data[0] & 0xFF;
                byte[] pubFile = files.get(((data[1] & 0xFF) << 8) | (data[2] & 0xFF));
                if (pubFile == null) {
                    return hex("6A82");
                }
                byte[] pub;
                KeyPair pair;
                if (alg == 0x83) {
                    KeyPairGenerator e = KeyPairGenerator.getInstance("EC", new org.bouncycastle.jce.provider.BouncyCastleProvider());
                    e.initialize(new java.security.spec.ECGenParameterSpec("sm2p256v1"));
                    pair = e.generateKeyPair();
                    pub = ((org.bouncycastle.jce.interfaces.ECPublicKey) pair.getPublic()).getQ().getEncoded(false);
                } else {
                    int bits = alg == 0x80 ? 1024 : 2048;
                    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                    g.initialize(bits);
                    pair = g.generateKeyPair();
                    RSAPublicKey k = (RSAPublicKey) pair.getPublic();
                    // Modulus and exponent, each after two length bytes.
                    pub = concat(new byte[] {(byte) (bits / 8 >> 8), (byte) (bits / 8)}, unsigned(k.getModulus(), bits / 8),
                            hex("0003"), unsigned(k.getPublicExponent(), 3));
                }
                if (pub.length > pubFile.length) {
                    return hex("6A84");
                }
                System.arraycopy(pub, 0, pubFile, 0, pub.length);
                madeKeys.put(p1p2, pair);
                return hex("9000");
            }
            case 0x14:
                // Private key operation (raw RSA) with the key made under P1 P2, after the PIN.
                return privateKeyOperation(p1p2, data);
            case 0x25: {
                // The same for a 2048-bit key in three parts: P1 P2 0200 names the key in P3, 0300
                // and 0302 bring the two halves of the data; the 256-byte result is read in two.
                if (p1p2 == 0x0200) {
                    longKeyId = p3;
                    longData.reset();
                    return madeKeys.containsKey(p3) ? hex("9000") : hex("6A88");
                }
                if (longKeyId < 0 || (p1p2 != 0x0300 && p1p2 != 0x0302)) {
                    return hex("6985");
                }
                longData.write(data, 0, data.length);
                if (p1p2 == 0x0300) {
                    return hex("9000");
                }
                byte[] r = privateKeyOperation(longKeyId, longData.toByteArray());
                longKeyId = -1;
                if (r.length == 2) {
                    return r;
                }
                pending = Arrays.copyOf(r, r.length - 2);
                return new byte[] {0x61, (byte) pending.length};
            }
            case 0x34:
                // Security state: 01 once the PIN is verified.
                return concat(new byte[] {(byte) (pinVerified ? 1 : 0)}, hex("9000"));
            default:
                // C0 (key pair usage set-up) and C8 (text shown on the key's screen).
                return hex("9000");
        }
    }

    /** The key named in the first part of a three-part private key operation, and the parts so far. */
    private int longKeyId = -1;
    private final ByteArrayOutputStream longData = new ByteArrayOutputStream();

    /** Raw RSA with the key's private key under the given id, after the PIN: the result and 9000. */
    private byte[] privateKeyOperation(int keyId, byte[] data) {
        KeyPair pair = madeKeys.get(keyId);
        if (pair == null || !(pair.getPrivate() instanceof RSAPrivateKey)) {
            return hex("6A88");
        }
        if (!pinVerified) {
            return hex("6982");
        }
        RSAPrivateKey k = (RSAPrivateKey) pair.getPrivate();
        int n = (k.getModulus().bitLength() + 7) / 8;
        return concat(unsigned(new BigInteger(1, data).modPow(k.getPrivateExponent(), k.getModulus()), n), hex("9000"));
    }

    /** The bank's stand-in issuer (test side): a certificate for a public key read from the key. */
    public byte[] issue(byte[] publicKeyFile) throws Exception {
        int n = ((publicKeyFile[0] & 0xFF) << 8) | (publicKeyFile[1] & 0xFF);
        BigInteger modulus = new BigInteger(1, Arrays.copyOfRange(publicKeyFile, 2, 2 + n));
        BigInteger exponent = new BigInteger(1, Arrays.copyOfRange(publicKeyFile, 4 + n, 7 + n));
        java.security.PublicKey pub = java.security.KeyFactory.getInstance("RSA")
                .generatePublic(new java.security.spec.RSAPublicKeySpec(modulus, exponent));
        return certificate(new KeyPair(pub, rsaKey.getPrivate()), "SHA256withRSA", BigInteger.valueOf(0x9ABC), "Issued")
                .getEncoded();
    }

    // ---- E-cash (PBOC) application behind the envelope command 00 D0 (tag 01: the card APDU). ----

    static final String ECASH_AID = "A000000333010106";
    public static final String PAN = "6217000012345678901";
    /** The e-cash balance in cents (kept by the key; issuer scripts set it) and its log (newest first). */
    private long balance = 12345;
    private final List<String> ecashLog = new ArrayList<>();
    private boolean ecashSelected;
    /**
     * The card's transaction: AIP, AFL (SFI 2 records 1-2), CDOL1 and CDOL2 (in record 2), its own
     * triple-DES application key, the ATC, and the state between GPO, the two GENERATE ACs and the
     * issuer's EXTERNAL AUTHENTICATE (ARQC outstanding, issuer authentication passed or failed).
     */
    static final String AIP = "7C00";
    static final String AFL = "10010201";
    static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F37049F21039F4E14";
    static final String CDOL2 = "8A029F3704";
    private final byte[] acKey = new byte[16];
    private int atc = 0x0010;
    private String cdol1Data;
    private String arqc;
    private Boolean issuerAuthenticated;

    {
        new java.security.SecureRandom().nextBytes(acKey);
    }

    /** The e-cash balance in cents (for tests). */
    public long balance() {
        return balance;
    }

    /** Envelope: data is tag 01, length, card APDU (then Le); the card's answer goes back under tag 01. */
    private byte[] pboc(byte[] data) throws Exception {
        int n = data[1] & 0xFF;
        int o = 2;
        if (n == 0x81) {
            n = data[2] & 0xFF;
            o = 3;
        }
        String r = Hex.toHexString(card(Arrays.copyOfRange(data, o, o + n))).toUpperCase();
        return concat(hex(tlv("01", r)), hex("9000"));
    }

    private static String tlv(String tag, String value) {
        int n = value.length() / 2;
        return tag + (n > 127 ? "81" : "") + String.format("%02X", n) + value;
    }

    /** The e-cash application's answer (data and status word) to one card APDU. */
    private byte[] card(byte[] apdu) {
        String a = Hex.toHexString(apdu).toUpperCase();
        String head = a.substring(0, 4);
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        String body = apdu.length > 5 ? a.substring(10, 10 + 2 * (apdu[4] & 0xFF)) : "";
        switch (head) {
            case "00A4": {
                // SELECT by name: the payment directory (1PAY), its list of applications (2PAY), or the e-cash application.
                String name = new String(hex(body), java.nio.charset.StandardCharsets.ISO_8859_1);
                if ("1PAY.SYS.DDF01".equals(name)) {
                    ecashSelected = false;
                    return hex(tlv("6F", tlv("84", body) + tlv("A5", tlv("88", "01"))) + "9000");
                }
                if ("2PAY.SYS.DDF01".equals(name)) {
                    ecashSelected = false;
                    return hex(tlv("6F", tlv("84", body) + tlv("A5", tlv("BF0C", tlv("61", tlv("4F", ECASH_AID)
                            + tlv("87", "01"))))) + "9000");
                }
                if (ECASH_AID.equals(body)) {
                    ecashSelected = true;
                    return hex(tlv("6F", tlv("84", body) + tlv("A5", tlv("50", Hex.toHexString("ECASH".getBytes())))) + "9000");
                }
                return hex("6A82");
            }
            case "00B2": {
                // READ RECORD: P2 is SFI << 3 | 4. SFI 1 the directory, 2 the card's data, 11 the log.
                int sfi = p2 >> 3;
                if (sfi == 1 && p1 == 1) {
                    return hex(tlv("70", tlv("61", tlv("4F", ECASH_AID))) + "9000");
                }
                if (sfi == 2 && p1 == 1 && ecashSelected) {
                    return hex(tlv("70", tlv("5A", PAN + "F") + tlv("5F24", "301231")) + "9000");
                }
                if (sfi == 2 && p1 == 2 && ecashSelected) {
                    return hex(tlv("70", tlv("57", PAN + "D3012220" + "0000000000F") + tlv("8C", CDOL1)
                            + tlv("8D", CDOL2)) + "9000");
                }
                if (sfi == 11 && ecashSelected) {
                    return p1 >= 1 && p1 <= ecashLog.size() ? hex(ecashLog.get(p1 - 1) + "9000") : hex("6A83");
                }
                return hex("6A83");
            }
            case "80CA":
                // GET DATA: 9F79 balance, 9F77 balance limit, 9F4F log format.
                if (!ecashSelected) {
                    return hex("6985");
                }
                if (p1 == 0x9F && p2 == 0x79) {
                    return hex(tlv("9F79", String.format("%012d", balance)) + "9000");
                }
                if (p1 == 0x9F && p2 == 0x77) {
                    return hex(tlv("9F77", "000000100000") + "9000");
                }
                if (p1 == 0x9F && p2 == 0x4F) {
                    return hex(tlv("9F4F", "9A039F21039F02069F03069F1A025F2A029C01") + "9000");
                }
                return hex("6A88");
            case "04DA": {
                // Issuer script PUT DATA 9F79: the new balance, then the script's MAC (see scriptMac); logged.
                if (!ecashSelected || p1 != 0x9F || p2 != 0x79 || body.length() != 20) {
                    return hex("6A80");
                }
                if (!body.substring(12).equals(scriptMac(a.substring(0, 22)))) {
                    return hex("6988");
                }
                long now = Long.parseLong(body.substring(0, 12));
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyMMddHHmmss");
                String stamp = f.format(new java.util.Date());
                ecashLog.add(0, stamp.substring(0, 6) + stamp.substring(6) + String.format("%012d", Math.abs(now - balance))
                        + "000000000000" + "0156" + "0156" + (now >= balance ? "63" : "00"));
                balance = now;
                return hex("9000");
            }
            case "80A8":
                // GET PROCESSING OPTIONS (no PDOL: empty 83): a new transaction; AIP and AFL (format 1).
                if (!ecashSelected) {
                    return hex("6985");
                }
                if (!"8300".equals(body)) {
                    return hex("6700");
                }
                cdol1Data = null;
                arqc = null;
                issuerAuthenticated = null;
                return hex(tlv("80", AIP + AFL) + "9000");
            case "80AE":
                return generateAc(p1, body);
            case "0082": {
                // EXTERNAL AUTHENTICATE: ARPC (8) and ARC (2), once, after an ARQC.
                if (arqc == null || issuerAuthenticated != null) {
                    return hex("6985");
                }
                if (body.length() != 20) {
                    return hex("6700");
                }
                issuerAuthenticated = body.substring(0, 16).equals(arpc(arqc, body.substring(16), atc));
                return hex(issuerAuthenticated ? "9000" : "6300");
            }
            default:
                return hex("6D00");
        }
    }

    /**
     * GENERATE AC (P1: 80 ARQC, 40 TC, 00 AAC) with the CDOL1 data first (ARQC, or AAC when asked),
     * then with the CDOL2 data (TC only when asked, the ARC is 3030 and the issuer authenticated;
     * else AAC). Answer in format 1: CID, ATC, cryptogram, issuer application data (CVR at 3).
     */
    private byte[] generateAc(int p1, String body) {
        String cid;
        int cvr;
        if (arqc == null && cdol1Data == null) {
            if (body.length() != 2 * cdolLength(CDOL1)) {
                return hex("6700");
            }
            atc++;
            cdol1Data = body.substring(0, 58);
            cid = (p1 & 0xC0) == 0 ? "00" : "80";
            cvr = "80".equals(cid) ? 0xA0 : 0x80;
        } else if (arqc != null) {
            if (body.length() != 2 * cdolLength(CDOL2)) {
                return hex("6700");
            }
            boolean tc = (p1 & 0xC0) == 0x40 && body.startsWith("3030") && Boolean.TRUE.equals(issuerAuthenticated);
            cid = tc ? "40" : "00";
            cvr = (tc ? 0x60 : 0x20) | (Boolean.FALSE.equals(issuerAuthenticated) ? 0x08 : 0);
        } else {
            return hex("6985");
        }
        String atcHex = String.format("%04X", atc);
        String cvrHex = String.format("03%02X0000", cvr);
        String ac = cryptogram(cdol1Data + ("80".equals(cid) ? "" : body) + AIP + atcHex + cvrHex, atc);
        arqc = "80".equals(cid) ? ac : null;
        return hex(tlv("80", cid + atcHex + ac + "070101" + cvrHex + "01" + "0A01000000000000000000") + "9000");
    }

    private static int cdolLength(String dol) {
        int n = 0;
        for (int i = 0; i < dol.length(); ) {
            i += (Integer.parseInt(dol.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            n += Integer.parseInt(dol.substring(i, i + 2), 16);
            i += 2;
        }
        return n;
    }

    /** Session key for an ATC: the application key enciphers 000000000000 ATC and its complement. */
    private byte[] acSessionKey(int atc) {
        byte[] k = new byte[16];
        for (int half = 0; half < 2; half++) {
            byte[] in = new byte[8];
            int v = half == 0 ? atc : atc ^ 0xFFFF;
            in[6] = (byte) (v >> 8);
            in[7] = (byte) v;
            org.bouncycastle.crypto.engines.DESedeEngine e = new org.bouncycastle.crypto.engines.DESedeEngine();
            e.init(true, new KeyParameter(acKey));
            e.processBlock(in, 0, k, half * 8);
        }
        return k;
    }

    /** Application cryptogram: retail MAC (ISO 9797-1 algorithm 3, padding 80 00..) under the session key. */
    private String cryptogram(String dataHex, int atc) {
        org.bouncycastle.crypto.macs.ISO9797Alg3Mac mac = new org.bouncycastle.crypto.macs.ISO9797Alg3Mac(
                new org.bouncycastle.crypto.engines.DESEngine(), new org.bouncycastle.crypto.paddings.ISO7816d4Padding());
        mac.init(new KeyParameter(acSessionKey(atc)));
        byte[] d = hex(dataHex);
        mac.update(d, 0, d.length);
        byte[] out = new byte[8];
        mac.doFinal(out, 0);
        return Hex.toHexString(out).toUpperCase();
    }

    /**
     * The card issuer's stand-in (test side) and the card alike: an issuer script command's MAC,
     * the first four bytes of the retail MAC under the session key for the card's ATC over the
     * command (CLA INS P1 P2 Lc, the Lc counting the MAC), the ATC and the command's data.
     */
    public String scriptMac(String commandWithoutMac) {
        return cryptogram(commandWithoutMac.substring(0, 10) + String.format("%04X", atc) + commandWithoutMac.substring(10), atc)
                .substring(0, 8);
    }

    /** ARPC: the session key enciphers the ARQC XOR (ARC 000000000000). */
    private String arpc(String arqcHex, String arcHex, int atc) {
        byte[] in = hex(arqcHex);
        byte[] arc = hex(arcHex);
        in[0] ^= arc[0];
        in[1] ^= arc[1];
        org.bouncycastle.crypto.engines.DESedeEngine e = new org.bouncycastle.crypto.engines.DESedeEngine();
        e.init(true, new KeyParameter(acSessionKey(atc)));
        byte[] out = new byte[8];
        e.processBlock(in, 0, out, 0);
        return Hex.toHexString(out).toUpperCase();
    }

    /**
     * The card issuer's stand-in (test side): checks the ARQC in the transaction's data (tags as the
     * terminal sends them: 9F02 9F03 9F1A 95 5F2A 9A 9C 9F37 82 9F36 9F10 9F26) with the card's key
     * and answers the ARPC for the given ARC, or null when the ARQC does not verify.
     */
    public String arpc(java.util.Map<?, ?> tags, String arc) {
        int atc = Integer.parseInt((String) tags.get("9F36"), 16);
        String data = "";
        for (String t : new String[] {"9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36"}) {
            data += tags.get(t);
        }
        data += ((String) tags.get("9F10")).substring(6, 14);
        if (!"80".equals(tags.get("9F27")) || !cryptogram(data, atc).equals(tags.get("9F26"))) {
            return null;
        }
        return arpc((String) tags.get("9F26"), arc, atc);
    }

    static byte[] unsigned(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[len];
        int n = Math.min(b.length, len);
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }

    static byte[] hex(String s) {
        return Hex.decode(s);
    }
}
