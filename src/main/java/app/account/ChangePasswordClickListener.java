/*
 * Handles clicks on the change-password screen. Back returns to Login with auto-login turned off,
 * the find-password link opens FindPassword, and submit calls changePassword. The two navigation
 * branches share one tail that sets the flag, starts the chosen intent and finishes this screen.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.account.FindPassword;
import com.solnomex.account.Login;
import com.solnomex.account.MotifyPassword;

public class ChangePasswordClickListener  implements View.OnClickListener {

    public final MotifyPassword activity;

    public ChangePasswordClickListener(MotifyPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == MotifyPassword.getBackView(activity).getId()) {
            MotifyPassword.getPreferences(activity).edit().putBoolean("bAutoLogin", false).commit();
            intent = new Intent(activity, Login.class);
        }
        else if (v.getId() == MotifyPassword.getFindPasswordView(activity).getId()) {
            intent = new Intent();
            intent.setClass(activity, FindPassword.class);
        }
        else if (v.getId() == MotifyPassword.getSubmitView(activity).getId()) {
            MotifyPassword.changePassword(activity);
            // Submit returns early so it never reaches the shared navigation tail. An unmatched id
            // also returns, so intent is only used once a branch has assigned it.
            return;
        }
        else {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
