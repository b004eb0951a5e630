/*
 * Full-screen activity that shows the web page named by the "gwUrl" intent extra in a WebView with
 * JavaScript and DOM storage enabled. It injects an HWFBJavaBind bridge as "android" and attaches
 * download, page-client, chrome-client and close-button helpers, each constructed with the
 * activity. The static methods take the activity as their first argument and expose its WebView
 * and tag, set the pending upload callbacks, and open the image picker or an external browser. For
 * uploads, a callback must be stored with setUploadMessage or setUploadMessageLollipop before the
 * picker started by openImageChooser returns; onActivityResult then hands the chosen URIs to that
 * callback and clears it. Destroying the activity makes the MLMUSDK floating menu visible again.
 */
package com.melredor.menusdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solnomex.utils.ResourceHelper;

public class HWFBActivity extends Activity {

    /**
     * Exposed to helpers through getTag.
     */
    public final String TAG = HWFBActivity.class.getSimpleName();
    public WebView webView;
    /**
     * Pending callback for WebView's older single-file chooser.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback for WebView's Lollipop-and-later file chooser, which takes an array of
     * URIs.
     */
    public ValueCallback<Uri[]> uploadMessageLollipop;
    public ImageView closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The layout and view ids are resolved by name at runtime through ResourceHelper.
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_facebook_layout_activity"));

        // 初始化
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_fb_webview"));
        closeButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_close_kf"));

        WebSettings settings = webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        settings.setJavaScriptEnabled(true);//加载js
        String userAgent = settings.getUserAgentString();
        // Appends a fixed token to the stock user agent, so pages see the default string plus this
        // suffix.
        settings.setUserAgentString(userAgent + " OppoBrowser/4.6.5.3");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setBuiltInZoomControls(true); //设置支持缩放
        // Always loads from the network and skips the cache, unlike KFActivity's LOAD_DEFAULT.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // These setters exist only from API 16. General file access stays on, but scripts on file
        // URLs cannot reach other files or origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 注入js桥梁
        webView.addJavascriptInterface(new HWFBJavaBind(this), "android");
        // 下载监听
        webView.setDownloadListener(new HWFBDownloadListener(this));
        //设置Web视图
        webView.setWebViewClient(new HWFBWebViewClient(this));
        webView.setWebChromeClient(new HWFBChromeClient(this));

        // getStringExtra returns null when the extra is absent, so gwUrl can be null as well as
        // empty.
        final Intent intent = getIntent();
        String gwUrl = null;
        if (intent != null) {
            gwUrl = intent.getStringExtra("gwUrl");
        } else {
            gwUrl = "";
        }


        closeButton.setOnClickListener(new HWFBCloseListener(this));

        webView.loadUrl(gwUrl);
    }

    /**
     * On API 19 and later, IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and then
     * hide again. Older versions fall back to LOW_PROFILE.
     */
    public void hideBottomUIMenu() {
        if (getWindow() == null) {
            return;
        }
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 10001 is the request code that openImageChooser uses.
        if (requestCode == 10001) {
            // With no pending callback, there is nobody to deliver the result to.
            if (uploadMessage == null && uploadMessageLollipop == null) return;
            // The single-URI form is used only by the older callback branch below.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback takes precedence when both callbacks are set.
            if (uploadMessageLollipop != null) {
                if (requestCode == 10001 && uploadMessageLollipop != null) {
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        // A multi-select result arrives as ClipData, with one URI per item.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        // A data string replaces any ClipData array with a single URI. A one-image
                        // pick therefore yields a one-element array.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                    // On cancel this passes null. WebView requires some value to be delivered
                    // before it will open another chooser.
                    uploadMessageLollipop.onReceiveValue(results);
                    // Cleared so that a later result cannot reach a stale callback.
                    uploadMessageLollipop = null;
                }
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    public static void setUploadMessageLollipop(HWFBActivity activity, ValueCallback<Uri[]> uploadMessageLollipop) {
        activity.uploadMessageLollipop = uploadMessageLollipop;
    }

    public static void setUploadMessage(HWFBActivity activity, ValueCallback<Uri> uploadMessage) {
        activity.uploadMessage = uploadMessage;
    }

    /**
     * Hands the URL to any app that handles browsable VIEW intents, outside this WebView.
     */
    public static void openBrowser(HWFBActivity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        activity.startActivity(intent);
    }

    /**
     * Starts an image-only picker with request code 10001, which onActivityResult expects.
     */
    public static void openImageChooser(HWFBActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    public static String getTag(HWFBActivity activity) {
        return activity.TAG;
    }

    public static WebView getWebView(HWFBActivity activity) {
        return activity.webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //显示悬浮可见
        MLMUSDK.getInstance().setMenuViewVis();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("KFActivity", "onPause==================");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("KFActivity", "onResume==================");
    }
}
