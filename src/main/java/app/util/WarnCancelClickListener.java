package app.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * The cancel button of createWarnDialog's dialog: hands the click to the builder's listener with its dialog.
 */
public class WarnCancelClickListener implements View.OnClickListener {

    public final DialogBuilder builder;

    public WarnCancelClickListener(DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        DialogBuilder.getNegativeListener(builder).onClick(DialogBuilder.getDialog(builder), DialogInterface.BUTTON_NEGATIVE);
    }
}
