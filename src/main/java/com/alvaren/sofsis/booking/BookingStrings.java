/*
 * Holds five fixed public string constants. Nothing in this class reads or changes them; any use
 * belongs to their callers.
 */
package com.alvaren.sofsis.booking;

public class BookingStrings {

    public static final String encodedSmall = "p0ZV4bGlG9Iwu0Cl";
    public static final String encodedSmallKey = "wph1dyxfwSxI1rrws9B2rAL3";
    public static final String packedStringOne = "YqutSgEYLCRnCWAR40JT0pHL";
    public static final String sessionKey = "euDxxunmVcMimBBjxOh4wuRT";
    public static final String text = "FuNqNX3C63gM9uEj";
}
