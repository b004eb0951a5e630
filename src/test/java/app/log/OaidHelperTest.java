/*
 * Robolectric tests of how OaidHelper finds the device id. Each test registers DeviceIdService
 * instances under the vendor provider authorities and starts the reads, either through init or
 * through the app start. It then checks the id that getOaid returns or that reaches a listener.
 * The static listener and cachedOaid are reset before each test, so no earlier test's id or
 * listener is seen. SlowService holds its answer on a latch, so an id can arrive after getOaid has
 * stopped waiting.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.solmevio.qszc.solnomex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import deviceid.DeviceIdService;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences cache = app.getSharedPreferences("oaid_test", 0);
    /**
     * Ids handed to the listener, in arrival order. The list is a concurrent one, so waitFor can
     * read it while a listener call on another thread adds to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        OaidHelper.listener = null;
        OaidHelper.cachedOaid = null;
    }

    private static String service(Class<? extends DeviceIdService> type, String authority) {
        // Creates the provider under the given authority and returns its random UUID. Each call
        // therefore yields a distinct id that the test can look for in the result.
        return Robolectric.buildContentProvider(type).create(authority).get().id;
    }

    @Test
    public void appStartFetchesOaid() {
        // Only the secondary authority answers here, so whichever id the app start finds must be
        // this one.
        String id = service(DeviceIdService.class, SecondaryProvider.AUTHORITY);
        OaidHelper.setListener(event -> heard.add(event.id));
        Robolectric.buildActivity(MainActivity.class).setup();
        // the start's getOaid returns the id, or the id reaches the listener after its wait
        Harness.waitFor(() -> OaidHelper.cachedOaid != null || !heard.isEmpty());
        // When the listener heard nothing, getOaid must have returned the id during the start, so
        // it is read from cachedOaid instead.
        assertEquals(id, heard.isEmpty() ? OaidHelper.cachedOaid.get("id") : heard.get(0));
    }

    @Test
    public void firstProviderWithIdWinsInOrderTwoOneThree() {
        // With no provider registered, no id can be found and getOaid gives null.
        assertNull(fetch());
        String first = service(DeviceIdService.class, PrimaryProvider.AUTHORITY);
        service(DeviceIdService.class, TertiaryProvider.AUTHORITY);
        // Primary and tertiary both answer, and primary's id is chosen over tertiary's.
        assertEquals(first, fetch());
        String second = service(DeviceIdService.class, SecondaryProvider.AUTHORITY);
        // Primary is still registered, yet secondary's id now wins, which gives the order
        // secondary, primary, tertiary.
        assertEquals(second, fetch());
    }

    @Test
    public void listenerSetLaterReceivesLastId() {
        String id = service(DeviceIdService.class, TertiaryProvider.AUTHORITY);
        assertEquals(id, fetch());
        OaidHelper.setListener(event -> heard.add(event.id));
        // A listener set after the id is known gets that id at once, exactly once.
        assertEquals(Collections.singletonList(id), heard);
    }

    /** Starts the reads and lets every available service answer, so the order alone decides. */
    private String fetch() {
        OaidHelper.init(app, cache);
        for (int vendor = 1; vendor <= 3; vendor++) {
            OaidHelper.OaidProvider provider = OaidHelper.OaidProvider.create(app, cache, vendor);
            // Waits until each vendor's read has either found its service absent or produced a
            // result. Timing therefore cannot decide which id getOaid picks.
            Harness.waitFor(() -> !provider.isAvailable(app) || provider.result != null);
        }
        Map<String, String> oaid = OaidHelper.getOaid(app, cache);
        return oaid == null ? null : oaid.get("id");
    }

    @Test
    public void idArrivingAfterWaitReachesListener() {
        // The latch must exist before the provider is queried, or await would be called on null.
        SlowService.release = new CountDownLatch(1);
        String id = service(SlowService.class, PrimaryProvider.AUTHORITY);
        OaidHelper.setListener(event -> heard.add(event.id));
        OaidHelper.init(app, cache);
        // The query is still blocked, so getOaid gives up and returns null.
        assertNull(OaidHelper.getOaid(app, cache));
        // Releasing the latch lets the held query finish, and its id then reaches the listener.
        SlowService.release.countDown();
        Harness.waitFor(() -> !heard.isEmpty());
        assertEquals(Collections.singletonList(id), heard);
    }

    /** The device-ID service answering only once the test lets it. */
    public static class SlowService extends DeviceIdService {
        static CountDownLatch release;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                release.await();
            } catch (InterruptedException e) {
                // query cannot throw a checked exception, so an interrupt is rethrown unchecked.
                throw new IllegalStateException(e);
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }
}
