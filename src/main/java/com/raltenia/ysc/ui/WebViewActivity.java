/*
 * Displays the intent's url in an in-app WebView, with a button above it that hands the same url
 * to an external viewer; back presses step through the WebView's history before closing.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private WebView web;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        // A missing or empty url closes the activity before any view is built.
        if (url == null || url.isEmpty()) { finish(); return; }

        setTitle("下载页面");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // 顶部按钮：用系统浏览器打开当前链接
        root.addView(UiHelper.button(this, "使用浏览器打开", -14776091, v -> {
            // The catch turns a failed start, such as no app handling the link, into a toast.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                UiHelper.toast(this, "无法打开链接");
            }
        }), new LinearLayout.LayoutParams(-1, UiHelper.dp(this, 44)));

        web = new WebView(this);
        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this WebView.
        web.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 gives the WebView all space below the 44dp button.
        root.addView(web, new LinearLayout.LayoutParams(-1, 0, 1));

        setContentView(root);
        web.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (web != null && web.canGoBack()) web.goBack();
        else super.onBackPressed();
    }
}
