/*
 * Shows a help page from ApiEndpoints.helpUrl in a WebView with JavaScript on, keeping link clicks
 * inside the same view and covering loading with a progress dialog.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Shop_Help extends AppCompatActivity {
    WebView webView;
    private void setupWebView(String url){
        webView.setWebViewClient(new WebViewClient()
        {
            // Created on the first resource load of a page and cleared when the page finishes, so
            // at most one dialog is shown per page load.
            ProgressDialog pd;
            @Override
            public void onLoadResource (WebView view, String url)
            {
                if(pd==null){
                    pd = new ProgressDialog(Shop_Help.this);
                    pd.setMessage("Loading...");
                    pd.show();
                }
            }
            @Override
            public void onPageFinished (WebView view, String url) {
                // The catch covers pd still being null here when no resource load came before this
                // call.
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                        pd=null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url)
            {
                // Loading the URL in this view and returning true keeps navigation inside the app
                // instead of handing links to another app.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__help);
        webView = (WebView) findViewById(R.id.webViewShopHelp);
        // Any exception from setting up or loading the page is printed and the activity still
        // opens.
        try {
            setupWebView(ApiEndpoints.helpUrl());
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
