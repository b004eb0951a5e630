package app.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * The cancel button of createDialog's dialog: hands the click to the builder's listener with its dialog.
 */
public class CancelClickListener implements View.OnClickListener {

    public final DialogBuilder builder;

    public CancelClickListener(DialogBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        DialogBuilder.getNegativeListener(builder).onClick(DialogBuilder.getDialog(builder), DialogInterface.BUTTON_NEGATIVE);
    }
}
