// Stand-in for com.payUMoney.sdk.PayUmoneySdkInitilizer (the payment SDK is served by no registry).
// Written from the app's calls in Customer_Booking_Payment; it is not the SDK's code. It takes no
// payment: unless a test has called setNextPaymentPaidForTest(true), every payment comes back
// unpaid (RESULT_CANCELED) to the caller's onActivityResult. See PayUmoneyActivity.
package com.payUMoney.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class PayUmoneySdkInitilizer {

    /** Request code of the payment activity; the app compares onActivityResult's requestCode with 1001. */
    public static final int PAYU_SDK_PAYMENT_REQUEST_CODE = 1001;

    static final String EXTRA_PARAMS = "com.payUMoney.sdk.PARAMS";
    static final String EXTRA_SUCCESS_URL = "com.payUMoney.sdk.SURL";

    private static boolean nextPaymentPaid;

    /**
     * FOR TESTS ONLY: when {@code paid} is true, the next payment started with
     * {@link #startPaymentActivityForResult} succeeds (the stand-in posts the payment fields to the
     * success URL and returns RESULT_OK). The setting is used up by that one payment.
     * No app code calls this.
     */
    public static synchronized void setNextPaymentPaidForTest(boolean paid) {
        nextPaymentPaid = paid;
    }

    static synchronized boolean takeNextPaymentPaid() {
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        return paid;
    }

    public static void startPaymentActivityForResult(Activity activity, PaymentParam paymentParam) {
        Intent intent = new Intent(activity, PayUmoneyActivity.class);
        intent.putExtra(EXTRA_PARAMS, paymentParam.callbackFields());
        intent.putExtra(EXTRA_SUCCESS_URL, paymentParam.successUrl);
        activity.startActivityForResult(intent, PAYU_SDK_PAYMENT_REQUEST_CODE);
    }

    public static class PaymentParam {

        private final HashMap<String, String> params = new HashMap<>();
        private final HashMap<String, String> callback = new HashMap<>();
        private String successUrl;
        private String merchantHash;

        private PaymentParam() {
        }

        public void setMerchantHash(String merchantHash) {
            this.merchantHash = merchantHash;
        }

        /** The payment fields the app posts to its own server to get the hash. */
        public HashMap<String, String> getParams() {
            return params;
        }

        HashMap<String, String> callbackFields() {
            return callback;
        }

        public static class Builder {

            private double amount;
            private String txnId, phone, productName, firstName, email, sUrl, fUrl;
            private String udf1, udf2, udf3, udf4, udf5, key, merchantId;
            private boolean isDebug;

            public Builder() {
            }

            public Builder setAmount(double amount) {
                this.amount = amount;
                return this;
            }

            public Builder setTnxId(String txnId) {
                this.txnId = txnId;
                return this;
            }

            public Builder setPhone(String phone) {
                this.phone = phone;
                return this;
            }

            public Builder setProductName(String productName) {
                this.productName = productName;
                return this;
            }

            public Builder setFirstName(String firstName) {
                this.firstName = firstName;
                return this;
            }

            public Builder setEmail(String email) {
                this.email = email;
                return this;
            }

            public Builder setsUrl(String sUrl) {
                this.sUrl = sUrl;
                return this;
            }

            public Builder setfUrl(String fUrl) {
                this.fUrl = fUrl;
                return this;
            }

            public Builder setUdf1(String udf1) {
                this.udf1 = udf1;
                return this;
            }

            public Builder setUdf2(String udf2) {
                this.udf2 = udf2;
                return this;
            }

            public Builder setUdf3(String udf3) {
                this.udf3 = udf3;
                return this;
            }

            public Builder setUdf4(String udf4) {
                this.udf4 = udf4;
                return this;
            }

            public Builder setUdf5(String udf5) {
                this.udf5 = udf5;
                return this;
            }

            public Builder setIsDebug(boolean isDebug) {
                this.isDebug = isDebug;
                return this;
            }

            public Builder setKey(String key) {
                this.key = key;
                return this;
            }

            public Builder setMerchantId(String merchantId) {
                this.merchantId = merchantId;
                return this;
            }

            public PaymentParam build() {
                PaymentParam paymentParam = new PaymentParam();
                String amountText = String.valueOf(amount);
                paymentParam.successUrl = sUrl;

                HashMap<String, String> p = paymentParam.params;
                put(p, "key", key);
                put(p, "merchantId", merchantId);
                put(p, "txnid", txnId);
                put(p, "amount", amountText);
                put(p, "SURL", sUrl);
                put(p, "FURL", fUrl);
                put(p, "productInfo", productName);
                put(p, "email", email);
                put(p, "firstName", firstName);
                put(p, "phone", phone);
                put(p, "udf1", udf1);
                put(p, "udf2", udf2);
                put(p, "udf3", udf3);
                put(p, "udf4", udf4);
                put(p, "udf5", udf5);

                HashMap<String, String> c = paymentParam.callback;
                put(c, "txnid", txnId);
                put(c, "amount", amountText);
                put(c, "productinfo", productName);
                put(c, "firstname", firstName);
                put(c, "email", email);
                put(c, "phone", phone);
                put(c, "udf1", udf1);
                put(c, "udf2", udf2);
                put(c, "udf3", udf3);
                put(c, "udf4", udf4);
                put(c, "udf5", udf5);
                put(c, "status", "success");
                return paymentParam;
            }

            // A null value is sent as an empty field, so the form stays well-formed.
            private static void put(HashMap<String, String> map, String name, String value) {
                map.put(name, value == null ? "" : value);
            }
        }
    }
}
