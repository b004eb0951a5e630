package com.melredor.menusdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solnomex.utils.ResourceHelper;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;

/**
 * Full-screen activity that shows a bundled help page in a WebView. It opens the "AccountVists"
 * preferences, reads the stored "hwkfdata" string, and loads the bundled FB.html asset with that
 * string as its query. The WebView blocks network images, uses normal caching, and exposes a
 * KFJavaBind bridge as "androidkf", alongside page, chrome and close-button helpers built with
 * this activity. The "kf" extra becomes kfType, which onKeyDown checks on back to decide whether
 * to re-show the MLMUSDK floating menu. The upload flow matches HWFBActivity: a stored callback
 * plus openImageChooser, resolved in onActivityResult. onDestroy tears down the WebView.
 */
public class KFActivity extends Activity {

    public final String TAG = KFActivity.class.getSimpleName();
    public WebView webView;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageLollipop;
    public ImageView closeButton;
    /**
     * This is the same preferences file that MLMUSDK.init opens.
     */
    public SharedPreferences accountPrefs;
    /**
     * Set from the "kf" extra. The value "hwkf" keeps the floating menu hidden when the user
     * presses back.
     */
    public String kfType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.hw_kf_layout"));

        // 初始化
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_webview"));
        closeButton = (ImageView) findViewById(ResourceHelper.getIdentifier(this, "R.id.hw_close_kf"));

        WebSettings settings = webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        settings.setJavaScriptEnabled(true);//加载js
        // Only images fetched over the network are blocked.
        settings.setBlockNetworkImage(true);//不加载网络图片
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + " OppoBrowser/4.6.5.3");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true); //设置可以访问文件
        settings.setBuiltInZoomControls(true); //设置支持缩放
        // The cache is used according to HTTP headers, unlike HWFBActivity's no-cache mode.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Available from API 16: file-URL pages cannot read other files or origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // Must be opened before hwkfdata is read below.
        accountPrefs = getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        // 注入js桥梁
        webView.addJavascriptInterface(new KFJavaBind(this), "androidkf");
        //设置Web视图
        webView.setWebViewClient(new KFWebViewClient(this));
        webView.setWebChromeClient(new KFChromeClient(this));

        closeButton.setOnClickListener(new KFCloseListener(this));

        // Empty when nothing has been stored yet.
        String hwkfData = accountPrefs.getString("hwkfdata","");
        Log.e(TAG,hwkfData);
        MLSDK mlsdk = MLSDK.getInstance();
        MLSDKParams params = mlsdk.getSDKParams();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Read here so that onKeyDown and getKfType can use it later.
            kfType = bundle.getString("kf");
        }
        Log.d(TAG,"kf1:"+kfType);
        // The default base address is replaced by the ML_KFURL SDK parameter when params exist and
        // contain that key.
        String gw_url = "https://go.portal.example";
        if(params != null && params.contains("ML_KFURL")){
            gw_url = params.getString("ML_KFURL");
        }

        String url = gw_url+"/template/fb2/fb.html?"+hwkfData;
        // The stored data follows "?" on the asset page URL. An empty value leaves just a trailing
        // "?".
        webView.loadUrl("file:///android_asset/www/FB.html?"+ hwkfData);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the WebView's cache, history and native resources. Nulling the field means
        // getWebView returns null afterwards.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }

    }

    /**
     * On API 19 and later, sticky immersive mode is used; older versions dim the bars with
     * LOW_PROFILE instead.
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
        // Matches the request code that openImageChooser uses.
        if (requestCode == 10001) {
            // If no upload callback is pending, the result is dropped.
            if (uploadMessage == null && uploadMessageLollipop == null) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback wins when both callbacks are set.
            if (uploadMessageLollipop != null) {
                if (requestCode == 10001 && uploadMessageLollipop != null) {
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK && intent != null) {
                        String dataString = intent.getDataString();
                        ClipData clipData = intent.getClipData();
                        // Multi-select results arrive as ClipData, with one URI per item.
                        if (clipData != null) {
                            results = new Uri[clipData.getItemCount()];
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                results[i] = item.getUri();
                            }
                        }
                        // A data string overrides the ClipData array with a single-element array.
                        if (dataString != null)
                            results = new Uri[]{Uri.parse(dataString)};
                    }
                    // A null value is delivered on cancel, so WebView can open its chooser again
                    // later.
                    uploadMessageLollipop.onReceiveValue(results);
                    // Cleared so that each callback receives exactly one result.
                    uploadMessageLollipop = null;
                }
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    public static void setUploadMessageLollipop(KFActivity activity, ValueCallback<Uri[]> uploadMessageLollipop) {
        activity.uploadMessageLollipop = uploadMessageLollipop;
    }

    public static void setUploadMessage(KFActivity activity, ValueCallback<Uri> uploadMessage) {
        activity.uploadMessage = uploadMessage;
    }

    /**
     * Starts an image-only picker with code 10001 for onActivityResult.
     */
    public static void openImageChooser(KFActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    public static String getTag(KFActivity activity) {
        return activity.TAG;
    }

    public static WebView getWebView(KFActivity activity) {
        return activity.webView;
    }

    public static String getKfType(KFActivity activity) {
        return activity.kfType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, a kfType of null or anything other than "hwkf" re-shows the menu. In both
        // cases the activity finishes. Unlike HWFBActivity, the menu is re-shown here on back
        // rather than in onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (kfType != null && kfType.equals("hwkf")) {
                //隐藏叠加
            } else {
                //显示叠加
                MLMUSDK.getInstance().setMenuViewVis();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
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
