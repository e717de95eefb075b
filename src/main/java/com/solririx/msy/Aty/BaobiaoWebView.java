/*
 * Shows a report page: the activity loads the "url" extra from its intent into a WebView with
 * JavaScript enabled, and the close button finishes the activity. Setting a plain WebViewClient
 * keeps navigation inside this WebView.
 */
package com.solririx.msy.Aty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solririx.msy.ParentActivity;
import com.solririx.msy.R;

/**
 * 报表页面: 在 WebView 里打开报表列表传来的 url
 */
public class BaobiaoWebView extends ParentActivity {
    private WebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baobiao_webview);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        //报表里的链接继续在本页打开
        webview.setWebViewClient(new WebViewClient());
        // The address comes from whichever page started this activity.
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
