/*
 * Sets up the toolbar, then configures a WebView and loads the page once in onCreate. After that,
 * the back key steps through the page history before it leaves, while the toolbar back view closes
 * the screen at once.
 */
package com.dm.liuliu.module.discovery.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.module.CustomBaseActivity;

/**
 * The map page of a discovery (the server link of the "url" extra) in a WebView. Like the other
 * server pages it is loaded with "&filterShow=1&accessToken=".
 */
public class DiscoveryDetailMapActivity extends CustomBaseActivity implements View.OnClickListener {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_detail_map);
        AppHelper.initActivityStyle(this);
        initToolbar();

        webView = (WebView) findViewById(R.id.map_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on for the page's scripts; pages that rely on
        // localStorage fail without DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Overview mode together with the wide viewport lays the page out at its declared width
        // and zooms out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // links stay inside this WebView
        webView.setWebViewClient(new WebViewClient());
        // The url extra must already carry a query string because the suffix starts with "&". The
        // access token comes from preferences and is empty when none is stored.
        webView.loadUrl(getIntent().getExtras().getString("url") + "&filterShow=1&accessToken="
                + PreferenceUtils.getPrefString(this, "accessToken", ""));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Up arrow is off; the toolbar's own back view is shown instead and handled in onClick.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_discovery_map);
        View toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back walks the page history first
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Consumes the key, so the activity stays open while the page has history.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
