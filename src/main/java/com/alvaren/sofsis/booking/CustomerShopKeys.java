/*
 * Supplies "c_"-prefixed key strings for shop, item, slot, seat and customer fields. The methods
 * are protected static, so only classes in this package or subclasses can call them.
 */
package com.alvaren.sofsis.booking;

public class CustomerShopKeys {

    protected static String shopNameKey() {
        return "c_shop_name";
    }

    protected static String shopPhoneKey() {
        return "c_shop_phone";
    }

    protected static String shopOpenKey() {
        return "c_shop_open";
    }

    protected static String shopCloseKey() {
        return "c_shop_close";
    }

    protected static String itemNameKey(){
        return "c_item_name";
    }

    protected static String itemRateKey(){
        return "c_item_rate";
    }

    protected static String itemTimeKey() {
        return "c_item_time";
    }

    protected static String dateKey() {
        return "c_date";
    }

    protected static String timeKey() {
        return "c_time";
    }

    protected static String seatNoKey() {
        return "c_seatno";
    }

    /**
     * customerNameKey, customerPhoneKey and key return the same literals as the matching methods
     * of CustomerPaymentKeys, so each pair must change together to stay equal.
     */
    protected static String customerNameKey(){
        return "c_customer_name";
    }

    protected static String customerPhoneKey(){
        return "c_customer_phone";
    }

    protected static String key(){
        return "c_key";
    }
}
