package com.alvovan.lib.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvovan.lib.managers.DeepLinksManager;
import com.alvovan.lib.server.ConnectionManager;

/**
 * The store: the page named by the "URL" extra, with the user's token, in a web view. Its links go
 * through the DeepLinksManager; the ones it does not handle load in place.
 */
public class MarketActivity extends BaseActivity {
    public static final String EXTRA_URL = "URL";
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return DeepLinksManager.getInstance().handleLink(MarketActivity.this, url);
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(ConnectionManager.tokenizeURL(getIntent().getStringExtra(EXTRA_URL)));
    }

    public void showWebViewPopup(String url, FragmentActivity activity, String heading) {
        NewsActivity.showNewsPopup(parentView(), url, activity, heading);
    }
}
