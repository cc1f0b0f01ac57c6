/*
 * Formats a double with two decimal places and at least one integer digit, such as 3.14159 to
 * "3.14".
 */
package com.bellebex.ultimatefram.util;

import java.text.DecimalFormat;

public class NumberFormat {
    private final static DecimalFormat mDf = new DecimalFormat("#0.00");

    public static String formatDouble(double value) {
        String result = mDf.format(value);
        if (result.equals(".00") || result.equals("-.00")) {
            result = "0.00";
        }
        return result;
    }
}
