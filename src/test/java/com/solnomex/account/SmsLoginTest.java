/*
 * Robolectric tests that drive the SmsLogin screen against the account server in AccountServer.
 * The first test walks the phone-and-code flow through each refusal to a login, then checks the
 * listener results and the saved AccountInfo preferences. The second test checks which activity
 * each button starts, and that going back turns auto-login off. Both tests share the static
 * results list from RegistTest, which is cleared between attempts so each check sees only the
 * latest outcome.
 */
package com.solnomex.account;

import static com.solnomex.account.PasswordTest.toast;
import static com.solnomex.account.RegistTest.results;
import static com.solnomex.account.RegistTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.game.syzntf.hegs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import accountserver.AccountServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

    @Before
    public void setUp() {
        RegistTest.startSdk();
    }

    @Test
    public void smsCodeLogsInAndTurnsOnAutoLogin() {
        SmsLogin sms = Robolectric.buildActivity(SmsLogin.class).setup().get();
        TextView getCode = sms.findViewById(R.id.ml_sms_btn_getVcode);
        View login = sms.findViewById(R.id.ml_sms_btn_login);
        // The number changes with every run, so registration never meets an account left from an
        // earlier test in the same JVM. A remainder under eight digits gives a shorter number,
        // e.g. 1234567 gives "1381234567".
        String phone = "138" + (System.nanoTime() % 100000000L);
        login.performClick();
        toast("请输入手机号");
        type(sms, R.id.ml_sms_edt_phone, phone);
        getCode.performClick();
        toast("帐号不存在");
        // Advances the main looper clock by 1.1 s so the posted handling of the refusal runs
        // before the button text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("获取验证码", getCode.getText().toString()); // refused: ask again at once
        // The server issues a Login code only for a phone that has an account, so the account is
        // created here.
        PasswordTest.register(phone, "pw1234");
        getCode.performClick();
        toast("验证码已发送");
        assertTrue(getCode.getText().toString().endsWith("秒后重试"));
        login.performClick();
        toast("请输入验证码");
        // Adding "0" makes a seven-digit value, which can never equal the six-digit code the
        // server stored, so the server answers 1003.
        type(sms, R.id.ml_sms_edt_vcode, AccountServer.lastCode(phone) + "0");
        login.performClick();
        toast("验证码错误");
        assertEquals("[fail 1003]", results.toString());
        results.clear();
        // The failed attempt did not use up the code, because the server removes a code only when
        // it matches, so the same code still works here.
        type(sms, R.id.ml_sms_edt_vcode, AccountServer.lastCode(phone));
        login.performClick();
        Harness.waitFor(sms::isFinishing);
        assertEquals("[ok " + phone + "]", results.toString());
        SharedPreferences prefs = sms.getSharedPreferences("AccountInfo", 0);
        assertEquals("phone", prefs.getString("loginType", ""));
        assertTrue(prefs.getBoolean("bAutoLogin", false));
        // A refresh token is a UUID with its hyphens removed, which leaves 32 hex characters.
        assertEquals(32, prefs.getString("refreshToken", "").length());
    }

    @Test
    public void registerTermsAndBackGoWhereTheListenerSays() {
        SmsLogin sms = Robolectric.buildActivity(SmsLogin.class).setup().get();
        assertEquals(ServiceGame.class.getName(), next(sms, R.id.ml_sms_btn_service));
        assertFalse(sms.isFinishing());
        assertEquals(AccountRegist.class.getName(), next(sms, R.id.ml_sms_btn_register));
        assertTrue(sms.isFinishing());
        // A new screen is needed because the first one has already finished after the register
        // button was clicked.
        SmsLogin back = Robolectric.buildActivity(SmsLogin.class).setup().get();
        SharedPreferences prefs = back.getSharedPreferences("AccountInfo", 0);
        // Setting the flag first means the check after the back click shows that going back
        // cleared it; commit writes it before the click.
        prefs.edit().putBoolean("bAutoLogin", true).commit();
        assertEquals(Login.class.getName(), next(back, R.id.ml_sms_btn_back));
        assertTrue(back.isFinishing());
        assertFalse(prefs.getBoolean("bAutoLogin", true));
    }

    /**
     * Clicks the view and returns the class of the activity it started. getNextStartedActivity
     * takes that intent off the queue, so each call sees only its own click. If nothing was
     * started, the call returns null and the test fails with an exception.
     */
    static String next(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }
}
