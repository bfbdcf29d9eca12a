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
 * Its keys, certificates and signatures are its own and real. Written for this project.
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
        return link != null;
    }

    synchronized void detach() {
        link = null;
        sessionKey = null;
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

    static final byte BATTERY = 90;
    static final int RSA_CERT = 0x11;
    static final int SM2_CERT = 0x12;

    /**
     * The key's files: application DF ADF1 with EF 0001 (project record: project id at bytes
     * 5..20), EF 0002 (containers, 76 bytes each: name, then sign key id, reference, certificate
     * file, 0, size code, and the same for the encryption key) and the certificate files (two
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
        byte[] containers = new byte[0xE4];
        Arrays.fill(containers, (byte) 0xFF);
        container(containers, 0, "RSA", RSA_CERT, 0x80);
        container(containers, 1, "SM2", SM2_CERT, 0x0F);
        files.put(0x0002, containers);
        files.put(RSA_CERT, certFile(rsaCert));
        files.put(SM2_CERT, certFile(sm2Cert));
    }

    private static void container(byte[] file, int index, String name, int certFile, int size) {
        int o = index * 76;
        Arrays.fill(file, o, o + 64, (byte) 0);
        byte[] n = name.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, file, o, n.length);
        byte[] info = {(byte) (index + 1), 1, (byte) certFile, 0, (byte) size, 0, 0, 0, 0, 0, 0, 0};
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
