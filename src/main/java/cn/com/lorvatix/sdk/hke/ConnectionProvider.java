/*
 * Supplies the ApiVisitor that HKEApi hands to its request queue: each get builds a new
 * NativeApiConnection from the stored context, app id, secret, service type and server, plus a
 * KeyStoreHelper drawn from contextHolder at that moment. Instances come from the package-private
 * constructor, which forwards everything to the private one.
 */
package cn.com.lorvatix.sdk.hke;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.data.DeviceInfo;
import cn.com.lorvatix.sdk.hke.util.KeyStoreHelper;
import cn.com.lorvatix.sdk.hke.util.Provider;

final class ConnectionProvider implements Provider<ApiVisitor> {
    private final Provider<KeyStoreHelper> contextHolder;
    private final Provider<DeviceInfo> dataHolder;
    private final String pAppId;
    private final String pAppSecret;
    private final Context pContext;
    private final HKEServer pServer;
    private final HKEServiceType pSType;

    private ConnectionProvider(Context context, String appId, String appSecret, HKEServiceType sType, HKEServer server, Provider<DeviceInfo> dataHolder, Provider<KeyStoreHelper> contextHolder) {
        this.pContext = context;
        this.pAppId = appId;
        this.pAppSecret = appSecret;
        this.pSType = sType;
        this.pServer = server;
        this.dataHolder = dataHolder;
        this.contextHolder = contextHolder;
    }

    // the trailing byte parameter is unused
    ConnectionProvider(Context context, String appId, String appSecret, HKEServiceType sType, HKEServer server, Provider dataHolder, Provider contextHolder, byte b) {
        this(context, appId, appSecret, sType, server, dataHolder, contextHolder);
    }

    @Override
    public final ApiVisitor get() {
        // The DeviceInfo returned here is discarded. The call only makes the device-info provider
        // run before the connection is built, so whatever it does on first use happens first.
        this.dataHolder.get();
        return new NativeApiConnection(this.pContext, this.pAppId, this.pAppSecret, this.pSType, this.pServer, this.contextHolder.get());
    }
}
