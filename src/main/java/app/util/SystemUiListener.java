package app.util;

import android.app.Dialog;
import android.view.View;

/**
 * Hides the navigation bar again whenever it comes back while the dialog is up.
 */
public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    public final DialogBuilder builder;
    public final Dialog dialog;

    public SystemUiListener(DialogBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            builder.hideSystemUi(dialog);
        }
    }
}
