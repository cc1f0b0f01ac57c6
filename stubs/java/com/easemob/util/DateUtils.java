// Stand-in for the EaseMob chat SDK's message time formatting.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** Messages closer than this share one time stamp. */
    private static final long CLOSE_ENOUGH = 60 * 1000;

    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < CLOSE_ENOUGH;
    }
}
