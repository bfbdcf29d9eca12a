/*
 * Supplies DeviceInfo: each get builds a new DeviceInfo from the stored context and a
 * KeyStoreHelper obtained from contextHolder at that moment, so the helper provider always runs
 * first. Instances come from the package-private constructor, which forwards to the private one.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.data.DeviceInfo;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.Provider;

final class DeviceInfoProvider implements Provider<DeviceInfo> {
    private final Context context;
    private final Provider<KeyStoreHelper> contextHolder;

    private DeviceInfoProvider(Context context, Provider<KeyStoreHelper> contextHolder) {
        this.context = context;
        this.contextHolder = contextHolder;
    }

    // the trailing byte parameter is unused
    DeviceInfoProvider(Context context, Provider contextHolder, byte b) {
        this(context, contextHolder);
    }

    @Override
    public final DeviceInfo get() {
        return new DeviceInfo(this.context, this.contextHolder.get());
    }
}
