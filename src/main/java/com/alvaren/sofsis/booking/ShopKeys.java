/*
 * Supplies fixed key strings for shop records, each beginning "shop_"; every getter is protected
 * static and returns the same literal on each call.
 */
package com.alvaren.sofsis.booking;

public class ShopKeys {
    protected static String getNameKey() {
        // The "shop_" prefix keeps these keys distinct from the "customer_" ones in CustomerKeys,
        // even where the suffix is the same: phone, password, ip_address, key and token.
        String name = "shop_name";
        return name;
    }

    protected static String getPhoneKey() {
        String phone = "shop_phone";
        return phone;
    }

    protected static String getPasswordKey() {
        String password = "shop_password";
        return password;
    }

    protected static String getLatitudeKey() {
        String latitude = "shop_latitude";
        return latitude;
    }

    protected static String getLongitudeKey() {
        String longitude = "shop_longitude";
        return longitude;
    }

    protected static String getAddressKey() {
        String address = "shop_address";
        return address;
    }

    protected static String getPincodeKey() {
        String pincode = "shop_pincode";
        return pincode;
    }

    protected static String getStateKey() {
        String state = "shop_state";
        return state;
    }

    protected static String getIpAddressKey() {
        String ip_address = "shop_ip_address";
        return  ip_address;
    }

    protected static String getKeyKey() {
        String key = "shop_key";
        return key;
    }

    protected static String getTokenKey() {
        String token = "shop_token";
        return token;
    }
}
