/*
 * Tests the Login screen against an account that setUp creates through quick registration, after
 * reading the name and password the registration form generated. logIn fills both fields,
 * optionally ticks auto-login, taps login and waits until the listener installed by
 * RegistTest.startSdk records a result in the shared results list.
 */
package com.solnomex.account;

import static com.solnomex.account.RegistTest.popupText;
import static com.solnomex.account.RegistTest.results;
import static com.solnomex.account.RegistTest.text;
import static com.solnomex.account.RegistTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.game.syzntf.hegs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private String name;
    private String pw;

    @Before
    public void setUp() {
        RegistTest.startSdk();
        // The registration screen pre-fills a name and a password; both are read before
        // registering so later logins can reuse them.
        GeneralRegist reg = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        name = text(reg, R.id.edt_general_name);
        pw = text(reg, R.id.edt_general_pw);
        RegistTest.quickRegister(reg);
    }

    private Login logIn(boolean autoLogin) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_general_name, name);
        type(login, R.id.edt_psw, pw);
        if (autoLogin) login.findViewById(R.id.btn_select2).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Harness.waitFor(() -> !results.isEmpty());
        return login;
    }

    @Test
    public void logInAndRememberBothFieldsEncrypted() {
        Login login = logIn(false);
        // Exactly one success entry for this name means the listener fired once.
        assertEquals("[ok " + name + "]", results.toString());
        assertTrue(login.isFinishing());
        SharedPreferences prefs = login.getSharedPreferences("AccountInfo", 0);
        // The stored password must not contain the plain text, yet a fresh Login screen still
        // shows both fields filled with the original values.
        assertFalse(prefs.getString("password", "").contains(pw));
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(name, text(next, R.id.edt_general_name));
        assertEquals(pw, text(next, R.id.edt_psw));
        assertFalse(next.isFinishing()); // auto-login was not ticked
    }

    @Test
    public void autoLoginLogsInOnTheNextOpen() {
        logIn(true);
        // Results are cleared so the wait below sees only the login triggered by opening the
        // screen again.
        results.clear();
        Login next = Robolectric.buildActivity(Login.class).setup().get();
        // With auto-login ticked, opening the screen shows a dialog and logs in without any tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Harness.waitFor(() -> !results.isEmpty());
        assertEquals("[ok " + name + "]", results.toString());
        assertTrue(next.isFinishing());
    }

    @Test
    public void checksAndServerRefusalShowTheirMessage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // The checks are tried in turn: empty name, empty password, a wrong password that reaches
        // the server and fails with code 1002, then unticked terms; each message appears as a
        // popup window, which popupText reads.
        Harness.waitFor(() -> popupText().equals("请输入帐号"));
        type(login, R.id.edt_general_name, name);
        login.findViewById(R.id.btn_login).performClick();
        Harness.waitFor(() -> popupText().equals("请输入密码"));
        type(login, R.id.edt_psw, pw + "x");
        login.findViewById(R.id.btn_login).performClick();
        Harness.waitFor(() -> popupText().equals("帐号或密码错误"));
        assertEquals("[fail 1002]", results.toString());
        login.findViewById(R.id.ml_login_btn_sel_service).performClick(); // untick the terms
        login.findViewById(R.id.btn_login).performClick();
        Harness.waitFor(() -> popupText().equals("请先阅读并同意用户协议"));
        // None of the refusals closes the screen.
        assertFalse(login.isFinishing());
    }
}
