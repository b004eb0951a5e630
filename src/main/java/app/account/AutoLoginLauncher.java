package app.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.solnomex.utils.ResourceHelper;
import com.solnomex.utils.LoadingDialog;

/**
 * Runs on the main thread: shows the auto-login dialog and starts the auto-login request.
 * Dismissing the dialog turns auto-login off, the login screen's box (flag2) too, and opens the
 * login screen.
 */
public class AutoLoginLauncher implements Runnable {

    public final Activity activity;

    public AutoLoginLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Dialog dialog = LoadingDialog.createLoadingDialog(activity,
                activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_5")),
                activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_6")),
                new LoadingDialog.MissCallback() {
                    @Override
                    public void onMiss() {
                        LoginManager.setAutoLogin(false);
                        activity.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putBoolean("bAutoLogin", false)
                                .putBoolean("flag2", false).commit();
                        LoginManager.openLoginScreen(activity);
                    }
                });
        LoginManager.setLoginDialog(dialog);
        dialog.show();
        new AutoLoginThread(this, activity).start();
    }
}
