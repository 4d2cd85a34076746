/*
 * Supplies "p_"-prefixed key strings for a booking's shop, customer, time, item, refund, seat,
 * payment and cancellation fields. Each protected static method returns the same literal on every
 * call.
 */
package com.alvaren.sofsis.booking;

public class PendingBookingKeys {

    protected static String shopNameKey(){
        return "p_sname";
    }

    protected static String shopPhoneKey(){
        return "p_sphone";
    }

    protected static String customerNameKey(){
        return "p_cname";
    }

    protected static String customerPhoneKey(){
        return "p_cphone";
    }

    protected static String bookedTimeKey(){
        return "p_bookedtime";
    }

    protected static String itemNameKey(){
        return "p_item_name";
    }

    protected static String itemRateKey(){
        return "p_item_rate";
    }

    protected static String refundAmountKey(){
        return "p_refund_amt";
    }

    protected static String seatKey(){
        return "p_seat";
    }

    protected static String payMethodKey(){
        return "p_pay_method";
    }

    protected static String paymentIdKey(){
        return "p_payment_id";
    }

    protected static String cancelIdKey(){
        return "p_cancelid";
    }

    /**
     * Returns "p_key", unlike the "c_key" and "s_key" returned by key in the other key classes.
     */
    protected static String key(){
        return "p_key";
    }
}
