/*
 * Looks up an OAID map from up to three vendor providers, trying vendor 2, then 1, then 3, and
 * stops at the first non-null map. Each provider object carries a volatile waiter and result;
 * loadOaid attaches a waiter made of a one-count latch and the static forwarder, returns a stored
 * result at once, or else blocks up to 100 ms on the latch. A waiter's onResult passes the "id"
 * entry through forwarder to the registered listener and then releases the latch. getOaid keeps
 * its last answer in cachedOaid so a listener set later is told at once.
 */
package app.log;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.tracking.OaidListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * oaid 的帮助类，主要包含初始化、获取id和绑定listener
 */
public final class OaidHelper {
    private static final String TAG = "Oaid#";
    /**
     * Evaluates to "OaidHelper#", unlike TAG, which is "Oaid#".
     */
    public static final String LOG_PREFIX = OaidHelper.class.getSimpleName() + "#";

    @Nullable
    public static OaidListener listener;
    /**
     * Last value returned by getOaid, null included; setListener replays it.
     */
    @Nullable
    public static Map<String, String> cachedOaid = null;

    /**
     * 初始化所有的 oaid 提供方
     *
     * @param context context
     * @param cache   cache
     */
    @AnyThread
    public static void init(Context context, SharedPreferences cache) {
        PrimaryProvider.init(context, cache);
        SecondaryProvider.init(context, cache);
        TertiaryProvider.init(context, cache);
    }

    /**
     * 获取 oaid，依次尝试提供方 2、1、3
     *
     * @return 例如 {"id":"xxxxxxxxxx"}
     */
    @Nullable
    @WorkerThread
    public static Map<String, String> getOaid(Context context, SharedPreferences cache) {
        Map<String, String> map;
        // Example: if vendor 2 gives null and vendor 1 gives a map with an "id" entry, vendor 3 is
        // never queried.
        map = loadOaid(context, cache, 2);
        if (map == null) {
            map = loadOaid(context, cache, 1);
            if (map == null) {
                map = loadOaid(context, cache, 3);
            }
        }
        Logger.debug("TrackerDr", TAG + "getOaid result=" + map);
        // Overwritten even with null, so a failed lookup clears an earlier cached map.
        cachedOaid = map;
        return map;
    }

    @AnyThread
    public static void setListener(@Nullable OaidListener listener) {
        OaidHelper.listener = listener;
        // Lets a listener attached after getOaid still get the id; with a null listener,
        // notifyListener drops the event.
        if (cachedOaid != null){
            notifyListener(new OaidListener.OaidEvent(cachedOaid.get("id")));
        }
    }

    @WorkerThread
    @Nullable
    public static Map<String, String> loadOaid(Context context, SharedPreferences cache, int oaidVendorId) {
        Logger.debug("TrackerDr", LOG_PREFIX + "getDeviceOaid: ");
        // Null inputs give null, the same answer as an unknown vendor id or an unavailable
        // provider.
        if (context == null || cache == null) {
            return null;
        }
        final OaidProvider provider = OaidProvider.create(context, cache, oaidVendorId);
        if (provider!=null && provider.isAvailable(context)) {
            // The waiter is built once per provider object and reused, so after its latch reaches
            // zero later awaits return immediately.
            if (provider.waiter == null) {
                CountDownLatch latch = new CountDownLatch(1);
                provider.waiter = new OaidWaiter(latch, forwarder);
            }
            if (provider.result != null) {
                Logger.debug("TrackerDr", LOG_PREFIX + "getDeviceOaid: return cache=" + provider.result.getId());
                return provider.result.getIds();
            }
            // wait briefly for an asynchronous result
            try {
                // The await result is ignored: after a timeout the code reads whatever result is
                // present at that moment, which may still be null.
                OaidWaiter.getLatch(provider.waiter).await(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // Interruption is printed and the method falls through to the same result check as
                // a timeout.
                e.printStackTrace();
            }
            Logger.debug("TrackerDr", LOG_PREFIX + "getDeviceOaid: return waited=" + (provider.result != null ? provider.result.getId() : null));
            return provider.result != null ? provider.result.getIds() : null;
        }
        return null;
    }

    /**
     * Shared by every waiter; events go to whichever listener is registered when they arrive, not
     * when the waiter was made.
     */
    public final static OaidListener forwarder = new OaidListener() {
        @Override
        public void onOaidEvent(@NonNull OaidEvent event) {
            OaidHelper.forwardEvent(event);
        }
    };

    public static void forwardEvent(OaidListener.OaidEvent event) {
        notifyListener(event);
    }

    /**
     * Null events and a missing listener are dropped silently.
     */
    public static void notifyListener(@Nullable OaidListener.OaidEvent event) {
        if (event != null && listener != null) {
            listener.onOaidEvent(event);
        }
    }

    public static class OaidWaiter {
        public final CountDownLatch latch;
        public final OaidListener listener;

        public OaidWaiter(CountDownLatch latch, OaidListener forwarder) {
            this.latch = latch;
            this.listener = forwarder;
        }

        public static CountDownLatch getLatch(OaidWaiter waiter) {
            return waiter.latch;
        }

        /**
         * The countDown in finally means a null result, a null id map or a throwing listener still
         * releases a thread blocked in loadOaid.
         */
        public void onResult(OaidResult result) {
            try {
                if (result != null){
                    Map<String, String> ids = result.getIds();
                    if (ids != null) {
                        this.listener.onOaidEvent(new OaidListener.OaidEvent(ids.get("id")));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.latch.countDown();
            }
        }
    }

    public static abstract class OaidProvider {
        /**
         * Maps vendor ids 1, 2 and 3 to their provider; any other id gives null, which loadOaid
         * treats as no OAID.
         */
        public static OaidProvider create(Context context, SharedPreferences cache, int oaidVendorId) {
            switch (oaidVendorId) {
                case 1:
                    return PrimaryProvider.getProvider(context, cache);
                case 2:
                    return SecondaryProvider.getProvider(context, cache);
                case 3:
                    return TertiaryProvider.getProvider(context, cache);
            }
            return null;
        }

        /**
         * Volatile so values written on another thread are seen by loadOaid's unsynchronized
         * reads.
         */
        public volatile OaidWaiter waiter;
        public volatile OaidResult result;

        public abstract boolean isAvailable(Context context);

    }

    public static abstract class OaidResult {
        /**
         * 获取 id
         *
         * @return id;
         */
        public abstract String getId();

        /**
         * 获取 多个 id
         *
         * @return 解析好的 id 集合
         */
        public abstract Map<String, String> getIds();
    }
}
