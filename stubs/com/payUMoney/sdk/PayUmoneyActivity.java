// Stand-in for the payment SDK's payment screen (com.payUMoney.sdk; the SDK is served by no
// registry). It is not the SDK's code and shows nothing: started by
// PayUmoneySdkInitilizer.startPaymentActivityForResult, it finishes at once with RESULT_CANCELED
// (payment not made). Only when a test has called PayUmoneySdkInitilizer.setNextPaymentPaidForTest(true)
// does it play the gateway's part: it POSTs the payment fields (txnid, amount, productinfo,
// firstname, email, phone, udf1..udf5, status=success) form-encoded to the success URL on a
// background thread, then finishes with RESULT_OK. Must be declared in the app's manifest.
package com.payUMoney.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayUmoneyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PayUmoneySdkInitilizer.takeNextPaymentPaid()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        @SuppressWarnings("unchecked")
        final HashMap<String, String> fields = (HashMap<String, String>)
                getIntent().getSerializableExtra(PayUmoneySdkInitilizer.EXTRA_PARAMS);
        final String successUrl = getIntent().getStringExtra(PayUmoneySdkInitilizer.EXTRA_SUCCESS_URL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                postToSuccessUrl(successUrl, fields);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }, "payment-callback").start();
    }

    // The payment itself is done once the test marked it paid; a failed callback post is only logged.
    private static void postToSuccessUrl(String successUrl, HashMap<String, String> fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(successUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(body.toString());
            writer.flush();
            writer.close();
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                while (in.read() != -1) {
                }
                in.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            Log.e("PayUmoneyActivity", "success URL post failed", e);
        }
    }
}
