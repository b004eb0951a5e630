/*
 * Drives MLSDK under Robolectric against the local account server that Harness starts. setUp
 * installs a proxy listener that turns every MelreDorListener callback into a string in calls, and
 * only then calls init. The tests trigger onCreate, MelreDor.Login or auto-login through
 * SharedPreferences, then open the resulting Login screen with openedLogin and fill it with logIn.
 * They poll calls or prefs with Harness.waitFor until the asynchronous server round trips land.
 * Registration and the direct checks post straight to the server, with the password RSA-encrypted
 * by encrypt.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.widget.EditText;

import com.game.syzntf.hegs.R;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.melredor.sdk.verify.MelreDorToken;
import com.solnomex.account.Login;
import com.solnomex.account.MelreDor;
import com.solnomex.account.OnLoginListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.account.LoginManager;
import app.util.HttpClient;
import app.util.ImageUtils;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class MLSDKTest {

    /**
     * A concurrent list, so the test thread can scan it in waitFor conditions while listener
     * callbacks append to it, possibly from worker threads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Harness.startServer();
        Harness.setTopActivity(Activity.class);
        ImageUtils.lastClickTime = 0; // startLogin ignores calls within 500 ms of the last
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences("AccountInfo", 0);
        // The listener is set before init so that the result init reports becomes the first entry
        // of calls.
        MLSDK.getInstance().setSDKListener((MelreDorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MelreDorListener.class}, (p, m, a) -> {
                    // Entries take three forms: the bare method name when there are no arguments;
                    // auth followed by the user ID and token for a MelreDorToken; otherwise the
                    // method name and its first argument, e.g. onResult 1.
                    calls.add(a == null ? m.getName() : a[0] instanceof MelreDorToken
                            ? "auth " + ((MelreDorToken) a[0]).getUserID() + " " + ((MelreDorToken) a[0]).getToken()
                            : m.getName() + " " + a[0]);
                    return null;
                }));
        MLSDK.getInstance().init(activity);
    }

    @Test
    public void initReportsWhetherTheSettingsCanBeRead() {
        // With the test assets in place, the init in setUp reported 1.
        assertEquals("onResult 1", calls.get(0));
        // A second init on a new Activity with different assets appends its result after the first
        // one.
        MLSDK.getInstance().init(new Activity() {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets(); // no ml_developer_config.properties there
            }
        });
        assertEquals("onResult 2", calls.get(1));
    }

    @Test
    public void onCreateOpensLoginWhoseLoginsBecomeAuthResults() throws Exception {
        JSONObject user = register("b" + System.nanoTime(), "pw1");
        String id = user.getString("userID");
        MLSDK.getInstance().onCreate();
        Login login = openedLogin();
        // The wrong password goes first, and the test waits for onResult 5 before retrying, so the
        // same Login activity handles both attempts.
        logIn(login, user.getString("userName"), "wrong");
        Harness.waitFor(() -> calls.contains("onResult 5"));
        logIn(login, user.getString("userName"), "pw1");
        // Only the successful attempt yields an auth entry, and its token is then accepted by the
        // server's MsgCount endpoint with result 200.
        Harness.waitFor(() -> token(id) != null);
        assertEquals(200, Harness.post("MsgCount", Map.of("userID", id, "token", token(id))).getInt("result"));
    }

    @Test
    public void melreDorLoginReportsToItsListener() throws Exception {
        JSONObject user = register("b" + System.nanoTime(), "pw1");
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        // MelreDor.Login starts the Login screen as well; openedLogin picks up that intent, and
        // the login data reaches this listener rather than calls.
        MelreDor.Login(activity, new OnLoginListener() {
            public void onSuccess(JSONObject data) { got.add(data); }
            public void onFailure(int code) { }
        });
        logIn(openedLogin(), user.getString("userName"), "pw1");
        Harness.waitFor(() -> !got.isEmpty());
        assertEquals(user.getString("userID"), got.get(0).getString("userID"));
    }

    @Test
    public void autoLoginReportsAndStoresTheNewToken() throws Exception {
        JSONObject user = register("b" + System.nanoTime(), "pw1");
        String old = user.getString("refreshToken");
        startAutoLogin(old);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The default is old, so a missing key counts as unchanged; the wait ends only once
        // auto-login has stored a different refresh token.
        Harness.waitFor(() -> !old.equals(prefs.getString("refreshToken", old)));
        // Closing the dialog is posted to the main looper, so the looper is run before the dialog
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNotNull(token(user.getString("userID")));
        // The newly stored refresh token must itself be accepted by AutoLogin with 200.
        assertEquals(200, Harness.post("AutoLogin", Map.of("refreshToken", prefs.getString("refreshToken", ""))).getInt("result"));
    }

    @Test
    public void refusedTokenOpensLogin() {
        startAutoLogin("stale");
        // peekNextStartedActivity leaves the intent in place, so openedLogin can still consume it
        // and check its target.
        Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        openedLogin();
        // A refused token must not lead to any auth callback.
        assertFalse(calls.toString().contains("auth"));
    }

    @Test
    public void malformedAutoLoginReplyOpensLogin() throws Exception {
        // Port 0 lets the system pick a free port, and every path answers 200 with the two-byte
        // non-JSON body <>.
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbled.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("<>".getBytes());
            ex.close();
        });
        garbled.start();
        String base = HttpClient.baseUrl;
        // Points the HTTP client at the stub; the finally block restores the Harness server
        // address so later tests reach the real server again.
        HttpClient.baseUrl = "http://127.0.0.1:" + garbled.getAddress().getPort() + "/v2/";
        try {
            startAutoLogin("any");
            Harness.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            HttpClient.baseUrl = base;
            garbled.stop(0);
        }
        // This is checked after the stub is stopped: the unparseable reply has already led to the
        // Login screen being started.
        openedLogin();
    }

    @Test
    public void dismissingTheAutoLoginDialogTurnsItOffAndOpensLogin() throws Exception {
        JSONObject user = register("b" + System.nanoTime(), "pw1");
        MLSDK.getInstance().onCreate();
        Login ticked = openedLogin();
        ticked.findViewById(R.id.btn_select2).performClick(); // 自动登录: name and password are kept
        logIn(ticked, user.getString("userName"), "pw1");
        // Waiting for the screen to finish and for the workers to settle keeps this login's
        // callbacks out of calls, which is cleared next.
        Harness.waitFor(ticked::isFinishing);
        Harness.settleWorkers();
        calls.clear();
        // Reset again, or the second onCreate would fall inside the click throttle right after the
        // login just made.
        ImageUtils.lastClickTime = 0;
        startAutoLogin("stale");
        // Cancelling the auto-login dialog before the stale token is answered switches auto-login
        // off in LoginManager and in prefs.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(LoginManager.isAutoLogin());
        assertFalse(prefs.getBoolean("bAutoLogin", true));
        openedLogin();
        Harness.settleWorkers();
        assertTrue(calls.toString(), calls.isEmpty()); // the login screen waits for the user
    }

    @Test
    public void serverChecksTheSignAndDecryptsPasswords() throws Exception {
        String name = "b+&=帐号" + System.nanoTime(); // signed raw, sent form-encoded
        register(name, "密码 pw");
        Map<String, String> login = Map.of("userName", name, "password", encrypt("密码 pw"));
        assertEquals(200, Harness.post("Login", login).getInt("result"));
        // The same request, with the extra pair giving a different userName, is answered with 403.
        assertEquals(403, Harness.post("Login", login, "userName", name + "x").getInt("result"));
    }

    private void startAutoLogin(String refreshToken) {
        // commit writes synchronously, so the flags and the token are stored before onCreate reads
        // them.
        prefs.edit().putBoolean("bAutoLogin", true).putBoolean("flag2", true).putString("refreshToken", refreshToken).commit();
        MLSDK.getInstance().onCreate();
    }

    /** The token onAuthResult gave for this user, or null. */
    private String token(String userID) {
        // Matches the prefix auth, the ID and a space, so ID 12 never matches an entry for 123;
        // the token is the third space-separated field, e.g. auth 12 abc gives abc.
        return calls.stream().filter(c -> c.startsWith("auth " + userID + " ")).map(c -> c.split(" ")[2]).findFirst().orElse(null);
    }

    private Login openedLogin() {
        // getNextStartedActivity removes the intent, so each started screen can be opened only
        // once; Login is built from that same intent so its extras are kept.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    private static void logIn(Login login, String name, String password) {
        ((EditText) login.findViewById(R.id.edt_general_name)).setText(name);
        ((EditText) login.findViewById(R.id.edt_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static String encrypt(String password) {
        // Encrypts with the public key MLSDK loaded during init.
        return RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8");
    }

    private static JSONObject register(String name, String password) throws Exception {
        // Registration posts straight to the server; the data object in the reply carries the
        // userID, userName and refreshToken the tests use.
        JSONObject reply = Harness.post("Register", Map.of("userName", name, "password", encrypt(password)));
        assertEquals(reply.toString(), 200, reply.getInt("result"));
        return reply.getJSONObject("data");
    }
}
