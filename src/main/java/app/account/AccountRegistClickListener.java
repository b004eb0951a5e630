/*
 * Routes clicks on the registration screen by comparing the clicked view's id with views fetched
 * from the AccountRegist activity through its static getters. Each id maps to one action: open the
 * service screen, switch to SMS login, request a verification code, submit the registration, or
 * return to Login after turning off the auto-login preference.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.account.AccountRegist;
import com.solnomex.account.Login;
import com.solnomex.account.ServiceGame;
import com.solnomex.account.SmsLogin;

public class AccountRegistClickListener implements View.OnClickListener {

    public final AccountRegist activity;

    public AccountRegistClickListener(AccountRegist activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The ids are read from the activity again on every click, so the comparisons follow
        // whatever views the activity returns at that moment. A click whose id matches no branch
        // does nothing.
        if(v.getId() == AccountRegist.getServiceView(activity).getId()){
            Intent intent = new Intent();
            intent.setClass(activity, ServiceGame.class);
            activity.startActivity(intent);
        }
        else if(v.getId() == AccountRegist.getSmsLoginView(activity).getId()){
            Intent intent = new Intent();
            intent.setClass(activity, SmsLogin.class);
            // setFlags replaces any flags already set on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            // Finishing here takes the registration screen off the back stack. The service branch
            // above leaves it open underneath.
            activity.finish();
        }
        else if (v.getId() == AccountRegist.getSendCodeView(activity).getId()) {
            AccountRegist.sendCode(activity);
        }
        else if (v.getId() == AccountRegist.getRegisterView(activity).getId()) {
            AccountRegist.register(activity);
        }
        else if (v.getId() == AccountRegist.getBackView(activity).getId()) {
            // commit writes the flag synchronously, so it is already stored before the Login
            // screen starts.
            AccountRegist.getPreferences(activity).edit().putBoolean("bAutoLogin", false).commit();
            Intent intent = new Intent(activity, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
