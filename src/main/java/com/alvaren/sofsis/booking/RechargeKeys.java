/*
 * Form-field names, prefixed "r_", for a recharge request: customer phone, amount, tpassword, shop
 * name and phone, recharge id and the key field.
 */
package com.alvaren.sofsis.booking;

public class RechargeKeys {
    public static String customerPhoneKey(){
        return "r_cphone";
    }
    public static String amountKey(){
        return "r_amount";
    }
    public static String tpasswordKey(){
        return "r_tpassword";
    }
    public static String shopNameKey(){
        return "r_sname";
    }
    public static String shopPhoneKey(){
        return "r_sphone";
    }
    public static String rechargeIdKey(){
        return "r_recharge_id";
    }
    public static String keyName(){
        return "r_key";
    }
}
