/*
 * Tests whether a string looks like an email address; null gives false, and surrounding whitespace
 * is trimmed before matching.
 */
package com.bellebex.ultimatefram.util;

import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class RegularUtil {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
