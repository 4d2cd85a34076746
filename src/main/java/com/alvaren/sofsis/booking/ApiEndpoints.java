/*
 * Exposes one static getter per server address. Every getter hands a StringKeys method reference
 * to the shared helper url, which calls it, trims the text and turns any failure into a null
 * return. The methods share no state, and they may be called in any order and as often as needed.
 * Each call runs its StringKeys getter again, because nothing is cached here.
 */
package com.alvaren.sofsis.booking;

/**
 * URL getters over StringKeys' values. Some callers fetch these before their try block, so a
 * failed decryption is printed here and the getter returns null.
 */
public class ApiEndpoints {

    /**
     * A Supplier-like hook whose get may throw a checked exception, so StringKeys getters that
     * declare throws Exception can be passed as method references.
     */
    private interface Config {
        String get() throws Exception;
    }

    /**
     * The only place a URL string is produced in this class. Callers must be ready for null, for
     * example a code path that passes the result to new URL, where null makes it throw.
     */
    private static String url(Config config) {
        try {
            // The trim removes leading and trailing whitespace, so "  /a \n" becomes "/a". If get
            // returns null, trim throws NullPointerException, which is also an Exception and so
            // also ends as a null return.
            return config.get().trim();
        } catch (Exception e) {
            // The stack trace is the only record of the failure, because the caller just sees
            // null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every getter below has the same shape. Only the StringKeys method it names differs, and that
     * pairing is the whole mapping from purpose to stored value.
     */
    public static String addBankDetailsUrl() {
        return url(StringKeys::getConfigLowerAH2);
    }

    public static String addFavouriteShopUrl() {
        return url(StringKeys::getConfigLowerAI2);
    }

    public static String addFavouriteUrl() {
        return url(StringKeys::getConfigLowerD);
    }

    public static String addServiceUrl() {
        return url(StringKeys::getConfigLowerAK);
    }

    public static String advancePaymentUrl() {
        return url(StringKeys::getConfigLowerAL);
    }

    /**
     * ApiUrls also has balanceUrl, bookingUrl, getBookingsByDateUrl and getBookingsUrl, but those
     * read other StringKeys getters (T, U, V, W rather than AM, AO, AV, AW). A getter of the same
     * name in the two classes is not the same value.
     */
    public static String balanceUrl() {
        return url(StringKeys::getConfigLowerAM);
    }

    public static String bookingCountUrl() {
        return url(StringKeys::getConfigLowerAN);
    }

    public static String bookingUrl() {
        return url(StringKeys::getConfigLowerAO);
    }

    public static String cancelPayUUrl() {
        return url(StringKeys::getConfigLowerAP);
    }

    public static String cancelPendingUrl() {
        return url(StringKeys::getConfigLowerAQ);
    }

    public static String cancelSofPayUrl() {
        return url(StringKeys::getConfigLowerAR);
    }

    public static String cancelledBookingsUrl() {
        return url(StringKeys::getConfigLowerAJ2);
    }

    public static String changePasswordUrl() {
        return url(StringKeys::getConfigLowerAK2);
    }

    public static String changeTransactionPasswordUrl() {
        return url(StringKeys::getConfigLowerAL2);
    }

    public static String commissionUrl() {
        return url(StringKeys::getConfigLowerAM2);
    }

    public static String customerBalanceUrl() {
        return url(StringKeys::getConfigLowerAN2);
    }

    public static String customerBankDetailsUrl() {
        return url(StringKeys::getConfigLowerAO2);
    }

    public static String customerLoginUrl() {
        return url(StringKeys::getConfigLowerAP2);
    }

    public static String customerTransactionsUrl() {
        return url(StringKeys::getConfigLowerAQ2);
    }

    public static String deleteItemUrl() {
        return url(StringKeys::getConfigLowerAR2);
    }

    public static String editItemUrl() {
        return url(StringKeys::getConfigLowerAS);
    }

    public static String forgetPasswordUrl() {
        return url(StringKeys::getConfigLowerAT);
    }

    public static String forgotTransactionPasswordUrl() {
        return url(StringKeys::getConfigLowerAU);
    }

    public static String getBookingsByDateUrl() {
        return url(StringKeys::getConfigLowerAV);
    }

    /**
     * ShopCancelBookingsFragment calls this inside its try block, so a null here surfaces there as
     * a failed connection.
     */
    public static String getBookingsUrl() {
        return url(StringKeys::getConfigLowerAW);
    }

    public static String getCancelBookingUrl() {
        return url(StringKeys::getConfigLowerAX);
    }

    public static String getCustomerRegistrationUrl() {
        return url(StringKeys::getConfigLowerAY);
    }

    public static String getItemsUrl() {
        return url(StringKeys::getConfigLowerAZ);
    }

    public static String getLoadDetailsUrl() {
        return url(StringKeys::getConfigLowerAA);
    }

    public static String getRegTokenUrl() {
        return url(StringKeys::getConfigLowerAB);
    }

    /**
     * LogoFragment uses this as the multipart upload target for the shop picture.
     */
    public static String getSaveDetailsUrl() {
        return url(StringKeys::getConfigLowerAD);
    }

    public static String getShopDetailsUrl() {
        return url(StringKeys::getConfigLowerAE);
    }

    public static String helpUrl() {
        return url(StringKeys::getConfigLowerAF);
    }

    public static String paymentHashUrl() {
        return url(StringKeys::getConfigLowerAG);
    }

    public static String payuBookingUrl() {
        return url(StringKeys::getConfigLowerAH);
    }

    public static String pendingTransactionsUrl() {
        return url(StringKeys::getConfigLowerAI);
    }

    public static String pendingTransfersUrl() {
        return url(StringKeys::getConfigLowerAJ);
    }

    public static String rechargeCustomerUrl() {
        return url(StringKeys::getConfigLowerE);
    }

    public static String reduceCreditRequestUrl() {
        return url(StringKeys::getConfigLowerF);
    }

    public static String refundUrl() {
        return url(StringKeys::getConfigLowerG);
    }

    public static String refundedBookingsUrl() {
        return url(StringKeys::getConfigLowerH);
    }

    public static String removeFavouriteUrl() {
        return url(StringKeys::getConfigLowerI);
    }

    public static String shopAccountStatementUrl() {
        return url(StringKeys::getConfigLowerJ);
    }

    public static String shopBalanceUrl() {
        return url(StringKeys::getConfigLowerK);
    }

    public static String shopBankDetailsUrl() {
        return url(StringKeys::getConfigLowerL);
    }

    public static String shopCancelBookingsUrl() {
        return url(StringKeys::getConfigLowerM);
    }

    public static String shopDetailsUrl() {
        return url(StringKeys::getConfigLowerN);
    }

    public static String shopLoginUrl() {
        return url(StringKeys::getConfigLowerO);
    }

    public static String shopRegistrationDetailsUrl() {
        return url(StringKeys::getConfigLowerP);
    }

    public static String shopTermsUrl() {
        return url(StringKeys::getConfigLowerQ);
    }

    public static String transferRequestUrl() {
        return url(StringKeys::getConfigLowerS);
    }
}
