package com.melvitix.util.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melvitix.mobilebank.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHelperTest {
    private MainActivity activity;
    private ShadowFingerprintManager fingerprint;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        fingerprint = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(msg.what + ":" + msg.obj);
            }
        };
    }

    private List<String> drain() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    @Test
    public void loginValueIsKeptAfterTheFingerAndUsedForLogin() {
        FingerprintHelper helper = FingerprintHelper.getInstance(activity);
        helper.checkAvailability();
        assertEquals("[20200613:0]", drain().toString());

        helper.register(FingerprintHelper.USER_TAG);
        fingerprint.authenticationSucceeds();
        assertEquals("[2018090101:0]", drain().toString());

        helper.handleResult(FingerprintHelper.USER_TAG, "1", "alice,0001");
        FingerUtil store = FingerUtil.getInstance(activity);
        assertEquals("alice,0001", store.readValue(FingerUtil.USER_TAG));
        assertEquals("0001", store.readSecondField(FingerUtil.USER_TAG));
        assertTrue(store.isOpen());
        helper.sendStoredValue(FingerprintHelper.USER_TAG);
        assertEquals("[20200613:0, 20200613:alice,0001]", drain().toString());

        helper.verify(FingerprintHelper.USER_TAG);
        fingerprint.authenticationSucceeds();
        assertEquals("[2018090103:0]", drain().toString());
    }

    @Test
    public void withoutAKeptValueOrAFingerNothingPasses() {
        FingerprintHelper helper = FingerprintHelper.getInstance(activity);
        helper.handleResult(FingerprintHelper.USER_TAG, "1", "alice,0001");
        helper.handleResult(FingerprintHelper.USER_TAG, "0", "");
        assertFalse(FingerUtil.getInstance(activity).isOpen());
        helper.verify(FingerprintHelper.USER_TAG);
        assertEquals("[20200613:0, 20200613:0, 20200613:1]", drain().toString());

        fingerprint.setDefaultFingerprints(0);
        helper.checkAvailability();
        helper.register(FingerprintHelper.PAY_TAG);
        assertEquals("[20200613:1, 20200613:1]", drain().toString());
    }
}
