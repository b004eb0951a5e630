package app.log;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import java.util.Collections;
import java.util.Map;

/**
 * 通过厂商设备 id 服务（ContentResolver authority）读取 oaid 的提供方，id 保存在 cache 和 result 中
 */
abstract class IdServiceProvider extends OaidHelper.OaidProvider {
    public static final String COLUMN_ID = "id";

    private final String authority;
    private final SharedPreferences cache;

    IdServiceProvider(String authority, SharedPreferences cache) {
        this.authority = authority;
        this.cache = cache;
        // With a cached id, result is usable before any read finishes; without one, result keeps
        // whatever the superclass gave it.
        String id = cache.getString(authority, null);
        if (id != null) {
            result = new IdResult(id);
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // Availability means only that a client for the authority can be acquired; it is released
        // at once without a query.
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    /** 在工作线程读取 id */
    void read(Context context) {
        // The reader gets the application context, not the caller's.
        new Thread(new IdReader(this, context.getApplicationContext())).start();
    }

    /** id 到达：写入 cache 和 result，再通知 waiter（放开等待并转给 listener） */
    void onRead(String id) {
        // A null id leaves the cache and any earlier result untouched, but the waiter is still
        // called, with null.
        if (id != null) {
            cache.edit().putString(authority, id).apply();
            result = new IdResult(id);
        }
        // Copying the field to a local means the null check and the call use the same waiter even
        // if the field changes meanwhile.
        OaidHelper.OaidWaiter current = waiter;
        if (current != null) {
            current.onResult(id == null ? null : result);
        }
    }

    static final class IdReader implements Runnable {
        private final IdServiceProvider provider;
        private final Context context;

        IdReader(IdServiceProvider provider, Context context) {
            this.provider = provider;
            this.context = context;
        }

        @Override
        public void run() {
            String id = null;
            // Try-with-resources closes the cursor. A null or empty cursor leaves id null. A row
            // lacking the id column throws, and then onRead is not reached.
            try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + provider.authority), null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID));
                }
            }
            Logger.debug("TrackerDr", OaidHelper.LOG_PREFIX + provider.authority + " id=" + id);
            provider.onRead(id);
        }
    }

    static final class IdResult extends OaidHelper.OaidResult {
        private final String id;

        IdResult(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Map<String, String> getIds() {
            // The single-entry map is immutable and keyed "id".
            return Collections.singletonMap("id", id);
        }
    }
}
