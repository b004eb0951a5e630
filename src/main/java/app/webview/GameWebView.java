/*
 * Wraps the base web view controller and notifies WebBridge at lifecycle points before delegating
 * to the base class. Resume, pause, stop and destroy call WebBridge.update first. URL and
 * deep-link handling report the Uri to WebBridge and then delegate. Window focus handles any
 * pending bridge work before the base method runs.
 */
package app.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import app.web.GameWebViewBase;

public class GameWebView extends GameWebViewBase {

  public GameWebView(Activity activity, WebView webView) {
    super(activity, webView);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
      WebBridge.update();
      super.onResume();
  }

  @Override
  public void onPause() {
      WebBridge.update();
      super.onPause();
  }

  @Override
  public void onBackPressed() {
      // The press is handled only when the page has loaded and the bridge is enabled. Otherwise
      // neither WebBridge nor the base handler is called, and the press does nothing here.
      if (loaded && WebBridge.enabled) {
          WebBridge.onBack();
          super.onBackPressed();
      }
  }

  @Override
  public void onStop() {
      WebBridge.update();
      super.onStop();
  }

  @Override
  public void openUrl(Uri uri) {
      WebBridge.onOpenUrl(uri);
      super.openUrl(uri);
  }

  @Override
  public void handleDeepLink(Uri uri) {
      WebBridge.onDeepLink(uri);
      super.handleDeepLink(uri);
  }

  @Override
  public String getUrl() {
    return super.getUrl();
  }

  @Override
  public void onDestroy() {
      WebBridge.update();
      super.onDestroy();
  }

  @Override
  public void onRestart() {
    super.onRestart();
  }

  @Override
  public void onWindowFocus() {
      // Pending bridge work runs before the base focus handling, and only when hasPending reports
      // some.
      if (WebBridge.hasPending()) {
          WebBridge.handlePending();
      }
      super.onWindowFocus();
  }

  @Override
  public void onReady() {
    super.onReady();
  }
}
