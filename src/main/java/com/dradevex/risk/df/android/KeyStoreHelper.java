/*
 * Thin access to the platform Android keystore. Aliases double as storage for small values, with
 * errors logged rather than thrown. The constructor loads the keystore. If that fails, keyStore
 * stays null, and listAliases and createKey then only log and return empty or do nothing.
 * createKey makes a self-signed RSA key pair under the given alias, valid for one hundred years.
 */
package com.dradevex.risk.df.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import com.dradevex.risk.df.android.device.LogUtils;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper {

    private KeyStore keyStore;

    KeyStoreHelper() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) is required before the Android keystore can be queried.
            keyStore.load(null);
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }

    List<String> listAliases() {
        List<String> aliases = new ArrayList<>();
        try {
            Enumeration<String> all = keyStore.aliases();
            while (all.hasMoreElements()) {
                aliases.add(all.nextElement());
            }
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
        return aliases;
    }

    @TargetApi(18)
    void createKey(Context context, String key) {
        try {
            // An alias that already exists is left alone, so repeated stores of the same key don't
            // create extra key pairs.
            if (keyStore.containsAlias(key)) {
                return;
            }
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // Field 1 is Calendar.YEAR, so the certificate runs from now until one hundred years
            // from now.
            end.add(1, 100);
            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(key)
                    .setSubject(new X500Principal("CN=DF, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(spec);
            generator.generateKeyPair();
        } catch (Throwable e) {
            LogUtils.logException(e);
        }
    }
}
