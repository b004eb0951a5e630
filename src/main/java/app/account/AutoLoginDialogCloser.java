package app.account;

import android.app.Dialog;

/**
 * Posted to the main thread by AutoLoginThread after its wait: closes the auto-login dialog.
 */
public class AutoLoginDialogCloser implements Runnable {

    public final AutoLoginThread thread;

    public AutoLoginDialogCloser(AutoLoginThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        Dialog dialog = LoginManager.getLoginDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
