package com.pridedor.jira.plan.core.util;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Custom BooleanUtils to work with integer numbers as input.
 */
public class BooleanUtilsHelper {

    /**
     * Converts a String to a Boolean.
     *
     * <p>Null or blank input returns false.</p>
     * <p>
     * Strings recognised by {@link BooleanUtils#toBooleanObject(String)} (such as 'on', 'yes', 'true',
     * 'off', 'no', 'false') return their boolean value.</p>
     * <p>
     * Otherwise the string is parsed as an integer: 0 returns false, any other integer returns true.
     * Strings that do not parse to an integer return true.</p>
     *
     * @param value  value to check.
     * @return boolean value of the string, false if string is null or empty.
     */
    public static Boolean stringToBool(String value) {
        // Blank input counts as false before any parsing is tried.
        if (value == null || value.trim().isEmpty()) {
            return false;
        } else if (BooleanUtils.toBooleanObject(value) == null) {
            try {
                Integer intValue = NumberUtils.createInteger(value);
                // Integer form: 0 is false, any other value true.
                if (BooleanUtils.toBooleanObject(intValue) == null){
                    return true;
                } else {
                    return BooleanUtils.toBooleanObject(intValue);
                }
            } catch (NumberFormatException e) {
                // Text that is neither a known word nor an integer counts as true, so "maybe"
                // returns true.
                return true;
            }
        } else {
            return BooleanUtils.toBooleanObject(value);
        }
    }
}
