/*
 * Supplies public "c_"-prefixed key strings for a refund's customer and amount; name, phone and
 * key match CustomerPaymentKeys.
 */
package com.alvaren.sofsis.booking;

public class RefundKeys {

    public static String customerNameKey(){
        return "c_customer_name";
    }

    public static String customerPhoneKey(){
        return "c_customer_phone";
    }

    public static String amountKey(){
        return "c_amount";
    }

    public static String key(){
        return "c_key";
    }
}
