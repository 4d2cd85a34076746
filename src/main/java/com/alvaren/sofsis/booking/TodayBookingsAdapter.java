/*
 * Lists the shop's bookings for today by passing BookingCancelAdapter a time-only pattern and the
 * Shop_Today_Booking_Details class; all row behaviour comes from the parent.
 */
package com.alvaren.sofsis.booking;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Adapter for the shop's bookings of today: the rows of BookingCancelAdapter showing only the
 * time of day, each opening Shop_Today_Booking_Details.
 */
public class TodayBookingsAdapter extends BookingCancelAdapter {

    public TodayBookingsAdapter(ArrayList<HashMap<String, String>> list, Context context) {
        super(list, context, "hh:mm aa", Shop_Today_Booking_Details.class);
    }
}
