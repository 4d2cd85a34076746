/*
 * Supplies public static key strings, all with the "c_" prefix, for a customer's name, phone and
 * bank account details; each method returns the same literal on every call.
 */
package com.alvaren.sofsis.booking;

public class CustomerPaymentKeys {

    /**
     * Returns the same string as customerNameKey in CustomerShopKeys and RefundKeys, so changing
     * one leaves them unequal.
     */
    public static String customerNameKey(){
        return "c_customer_name";
    }

    public static String customerPhoneKey(){
        return "c_customer_phone";
    }

    public static String accountHolderKey(){
        return "c_account_holder";
    }

    public static String accountNoKey(){
        return "c_account_no";
    }

    public static String accountTypeKey(){
        return "c_account_type";
    }

    public static String ifscKey(){
        return "c_ifsc";
    }

    public static String bankNameKey(){
        return "c_bank_name";
    }

    public static String branchKey(){
        return "c_branch";
    }

    public static String key(){
        return "c_key";
    }
}
