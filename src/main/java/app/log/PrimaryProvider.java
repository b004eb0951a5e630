/*
 * Keeps one process-wide provider for the primary authority. init always replaces the instance and
 * starts a read at once. getProvider creates one lazily from the cache without reading and does
 * not use its context.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 第一家厂商的 oaid 提供方
 */
public final class PrimaryProvider extends IdServiceProvider {
    public static final String AUTHORITY = "com.deviceid.primary.idservice";

    private static PrimaryProvider instance;

    private PrimaryProvider(SharedPreferences cache) {
        super(AUTHORITY, cache);
    }

    public static synchronized void init(Context context, SharedPreferences cache) {
        instance = new PrimaryProvider(cache);
        instance.read(context);
    }

    public static synchronized PrimaryProvider getProvider(Context context, SharedPreferences cache) {
        // Once an instance exists, the cache passed to later calls is ignored.
        if (instance == null) {
            instance = new PrimaryProvider(cache);
        }
        return instance;
    }
}
