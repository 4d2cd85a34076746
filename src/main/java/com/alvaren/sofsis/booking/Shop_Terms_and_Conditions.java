/*
 * Shows the shop terms page from ApiEndpoints.shopTermsUrl() in a WebView with JavaScript enabled.
 * Followed links stay inside the view, and a progress dialog is shown from the first resource load
 * until the page finishes.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.support.v7.app.AppCompatActivity;

public class Shop_Terms_and_Conditions extends AppCompatActivity {

    WebView webView;
    private void loadTerms(String url) {
        // The client is set before loadUrl so that the very first load already goes through it.
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // Loading the link here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires for every resource, so the null check creates one dialog
                // per page load; onPageFinished clears the field so the next load can show a new
                // dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Shop_Terms_and_Conditions.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }
            public void onPageFinished(WebView view, String url) {
                try {
                    // The try block also covers onPageFinished running when no dialog was created.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop__terms_and__conditions);

        webView = (WebView) findViewById(R.id.webViewShopTerms);
        try {
            loadTerms(ApiEndpoints.shopTermsUrl());
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }

}
