/*
 * Shows the customer terms page in a WebView loaded from a URL supplied by StringKeys. loadTerms
 * installs a client that keeps link navigation inside the view and shows a loading dialog from the
 * first resource load until the page finishes, then enables JavaScript and loads the URL.
 */
package com.alvaren.sofsis.booking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Customer_Terms_and_Conditions extends AppCompatActivity {

    WebView webView;

    // Loads the given URL in the WebView
    private void loadTerms(String url) {

        //Handling Page Redirects
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // Loading the URL here and returning true keeps clicked links inside this WebView
            // instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires for every resource, so the null check means one dialog per
                // page; onPageFinished sets the field back to null for the next page.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Customer_Terms_and_Conditions.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                // The catch also covers a page that finishes before any resource load has created
                // the dialog, while the field is still null.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

        });

        // Javascript enabled on WebView
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer__terms_and__conditions);

        webView = (WebView) findViewById(R.id.webViewCustomerTerms);

        try {
            //Url for Terms and Conditions
            String customerTnCUrl = StringKeys.customerTermsUrl();
            loadTerms(customerTnCUrl);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
