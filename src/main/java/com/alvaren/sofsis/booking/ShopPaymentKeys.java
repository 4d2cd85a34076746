/*
 * Form-field names, prefixed "s_", for a shop payment request: shop name and phone, amount and the
 * key field.
 */
package com.alvaren.sofsis.booking;

public class ShopPaymentKeys {
    public static String shopNameKey(){
        return "s_shop_name";
    }
    public static String shopPhoneKey(){
        return "s_shop_phone";
    }
    public static String amountKey(){
        return "s_amount";
    }
    public static String keyName(){
        return "s_key";
    }
}
