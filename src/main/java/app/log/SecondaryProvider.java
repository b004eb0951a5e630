/*
 * Keeps one process-wide provider for the secondary authority. init discards any earlier instance
 * and starts a fresh read. getProvider only builds an instance when none exists, seeded from the
 * cache, and starts no read.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 第二家厂商的 oaid 提供方
 */
public final class SecondaryProvider extends IdServiceProvider {
    public static final String AUTHORITY = "com.deviceid.secondary.idservice";

    private static SecondaryProvider instance;

    private SecondaryProvider(SharedPreferences cache) {
        super(AUTHORITY, cache);
    }

    public static synchronized void init(Context context, SharedPreferences cache) {
        instance = new SecondaryProvider(cache);
        instance.read(context);
    }

    public static synchronized SecondaryProvider getProvider(Context context, SharedPreferences cache) {
        // A cache given here after the first creation has no effect.
        if (instance == null) {
            instance = new SecondaryProvider(cache);
        }
        return instance;
    }
}
