/*
 * Form-field names, prefixed "c_", for a customer booking request: seller and customer name and
 * phone, booking date and time, item, seat, payment method and id, cancel id and the key field.
 * The item name, item rate, seat and key names match those in BookingRecordKeys.
 */
package com.alvaren.sofsis.booking;

public class CustomerBookingKeys {
    protected  static String sellerNameKey(){
        return "c_sname";
    }
    protected  static String sellerPhoneKey(){
        return "c_sphone";
    }
    protected  static String customerNameKey(){
        return "c_cname";
    }
    protected  static String customerPhoneKey(){
        return "c_cphone";
    }
    protected  static String bookingDateKey(){
        return "c_bdate";
    }
    protected  static String bookingTimeKey(){
        return "c_btime";
    }
    protected  static String itemNameKey(){
        return "c_item_name";
    }
    protected  static String itemRateKey(){
        return "c_item_rate";
    }
    protected  static String seatKey(){
        return "c_seat";
    }
    protected  static String payMethodKey(){
        return "c_pay_method";
    }
    protected  static String paymentIdKey(){
        return "c_payment_id";
    }
    protected static String cancelIdKey(){
        return "c_cancelid";
    }
    protected  static String keyName(){
        return "c_key";
    }
}
