/*
 * Shows a help page inside an in-app WebView, with a progress dialog while it loads. onCreate
 * finds the WebView and passes the help URL to loadHelpPage. loadHelpPage installs a client that
 * opens the dialog on the first resource request, closes it when the page finishes, and keeps link
 * navigation inside the same view.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Customer_Help extends AppCompatActivity {
    WebView webView;

    private void loadHelpPage(String url) {
        webView.setWebViewClient(new WebViewClient() {
                ProgressDialog loadingDialog;
                public void onLoadResource(WebView webView, String url) {
                    // onLoadResource fires for every resource, and the null check keeps it to one
                    // dialog per load. onPageFinished resets the field so the next page gets a new
                    // dialog.
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(Customer_Help.this);
                        loadingDialog.setMessage("Loading...");
                        loadingDialog.show();
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    try {
                        // The try block also covers a page that finishes with no dialog created,
                        // where loadingDialog is still null.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                // Loading the URL here and returning true keeps clicked links in this WebView
                // instead of handing them to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            }
        );
        // Enabled before loadUrl so scripts on the first page run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__help);
        webView = (WebView) findViewById(R.id.webViewCustomerHelp);
        try {
            loadHelpPage(StringKeys.getHelpUrl());
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
