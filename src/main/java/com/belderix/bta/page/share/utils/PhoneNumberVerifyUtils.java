/*
 * Matches the whole string, so spaces or a leading + fail; a null number is rejected and a null
 * country code takes the general rule.
 */
package com.belderix.bta.page.share.utils;

/**
 * Phone number rule of the share page: +86 numbers have 11 digits starting with 1, others 5 to 15
 * digits.
 */
public class PhoneNumberVerifyUtils {
    public boolean isPhone(String number, String countryCode) {
        if (number == null) return false;
        if ("+86".equals(countryCode)) return number.matches("1\\d{10}");
        return number.matches("\\d{5,15}");
    }
}
