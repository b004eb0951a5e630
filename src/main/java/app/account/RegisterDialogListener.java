/*
 * When a dialog button is pressed, renders the view AccountRegist exposes for capture into a
 * bitmap, saves it through ImageUtils, frees the bitmap, dismisses the dialog and finishes the
 * registration screen.
 */
package app.account;

import android.content.DialogInterface;
import android.graphics.Bitmap;

import app.util.ImageUtils;
import com.solnomex.account.AccountRegist;

public class RegisterDialogListener implements DialogInterface.OnClickListener {

    public final AccountRegist activity;

    public RegisterDialogListener(AccountRegist activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Bitmap fullScreenshot = ImageUtils.captureView(AccountRegist.getCaptureView(activity));
        ImageUtils.saveBitmap(activity, fullScreenshot);
        // The bitmap is recycled only after saveBitmap returns. After this it must not be drawn or
        // saved again.
        fullScreenshot.recycle();
        dialog.dismiss();
        activity.finish();
    }
}
