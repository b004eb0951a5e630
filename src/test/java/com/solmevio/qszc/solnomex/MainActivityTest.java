/*
 * Exercises MainActivity, which hosts the game page in a WebView inside game_layout, under
 * Robolectric. start builds the activity, optionally grants both permissions first, and finds the
 * WebView. Since no page really loads, pageFinished calls the installed WebViewClient by hand, and
 * answerPermissions feeds in the permission result. Both helpers are followed by running the work
 * the activity posts to the main looper. The tests follow login results, account switches,
 * lifecycle calls and link handling through to the URL, visibility and JavaScript the WebView last
 * received.
 */
package com.solmevio.qszc.solnomex;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.game.syzntf.hegs.R;
import com.melredor.sdk.MLSDK;
import com.solnomex.account.Login;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.LoginManager;
import app.util.ImageUtils;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both permissions are answered together in answerPermissions, with the same result for each.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String GAME = "https://h5.game-host.example/web-mobile/?channel=solnomex_android";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView web;

    /**
     * When granted is false, the activity requests the permissions itself, and the test answers
     * them through answerPermissions.
     */
    private void start(boolean granted) {
        Harness.setTopActivity(MainActivity.class);
        // Clearing the click time keeps the SDK's login throttle from dropping the first login of
        // this test.
        ImageUtils.lastClickTime = 0;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ViewGroup layout = activity.findViewById(R.id.game_layout);
        // The WebView is taken to be the last child added to the layout.
        web = (WebView) layout.getChildAt(layout.getChildCount() - 1);
    }

    private void pageFinished() {
        // Robolectric loads no pages, so the finished-page callback is invoked directly with the
        // current URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    private void answerPermissions(int result) {
        // Uses request code 1; idling the main looper afterwards runs the toasts, dialogs and
        // activity starts the result triggers.
        activity.onRequestPermissionsResult(1, PERMS, new int[] {result, result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsTheGameAndLogsInOnceAllowed() {
        start(false);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(GAME, shadowOf(web).getLastLoadedUrl());
        // The WebView stays invisible until the page reports that it has finished.
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(PERMS[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        answerPermissions(PERMISSION_GRANTED);
        // Granting the permissions leads to an init success toast and to the Login screen being
        // started.
        assertEquals("初始化成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        pageFinished();
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void deniedPermissionsBlockTheGame() {
        start(false);
        answerPermissions(PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("禁用了部分权限，游戏无法运行", shadowOf(dialog).getMessage());
        // The refusal dialog cannot be cancelled, so the user has to press its neutral button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void backAsksBeforeLeaving() {
        start(true);
        // A back key press brings up a confirmation dialog with a neutral button.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void loginResultsReachTheGame() throws Exception {
        start(true);
        pageFinished();
        // Takes the listener from LoginManager to simulate a successful login; since the page has
        // finished, the game URL is reloaded with uid, token and the original channel as query
        // parameters.
        LoginManager.getLoginCallback().onSuccess(new JSONObject("{\"userID\":\"1001\",\"token\":\"tk\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("1001#3", url.getQueryParameter("uid"));
        assertEquals("tk", url.getQueryParameter("token"));
        assertEquals("solnomex_android", url.getQueryParameter("channel"));

        // An empty token is not passed on to the game and shows a toast instead; an onFailure code
        // shows another toast.
        LoginManager.getLoginCallback().onSuccess(new JSONObject("{\"userID\":\"1001\",\"token\":\"\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取Token失败", ShadowToast.getTextOfLatestToast());
        LoginManager.getLoginCallback().onFailure(1002);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAndLogoutDropTheLogin() throws Exception {
        start(true);
        LoginManager.getLoginCallback().onSuccess(new JSONObject("{\"userID\":\"1001\",\"token\":\"tk\"}"));
        // After a login, switching accounts and logging out each reload the bare game URL, which
        // drops uid and token.
        MLSDK.getInstance().switchAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("切换帐号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(GAME, shadowOf(web).getLastLoadedUrl());

        LoginManager.getLoginCallback().onSuccess(new JSONObject("{\"userID\":\"1001\",\"token\":\"tk\"}"));
        MLSDK.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("个人中心退出帐号成功", ShadowToast.getTextOfLatestToast());
        assertEquals(GAME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void lifecycleReachesTheWebView() {
        start(true);
        // Each lifecycle step of the activity reaches the matching WebView call.
        controller.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void linksLeaveThePageAndHeldEventsArriveOnFocus() {
        start(true);
        // Earlier starts, such as the Login screen, are cleared so that the next started activity
        // is the one for the link.
        shadowOf(activity).clearNextStartedActivities();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An https link returns false so the WebView loads it itself; a custom-scheme link returns
        // true and is handed to the system as an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.game-host.example/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay?id=7"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://pay?id=7", view.getDataString());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        // Page finish alone does not deliver the held event; after the page has finished, losing
        // and then regaining window focus makes the activity evaluate JavaScript that carries the
        // link.
        pageFinished();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        controller.windowFocusChanged(false).windowFocusChanged(true);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("pay?id=7"));
    }
}
