package app.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.account.AccountRegist;
import com.solnomex.account.Login;

public class LoginClickListener implements View.OnClickListener {

    public final AccountLoginActivity activity;

    public LoginClickListener(AccountLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Confirm and generate stay on this screen.
        if (v.getId() == AccountLoginActivity.getConfirmView(activity).getId()) {
            AccountLoginActivity.confirm(activity);
        }
        else if (v.getId() == AccountLoginActivity.getBackView(activity).getId()) {
            // Unlike the other back handlers, no flags are set and auto-login is not cleared.
            Intent intent = new Intent(activity, Login.class);
            activity.startActivity(intent);
            activity.finish();
        }
        else if (v.getId() == AccountLoginActivity.getGenerateView(activity).getId()) {
            AccountLoginActivity.generate(activity);
        }
        else if (v.getId() == AccountLoginActivity.getRegisterView(activity).getId()) {
            Intent intent = new Intent();
            intent.setClass(activity, AccountRegist.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
