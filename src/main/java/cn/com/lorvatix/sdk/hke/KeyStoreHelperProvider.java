/*
 * Supplies KeyStoreHelper: each get constructs a new helper over the stored context, so any
 * sharing of one helper must come from whatever wraps this provider.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.Provider;

final class KeyStoreHelperProvider implements Provider<KeyStoreHelper> {
    private final Context context;

    private KeyStoreHelperProvider(Context context) {
        this.context = context;
    }

    // the trailing byte parameter is unused
    KeyStoreHelperProvider(Context context, byte b) {
        this(context);
    }

    @Override
    public final KeyStoreHelper get() {
        return new KeyStoreHelper(this.context);
    }
}
