/*
 * Shows one of three fixed help pages in a WebView, chosen by the from extra: 1 for common
 * questions, 2 for the user agreement and 3 for the privacy policy. initView sets the title and
 * URL. setWebView then enables JavaScript, file access and zoom controls and loads the page, and
 * links are kept inside the same view.
 */
package com.dorralor.pinkelephant.my.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorralor.pinkelephant.R;
import com.dorralor.pinkelephant.base.BaseActivity;

/**
 * 常见问题、用户协议、隐私政策
 */

public class PrivacyActivity extends BaseActivity {

    private WebView webView;
    private int from;
    private String title = "", URL;
    private int type = 0;

    public static void actionStart(Context context, int from) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setAndroidNativeLightStatusBar(false);
    }

    private void setWebView(String url) {
        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webView.loadUrl(url);
        // The client is set after loadUrl is issued; it governs navigation from the links the user
        // taps.
        webView.setWebViewClient(new webViewClient());
    }

    @Override
    protected int setLayoutResourceID() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initView() {
        // A missing extra defaults to 1; values other than 1, 2 and 3 set neither the title nor
        // the URL.
        from = getIntent().getIntExtra("from", 1);
        if (from == 1) {
            setTitleText("常见问题");
            URL = "http://faq.example/";
        } else if (from == 2) {
            setTitleText("用户协议");
            URL = "http://terms.example/?helpType=1";
        } else if (from == 3) {
            setTitleText("隐私政策");
            URL = "http://terms.example/?helpType=0";
        }
        setWebView(URL);
    }

    @Override
    protected void initData() {

    }

    /**
     * Loading each requested URL into the same view and returning true keeps navigation inside
     * this page instead of handing it to another app.
     */
    static class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 所有链接都在当前WebView内打开
            view.loadUrl(url);
            return true;
        }
    }
}
