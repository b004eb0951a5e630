package com.melredor.menusdk;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A file request from the page opens the image chooser; onActivityResult hands back the pick.
 */
public class KFChromeClient extends WebChromeClient {

    public final KFActivity activity;

    public KFChromeClient(KFActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        KFActivity.setUploadMessageLollipop(activity, filePathCallback);
        KFActivity.openImageChooser(activity);
        return true;
    }

    // Called by WebViews older than Android 5.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        KFActivity.setUploadMessage(activity, uploadMsg);
        KFActivity.openImageChooser(activity);
    }
}
