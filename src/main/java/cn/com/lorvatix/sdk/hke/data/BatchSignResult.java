/*
 * Wraps the list of per-item signatures from a batch signing call and stores the list as given,
 * without copying it.
 */
package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.util.DoNotStrip;

import java.util.List;

@DoNotStrip
public class BatchSignResult {
    private final List<HKESignature> signatures;

    @DoNotStrip
    public BatchSignResult(List<HKESignature> signatures) {
        this.signatures = signatures;
    }

    public List<HKESignature> getSignatures() {
        return signatures;
    }
}
