/*
 * Validates an email against Android's Patterns.EMAIL_ADDRESS and a phone number against a
 * ten-digit pattern, each returning a boolean.
 */
package com.alvaren.sofsis.booking;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
    public static  boolean isValidEmail(String email) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean isValidPhone(String phone)
    {
        boolean is_valid_phone = false;

        try
        {
            // Requires exactly ten digits with a first digit of 7, 8 or 9: "9123456789" passes,
            // while "6123456789" and any eleven-digit number fail.
            Pattern pattern = Pattern.compile("^[7-9][0-9]{9}$");
            Matcher matcher = pattern.matcher(phone);
            is_valid_phone = matcher.matches();
        }
        catch(RuntimeException runtime_exception)
        {

            // A RuntimeException, such as one caused by null input, yields false.
            return is_valid_phone;
        }

        return is_valid_phone;
    }

}
