/*
 * Hands out fixed key strings, each beginning "customer_", plus an app key taken from
 * BookingStrings.encodedSmall. All getters are protected static, so they are reachable from this
 * package and from subclasses.
 */
package com.alvaren.sofsis.booking;

public class CustomerKeys {
    protected static String getAppKey() {
        // Unlike the other getters, this one returns another class's field, read on each call,
        // rather than a literal fixed here.
        String api_key = BookingStrings.encodedSmall;

        return api_key;
    }

    protected static String getNameKey() {
        String name = "customer_name";
        return  name;
    }

    protected static String getEmailKey() {
        String email = "customer_email";
        return  email;
    }

    protected static String getPhoneKey() {
        String phone = "customer_phone";
        return  phone;
    }

    protected static String getPasswordKey() {
        String password = "customer_password";
        return  password;
    }

    protected static String getIpAddressKey() {
        String ip_address = "customer_ip_address";
        return  ip_address;
    }

    protected static String getKeyKey() {
        String key = "customer_key";
        return key;
    }

    protected static String getTokenKey() {
        String token = "customer_token";
        return token;
    }
}
