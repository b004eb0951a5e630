/*
 * Passes every download the page starts to HWFBActivity.openBrowser with the URL alone; the user
 * agent, content disposition, MIME type and length are ignored.
 */
package com.melredor.menusdk;

import android.webkit.DownloadListener;

/**
 * Downloads from the portal page go to the browser.
 */
public class HWFBDownloadListener implements DownloadListener {

    public final HWFBActivity activity;

    public HWFBDownloadListener(HWFBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        HWFBActivity.openBrowser(activity, url);
    }
}
