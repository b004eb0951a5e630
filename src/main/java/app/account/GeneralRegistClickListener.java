/*
 * Routes clicks on GeneralRegist's buttons by matching the clicked view's id against each button's
 * id in turn. Confirm and generate go to GeneralRegist's static helpers. Back opens Login and
 * register opens AccountRegist. A view matching none of the four ids does nothing, and if two
 * buttons shared an id, the first branch would win.
 */
package app.account;

import android.content.Intent;
import android.view.View;

import com.solnomex.account.AccountRegist;
import com.solnomex.account.GeneralRegist;
import com.solnomex.account.Login;

public class GeneralRegistClickListener implements View.OnClickListener {

    public final GeneralRegist activity;

    public GeneralRegistClickListener(GeneralRegist activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Confirm and generate stay on this screen.
        if (v.getId() == GeneralRegist.getConfirmView(activity).getId()) {
            GeneralRegist.confirm(activity);
        }
        else if (v.getId() == GeneralRegist.getBackView(activity).getId()) {
            // Unlike the other back handlers, no flags are set and auto-login is not cleared.
            Intent intent = new Intent(activity, Login.class);
            activity.startActivity(intent);
            activity.finish();
        }
        else if (v.getId() == GeneralRegist.getGenerateView(activity).getId()) {
            GeneralRegist.generate(activity);
        }
        else if (v.getId() == GeneralRegist.getRegisterView(activity).getId()) {
            // Both navigation branches finish this activity after starting the next one, so this
            // screen is not left on the back stack.
            Intent intent = new Intent();
            intent.setClass(activity, AccountRegist.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
