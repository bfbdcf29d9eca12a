/*
 * Lists certificates matching a filter through one native call and picks one. With several, it
 * takes the first SM2 certificate whose key usage is sign or sign-and-encrypt. Otherwise it takes
 * the first in the list.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.util.List;

final class FindSignCertTask extends CancellableTask<CFCACertificate> {

    private final String certFilter;

    FindSignCertTask(Response2.SuccessListener<CFCACertificate> successListener,
                     Response2.ErrorListener errorListener) {
        // No-filter form; the native call receives an empty string.
        this("", successListener, errorListener);
    }

    FindSignCertTask(String certFilter,
                     Response2.SuccessListener<CFCACertificate> successListener,
                     Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.certFilter = Preconditions.orEmpty(certFilter);
    }

    @Override
    final Response2<CFCACertificate> execute(NativeApiConnection connection) throws HKEException {
        List<CFCACertificate> array = connection._ff7843ed0406a818f5ab78a9e1b7cab861a06180(certFilter).getOrThrow();
        // An empty list is rejected here, before any selection.
        Preconditions.requireTrue(array.size() != 0, 269160450);
        CFCACertificate certificate = null;
        if (array != null && array.size() != 0) {
            // A one-entry list skips the scan and returns that entry whatever its type or usage.
            // Example: [non-SM2 sign, SM2 other usage, SM2 sign] yields the third; [non-SM2 sign,
            // SM2 other usage] falls back to the first.
            if (array.size() != 1) {
                for (int i = 0; i < array.size(); ++i) {
                    certificate = array.get(i);
                    if (certificate.getCert() == Constants.CERT.SM2
                            && (certificate.getKeyUsage() == Constants.KEY_USAGE.USAGE_SIGN
                            || certificate.getKeyUsage() == Constants.KEY_USAGE.USAGE_SIGN_AND_ENCRYPT)) {
                        return Response2.success(certificate);
                    }
                }
            }
            certificate = array.get(0);
        }
        return Response2.success(certificate);
    }

    @Override
    final void validate() { }
}
