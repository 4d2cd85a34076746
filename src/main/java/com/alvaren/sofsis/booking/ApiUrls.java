/*
 * Seven static getters, each returning its StringKeys value with surrounding whitespace trimmed.
 * If a StringKeys getter returns null, trim throws NullPointerException to the caller, unlike
 * ApiEndpoints, which turns every failure into null.
 */
package com.alvaren.sofsis.booking;

/* URL getters over StringKeys' values; a failed decryption is passed to the caller. */
public class ApiUrls {

    public static String balanceUrl() throws Exception {
        return StringKeys.getConfigLowerT().trim();
    }

    public static String bookingUrl() throws Exception {
        return StringKeys.getConfigLowerU().trim();
    }

    public static String getBookingsByDateUrl() throws Exception {
        return StringKeys.getConfigLowerV().trim();
    }

    public static String getBookingsUrl() throws Exception {
        return StringKeys.getConfigLowerW().trim();
    }

    public static String seatsUrl() throws Exception {
        return StringKeys.getConfigLowerX().trim();
    }

    public static String shopItemsUrl() throws Exception {
        return StringKeys.getConfigLowerY().trim();
    }

    public static String timeSlotsUrl() throws Exception {
        return StringKeys.getConfigLowerZ().trim();
    }
}
