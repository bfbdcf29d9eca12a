package com.ixdario.asm.fp.authui;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.ixdario.asm.fp.util.Logger;

import java.security.Signature;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Verifies the user with the fingerprint sensor, bound to the key's Signature. Blocks the calling
 * (worker) thread until the sensor answers, the user cancels or the wait times out.
 */
@SuppressWarnings("deprecation")
public class FpMatcher implements IMatcher {
    private static final String TAG = FpMatcher.class.getSimpleName();
    private static final long TIMEOUT_SECONDS = 60;

    private final Context context;
    private CancellationSignal cancellation;

    public FpMatcher(Context context) {
        this.context = context;
    }

    @Override
    public MatcherOutParams register(MatcherInParams matcherInParams) {
        return match(matcherInParams);
    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams matcherInParams) {
        return match(matcherInParams);
    }

    private MatcherOutParams match(MatcherInParams in) {
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (in == null || manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return new MatcherOutParams(RESULT.ERRORAUTH);
        }
        final RESULT[] result = {RESULT.ERRORAUTH};
        final Object[] payload = {in.getPayload()};
        final CountDownLatch done = new CountDownLatch(1);
        FingerprintManager.CryptoObject crypto = in.getPayload() instanceof Signature
                ? new FingerprintManager.CryptoObject((Signature) in.getPayload()) : null;
        cancellation = new CancellationSignal();
        manager.authenticate(crypto, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult r) {
                if (r != null && r.getCryptoObject() != null && r.getCryptoObject().getSignature() != null) {
                    payload[0] = r.getCryptoObject().getSignature();
                }
                result[0] = RESULT.SUCCESS;
                done.countDown();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                Logger.i(TAG, "fingerprint error " + errorCode + ": " + errString);
                result[0] = errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED ? RESULT.CANCEL : RESULT.ERRORAUTH;
                done.countDown();
            }

            @Override
            public void onAuthenticationFailed() {
                Logger.i(TAG, "fingerprint not recognized");
            }
        }, new Handler(Looper.getMainLooper()));
        try {
            if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                cancel();
            }
        } catch (InterruptedException e) {
            cancel();
            Thread.currentThread().interrupt();
        }
        return new MatcherOutParams(result[0], payload[0]);
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams settingsInputParams) {
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    @Override
    public void cancel() {
        if (cancellation != null) {
            cancellation.cancel();
        }
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return null;
    }

    @Override
    public boolean isUserIDValid(byte[] userId) {
        return false;
    }
}
