package com.meldavik.phoneface.common;

import android.os.Build;

import com.meldavik.utils.Logs;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Picks an implementation by API level: build() instantiates the class registered for the highest
 * level not above the running SDK, and falls back to the default when none applies or loads.
 */
public class ImplementationRegistry<T> {
    private static final String TAG = ImplementationRegistry.class.getSimpleName();
    private final Class<T> type;
    private final T defaultImplementation;
    private final Map<Integer, String> implementations = new TreeMap<>(Collections.reverseOrder());

    protected ImplementationRegistry(Class<T> type, T defaultImplementation) {
        this.type = type;
        this.defaultImplementation = defaultImplementation;
    }

    protected void addImplementationClass(int minVersion, String className) {
        implementations.put(minVersion, className);
    }

    public T build() {
        for (Map.Entry<Integer, String> entry : implementations.entrySet()) {
            if (Build.VERSION.SDK_INT >= entry.getKey()) {
                try {
                    return Class.forName(entry.getValue()).asSubclass(type).getConstructor().newInstance();
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Logs.w(TAG, "Can't use " + entry.getValue() + ": " + e);
                }
            }
        }
        return defaultImplementation;
    }
}
