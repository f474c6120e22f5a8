/*
 * Base for web page screens, layered on the comment tool activity with an empty submit handler. It
 * holds a WebView and a custom view callback that subclasses set, and switches the window to
 * fullscreen in landscape. Back presses first hide a custom view, then step back through WebView
 * history. The page is reloaded on pause and destroyed on destroy.
 */
package com.dm.liuliu.module;

import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dm.liuliu.R;

public abstract class BaseWebActivity extends BaseCommentlToolActivity {
  WebView webview;
  int nativeColor;
  WebChromeClient.CustomViewCallback customViewCallback;

  public WebChromeClient.CustomViewCallback getCustomViewCallback() {
    return customViewCallback;
  }

  public void setCustomViewCallback(WebChromeClient.CustomViewCallback customViewCallback) {
    this.customViewCallback = customViewCallback;
  }

  @Override
  public void onCommentSumbitClick(View v, String replyName, String replyId , String content) {

  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // 检测屏幕的方向：横屏时全屏

    if (newConfig.orientation
        == Configuration.ORIENTATION_LANDSCAPE) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first hides a custom view when a callback is set, then goes back in WebView history;
    // only when neither applies does the default handling run. The first two cases consume the
    // key.
    if (keyCode == KeyEvent.KEYCODE_BACK && getCustomViewCallback() != null) {
      getCustomViewCallback().onCustomViewHidden();
    } else if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
      webview.goBack();
    } else {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  @Override
  protected void onResume() {
    if (webview != null) {
      if (Build.VERSION.SDK_INT >= 11) {
      }
    }
    super.onResume();
  }


  @Override
  protected void onPause() {
    if (webview != null) {
      if (Build.VERSION.SDK_INT >= 11) {
      }
      // Runs on every pause while a WebView is set.
      webview.reload();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (webview != null) {
      // The WebView is released before the superclass teardown runs.
      webview.destroy();
    }
    super.onDestroy();
  }

  public WebView getWebview() {
    return webview;
  }

  public void setWebview(WebView webview) {
    this.webview = webview;
  }

  public int getNativeColor() {
    // A stored 0 counts as unset and falls back to R.color.system_color; any other value is
    // returned as it is.
    return nativeColor == 0 ? ContextCompat.getColor(this, R.color.system_color) : nativeColor;
  }

  public void setNativeColor(int nativeColor) {
    this.nativeColor = nativeColor;
  }
}
