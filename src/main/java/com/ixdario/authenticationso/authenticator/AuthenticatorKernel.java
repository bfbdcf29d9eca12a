package com.ixdario.authenticationso.authenticator;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the authenticator kernels: the registry of keys per appID, the counters and the UAF
 * TLV encoding.
 */
public abstract class AuthenticatorKernel implements IAuthenticatorKernel {
    public static final short TAG_UAFV1_REG_ASSERTION = 0x3E01;
    public static final short TAG_UAFV1_AUTH_ASSERTION = 0x3E02;
    public static final short TAG_UAFV1_KRD = 0x3E03;
    public static final short TAG_UAFV1_SIGNED_DATA = 0x3E04;
    public static final short TAG_ATTESTATION_CERT = 0x2E05;
    public static final short TAG_SIGNATURE = 0x2E06;
    public static final short TAG_ATTESTATION_BASIC_FULL = 0x3E07;
    public static final short TAG_KEYID = 0x2E09;
    public static final short TAG_FINAL_CHALLENGE = 0x2E0A;
    public static final short TAG_AAID = 0x2E0B;
    public static final short TAG_PUB_KEY = 0x2E0C;
    public static final short TAG_COUNTERS = 0x2E0D;
    public static final short TAG_ASSERTION_INFO = 0x2E0E;
    public static final short TAG_AUTHENTICATOR_NONCE = 0x2E0F;
    public static final short TAG_TRANSACTION_CONTENT_HASH = 0x2E10;

    private static final String PREFS = "fido_authenticator_keys";
    private static final String COUNTER = "signCounter";

    protected final Context context;
    protected final IMatcher matcher;

    protected AuthenticatorKernel(Context context, IMatcher matcher) {
        this.context = context.getApplicationContext();
        this.matcher = matcher;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public List<String> getKeyIDs(String appID) {
        String stored = prefs().getString(appID, "");
        List<String> ids = new ArrayList<>();
        if (!stored.isEmpty()) {
            ids.addAll(Arrays.asList(stored.split(",")));
        }
        return ids;
    }

    protected void addKeyID(String appID, String keyID) {
        List<String> ids = getKeyIDs(appID);
        ids.remove(keyID);
        ids.add(keyID);
        prefs().edit().putString(appID, join(ids)).commit();
    }

    protected void removeKeyID(String appID, String keyID) {
        List<String> ids = getKeyIDs(appID);
        ids.remove(keyID);
        prefs().edit().putString(appID, join(ids)).commit();
    }

    private static String join(List<String> ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }

    /**
     * @return the next signature counter (kept across calls)
     */
    protected int nextCounter() {
        int counter = prefs().getInt(COUNTER, 0) + 1;
        prefs().edit().putInt(COUNTER, counter).commit();
        return counter;
    }

    /**
     * One TLV: tag and length as little-endian 16-bit values, then the value.
     */
    public static byte[] tlv(short tag, byte[]... values) {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (byte[] v : values) {
            value.write(v, 0, v.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(le16(tag), 0, 2);
        out.write(le16(value.size()), 0, 2);
        byte[] bytes = value.toByteArray();
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }

    public static byte[] le16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    public static byte[] le32(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }
}
