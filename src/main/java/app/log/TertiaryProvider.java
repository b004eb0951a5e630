/*
 * Keeps one process-wide provider for the tertiary authority. init replaces the instance and
 * begins reading at once. getProvider lazily creates one from the cache, never reads, and leaves
 * its context unused.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 第三家厂商的 oaid 提供方
 */
public final class TertiaryProvider extends IdServiceProvider {
    public static final String AUTHORITY = "com.deviceid.tertiary.idservice";

    private static TertiaryProvider instance;

    private TertiaryProvider(SharedPreferences cache) {
        super(AUTHORITY, cache);
    }

    public static synchronized void init(Context context, SharedPreferences cache) {
        instance = new TertiaryProvider(cache);
        instance.read(context);
    }

    public static synchronized TertiaryProvider getProvider(Context context, SharedPreferences cache) {
        // Only the first call's cache is used; later ones get the existing instance.
        if (instance == null) {
            instance = new TertiaryProvider(cache);
        }
        return instance;
    }
}
