/*
 * Form-field names, prefixed "s_", that AboutFragment.saveDetails uses to build its POST body.
 * Each method returns a fixed string, so changing one renames the field that request sends.
 */
package com.alvaren.sofsis.booking;

public class ShopDetailsKeys {
    public static String nameKey(){
        return "s_name";
    }
    public static String phoneKey(){
        return "s_phone";
    }
    public static String latitudeKey(){
        return "s_latitude";
    }
    public static String longitudeKey(){
        return "s_longitude";
    }
    public static String addressKey(){
        return "s_address";
    }
    public static String pinCodeKey(){
        return "s_pincode";
    }
    public static String typeKey(){
        return "s_type";
    }
    public static String holidayKey(){
        return "s_holiday";
    }
    /**
     * Not used by AboutFragment's save request, which sends every other name here.
     */
    public static String holidayDateKey(){
        return "s_holiday_date";
    }
    public static String openKey(){
        return "s_open";
    }
    public static String closeKey(){
        return "s_close";
    }
    public static String seatKey(){
        return "s_seat";
    }
    public static String keyName(){
        return "s_key";
    }

}
