package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.solnomex.account.Login;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import app.util.HttpClient;

/**
 * What the tests need of the host: the stand-in account server, a running task for the
 * getRunningTasks(1).get(0) checks, and a main looper that runs while worker threads post to it.
 */
public final class Harness {

    public static final int PORT = 18730;

    public static void startServer() {
        AccountServer.start(PORT);
    }

    /** Robolectric lists no running task until one is set; the login checks read the top one. */
    public static void setTopActivity(Class<? extends Activity> top) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(info));
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for up to 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not reached in time");
    }

    /**
     * Runs the main looper 2 s on, so a login screen's own auto-login (1.5 s after it opens) starts,
     * then waits until the program's request workers (app.account's threads, Login's auto-login and
     * the plain threads that fetch the unread count) have ended and their results are handled.
     * HttpClient keeps one reply for all, so a request must not overlap them.
     */
    public static void settleWorkers() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-")
                && (t.getClass() == Thread.class || t.getClass().getName().startsWith("app.account.")
                        || t.getClass().getName().startsWith(Login.class.getName() + "$"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts as the program's threads do, signed; a changed param is put in after signing. */
    public static JSONObject post(String op, Map<String, String> form, String... changed) throws Exception {
        Map<String, String> params = new HashMap<>(form);
        params.put("channelId", "3");
        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
        if (changed.length > 0) {
            params.put(changed[0], changed[1]);
        }
        if (!HttpClient.post(HttpClient.getApiUrl() + "/" + op, params, headers)) {
            throw new AssertionError("no reply to " + op);
        }
        return new JSONObject(HttpClient.getResponse());
    }
}
