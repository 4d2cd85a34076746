/*
 * Supplies protected static "s_"-prefixed key strings for the shop side of a booking: shop,
 * customer, date, time, item, seat, payment and cancellation fields.
 */
package com.alvaren.sofsis.booking;

public class ShopBookingKeys {

    protected static String shopNameKey(){
        return "s_sname";
    }

    protected static String shopPhoneKey(){
        return "s_sphone";
    }

    protected static String customerNameKey(){
        return "s_cname";
    }

    protected static String customerPhoneKey(){
        return "s_cphone";
    }

    /**
     * Date and time have separate keys here, while PendingBookingKeys has a single bookedTimeKey.
     */
    protected static String bookingDateKey(){
        return "s_bdate";
    }

    protected static String bookingTimeKey(){
        return "s_btime";
    }

    protected static String itemNameKey(){
        return "s_item_name";
    }

    protected static String itemRateKey(){
        return "s_item_rate";
    }

    protected static String seatKey(){
        return "s_seat";
    }

    protected static String payMethodKey(){
        return "s_pay_method";
    }

    protected static String paymentIdKey(){
        return "s_payment_id";
    }

    protected static String cancelIdKey(){
        return "s_cancelid";
    }

    protected static String key(){
        return "s_key";
    }
}
