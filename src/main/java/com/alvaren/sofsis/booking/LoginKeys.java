/*
 * Supplies "c_"-prefixed key strings for phone, password and IP address, callable only within this
 * package or subclasses.
 */
package com.alvaren.sofsis.booking;

public class LoginKeys {

    protected static String phoneKey() {
        return "c_phone";
    }

    protected static String passwordKey() {
        return "c_password";
    }

    protected static String ipAddressKey() {
        return "c_ip_address";
    }

    protected static String key() {
        return "c_key";
    }
}
