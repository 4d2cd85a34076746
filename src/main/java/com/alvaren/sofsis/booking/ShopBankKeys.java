/*
 * Supplies public "s_"-prefixed key strings for a shop's name, phone and bank account details. It
 * has the same account fields as CustomerPaymentKeys, with shop fields in place of customer ones.
 */
package com.alvaren.sofsis.booking;

public class ShopBankKeys {

    public static String shopNameKey(){
        return "s_shop_name";
    }

    public static String shopPhoneKey(){
        return "s_shop_phone";
    }

    public static String accountHolderKey(){
        return "s_account_holder";
    }

    public static String accountNoKey(){
        return "s_account_no";
    }

    public static String accountTypeKey(){
        return "s_account_type";
    }

    public static String ifscKey(){
        return "s_ifsc";
    }

    public static String bankNameKey(){
        return "s_bank_name";
    }

    public static String branchKey(){
        return "s_branch";
    }

    public static String key(){
        return "s_key";
    }
}
