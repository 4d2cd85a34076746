/*
 * Supplies the form-field names for a booking record request, all prefixed "c_": shop and item
 * details, booking date and time, customer, commission, seat, payment id and the key field. Each
 * method returns a constant string, so senders must use these exact spellings.
 */
package com.alvaren.sofsis.booking;

public class BookingRecordKeys {
    protected static  String shopNameKey(){
        return "c_shop_name";
    }
    protected static  String shopPhoneKey(){
        return "c_shop_phone";
    }
    protected static  String itemNameKey(){
        return "c_item_name";
    }
    protected static  String itemRateKey(){
        return "c_item_rate";
    }
    protected static  String itemTimeKey(){
        return "c_item_time";
    }
    protected static  String dateKey(){
        return "c_date";
    }
    protected static  String timeKey(){
        return "c_time";
    }
    protected static  String customerNameKey(){
        return "c_customer_name";
    }
    protected static  String customerPhoneKey(){
        return "c_customer_phone";
    }
    protected static  String commissionKey(){
        return "c_commision";
    }
    protected static  String seatKey(){
        return "c_seat";
    }
    /**
     * This is "c_paymentid", while CustomerBookingKeys uses "c_payment_id".
     */
    protected static  String paymentIdKey(){
        return "c_paymentid";
    }
    protected static  String keyName(){
        return "c_key";
    }
}
