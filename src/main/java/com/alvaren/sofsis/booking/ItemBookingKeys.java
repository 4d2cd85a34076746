/*
 * Form-field names, prefixed "s_", for a shop item request. nameKey, phoneKey and keyName return
 * the same strings as ShopDetailsKeys.
 */
package com.alvaren.sofsis.booking;

public class ItemBookingKeys {
    public  static String nameKey(){
        return "s_name";
    }
    public  static String phoneKey(){
        return "s_phone";
    }
    public  static String itemNameKey(){
        return "s_item_name";
    }
    public  static String itemRateKey(){
        return "s_item_rate";
    }
    public  static String itemTimeKey(){
        return "s_item_time";
    }
    public  static String itemIdKey(){
        return "s_item_id";
    }
    public  static String keyName(){
        return "s_key";
    }

}
