package com.alvaren.sofsis.booking;

/* URL getters over StringKeys' values; a failed decryption is passed to the caller. */
public class ServerUrls {

    public static String fetchUrl() throws Exception {
        return StringKeys.getConfigA().trim();
    }

    public static String shopDetailsUrl() throws Exception {
        return StringKeys.getConfigB().trim();
    }

    public static String shopServicesUrl() throws Exception {
        return StringKeys.getConfigC().trim();
    }

    public static String updateUrl() throws Exception {
        return StringKeys.getConfigD().trim();
    }
}
