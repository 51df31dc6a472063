/*
 * Generic screen that shows a URL under a title, both passed as Intent extras. start() writes the
 * extra keys url and title, and initViews and initData read them back. Links open inside this
 * WebView, and back steps through the page history.
 */
package com.drasatro.moji.view;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drasatro.moji.R;
import com.drasatro.moji.base.activity.BackActivity;

/**
 * Shows one web page (terms, policy, announcements, notices) under a title bar with a back button.
 */
public class WebActivity extends BackActivity {

    private WebView webView;

    /**
     * Extras are written as given; a null title or url is read back as null.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // Kept in a field because initData, back handling and onDestroy all use it.
        webView = findViewById(R.id.web_view);
        // JavaScript is on so that scripted pages work.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen, not in an outside browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, then leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy(), which releases its page when the
        // screen goes away.
        webView.destroy();
        super.onDestroy();
    }
}
