/*
 * Formats and parses dates. It builds relative "time ago" strings in Chinese, formats millisecond
 * or Unix-second timestamps with a pattern, parses text back to a Date or to Unix seconds, and
 * writes durations as days, hours, minutes and seconds. Timestamps are in milliseconds except in
 * the Unix variants, which multiply or divide by 1000. format returns an empty string for
 * non-positive timestamps, and the parse methods return null or 0 on empty input or a parse
 * failure.
 */
package com.bellebex.ultimatefram.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class DateFormat {

    /**
     * Durations in milliseconds, each built from the one before.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = DateFormat.ONE_SECOND * 60;
    private static final long ONE_HOUR = DateFormat.ONE_MINUTE * 60;
    private static final long ONE_DAY = DateFormat.ONE_HOUR * 24;
    private static final long ONE_WEEK = DateFormat.ONE_DAY * 7;

    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";
    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";


    /**
     * @param Params the date.
     * @return 格式化相对时间
     */
    public static String formatRelativeDate(Date Params) {
        return formatRelativeDate(Params.getTime());
    }

    /**
     * 按照当前时间，算出相对时间
     */
    public static String formatRelativeDate(long time) {
        long curTime = new Date().getTime();
        long mseconds = curTime - time;
        String ago = null;

        // A future time gives a negative difference, which lands here and shows as "1秒前" because
        // non-positive seconds are raised to 1.
        if (mseconds < ONE_MINUTE) {
            long seconds = toSeconds(mseconds);
            ago = (seconds <= 0 ? 1 : seconds) + ONE_SECOND_AGO;
        } else if (mseconds < (ONE_MINUTE * 45)) {
            long minutes = toMinutes(mseconds);
            ago = (minutes > 0 ? minutes : 1) + ONE_MINUTE_AGO;
        } else if (mseconds < ONE_DAY) {
            long hours = toHours(mseconds);
            ago = (hours > 0 ? hours : 1) + ONE_HOUR_AGO;
        } else if (mseconds < (ONE_DAY * 2)) {
            ago = "昨天";
        } else {
            // Two days or more shows only month and day, with no year.
            ago = formatDate(time, "MM月dd日");
        }

        return ago;
    }


    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }

    public static String formatDate(Date date, String format) {
        if (!UltimateUtils.isEmpty(date)) {
            return formatDate(date.getTime(), format);
        }
        return "";
    }

    public static String formatDate(long date, String format) {
        return format(date, format);
    }

    /**
     * The Date already holds milliseconds, so unlike the long overload it is passed without
     * scaling.
     */
    public static String formatUnixDate(Date date, String format) {
        if (date != null) {
            return format(date.getTime(), format);
        }
        return "";
    }

    /**
     * unix time (seconds) to formatted string
     */
    public static String formatUnixDate(long date, String format) {
        // Converts seconds to milliseconds, e.g. 1 becomes 1000, before formatting.
        return format(date * 1000, format);
    }

    public static Date parseDate(String date, String format) {
        if (!UltimateUtils.isEmpty(date)) {
            try {
                return new SimpleDateFormat(format).parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static long parseUnixDate(String date, String format) {
        if (!UltimateUtils.isEmpty(date)) {
            try {
                // Any milliseconds below a whole second are dropped by the integer division.
                return new SimpleDateFormat(format).parse(date).getTime() / 1000L;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    public static String format(long date, String format) {
        // Non-positive timestamps, including the 0 that parseUnixDate returns on failure, give an
        // empty string.
        String dateStr = "";
        if (date > 0)
            dateStr = new SimpleDateFormat(format).format(date);
        return dateStr;
    }

    public static String remainTimeFormat(long startTime, long endTime) {
        return remainTimeFormat(endTime - startTime);
    }

    public static String remainTimeFormat(long diff) {
        StringBuilder sb = new StringBuilder();
        List<Long> args = new ArrayList<>();
        // Example: diff 90,061,000 ms gives 1 day (86,400,000), then 3,661,000 left gives 1 hour,
        // then 61,000 gives 1 minute, then 1,000 gives 1 second, so the result is "1天1小时1分1秒".
        // Zero units are skipped, e.g. 3,600,000 gives "1小时".
        long days = diff / ONE_DAY;
        if (days > 0) {
            sb.append("%d天");
            args.add(days);
        }
        long hours = (diff - ONE_DAY * days) / ONE_HOUR;
        if (hours > 0) {
            sb.append("%d小时");
            args.add(hours);
        }
        long minutes = (diff - ONE_DAY * days - ONE_HOUR * hours) / ONE_MINUTE;
        if (minutes > 0) {
            sb.append("%d分");
            args.add(minutes);
        }
        long second = (diff - ONE_DAY * days - ONE_HOUR * hours - ONE_MINUTE * minutes) / ONE_SECOND;
        if (second > 0) {
            sb.append("%d秒");
            args.add(second);
        }
        // Each appended %d has a matching Long in args; a diff under one second, or a negative
        // one, appends nothing and returns "".
        return String.format(sb.toString(), args.toArray());
    }
}
