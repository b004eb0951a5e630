package app.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * The OK button of createWarnDialog's dialog: hands the click to the builder's listener with its dialog.
 */
public class WarnOkClickListener implements View.OnClickListener {

    public final DialogBuilder builder;

    public WarnOkClickListener(DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        DialogBuilder.getPositiveListener(builder).onClick(DialogBuilder.getDialog(builder), DialogInterface.BUTTON_POSITIVE);
    }
}
