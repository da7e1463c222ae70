/*
 * Shows the page whose address arrives in the "url" extra inside an in-app WebView with JavaScript
 * turned on, and closes when the title bar is tapped.
 */
package com.example.tanbo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：在 WebView 中打开 "url"，标题栏返回。
 */
public class ButtonHtmlActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_html);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        // The whole title bar acts as the back control. finish returns to the previous screen and
        // keeps no page state.
        findViewById(R.id.relayout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
