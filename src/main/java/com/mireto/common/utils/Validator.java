/*
 * Checks text against fixed patterns for mobile numbers, emails, login names, passwords and digit
 * strings; each check gives false for null.
 */
package com.mireto.common.utils;

import java.util.regex.Pattern;

public class Validator {
    /**
     * Eleven digits, a leading 1 and then 3-9, e.g. "13812345678".
     */
    private static final String MOBILE = "^1[3-9]\\d{9}$";
    private static final String EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";
    /** 4-20 letters, digits or "_", not ending in "_". */
    private static final String LOGIN_NAME = "^[A-Za-z0-9_]{3,19}[A-Za-z0-9]$";
    /**
     * Any 6 to 20 characters other than line breaks.
     */
    private static final String PASSWORD = "^.{6,20}$";
    /**
     * ASCII digits only, at least one, so "" fails.
     */
    private static final String NUMERIC = "^\\d+$";

    public static boolean isMobile(String text) {
        return text != null && Pattern.matches(MOBILE, text);
    }

    public static boolean isEmail(String text) {
        return text != null && Pattern.matches(EMAIL, text);
    }

    public static boolean isLoginName(String text) {
        return text != null && Pattern.matches(LOGIN_NAME, text);
    }

    public static boolean isPassword(String text) {
        return text != null && Pattern.matches(PASSWORD, text);
    }

    public static boolean isNumeric(String text) {
        return text != null && Pattern.matches(NUMERIC, text);
    }
}
