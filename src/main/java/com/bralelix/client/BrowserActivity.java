/*
 * Shows a web page in an in-app WebView, taking the url and an optional title from the launching
 * intent. It finishes at once when no url is given. Page loading, progress, downloads and both
 * buttons are handled by separate listener classes, and Back walks the WebView history first.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltenia.ysc.R;

import app.ui.AdminClickListener;
import app.ui.BrowserChromeClient;
import app.ui.BrowserDownloadListener;
import app.ui.BrowserWebViewClient;
import app.ui.ClickDispatcher;

public class BrowserActivity extends Activity {
    public WebView webView;
    public TextView titleView;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        if (url == null || url.isEmpty()) { finish(); return; }

        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.tv_title);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        Button btnOpen = (Button) findViewById(R.id.btn_external);

        // A literal 'null' title is ignored like a missing or empty one, leaving the layout's own
        // title.
        if (title != null && !title.isEmpty() && !"null".equals(title))
            titleView.setText(title);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        ws.setDisplayZoomControls(false);

        webView.setWebViewClient(new BrowserWebViewClient(this));

        ProgressBar pb = (ProgressBar) findViewById(R.id.pb_load);
        webView.setWebChromeClient(new BrowserChromeClient(this, pb));

        webView.setDownloadListener(new BrowserDownloadListener(this));

        btnBack.setOnClickListener(new AdminClickListener(0, this));
        // This listener gets the url from the intent, not the page currently shown.
        btnOpen.setOnClickListener(new ClickDispatcher(this, 3, url));

        webView.loadUrl(url);
    }

    @Override
    public final void onBackPressed() {
        // Back steps through the page history and leaves the activity only when there is none.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public final void onDestroy() {
        // The null check covers the early finish in onCreate, where webView is never assigned.
        if (webView != null) webView.destroy();
        super.onDestroy();
    }
}
