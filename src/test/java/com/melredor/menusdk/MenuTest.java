/*
 * Robolectric tests of the floating menu button and the pages it opens: the user centre, the KF
 * and HWFB web pages, account switching and logout. logIn starts the local account server, marks
 * MainActivity as the top task and starts the game. It then reports a freshly registered user to
 * LoginManager's callback, after which the menu is taken from MLMUSDK. It also waits for the
 * server's welcome message to reach the preferences, so that the centre's unread count is known.
 * Touches reach the menu as built MotionEvents. The main looper's clock is advanced by hand to
 * drive the button's delayed slide and fade.
 */
package com.melredor.menusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.syzntf.hegs.R;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.RSAUtils;
import com.solmevio.qszc.solnomex.MainActivity;
import com.solnomex.account.Login;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.account.LoginManager;
import support.Harness;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MenuTest {

    private MainActivity game;
    private MainMenu menu;
    private String name;

    /** Starts the game and logs a newly registered user in, as any login screen reports it. */
    @Before
    public void logIn() throws Exception {
        Harness.startServer();
        Harness.setTopActivity(MainActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the instance makes getInstance build a menu for this test's game rather than
        // reuse an earlier one.
        MLMUSDK.instance = null;
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The server keeps its users in memory and is started only once, and Register refuses a
        // name it already has. nanoTime therefore gives each test its own new user.
        name = "menu" + System.nanoTime();
        LoginManager.getLoginCallback().onSuccess(register(name));
        menu = MLMUSDK.getMenu(MLMUSDK.getInstance());
        // Drops whatever the login started, so later getNextStartedActivity calls see only what
        // the menu starts.
        shadowOf(game).clearNextStartedActivities();
        // The welcome message the server gives a new user.
        Harness.waitFor(() -> game.getSharedPreferences("AccountVists", 0).getInt("msgRedCount", 0) == 1);
    }

    private static JSONObject register(String userName) throws Exception {
        // The password is encrypted with the SDK's public key, as the login screens do, because
        // the server decrypts it with the matching private key.
        String password = RSAUtils.encrypt("secret12", MLSDK.getInstance().getPublicKey(), "utf-8");
        return Harness.post("Register", Map.of("userName", userName, "password", password)).getJSONObject("data");
    }

    private void touch(int action, float y) {
        // obtain(downTime 0, eventTime 0, action, x 10, y, meta 0): x stays at 10 and only y
        // moves.
        menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_UP, 10);
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void menuSitsOnGameDragsSlidesBackAndOpensCentre() {
        assertSame(game.getWindow().getDecorView(), menu.getParent());
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.draw(new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, 300);
        // Dragging from y 10 to y 300 moves the button 290 pixels, and the top margin is that
        // figure less the status bar height.
        assertEquals(300 - 10 - UiUtil.getStatusBarHeight(game),
                ((FrameLayout.LayoutParams) menu.getLayoutParams()).topMargin);
        idle(100); // laid out, the button sits where it was dragged to
        assertEquals(300 - 10 - UiUtil.getStatusBarHeight(game), menu.getY(), 0);
        // At the edge a tap only brings the button out; left alone it goes back and dims.
        assertEquals(20f, menu.getX(), 0);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Left alone for 5 s, the button slides back to x 0 and dims to half opacity.
        idle(5000);
        assertEquals(0f, menu.getX(), 0);
        assertEquals(0.5f, menu.getAlpha(), 0);
        // At the edge the first tap only brings the button out. The second tap opens the centre
        // and hides the button.
        tap();
        tap();
        assertEquals(MultipleMenuActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    private ActivityController<MultipleMenuActivity> openCentre() {
        // Hides the button as its tap would, so each test can check that leaving the centre shows
        // it again.
        menu.setVisibility(View.INVISIBLE);
        return Robolectric.buildActivity(MultipleMenuActivity.class).setup();
    }

    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Each of these buttons finishes its page. The returned intent is whatever that page
        // started, and may be null.
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void centreShowsCountOpensPagesAndLeavingShowsMenu() {
        MultipleMenuActivity centre = openCentre().get();
        // The label shows the one welcome message that logIn waited for.
        assertEquals("未读消息：1", ((TextView) centre.findViewById(R.id.ml_menu_count)).getText().toString());
        Intent kf = click(centre, R.id.ml_menu_kf);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Closing the KF page opened from the centre's intent brings the button back.
        click(Robolectric.buildActivity(KFActivity.class, kf).setup().get(), R.id.hw_close_kf);
        assertEquals(View.VISIBLE, menu.getVisibility());

        Intent gw = click(openCentre().get(), R.id.ml_menu_gw);
        // The web page's address is the ML_KFURL SDK parameter, passed in the gwUrl extra.
        assertEquals(MLSDK.getInstance().getSDKParams().getString("ML_KFURL"), gw.getStringExtra("gwUrl"));
        ActivityController<HWFBActivity> portal = Robolectric.buildActivity(HWFBActivity.class, gw).setup();
        assertEquals(gw.getStringExtra("gwUrl"), shadowOf(portal.get().webView).getLastLoadedUrl());
        click(portal.get(), R.id.hw_close_kf);
        // The button must stay visible when the page is torn down after its close.
        portal.pause().stop().destroy();
        assertEquals(View.VISIBLE, menu.getVisibility());

        ActivityController<MultipleMenuActivity> back = openCentre();
        back.get().onBackPressed();
        assertEquals(View.VISIBLE, menu.getVisibility());
    }

    /** Logs in on a login screen as a user would, with 自动登录 ticked. */
    private static void logInRemembered(Login login, String userName) {
        // Clicked first, per the method's comment, to tick the remembered login.
        login.findViewById(R.id.btn_select2).performClick();
        ((EditText) login.findViewById(R.id.edt_general_name)).setText(userName);
        ((EditText) login.findViewById(R.id.edt_psw)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        Harness.waitFor(login::isFinishing);
        // Lets the auto-login and unread-count threads finish, because HttpClient keeps one reply
        // and the next request must not overlap them.
        Harness.settleWorkers();
    }

    private Uri gameUrl() {
        return Uri.parse(MainActivity.getWebView(game).getUrl());
    }

    @Test
    public void switchAccountAndLogoutLeaveTheLoginScreenWaiting() throws Exception {
        // A remembered login first, so the switch has a session to drop.
        logInRemembered(Robolectric.buildActivity(Login.class).setup().get(), name);
        Intent login = click(openCentre().get(), R.id.ml_menu_switch);
        assertEquals("切换帐号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        Login waiting = Robolectric.buildActivity(Login.class, login).setup().get();
        // This runs the waiting screen 2 s on, past the moment its auto-login would start. A game
        // URL still without uid shows that no remembered login was restored.
        Harness.settleWorkers();
        assertNull(gameUrl().getQueryParameter("uid"));
        JSONObject other = register("other" + System.nanoTime());
        logInRemembered(waiting, other.getString("userName"));
        // After the second login the game URL carries the new user's id with a "#3" suffix.
        assertEquals(other.getString("userID") + "#3", gameUrl().getQueryParameter("uid"));
        Map<String, String> count = Map.of("userID", other.getString("userID"), "token", gameUrl().getQueryParameter("token"));
        // Each server login issues a new token, and MsgCount accepts only the latest one. A 200
        // reply therefore shows the game URL holds the newest token.
        assertEquals(200, Harness.post("MsgCount", count).getInt("result"));

        login = click(openCentre().get(), R.id.ml_menu_logout);
        assertEquals("个人中心退出帐号成功", ShadowToast.getTextOfLatestToast());
        // The login screen opened after logout must not sign anyone back in either.
        Robolectric.buildActivity(Login.class, login).setup();
        Harness.settleWorkers();
        assertNull(gameUrl().getQueryParameter("uid"));
    }

    @Test
    public void webPagesCloseChooseImagesAndDownloadInBrowser() {
        Intent intent = new Intent().putExtra("kf", "kf");
        KFActivity kf = Robolectric.buildActivity(KFActivity.class, intent).setup().get();
        // the local page's scripts may read no other file
        assertFalse(kf.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(kf.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        shadowOf(kf.webView).getWebChromeClient().onShowFileChooser(kf.webView, callback, null);
        // Asking for a file makes the page start an ACTION_CHOOSER for a result. The result's data
        // URI comes back to the callback as a one-element array.
        Intent chooser = shadowOf(kf).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = Uri.parse("content://media/images/1");
        shadowOf(kf).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, picked[0][0]);
        ((KFJavaBind) shadowOf(kf.webView).getJavascriptInterface("androidkf")).close();
        assertTrue(kf.isFinishing());

        HWFBActivity fb = Robolectric.buildActivity(HWFBActivity.class, new Intent().putExtra("gwUrl", "http://x/")).setup().get();
        // A download link on the HWFB page is handed to the browser as an ACTION_VIEW of the same
        // URL.
        shadowOf(fb.webView).getDownloadListener().onDownloadStart("http://x/game.apk", "", "", "", 1);
        Intent view = shadowOf(fb).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://x/game.apk", view.getDataString());
        ((HWFBJavaBind) shadowOf(fb.webView).getJavascriptInterface("android")).close();
        assertTrue(fb.isFinishing());
    }
}
