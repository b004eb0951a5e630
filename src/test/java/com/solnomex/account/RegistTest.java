/*
 * Tests the quick and phone registration screens and the links between account screens, and holds
 * the helpers the other account tests share. startSdk starts the server, initialises MLSDK and
 * registers a MelreDor.Login listener that appends each outcome to the static results list. The
 * other helpers read and fill fields, read popup windows and follow started activities. Each
 * started intent is consumed with getNextStartedActivity, so a test reads a screen's launches in
 * order.
 */
package com.solnomex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.game.syzntf.hegs.R;
import com.melredor.sdk.MLSDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import accountserver.AccountServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    /**
     * Static and concurrent, so the other test classes share it and the listener can append while
     * tests poll it.
     */
    static final List<String> results = new CopyOnWriteArrayList<>();

    /** Starts the server and the SDK, and gives MelreDor.Login a listener that records each login. */
    static void startSdk() {
        results.clear();
        Harness.startServer();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MLSDK.getInstance().init(host);
        Harness.setTopActivity(Activity.class);
        MelreDor.Login(host, new OnLoginListener() {
            // Success is recorded by user name and failure by code, giving entries such as ok u123
            // and fail 1002.
            public void onSuccess(JSONObject data) { results.add("ok " + data.optString("userName")); }
            public void onFailure(int code) { results.add("fail " + code); }
        });
        shadowOf(host).getNextStartedActivity(); // the Login screen it opens; tests build their own
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    /** The text of the last window shown when it is a ToastUtil popup, else "". */
    static String popupText() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window is the one most recently shown; single-child containers are descended,
        // so a frame holding one TextView yields its text, while anything else yields an empty
        // string.
        View v = views.get(views.size() - 1);
        while (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() == 1) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** Quick registration as a user does it; returns the Login intent it starts. */
    static Intent quickRegister(GeneralRegist reg) {
        reg.findViewById(R.id.btn_general_reg).performClick();
        // Registration completes on the server asynchronously, so the wait ends when a started
        // activity appears, and that intent is then consumed and returned.
        Harness.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        return shadowOf(reg).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        startSdk();
    }

    @Test
    public void quickRegistrationLandsLoggedIn() {
        GeneralRegist reg = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        String name = text(reg, R.id.edt_general_name), pw = text(reg, R.id.edt_general_pw);
        Intent toLogin = quickRegister(reg);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the save dialog
        // The password travels to Login as an extra, and building Login from that intent logs in
        // at once and finishes the screen.
        assertEquals(pw, toLogin.getStringExtra("password"));
        Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
        assertEquals("[ok " + name + "]", results.toString());
        assertTrue(login.isFinishing());
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        // A later Login screen is pre-filled with the registered password.
        assertEquals(pw, text(next, R.id.edt_psw));
    }

    @Test
    public void phoneRegistrationWithCodeRetryAndPicture() {
        GeneralRegist general = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        String taken = text(general, R.id.edt_general_name);
        quickRegister(general);
        AccountRegist reg = Robolectric.buildActivity(AccountRegist.class).setup().get();
        TextView getCode = reg.findViewById(R.id.btn_getVcode);
        // An existing account name makes the code request fail with a toast, yet the countdown
        // still runs and then returns to its idle label.
        type(reg, R.id.edt_account_name, taken);
        getCode.performClick();
        Harness.waitFor(() -> "帐号已存在".equals(ShadowToast.getTextOfLatestToast()));
        Harness.waitFor(() -> getCode.getText().toString().endsWith("秒后重试"));
        Harness.waitFor(() -> getCode.getText().toString().equals("获取验证码")); // refused: ask again
        // Built like the other test numbers: 139 plus up to eight digits taken from the clock.
        String phone = "139" + (System.nanoTime() % 100000000L);
        type(reg, R.id.edt_account_name, phone);
        type(reg, R.id.edt_account_pw, "secret1");
        getCode.performClick();
        Harness.waitFor(() -> AccountServer.lastCode(phone) != null && getCode.getText().toString().endsWith("秒后重试"));
        // The label must show between 50 and 59 seconds left.
        assertTrue(getCode.getText().toString().matches("5\\d秒后重试"));
        type(reg, R.id.edt_account_vcode, AccountServer.lastCode(phone));
        reg.findViewById(R.id.btn_account_reg).performClick();
        Harness.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Robolectric.buildActivity(Login.class, shadowOf(reg).getNextStartedActivity()).setup();
        assertEquals("[ok " + phone + "]", results.toString());
        Dialog save = ShadowDialog.getLatestDialog();
        // Confirming the save dialog writes one picture to the public Pictures directory and
        // closes both the dialog and the screen.
        save.findViewById(R.id.btn_ok).performClick();
        File[] pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pics.length);
        assertTrue(reg.isFinishing() && !save.isShowing());
    }

    @Test
    public void linksOpenTheirScreens() {
        Activity[] screens = { Robolectric.buildActivity(Login.class).setup().get(),
                Robolectric.buildActivity(GeneralRegist.class).setup().get(),
                Robolectric.buildActivity(AccountRegist.class).setup().get() };
        int[][] ids = { { R.id.ml_login_btn_sel_service_fw, R.id.ml_login_btn_sel_service_pra },
                { R.id.ml_general_btn_sel_service_fw, R.id.ml_general_btn_sel_service_pra },
                { R.id.ml_account_btn_sel_service_fw, R.id.ml_account_btn_sel_service_pra } };
        // Six links: i / 2 picks the screen and i % 2 the link, even for the service terms and odd
        // for the privacy policy; i = 3 is the privacy link on GeneralRegist.
        for (int i = 0; i < 6; i++) {
            Intent terms = next(screens[i / 2], ids[i / 2][i % 2]);
            ServiceGame page = Robolectric.buildActivity(ServiceGame.class, terms).setup().get();
            assertTrue(page.content.getText().toString().contains(i % 2 == 0 ? "用户服务协议" : "隐私政策"));
        }
        String[] opens = { "ServiceGame", "FindPassword", "MotifyPassword", "SmsLogin" };
        int[] links = { R.id.btn_log_user_service, R.id.btn_forgetmm, R.id.btn_modify_pw, R.id.ml_account_btn_sms_login };
        // k / 3 * 2 is 0 for k from 0 to 2 and 2 for k = 3, so the first three links are on Login
        // and the SMS login link is on AccountRegist.
        for (int k = 0; k < 4; k++) {
            assertTrue(next(screens[k / 3 * 2], links[k]).getComponent().getClassName().endsWith(opens[k]));
        }
    }

    static Intent next(Activity a, int id) {
        // Clicks the view, then consumes the intent that the click started.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }
}
