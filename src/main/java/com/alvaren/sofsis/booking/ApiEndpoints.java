package com.alvaren.sofsis.booking;

/**
 * URL getters over StringKeys' values. Some callers fetch these before their try block, so a
 * failed decryption is printed here and the getter returns null.
 */
public class ApiEndpoints {

    public static String addBankDetailsUrl() {
        try {
            return StringKeys.getConfigLowerAH2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String addFavouriteShopUrl() {
        try {
            return StringKeys.getConfigLowerAI2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String addFavouriteUrl() {
        try {
            return StringKeys.getConfigLowerD().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String addServiceUrl() {
        try {
            return StringKeys.getConfigLowerAK().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String advancePaymentUrl() {
        try {
            return StringKeys.getConfigLowerAL().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String balanceUrl() {
        try {
            return StringKeys.getConfigLowerAM().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String bookingCountUrl() {
        try {
            return StringKeys.getConfigLowerAN().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String bookingUrl() {
        try {
            return StringKeys.getConfigLowerAO().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String cancelPayUUrl() {
        try {
            return StringKeys.getConfigLowerAP().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String cancelPendingUrl() {
        try {
            return StringKeys.getConfigLowerAQ().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String cancelSofPayUrl() {
        try {
            return StringKeys.getConfigLowerAR().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String cancelledBookingsUrl() {
        try {
            return StringKeys.getConfigLowerAJ2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String changePasswordUrl() {
        try {
            return StringKeys.getConfigLowerAK2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String changeTransactionPasswordUrl() {
        try {
            return StringKeys.getConfigLowerAL2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String commissionUrl() {
        try {
            return StringKeys.getConfigLowerAM2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String customerBalanceUrl() {
        try {
            return StringKeys.getConfigLowerAN2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String customerBankDetailsUrl() {
        try {
            return StringKeys.getConfigLowerAO2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String customerLoginUrl() {
        try {
            return StringKeys.getConfigLowerAP2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String customerTransactionsUrl() {
        try {
            return StringKeys.getConfigLowerAQ2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String deleteItemUrl() {
        try {
            return StringKeys.getConfigLowerAR2().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String editItemUrl() {
        try {
            return StringKeys.getConfigLowerAS().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String forgetPasswordUrl() {
        try {
            return StringKeys.getConfigLowerAT().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String forgotTransactionPasswordUrl() {
        try {
            return StringKeys.getConfigLowerAU().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getBookingsByDateUrl() {
        try {
            return StringKeys.getConfigLowerAV().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getBookingsUrl() {
        try {
            return StringKeys.getConfigLowerAW().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCancelBookingUrl() {
        try {
            return StringKeys.getConfigLowerAX().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCustomerRegistrationUrl() {
        try {
            return StringKeys.getConfigLowerAY().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getItemsUrl() {
        try {
            return StringKeys.getConfigLowerAZ().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getLoadDetailsUrl() {
        try {
            return StringKeys.getConfigLowerAA().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getRegTokenUrl() {
        try {
            return StringKeys.getConfigLowerAB().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getSaveDetailsUrl() {
        try {
            return StringKeys.getConfigLowerAD().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getShopDetailsUrl() {
        try {
            return StringKeys.getConfigLowerAE().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String helpUrl() {
        try {
            return StringKeys.getConfigLowerAF().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String paymentHashUrl() {
        try {
            return StringKeys.getConfigLowerAG().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String payuBookingUrl() {
        try {
            return StringKeys.getConfigLowerAH().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String pendingTransactionsUrl() {
        try {
            return StringKeys.getConfigLowerAI().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String pendingTransfersUrl() {
        try {
            return StringKeys.getConfigLowerAJ().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String rechargeCustomerUrl() {
        try {
            return StringKeys.getConfigLowerE().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String reduceCreditRequestUrl() {
        try {
            return StringKeys.getConfigLowerF().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String refundUrl() {
        try {
            return StringKeys.getConfigLowerG().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String refundedBookingsUrl() {
        try {
            return StringKeys.getConfigLowerH().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String removeFavouriteUrl() {
        try {
            return StringKeys.getConfigLowerI().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopAccountStatementUrl() {
        try {
            return StringKeys.getConfigLowerJ().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopBalanceUrl() {
        try {
            return StringKeys.getConfigLowerK().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopBankDetailsUrl() {
        try {
            return StringKeys.getConfigLowerL().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopCancelBookingsUrl() {
        try {
            return StringKeys.getConfigLowerM().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopDetailsUrl() {
        try {
            return StringKeys.getConfigLowerN().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopLoginUrl() {
        try {
            return StringKeys.getConfigLowerO().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopRegistrationDetailsUrl() {
        try {
            return StringKeys.getConfigLowerP().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String shopTermsUrl() {
        try {
            return StringKeys.getConfigLowerQ().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String transferRequestUrl() {
        try {
            return StringKeys.getConfigLowerS().trim();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
