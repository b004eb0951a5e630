/*
 * Handles clicks on the find-password screen. Back returns to Login with bAutoLogin set to false,
 * and the modify link switches to MotifyPassword. Both navigation branches finish this screen. The
 * send-code and reset buttons call FindPassword's static methods and keep the screen open.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.account.FindPassword;
import com.solnomex.account.Login;
import com.solnomex.account.MotifyPassword;

public class FindPasswordClickListener implements View.OnClickListener {

    public final FindPassword activity;

    public FindPasswordClickListener(FindPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == FindPassword.getBackView(activity).getId()) {
            // commit stores the flag synchronously, before the Login screen is started.
            FindPassword.getPreferences(activity).edit().putBoolean("bAutoLogin", false).commit();
            Intent intent = new Intent(activity, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
        else if (v.getId() == FindPassword.getModifyPasswordView(activity).getId()) {
            Intent intent = new Intent();
            intent.setClass(activity, MotifyPassword.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            // Finishing here means FindPassword is not left underneath MotifyPassword.
            activity.finish();
        }
        else if (v.getId() == FindPassword.getSendCodeView(activity).getId()) {
            FindPassword.sendCode(activity);
        }
        else if (v.getId() == FindPassword.getResetView(activity).getId()) {
            FindPassword.resetPassword(activity);
        }
    }
}
