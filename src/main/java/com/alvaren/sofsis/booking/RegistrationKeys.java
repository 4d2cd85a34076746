/*
 * Form-field names, prefixed "s_", for a registration request: dob, phone, password, IP address
 * and the key field.
 */
package com.alvaren.sofsis.booking;

public class RegistrationKeys {
    public static  String dobKey(){
        return "s_dob";
    }
    public static String phoneKey(){
        return "s_phone";
    }
    public static String passwordKey(){
        return "s_password";
    }
    public static String ipAddressKey(){
        return "s_ip_address";
    }
    public static String keyName(){
        return  "s_key";
    }
}
