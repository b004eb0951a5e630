package app.webview;

import android.app.Activity;
import android.net.Uri;

import com.solmevio.qszc.solnomex.MainActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the game's native events (back, links) to the page as a window event "game:<name>".
 * Events that come before the page has loaded and the SDK is ready are held, and delivered when
 * the window regains focus.
 */
public class WebBridge {

    public static boolean enabled;
    public static boolean sdkReady;
    private static MainActivity activity;
    private static final List<String> pending = new ArrayList<>();

    public static void init(Activity a) {
        activity = (MainActivity) a;
        enabled = false;
        sdkReady = false;
        pending.clear();
    }

    public static void update() {
        enabled = !activity.isFinishing();
    }

    public static void onBack() {
        send("back", "");
    }

    public static void onOpenUrl(Uri uri) {
        send("openUrl", uri.toString());
    }

    public static void onDeepLink(Uri uri) {
        send("deepLink", uri.toString());
    }

    public static boolean hasPending() {
        return !pending.isEmpty();
    }

    public static void handlePending() {
        GameWebView view = MainActivity.getWebView(activity);
        if (view == null || !view.loaded || !sdkReady) {
            return;
        }
        for (String js : pending) {
            view.webView.evaluateJavascript(js, null);
        }
        pending.clear();
    }

    private static void send(String event, String detail) {
        pending.add("window.dispatchEvent(new CustomEvent(" + JSONObject.quote("game:" + event)
                + ", {detail: " + JSONObject.quote(detail) + "}))");
        handlePending();
    }
}
