/*
 * Process-wide entry point that starts device data collection once per upload interval.
 * getInstance lazily builds one instance whose constructor seeds a random client key. init checks
 * its inputs, then stores the params and partner settings in static fields. When shouldInit allows
 * it, init sets Keys.uploading, registers a battery receiver, may fetch a token, connects a
 * TcpReporter, starts a DeviceInfoSubmitTask and may start a SensorCollector. Otherwise it reports
 * the current client key to any registered FraudCallback. reset clears the key and upload state so
 * the next init can run the full path again.
 */
package com.dradevex.risk.df.android;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradevex.risk.df.android.device.DeviceUtils2;
import com.dradevex.risk.df.android.device.LogUtils;
import com.dradevex.risk.df.android.device.SensorCollector;
import com.dradevex.risk.df.android.device.Strings;
import com.dradevex.risk.df.android.device.TokenProvider;
import com.dradevex.risk.df.android.battery.BatteryReceiver;
import com.dradevex.risk.df.android.net.TcpReporter;
import com.dradevex.risk.df.android.state.Keys;
import com.dradevex.risk.df.android.task.DeviceInfoSubmitTask;

import java.util.List;

public class AntiFraudManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile AntiFraudManager instance = null;

    private Context appContext;

    /**
     * Created by every constructor run. Kept static so init registers the same receiver object
     * each time.
     */
    private static BatteryReceiver receiver;

    private static AntiFraudParams params;

    private String token;

    private static String clientKey;

    private static List<FraudCallback> listeners = null;

    private AntiFraudManager() {
        receiver = new BatteryReceiver();
        if (Strings.isEmpty(clientKey)) {
            clientKey = DeviceUtils2.randomUuid();
        }
    }

    public static AntiFraudManager getInstance() {
        if (instance == null) {
            synchronized (AntiFraudManager.class) {
                if (instance == null) {
                    instance = new AntiFraudManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until an init call gets past its argument checks.
     */
    public static Context getAppContext() {
        return getInstance().appContext;
    }

    /**
     * Returns after a debug log, with nothing started, on null context or params, an empty
     * partnerId, or while an earlier init's gather upload is still running.
     */
    public void init(Context context, AntiFraudParams params) {
        if (context == null) {
            LogUtils.logDebug("Context不能为空");
            return;
        }
        if (params == null) {
            LogUtils.logDebug("AntiFraudParams不能为空");
            return;
        }
        if (Keys.uploading) {
            return;
        }
        if (Strings.isEmpty(params.getPartnerId())) {
            LogUtils.logDebug("partnerId参数错误");
            return;
        }

        // A non-empty config URL value replaces clientKey outright, and getClientKey then returns
        // it.
        if (!Strings.isEmpty(params.getConfigUrl())) {
            clientKey = params.getConfigUrl();
        }

        // The application context is stored so the singleton does not keep the caller's
        // shorter-lived context.
        appContext = context.getApplicationContext();

        AntiFraudManager.params = params;
        com.dradevex.risk.df.android.config.Keys.partnerCode = params.getPartnerId();
        com.dradevex.risk.df.android.config.Keys.channel = params.getChannel();
        if (shouldInit()) {
            // Set before any collection starts, so a second init returns early until reset clears
            // the flag.
            Keys.uploading = true;

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A high priority makes this receiver one of the first to get ordered battery
            // broadcasts.
            intentFilter.setPriority(1000);
            try {
                instance.appContext.registerReceiver(receiver, intentFilter);
            } catch (Throwable e) {
                LogUtils.logException(e);
            }

            // The token is fetched only when isCollectSensor is true and the provider reports
            // availability. Otherwise the token keeps its earlier value.
            if (params.isCollectSensor() && TokenProvider.isAvailable(context)) {
                this.token = TokenProvider.getToken();
            }
            TcpReporter reporter = new TcpReporter(instance.appContext);
            reporter.connect();

            new DeviceInfoSubmitTask(instance.appContext, null).start();

            // The sensor collector is gated by isCollectDeviceInfo, which defaults to true.
            if (params.isCollectDeviceInfo()) {
                SensorCollector collector = new SensorCollector(context.getApplicationContext());
                collector.startListening();
            }
        } else {
            // Inside the interval no collection runs. Each non-null listener gets the current
            // client key through onSuccess.
            List<FraudCallback> listeners = getInstance().getListeners();
            if (listeners != null && listeners.size() > 0) {
                for (FraudCallback listener : listeners) {
                    if (listener != null) {
                        listener.onSuccess(getInstance().getClientKey());
                    }
                }
            }
        }
    }

    /**
     * True when no interval is set, nothing has been uploaded yet, or interval ms have passed
     * since the last upload. E.g. interval 60000 and last upload at 1000 give true from 61000 on.
     */
    public synchronized boolean shouldInit() {
        long now = System.currentTimeMillis();
        return Keys.uploadInterval == 0 || Keys.lastUploadTime == 0 || now - Keys.lastUploadTime >= Keys.uploadInterval;
    }

    public AntiFraudParams getParams() {
        // Returns null only while no instance exists. After that it returns the last params passed
        // to init, or null if none were.
        return instance == null ? null : params;
    }

    public String getToken() {
        return token;
    }

    public List<FraudCallback> getListeners() {
        return listeners;
    }

    /**
     * Synchronized so concurrent callers agree on one key when it must be regenerated, for example
     * after reset set it to null.
     */
    public synchronized String getClientKey() {
        if (Strings.isEmpty(clientKey)) {
            clientKey = DeviceUtils2.randomUuid();
        }
        return clientKey;
    }

    /**
     * Does nothing before getInstance has been called. Zeroing lastUploadTime makes the next
     * shouldInit return true.
     */
    public void reset() {
        if (instance == null) {
            return;
        }
        clientKey = null;
        Keys.uploadInterval = 0;
        Keys.lastUploadTime = 0L;
        Keys.uploading = false;
    }
}
