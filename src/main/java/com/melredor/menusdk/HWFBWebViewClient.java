package com.melredor.menusdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the page's links inside the view; a loaded page hides the system bars again.
 */
public class HWFBWebViewClient extends WebViewClient {

    public final HWFBActivity activity;

    public HWFBWebViewClient(HWFBActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideBottomUIMenu();
    }
}
