/*
 * Checks InputValidator's static phone and e-mail rules against accepted and rejected samples. The
 * tests only make assertions and share no state.
 */
package com.alvaren.sofsis.booking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone and e-mail rules that every registration and login form rests on. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void phoneMustBeTenDigitsStartingWithSevenToNine() {
        assertTrue(InputValidator.isValidPhone("9876543210"));
        // This number has the right length but starts with 6, so the leading digit alone must fail
        // it.
        assertFalse(InputValidator.isValidPhone("6876543210"));
        assertFalse(InputValidator.isValidPhone("987654321"));
        // A country-code prefix adds a plus sign and makes the text longer than ten digits, so it
        // is rejected.
        assertFalse(InputValidator.isValidPhone("+919876543210"));
        // Null must give false rather than throw, or this assertion would fail with an exception.
        assertFalse(InputValidator.isValidPhone(null));
    }

    @Test
    public void emailMustHaveAnAddressForm() {
        assertTrue(InputValidator.isValidEmail("anu@example.com"));
        assertFalse(InputValidator.isValidEmail("anu@"));
        assertFalse(InputValidator.isValidEmail("anu example.com"));
    }
}
