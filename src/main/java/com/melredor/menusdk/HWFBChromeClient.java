package com.melredor.menusdk;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A file request from the page opens the image chooser; onActivityResult hands back the pick.
 */
public class HWFBChromeClient extends WebChromeClient {

    public final HWFBActivity activity;

    public HWFBChromeClient(HWFBActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        HWFBActivity.setUploadMessageLollipop(activity, filePathCallback);
        HWFBActivity.openImageChooser(activity);
        return true;
    }

    // Called by WebViews older than Android 5.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        HWFBActivity.setUploadMessage(activity, uploadMsg);
        HWFBActivity.openImageChooser(activity);
    }
}
