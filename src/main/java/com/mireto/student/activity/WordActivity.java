/*
 * Opens the "url" extra in a WebView, under a header titled with the "title" extra, whose back
 * button finishes the activity. JavaScript is enabled, and a plain WebViewClient keeps followed
 * links inside this WebView instead of handing them to another app.
 */
package com.mireto.student.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;

/**
 * 网页: 打开传入的 url，标题为传入的 title
 */
public class WordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edu_act_web);
        PlainPage.head(findViewById(R.id.edu_act_web_head), getIntent().getStringExtra("title"), PlainPage.finish(this));
        WebView webView = (WebView) findViewById(R.id.edu_act_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
