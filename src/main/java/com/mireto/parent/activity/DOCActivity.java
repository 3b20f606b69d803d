/*
 * Opens the document page for the documentId extra by appending that id directly to the document
 * URL and loading it in a WebView, under a head titled with the title extra.
 */
package com.mireto.parent.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mireto.R;
import com.mireto.common.activity.BaseActivity;
import com.mireto.common.fragment.PlainPage;
import com.mireto.common.internet.Urls;

/**
 * A document resource (ppt, pdf, word) by its document id, shown in a WebView under its title.
 */
public class DOCActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_act_doc);
        View head = findViewById(R.id.edu_act_doc_head);
        PlainPage.head(head, getIntent().getStringExtra("title"), PlainPage.finish(this));
        WebView webView = (WebView) findViewById(R.id.edu_act_doc_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Urls.URL_GET_DocInfoFromDocId + getIntent().getStringExtra("documentId"));
    }
}
