/*
 * Adds nothing to BookingCancelAdapter. Its sole constructor calls the public parent constructor,
 * so the default time pattern and details screen apply.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Adapter for the shop's bookings on a chosen date: the same rows as BookingCancelAdapter, each
 * opening Shop_View_Booking_Cancel.
 */
public class BookingListAdapter extends BookingCancelAdapter {

    public BookingListAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        super(list, context);
    }
}
