/*
 * Covers password reset by SMS code and password change, checking each outcome by logging in
 * afterwards. Accounts are registered through the quick-registration screen with the given name
 * and password, and each step waits for the toast that ends it. logIn clears the shared results
 * before opening a fresh Login screen, so it returns only that attempt's outcome.
 */
package com.solnomex.account;

import static com.solnomex.account.RegistTest.results;
import static com.solnomex.account.RegistTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.game.syzntf.hegs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @Before
    public void setUp() {
        RegistTest.startSdk();
    }

    /** Registers the account on the quick-registration screen. */
    static void register(String name, String pw) {
        GeneralRegist reg = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        type(reg, R.id.edt_general_name, name);
        type(reg, R.id.edt_general_pw, pw);
        RegistTest.quickRegister(reg);
    }

    static void toast(String s) {
        // Polls until the latest toast is exactly s, so a step waits for the server reply that
        // produces it.
        Harness.waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in on the Login screen; returns what the login listener got. */
    static String logIn(String name, String pw) {
        // Cleared first, so the returned string holds only this login's result, such as [ok name]
        // or [fail 1002].
        results.clear();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.edt_general_name, name);
        type(login, R.id.edt_psw, pw);
        login.findViewById(R.id.btn_login).performClick();
        Harness.waitFor(() -> !results.isEmpty());
        return results.toString();
    }

    @Test
    public void resetCodeSetsANewPassword() {
        // The remainder has at most eight digits, so the number is at most 11 characters; a
        // remainder of 4567 gives only 1374567.
        String phone = "137" + (System.nanoTime() % 100000000L);
        register(phone, "old111");
        FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
        type(find, R.id.ml_pwd_edt_phone, phone);
        find.findViewById(R.id.ml_pwd_btn_getVcode).performClick();
        toast("验证码已发送");
        // The code is read from the in-process account server, not from an SMS.
        type(find, R.id.ml_pwd_edt_vcode, AccountServer.lastCode(phone));
        // The first reset tap, with no new password, only prompts for one; the second tap does the
        // reset.
        find.findViewById(R.id.ml_pwd_btn_reset).performClick();
        toast("请输入新密码");
        type(find, R.id.ml_pwd_edt_npw, "new222");
        find.findViewById(R.id.ml_pwd_btn_reset).performClick();
        toast("密码已重置");
        assertTrue(find.isFinishing());
        assertEquals("[ok " + phone + "]", logIn(phone, "new222"));
        // After the reset only the new password logs in, and the old one fails with 1002.
        assertEquals("[fail 1002]", logIn(phone, "old111"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        String name = "u" + System.nanoTime();
        register(name, "old111");
        MotifyPassword change = Robolectric.buildActivity(MotifyPassword.class).setup().get();
        View submit = change.findViewById(R.id.ml_pwd_btn_submit);
        // An empty form stops at the account name check.
        submit.performClick();
        toast("请输入帐号");
        type(change, R.id.ml_pwd_edt_name, name);
        type(change, R.id.ml_pwd_edt_oldpw, "wrong1");
        type(change, R.id.ml_pwd_edt_newpw, "new333");
        submit.performClick();
        toast("原密码错误");
        // A wrong old password keeps the screen open; resubmitting with the right one succeeds and
        // closes it.
        assertFalse(change.isFinishing());
        type(change, R.id.ml_pwd_edt_oldpw, "old111");
        submit.performClick();
        toast("密码已修改");
        assertTrue(change.isFinishing());
        assertEquals("[ok " + name + "]", logIn(name, "new333"));
    }
}
