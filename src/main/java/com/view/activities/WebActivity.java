/*
 * Screen that shows the page named by the EXTRA_WEB_URL intent extra in a full WebView, with
 * JavaScript, a wide viewport and both scrollbars enabled. Without extras, nothing is loaded.
 */
package com.view.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.di.AppComponentHolder;
import com.olatv.tv.R;

public class WebActivity extends FocusAwareActivity {

    @BindView(R.id.webViewOrders)
    WebView webViewOrders;

    private void loadWebPage(String url) {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webViewOrders.setWebViewClient(new WebViewClient());
        webViewOrders.loadUrl(url);
        webViewOrders.setVerticalScrollBarEnabled(true);
        webViewOrders.getSettings().setUseWideViewPort(true);
        webViewOrders.setHorizontalScrollBarEnabled(true);
        webViewOrders.getSettings().setJavaScriptEnabled(true);
        // Requesting focus sends remote and keyboard input to the page.
        webViewOrders.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        // Views are bound before injection runs.
        AppComponentHolder.getComponent().injectWebActivity(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            loadWebPage(getIntent().getExtras().getString("EXTRA_WEB_URL"));
        }
    }
}
