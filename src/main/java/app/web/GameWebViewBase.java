/*
 * Configures the WebView with JavaScript and DOM storage on. loadGame stores the game URL with a
 * channel parameter, and login and logout rebuild from it, so loadGame must run before either.
 * pause, resume and destroy route through the overridable onPause, onResume and onDestroy.
 * onStart, onStop, onRestart, onWindowFocus and onReady are empty for subclasses to fill.
 */
package app.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Runs the H5 game in a WebView: loads the game URL, follows the activity's lifecycle and sends
 * links with other schemes than http(s) out of the page. GameWebView overrides the hooks.
 */
public class GameWebViewBase {

    public final WebView webView;
    // Set by the first page finished; the view is shown from then on.
    public boolean loaded = false;
    private final Activity activity;
    /**
     * Null until loadGame runs; login and logout build their URLs from it.
     */
    private String gameUrl;

    public GameWebViewBase(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Returning false lets the WebView load http and https itself. Any other scheme,
                // such as intent:, goes to handleDeepLink, and returning true keeps the WebView
                // from loading it.
                if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                    return false;
                }
                handleDeepLink(uri);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag limits showing the view and calling onReady to the first finished page;
                // later loads from login or logout do not repeat it.
                if (!loaded) {
                    loaded = true;
                    view.setVisibility(View.VISIBLE);
                    onReady();
                }
            }
        });
    }

    public void loadGame(String url, String channel) {
        // Example: a game URL with no query and channel c1 gets ?channel=c1 appended, while an
        // existing query keeps its parameters.
        gameUrl = Uri.parse(url).buildUpon().appendQueryParameter("channel", channel).toString();
        webView.loadUrl(gameUrl);
    }

    public void login(String uid, String token) {
        // uid and token are appended after channel, so the result ends in
        // ?channel=…&uid=…&token=…. Uri.parse throws on a null gameUrl, so loadGame must come
        // first.
        webView.loadUrl(Uri.parse(gameUrl).buildUpon().appendQueryParameter("uid", uid)
                .appendQueryParameter("token", token).toString());
    }

    public void logout() {
        // Reloading the stored URL drops uid and token from the page address.
        webView.loadUrl(gameUrl);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void destroy() {
        onDestroy();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onDestroy() {
        webView.destroy();
    }

    public void onBackPressed() {
        // With no history, the press does nothing here.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void openUrl(Uri uri) {
        // startActivity throws ActivityNotFoundException when no app handles the URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void handleDeepLink(Uri uri) {
        openUrl(uri);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void onStart() { }

    public void onStop() { }

    public void onRestart() { }

    public void onWindowFocus() { }

    public void onReady() { }
}
