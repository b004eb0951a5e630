/*
 * Handles clicks on the SMS login screen. Login and send-code call the activity's own methods, and
 * the service link opens ServiceGame on top of this screen. Register switches to AccountRegist and
 * back returns to Login with auto-login turned off; both of those finish this screen.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.account.AccountRegist;
import com.solnomex.account.Login;
import com.solnomex.account.ServiceGame;
import com.solnomex.account.SmsLogin;

public class SmsLoginClickListener implements View.OnClickListener {

    public final SmsLogin activity;

    public SmsLoginClickListener(SmsLogin activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // These are independent if statements, not else-if, so every branch whose view id equals
        // the clicked id runs.
        if (v.getId() == SmsLogin.getLoginView(activity).getId()) {
            activity.login();
        }
        if (v.getId() == SmsLogin.getSendCodeView(activity).getId()) {
            activity.sendCode();
        }
        if (v.getId() == SmsLogin.getServiceView(activity).getId()) {
            Intent intent = new Intent(activity, ServiceGame.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The service screen is opened without finishing SmsLogin, so going back from it
            // returns here.
            activity.startActivity(intent);
        }
        if (v.getId() == SmsLogin.getRegisterView(activity).getId()) {
            Intent intent = new Intent(activity, AccountRegist.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
        if (v.getId() == SmsLogin.getBackView(activity).getId()) {
            // commit stores the flag synchronously before the Login screen starts.
            SmsLogin.getPreferences(activity).edit().putBoolean("bAutoLogin", false).commit();
            Intent intent = new Intent(activity, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
